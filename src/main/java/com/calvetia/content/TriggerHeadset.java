/*
 * Headset trigger settings, plus the check that decides whether a headset broadcast matches them.
 * isEnable compares the broadcast's state and microphone values with whenConnect, whenDisconnect
 * and the microphone code.
 */
package com.calvetia.content;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.google.gson.annotations.SerializedName;

@TaskTrigger(triggerType = TriggerType.HEADSET)
public class TriggerHeadset extends Trigger {

	public final static String CONNECT = "connect";

	public final static String DISCONNECT = "disconnect";

	public final static String MICROPHONE = "microphone";

	public final static int STATE_DISCONNECTED = 0;

	public final static int STATE_CONNECTED = 1;

	@SerializedName(CONNECT)
	public boolean whenConnect;

	@SerializedName(DISCONNECT)
	public boolean whenDisconnect;

	@SerializedName(MICROPHONE)
	public String microphone;

	public enum Microphone {
		NOT_SPECIFY("0"),
		NO_MICROPHONE("1"),
		WITH_MICROPHONE("2");

		String code;

		private Microphone(String code) {
			this.code = code;
		}

		public String getCode() {
			return this.code;
		}

		/**
		 * A null or unknown code matches no constant and throws IllegalArgumentException. So
		 * microphone must hold "0", "1" or "2" before isEnable runs.
		 */
		public static Microphone fromCode(String code) {
			for (Microphone type : Microphone.values()) {
				if (type.getCode().equals(code)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unkown code -> " + code);
		}
	};

	public boolean isEnable(int broadcastState, int broadcastMicrophone) {

		boolean isEnable = false;

		// Only a disconnect with whenDisconnect off, or a connect with whenConnect off, is
		// rejected here. Any other state value goes on to the microphone check. Example: state 1,
		// whenConnect true and microphone "1" pass only when broadcastMicrophone is 0.
		if (!((broadcastState == STATE_DISCONNECTED && !this.whenDisconnect) || (broadcastState == STATE_CONNECTED && !this.whenConnect))) {
			Microphone m = Microphone.fromCode(this.microphone);
			switch (m) {
			case NOT_SPECIFY:
				isEnable = true;
				break;
			case NO_MICROPHONE:
				// NO_MICROPHONE accepts only a broadcast microphone value of 0, and
				// WITH_MICROPHONE only 1. Any other value leaves the result false.
				if (broadcastMicrophone == 0) {
					isEnable = true;
				}
				break;
			case WITH_MICROPHONE:
				if (broadcastMicrophone == 1) {
					isEnable = true;
				}
				break;
			}

		}
		return isEnable;
	}
}
