package jp.co.velralio.advop.scanner.application;

import jp.co.velralio.advop.simpleapp.common.Buzzer;

/**
 * Key sound of the scanner screens; it sounds the panel buzzer.
 */
public class ScanBuzzer {

    /**
     * Plays the normal click.
     */
    public static void play() {
        Buzzer.play();
    }

    /**
     * Plays the given pattern: 0 is the click, 1 the error sound for a key that is not accepted.
     */
    public static void play(int pattern) {
        // The pattern goes to Buzzer unchanged, where every value other than 0 gives the error
        // sound.
        Buzzer.play(pattern);
    }
}
