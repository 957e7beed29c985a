package jp.co.velralio.advop.simpleapp.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The panel's key sound: a short platform tone. Pattern 0 is the normal click; any other pattern
 * is the error sound played when a key is not accepted.
 */
public class Buzzer {

	private static ToneGenerator sToneGenerator;

	/**
	 * Plays the normal click.
	 */
	public static void play() {
		play(0);
	}

	/**
	 * Plays the given pattern.
	 */
	public static void play(int pattern) {
		onBuzzer(pattern);
	}

	/**
	 * Sounds the buzzer with the given pattern.
	 */
	public static synchronized void onBuzzer(int pattern) {
		// The generator is made on the first call and reused. The method is synchronized, so two
		// callers cannot each make one.
		if (sToneGenerator == null) {
			sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
		}
		if (pattern == 0) {
			// Click 50 ms. Any non-zero pattern gives the 300 ms error tone.
			sToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
		} else {
			sToneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 300);
		}
	}
}
