/*
 * Fills message list rows with an image, release time, title, optional description and a video
 * marker. Each getView reads one Message and sets every view it shows, clearing text or hiding
 * views when a field is empty. Because rows are recycled with their views cached in a holder in
 * the row's tag, this keeps anything from an earlier message from showing through.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.Message;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 1;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    private static int mState = SHRINK_UP_STATE;
    private Context mContext;
    /**
     * Held by reference; the count, the items and the row data all read this list.
     */
    private List<Message> mMessageLists;

    public MessageAdapter(Context context, List<Message> messageList) {
        mContext = context;
        mMessageLists = messageList;
    }

    @Override
    public int getCount() {
        return mMessageLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.ivMessageImage = (ImageView) convertView.findViewById(R.id.iv_message_image);
            viewHolder.tvMessageReleaseTime = (TextView) convertView.findViewById(R.id.tv_message_release_time);
            viewHolder.tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
            viewHolder.tvMessageDescription = (TextView) convertView.findViewById(R.id.tv_message_description);
            viewHolder.ivMessageLive = (ImageView) convertView.findViewById(R.id.iv_message_live);
            viewHolder.rlMore = (RelativeLayout) convertView.findViewById(R.id.show_more);
            viewHolder.tvOpen = (TextView) convertView.findViewById(R.id.tv_click_open);
            viewHolder.tvClose = (TextView) convertView.findViewById(R.id.tv_click_close);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message message = mMessageLists.get(position);
        // A non-empty image URL is loaded and cropped to fill; an empty one shows the bundled
        // default icon centred without cropping.
        if (!StringUtils.isEmpty(message.getMessageImage())) {
            viewHolder.ivMessageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            MyApplication.getInstance().showImage(message.getMessageImage(), viewHolder.ivMessageImage);
        } else {
            viewHolder.ivMessageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.ivMessageImage.setImageResource(R.mipmap.icon_default_xzzx);
        }
        // The release time is written when the converted string is non-empty, else cleared. The
        // conversion runs twice, once for the check and once for the text.
        if (!StringUtils.isEmpty(Utils.timeConversions(message.getMessageTime()))) {
            viewHolder.tvMessageReleaseTime.setText(Utils.timeConversions(message.getMessageTime()));
        } else {
            viewHolder.tvMessageReleaseTime.setText("");
        }
        // The title is written when non-empty, else cleared.
        if (!StringUtils.isEmpty(message.getMessageTitle())) {
            viewHolder.tvMessageTitle.setText(message.getMessageTitle());
        } else {
            viewHolder.tvMessageTitle.setText("");
        }
        // Unlike the title and time, an empty description hides its view entirely rather than
        // leaving a blank line.
        if (!StringUtils.isEmpty(message.getMessageDescription())) {
            viewHolder.tvMessageDescription.setVisibility(View.VISIBLE);
            viewHolder.tvMessageDescription.setText(message.getMessageDescription());
        } else {
            viewHolder.tvMessageDescription.setVisibility(View.GONE);
        }
        // The emptiness check runs first, so equals is only called on a non-empty type; only the
        // exact, case-sensitive string "video" shows the live marker.
        if (!StringUtils.isEmpty(message.getMessageType()) && message.getMessageType().equals("video")) {
            viewHolder.ivMessageLive.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMessageLive.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        ImageView ivMessageImage;
        TextView tvMessageReleaseTime;
        TextView tvMessageTitle;
        TextView tvMessageDescription;
        ImageView ivMessageLive;
        RelativeLayout rlMore;
        TextView tvOpen;
        TextView tvClose;
    }

}
