/*
 * Stand-in for JCVideoPlayer's standard player view (fm.jiecao.jcvideoplayer_lib.
 * JCVideoPlayerStandard); not the real library. A view for layouts that shows its thumbnail and
 * keeps the url it is given; it decodes nothing.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    /** 视频封面 */
    public ImageView thumbImageView;
    /** 视频地址 */
    private String mUrl;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** objects: the title and other extras shown over the video; none is kept. */
    public void setUp(String url, Object... objects) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
