package com.ss.videoarch.liveplayer.log;

/**
 * Stand-in for the player's log: writes each line as "I/tag: msg" on standard output.
 */
public class MyLog {

    public static void i(String tag, String msg) {
        System.out.println("I/" + tag + ": " + msg);
    }
}
