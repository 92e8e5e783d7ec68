/*
 * Stand-in for the old LibVLC video output callback (org.videolan.libvlc.IVideoPlayer); not the
 * real library. Exactly the one method the app's service implements.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight,
                        int sarNum, int sarDen);
}
