/*
 * Binds Message entries to rows showing a title, a converted time, an optional image and an
 * optional description. getView reuses rows through a ViewHolder kept in the view's tag and sets
 * every field on each call. It clears the text or hides the image and description when a value is
 * empty, so a reused row never shows the previous message's content.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.Message;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageAdapter extends BaseAdapter {

    private Context mContext;

    private List<Message> mMessageLists;

    public SystemMessageAdapter(Context context, List<Message> messageLists) {
        this.mContext = context;
        this.mMessageLists = messageLists;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_message, null);
            viewHolder = new ViewHolder();
            viewHolder.tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_system_message_title);
            //消息时间
            viewHolder.tvMessageTime = (TextView) convertView.findViewById(R.id.tv_system_message_time);
            //消息图片
            viewHolder.ivMessageImage = (ImageView) convertView.findViewById(R.id.iv_message_image);
            //消息描述
            viewHolder.tvMessageDescription = (TextView) convertView.findViewById(R.id.tv_message_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Message message = mMessageLists.get(position);
        // The title is set when it is non-empty, else cleared.
        if (!StringUtils.isEmpty(message.getMessageTitle())) {
            viewHolder.tvMessageTitle.setText(message.getMessageTitle());
        } else {
            viewHolder.tvMessageTitle.setText("");
        }

        // The raw message time is converted for display. The converted text is set when the
        // conversion gives a non-empty string, else the time is cleared.
        if (!StringUtils.isEmpty(Utils.timeConversions(message.getMessageTime()))) {
            viewHolder.tvMessageTime.setText(Utils.timeConversions(message.getMessageTime()));
        } else {
            viewHolder.tvMessageTime.setText("");
        }

        // GONE also gives up the view's space, so a message with no image leaves no blank gap; the
        // image is made visible again for the next message that has one.
        if (!StringUtils.isEmpty(message.getMessageImage())) {
            viewHolder.ivMessageImage.setVisibility(View.VISIBLE);
            MyApplication.getInstance().showImage(message.getMessageImage() , viewHolder.ivMessageImage);
        } else {
            viewHolder.ivMessageImage.setVisibility(View.GONE);
        }

        // The description follows the same rule: it is shown with its text when non-empty, and
        // otherwise hidden so a reused row does not keep an earlier description.
        if (!StringUtils.isEmpty(message.getMessageDescription())) {
            viewHolder.tvMessageDescription.setVisibility(View.VISIBLE);
            viewHolder.tvMessageDescription.setText(message.getMessageDescription());
        } else {
            viewHolder.tvMessageDescription.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvMessageTitle;
        TextView tvMessageTime;
        ImageView ivMessageImage;
        TextView tvMessageDescription;
    }

}
