/*
 * Shows leased land plots as list rows with an image, name, remaining plot count, place and a
 * development status. A holder in each row's tag caches the views. getView picks a loaded or
 * default image and fills the text lines, then styles the row from the land state, where 1 and 0
 * are the handled values. Rows are recycled, so the state branches set colour, alpha and
 * visibility on each bind rather than relying on the layout.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.LeasedLand;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.util.List;

public class LeasedLandAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the count, the items and the row data all read this list.
     */
    private List<LeasedLand> mLeasedLandLists;

    public LeasedLandAdapter(Context context, List<LeasedLand> leasedLandList) {
        mContext = context;
        mLeasedLandLists = leasedLandList;
    }

    @Override
    public int getCount() {
        return mLeasedLandLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeasedLandLists.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leased_land, null);
            viewHolder = new ViewHolder();
            viewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.ll_background);
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.llDevelopmentDate = (LinearLayout) convertView.findViewById(R.id.ll_is_development);
            viewHolder.tvDevelopmentDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvLandName = (TextView) convertView.findViewById(R.id.tv_land_name);
            viewHolder.tvLandTotal = (TextView) convertView.findViewById(R.id.tv_land_total);
            viewHolder.tvLandPlace = (TextView) convertView.findViewById(R.id.tv_land_place);
            viewHolder.tvDevelopment = (TextView) convertView.findViewById(R.id.tv_land_development);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LeasedLand leasedLand = mLeasedLandLists.get(position);
        // With no image URL, a bundled default icon is shown centred and uncropped. When a URL is
        // present the image is cropped to fill, as the layout has it.
        if (!StringUtils.isEmpty(leasedLand.getLandImage())) {
            viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            MyApplication.getInstance().showImage(leasedLand.getLandImage(), viewHolder.ivImage);
        } else {
            viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.ivImage.setImageResource(R.mipmap.icon_default_xzzx);
        }
        viewHolder.tvLandName.setText(leasedLand.getLandName());
        // The count line puts getLandRemainCount between a 土地共 label and a 块 unit, so a value of 7
        // reads "土地共:   7块"; the place line prefixes 地点 in the same way.
        viewHolder.tvLandTotal.setText("土地共:   " + leasedLand.getLandRemainCount() + "块");
        viewHolder.tvLandPlace.setText("地点:   " + leasedLand.getLandPlace());
        // State 1 hides the development-date row and shows the name and the open label as the
        // layout has them. State 0 shows the row with the converted date, recolours the name, dims
        // the development label to 40% alpha and sets it to the construction text. Any other state
        // value changes none of these views.
        if (leasedLand.getLandState() == 1) {
            viewHolder.llDevelopmentDate.setVisibility(View.GONE);
            // The colour and alpha are set back here because a recycled view may still carry the
            // state-0 colour and 0.4 alpha.
            viewHolder.tvLandName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
            viewHolder.tvDevelopment.setAlpha(1);
            viewHolder.tvDevelopment.setText("已开放");
            // In both handled states the background layout is made non-clickable.
            viewHolder.llBackground.setClickable(false);
        } else if (leasedLand.getLandState() == 0) {
            viewHolder.llBackground.setClickable(false);
            viewHolder.llDevelopmentDate.setVisibility(View.VISIBLE);
            viewHolder.tvLandName.setTextColor(mContext.getResources().getColor(R.color.title_bar_right_text));
            // Utils.timeConversionYM turns the stored development date into the text shown in the
            // date row.
            viewHolder.tvDevelopmentDate.setText(Utils.timeConversionYM(leasedLand.getLandDevelopmentDate()));
            viewHolder.tvDevelopment.setAlpha((float) 0.4);
            viewHolder.tvDevelopment.setText(mContext.getString(R.string.text_construction));
        }
        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        LinearLayout llBackground;
        ImageView ivImage;
        LinearLayout llDevelopmentDate;
        TextView tvDevelopmentDate;
        TextView tvLandName;
        TextView tvLandTotal;
        TextView tvLandPlace;
        TextView tvDevelopment;
    }
}
