/*
 * Stand-in for the old LibVLC play list (org.videolan.libvlc.MediaList); not the real library.
 * playMRL adds nothing to it, so clearing leaves it as empty as it was.
 */
package org.videolan.libvlc;

public class MediaList {

    public void clear() {
    }
}
