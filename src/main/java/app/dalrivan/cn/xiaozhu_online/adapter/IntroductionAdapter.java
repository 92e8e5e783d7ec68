/*
 * Binds a list of LandDetailIntroduction entries to list rows, each with an optional title,
 * description and image. A holder kept in the row's tag caches the three views. Each field is
 * shown only when its string is non-empty and hidden otherwise, so every bind fully sets the
 * visibility a recycled row carries.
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
import app.dalrivan.cn.xiaozhu_online.entity.LandDetailIntroduction;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import java.util.List;

public class IntroductionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; the count, the items and the row data all read this list.
     */
    private List<LandDetailIntroduction> mLandDetailIntroductionLists;

    public IntroductionAdapter(Context context, List<LandDetailIntroduction> landDetailIntroductionList) {
        mContext = context;
        mLandDetailIntroductionLists = landDetailIntroductionList;
    }

    @Override
    public int getCount() {
        return mLandDetailIntroductionLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLandDetailIntroductionLists.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_introduction, null);
            viewHolder = new ViewHolder();
            viewHolder.tvIntroductionTitle = (TextView) convertView.findViewById(R.id.tv_introduction_title);
            viewHolder.tvIntroductionDescription = (TextView) convertView.findViewById(R.id.tv_introduction_description);
            viewHolder.ivIntroductionImage = (ImageView) convertView.findViewById(R.id.iv_introduction_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LandDetailIntroduction introduction = mLandDetailIntroductionLists.get(position);
        // A null entry skips all binding and returns the row as it was inflated or recycled.
        if (introduction != null) {
            // Each field sets VISIBLE as well as GONE, because a recycled row may have had that
            // field hidden by an earlier entry.
            if (!StringUtils.isEmpty(introduction.getIntroductionTitle())) {
                viewHolder.tvIntroductionTitle.setVisibility(View.VISIBLE);
                viewHolder.tvIntroductionTitle.setText(introduction.getIntroductionTitle());
            } else {
                viewHolder.tvIntroductionTitle.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(introduction.getIntroductionDescription())) {
                viewHolder.tvIntroductionDescription.setVisibility(View.VISIBLE);
                viewHolder.tvIntroductionDescription.setText(introduction.getIntroductionDescription());
            } else {
                viewHolder.tvIntroductionDescription.setVisibility(View.GONE);
            }
            // Only a non-empty image URL is loaded, cropped to fill the view; with none, the image
            // view is removed from the layout rather than showing a placeholder.
            if (!StringUtils.isEmpty(introduction.getIntroductionImage())) {
                viewHolder.ivIntroductionImage.setVisibility(View.VISIBLE);
                viewHolder.ivIntroductionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MyApplication.getInstance().showImage(introduction.getIntroductionImage(), viewHolder.ivIntroductionImage);
            } else {
                viewHolder.ivIntroductionImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's three views so that recycled rows skip findViewById; it is stored as the
     * row's tag.
     */
    private class ViewHolder {
        TextView tvIntroductionTitle;
        TextView tvIntroductionDescription;
        ImageView ivIntroductionImage;
    }

}
