/*
 * Speaks an intent's text with the platform TextToSpeech engine, using the language code and
 * speech-rate code passed as extras. onHandleIntent only creates the engine. Configuring and
 * speaking happen later in the init callback, and the progress listener shuts the engine down.
 */
package com.calvetia.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.calvetia.content.SpeechAction;
import com.calvetia.util.LogUtil;

import java.util.Locale;

/**
 * テキストを読み上げるServiceクラス．
 */
@SuppressLint("NewApi")
public class SpeechService extends IntentService {

	public static final String TAG = SpeechService.class.getSimpleName();

	/**
	 * Held in a field because the init and progress callbacks reach the engine through it.
	 */
	private TextToSpeech speech;

	public SpeechService() {
		super(SpeechService.class.getName());
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d(TAG, "[onHandleIntent]");
		final String lang = intent.getStringExtra("lang");
		final String text = intent.getStringExtra("text");
		// A missing extra gives -1, which is passed to SpeechRate.fromCode like any other code.
		int speechRate = intent.getIntExtra("speech_rate", -1);
		final float speechRateValue = SpeechAction.SpeechRate.fromCode(speechRate).rateValue();
		
		LogUtil.d(TAG, "[onHandleIntent] speech rate: " + speechRate + ", text: " + text);
		// Speaking starts in onInit, after the engine is ready; the queued text is dropped by
		// QUEUE_FLUSH only in favour of this call's text. The engine is shut down once the text
		// has been spoken.
		this.speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// On any other status, nothing is configured or spoken.
				if (status == TextToSpeech.SUCCESS) {
					Locale locale = new Locale.Builder().setLanguage(lang).build();
					speech.setLanguage(locale);
					speech.setSpeechRate(speechRateValue);
					speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onDone(String utteranceId) {
							speech.shutdown();
						}

						@Override
						public void onError(String utteranceId) {
							speech.shutdown();
						}
					});
					// TAG is passed as the utterance id that the listener callbacks receive.
					speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG);
				}

			}
		});
	}
	
}
