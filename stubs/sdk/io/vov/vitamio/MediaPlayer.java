/*
 * Stand-in for Vitamio's player (io.vov.vitamio.MediaPlayer); not the real library. It decodes
 * nothing and keeps the speed it is given.
 */
package io.vov.vitamio;

public class MediaPlayer {
    /** 播放速度 */
    private float mSpeed = 1.0f;

    public void setPlaybackSpeed(float speed) {
        this.mSpeed = speed;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
