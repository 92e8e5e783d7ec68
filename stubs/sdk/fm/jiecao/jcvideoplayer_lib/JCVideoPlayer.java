/*
 * Stand-in for JCVideoPlayer's base player view (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer); not
 * the real library. It decodes nothing, so no video is ever playing.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class JCVideoPlayer extends FrameLayout {

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing plays, so there is nothing to release. */
    public static void releaseAllVideos() {
    }
}
