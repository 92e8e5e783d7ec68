/*
 * Stand-in for the old LibVLC event dispatcher (org.videolan.libvlc.EventHandler); not the real
 * library. It keeps the handlers it is given; as nothing is decoded, no event is ever sent.
 */
package org.videolan.libvlc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> mHandlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        mHandlers.add(handler);
    }
}
