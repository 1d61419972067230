/*
 * Edits a text-to-speech action made of a language, a text and a reading speed. onCreate binds the
 * three widgets and wires the variable button to insert into the text field. onCreateView then
 * restores the arguments "lang", "text" and "speech_rate" into those widgets. getInputData turns
 * the spinner positions back into values. The two position tables are mirrored in both directions:
 * languages are 0 ja, 1 en, 2 fr and 3 ru, and rates are 0 SLOW, 1 NORMAL and 2 FAST. Both
 * spinners' entries must follow that order.
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.SpeechAction;
import com.calvetia.util.LogUtil;

import java.util.Locale;

/**
 * 音声読み上げアクションの設定ダイアログ
 */
public class SpeechActionInputDialog extends ActionInputDialog {
    private static final String TAG = SpeechActionInputDialog.class.getSimpleName();

    /** 音声入力言語 */
    Spinner mSpeechLangSpinner;
    /** 音声テキスト */
    EditText mSpeechText;
    /** 読み上げ速度 */
    Spinner mSpeechRateSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every findViewById below depends on this body view, and onCreateView uses the widgets,
        // so this must run in onCreate first.
        view = getBodyView();

        mSpeechLangSpinner = (Spinner) view.findViewById(R.id.dialog_action_speech_language);
        mSpeechText = (EditText) view.findViewById(R.id.dialog_action_speech_text);
        mSpeechRateSpinner = (Spinner) view.findViewById(R.id.dialog_action_speech_rate);

        view.findViewById(R.id.btn_var).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariablesPopupMenu(mSpeechText);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int langPosition = 0;
        // Index 1 matches NORMAL in the rate table, so a dialog opened without arguments starts at
        // normal speed.
        int speedPosition = 1; // normal

        Bundle args = getArguments();

        if (args != null) {

            LogUtil.d(TAG, "args: " + args);

            String lang = args.getString("lang");
            LogUtil.d(TAG, "lang: " + lang);

            // A missing or unlisted language leaves the position at 0, which is Japanese. Russian
            // is built as new Locale("ru") because Locale has no constant for it.
            if (Locale.JAPANESE.getLanguage().equals(lang)) { // 日本語
                langPosition = 0;
            } else if (Locale.ENGLISH.getLanguage().equals(lang)) {
                langPosition = 1;
            } else if (Locale.FRENCH.getLanguage().equals(lang)) { // フランス語
                langPosition = 2;
            } else if ((new Locale("ru")).getLanguage().equals(lang)) { // ロシア語
                langPosition = 3;
            }

            String text = args.getString("text");
            LogUtil.d(TAG, "text: " + text);
            mSpeechText.setText(text);

            // When the key is missing, the default is NORMAL's code, so the spinner lands on index
            // 1.
            int speed = args.getInt("speech_rate", SpeechAction.SpeechRate.NORMAL.code());

            LogUtil.d(TAG, "speed: " + speed);

            SpeechAction.SpeechRate speechRate = SpeechAction.SpeechRate.fromCode(speed);

            // Maps the rate back to its spinner index, the reverse of the switch in getInputData.
            switch (speechRate) {
                case SLOW:
                    speedPosition = 0;
                    break;
                case NORMAL:
                    speedPosition = 1;
                    break;
                case FAST:
                    speedPosition = 2;
                    break;
            }

        }

        // Both selections are applied even when there are no arguments, giving the defaults of
        // Japanese and normal speed.
        mSpeechLangSpinner.setSelection(langPosition);

        mSpeechRateSpinner.setSelection(speedPosition);

            return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SPEECH;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_speech);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_speech;
    }

    /**
     * Always stores "lang". When the text is empty, the method stores the error message under
     * BUNDLE_KEY_ERR_MSG instead, so that bundle holds "lang" but neither "text" nor
     * "speech_rate".
     */
    @Override
    protected Bundle getInputData() {

        Bundle data = new Bundle();

        int selectedLangPosition = mSpeechLangSpinner.getSelectedItemPosition();
        String lang;

        switch (selectedLangPosition) {
            case 0:
                lang = Locale.JAPANESE.getLanguage();
                break;
            case 1:
                lang = Locale.ENGLISH.getLanguage();
                break;
            case 2:
                lang = Locale.FRENCH.getLanguage();
                break;
            case 3:
                lang = (new Locale("ru")).getLanguage();
                break;
            default:
                // Reached if the spinner holds more than four entries or has no selection, since
                // getSelectedItemPosition then returns -1.
                throw new IllegalStateException("Unkown position: " + selectedLangPosition);
        }
        data.putString("lang", lang);

        String text = mSpeechText.getText().toString();
        // Only an empty string counts as missing here; text of just spaces is accepted.
        if (TextUtils.isEmpty(text)) {
            data.putString(BUNDLE_KEY_ERR_MSG, getString(R.string.msg_warn_required_speech_text));
        } else {
            data.putString("text", text);

            int speechRate;
            int position = mSpeechRateSpinner.getSelectedItemPosition();
            switch (position) {
                case 0:
                    speechRate = SpeechAction.SpeechRate.SLOW.code();
                    break;
                case 1:
                    speechRate = SpeechAction.SpeechRate.NORMAL.code();
                    break;
                case 2:
                    speechRate = SpeechAction.SpeechRate.FAST.code();
                    break;
                default:
                    throw new IllegalStateException("Unkown position: " + position);
            }
            data.putInt("speech_rate", speechRate);
        }

        return data;

    }

}
