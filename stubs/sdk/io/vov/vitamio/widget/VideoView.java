/*
 * Stand-in for Vitamio's video view (io.vov.vitamio.widget.VideoView); not the real library. A
 * plain view for layouts that keeps the path, listener and controller it is given, and whether it
 * was asked to start; it decodes nothing, so it never becomes prepared.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    /** 视频地址 */
    private String mVideoPath;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaController mMediaController;
    /** 是否已要求开始播放 */
    private boolean mStarted;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.mVideoPath = path;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    public void setMediaController(MediaController controller) {
        this.mMediaController = controller;
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    public void start() {
        this.mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
