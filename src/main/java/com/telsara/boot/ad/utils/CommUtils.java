/*
 * One ad switch for the whole process. It is volatile, so a change made on any thread is seen by
 * the next isAdOpen call.
 */
package com.telsara.boot.ad.utils;

/**
 * The app's switch for ads, open by default. It may change while the app runs.
 */
public class CommUtils {

    private static volatile boolean adOpen = true;

    public static boolean isAdOpen() {
        return adOpen;
    }

    public static void setAdOpen(boolean open) {
        adOpen = open;
    }
}
