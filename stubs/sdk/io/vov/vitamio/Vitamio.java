/*
 * Stand-in for Vitamio's library loader (io.vov.vitamio.Vitamio); not the real library. There are
 * no native decoders to load, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
