/*
 * Binds RestaurantProfile entries to rows that each show either a text block or an image. For a
 * row, getView takes the profile at that position, reads its description list and uses the map at
 * the same position in that list. An "item_type" of "text" shows "item_data" as text, "image"
 * loads it as an image address, and any other type leaves the views as the reused row had them.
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
import app.dalrivan.cn.xiaozhu_online.entity.RestaurantProfile;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 餐厅简介 Adapter
 */
public class RestaurantProfileAdapter extends BaseAdapter {


    private Context mContext;

    private List<RestaurantProfile> mRestaurantProfileLists;
    /**
     * Holds the description list of the profile bound last; every getView call overwrites it.
     */
    private List<Map> mDescriptionLists;

    public RestaurantProfileAdapter(Context context, List<RestaurantProfile> restaurantProfileLists) {
        this.mContext = context;
        this.mRestaurantProfileLists = restaurantProfileLists;
    }


    @Override
    public int getCount() {
        return mRestaurantProfileLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mRestaurantProfileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position , View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_restaurant_profile , null);
            viewHolder = new ViewHolder();

            viewHolder.ivImage = (ImageView)convertView.findViewById(R.id.iv_restaurant_profile_image);
            viewHolder.tvText = (TextView)convertView.findViewById(R.id.tv_restaurant_profile_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RestaurantProfile restaurantProfile = mRestaurantProfileLists.get(position);
        // The description list must have an entry at this row's position, or the get below throws.
        mDescriptionLists = restaurantProfile.getDescriptionLists();

        // Both keys are read through toString and trimmed, so surrounding whitespace is ignored; a
        // missing key yields null and throws here.
        if (mDescriptionLists.get(position).get("item_type").toString().trim().equals("text")) {
            // Exactly one of the two views stays visible, so a reused row that last showed an
            // image does not keep it beside the text.
            viewHolder.ivImage.setVisibility(View.GONE);
            viewHolder.tvText.setVisibility(View.VISIBLE);
            viewHolder.tvText.setText(restaurantProfile.getDescriptionLists().get(position).get("item_data").toString().trim());
        } else if (mDescriptionLists.get(position).get("item_type").toString().trim().equals("image")) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            viewHolder.tvText.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(restaurantProfile.getDescriptionLists().get(position).get("item_data").toString().trim())) {
                MyApplication.getInstance().showImage(restaurantProfile.getDescriptionLists().get(position).get("item_data").toString().trim(), viewHolder.ivImage);
            } else {
                // An empty image address shows the default icon, centered and not scaled up.
                viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.ivImage.setImageResource(R.mipmap.icon_default_xzzx);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvText;
    }
}
