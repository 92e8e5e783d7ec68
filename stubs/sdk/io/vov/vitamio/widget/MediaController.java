/*
 * Stand-in for Vitamio's playback controls (io.vov.vitamio.widget.MediaController); not the real
 * library. A plain view with no buttons: there is nothing decoded to control.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
