/*
 * Stand-in for the old LibVLC event dispatcher (org.videolan.libvlc.EventHandler); not the real
 * library. It keeps the handlers it is given; as nothing is decoded, only a test sends an event,
 * through callback.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

    public void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    public void callback(int event, Bundle b) {
        b.putInt("event", event);
        for (Handler handler : mHandlers) {
            Message msg = Message.obtain();
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
