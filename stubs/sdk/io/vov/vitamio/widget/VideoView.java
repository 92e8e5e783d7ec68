/*
 * Stand-in for Vitamio's video view (io.vov.vitamio.widget.VideoView); not the real library. A
 * plain view for layouts that keeps the path and listener it is given and decodes nothing, so it
 * never becomes prepared.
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
}
