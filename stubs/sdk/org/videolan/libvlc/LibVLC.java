/*
 * Stand-in for the old LibVLC player (org.videolan.libvlc.LibVLC); not the real library. It keeps
 * the settings, media and surface it is given and decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

public class LibVLC {
    private static final LibVLC INSTANCE = new LibVLC();

    private int mHardwareAcceleration;
    private String mSubtitlesEncoding;
    private int mAout;
    private boolean mTimeStretching;
    private String mChroma;
    private boolean mVerboseMode;
    private final MediaList mMediaList = new MediaList();
    /** 最后一次播放的地址 */
    private String mLastMRL;
    private Surface mSurface;
    private IVideoPlayer mVideoPlayer;

    public static LibVLC getInstance() {
        return INSTANCE;
    }

    /** There is no native instance to restart. */
    public static void restart(Context context) {
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.mHardwareAcceleration = hardwareAcceleration;
    }

    public void setSubtitlesEncoding(String subtitlesEncoding) {
        this.mSubtitlesEncoding = subtitlesEncoding;
    }

    public void setAout(int aout) {
        this.mAout = aout;
    }

    public void setTimeStretching(boolean timeStretching) {
        this.mTimeStretching = timeStretching;
    }

    public void setChroma(String chroma) {
        this.mChroma = chroma;
    }

    public void setVerboseMode(boolean verboseMode) {
        this.mVerboseMode = verboseMode;
    }

    public void playMRL(String mrl) {
        this.mLastMRL = mrl;
    }

    public String getLastMRL() {
        return mLastMRL;
    }

    /**
     * Only stored here; IVideoPlayer.setSurfaceSize is never called, unlike LibVLC, whose video
     * output reports its size through it.
     */
    public void attachSurface(Surface surface, IVideoPlayer videoPlayer) {
        this.mSurface = surface;
        this.mVideoPlayer = videoPlayer;
    }

    public void detachSurface() {
        this.mSurface = null;
        this.mVideoPlayer = null;
    }

    /**
     * Empty, as are pause and stop, unlike LibVLC, which starts, pauses and stops native playback.
     */
    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public MediaList getMediaList() {
        return mMediaList;
    }
}
