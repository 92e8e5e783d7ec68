/*
 * Binds FarmLive entries to rows holding a JCVideoPlayerStandard player, a title, and a line with
 * release time and duration. Each bind points the recycled player at the entry's video address and
 * loads its cover into the player's thumbnail through MyApplication.showImage. A ViewHolder kept
 * in the row tag avoids repeated view lookups.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.FarmLive;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class FarmLiveAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Used as given and read at bind time; a null element is tolerated but leaves the row's views
     * as they were.
     */
    private List<FarmLive> mFarmLiveLists;

    public FarmLiveAdapter(Context mContext, List<FarmLive> mFarmLiveLists) {
        this.mContext = mContext;
        this.mFarmLiveLists = mFarmLiveLists;
    }

    @Override
    public int getCount() {
        // The count follows the list size directly, so the list must not be null.
        return mFarmLiveLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mFarmLiveLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Each row has one layout whose player view is reused across entries, so every bind
            // must call setUp again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_farm_live, null);
            viewHolder = new ViewHolder();
            viewHolder.jcVideoPlayerStandard = (JCVideoPlayerStandard) convertView.findViewById(R.id.custom_video_player);
            viewHolder.tvVideoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
            viewHolder.tvVideoContent = (TextView) convertView.findViewById(R.id.tv_video_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FarmLive farmLive = mFarmLiveLists.get(position);
        if (farmLive != null) {

            // The player is set up with the video's address, and its thumbnail only when a cover
            // image exists; the player title is left empty. The name appears in tvVideoTitle instead.
            viewHolder.jcVideoPlayerStandard.setUp(farmLive.getFarmLiveUrl(),
                    "");
            if (!StringUtils.isEmpty(farmLive.getFarmLiveImage())) {
                MyApplication.getInstance()
                        .showImage(farmLive.getFarmLiveImage(),
                                viewHolder.jcVideoPlayerStandard.thumbImageView);
            }
            // An empty name clears the title text.
            if (!StringUtils.isEmpty(farmLive.getFarmLiveName())) {
                viewHolder.tvVideoTitle.setText(farmLive.getFarmLiveName());
            } else {
                viewHolder.tvVideoTitle.setText("");
            }
            // Builds the text from the release-time label, the formatted affix_addtime, a slash
            // separator, the duration label and the formatted video_duration; Utils formats both
            // values.
            viewHolder.tvVideoContent.setText("发布时间"+ Utils.timeConversionVideoReleaseTime(farmLive.getAffix_addtime())+" / "+"时长"+Utils.timeConversionVideoTimeLength(farmLive.getVideo_duration()));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvVideoTitle, tvVideoContent;
        JCVideoPlayerStandard jcVideoPlayerStandard;
    }
}
