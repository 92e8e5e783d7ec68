/*
 * Binds Restaurant entries to rows showing an image, a name, a place and a status label. getView
 * reuses rows through a ViewHolder kept in the view's tag, then chooses the image source and
 * styles the row from the restaurant's state, where 1 is open and 0 is under construction.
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
import app.dalrivan.cn.xiaozhu_online.entity.Restaurant;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import java.util.List;

/**
 * 餐厅列表 数据适配器
 */
public class RestaurantAdapter extends BaseAdapter {

    private Context mContext;

    private List<Restaurant> mRestaurantLists;

    public RestaurantAdapter(Context context, List<Restaurant> restaurantLists) {
        this.mContext = context;
        this.mRestaurantLists = restaurantLists;
    }


    @Override
    public int getCount() {
        return mRestaurantLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mRestaurantLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflating with a null parent means the row's root layout parameters are not applied
            // from the parent; the list gives the row its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_restaurant_list, null);
            viewHolder = new ViewHolder();

            //餐厅背景
            viewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.ll_background);

            //餐厅图片
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            //餐厅开发时间
            viewHolder.llDevelopmentDate = (LinearLayout) convertView.findViewById(R.id.ll_is_development);
            viewHolder.tvDevelopmentDate = (TextView) convertView.findViewById(R.id.tv_date);

            viewHolder.tvRestaurantName = (TextView) convertView.findViewById(R.id.tv_land_name);
            viewHolder.tvRestaurantPlace = (TextView) convertView.findViewById(R.id.tv_land_place);
            viewHolder.tvDevelopment = (TextView) convertView.findViewById(R.id.tv_land_development);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Restaurant restaurant = mRestaurantLists.get(position);

        // A restaurant with no image shows the default icon, centered and not scaled up; an image
        // is cropped to fill, as the layout has it.
        if (!StringUtils.isEmpty(restaurant.getRestaurantImage())) {
            viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            MyApplication.getInstance().showImage(restaurant.getRestaurantImage(), viewHolder.ivImage);
        } else {
            viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.ivImage.setImageResource(R.mipmap.icon_default_xzzx);
        }
        viewHolder.tvRestaurantName.setText(restaurant.getRestaurantName());
        // A place "X" shows as "地点:  X", with two spaces after the colon.
        viewHolder.tvRestaurantPlace.setText("地点:  " + restaurant.getRestaurantPlace());

        // State 1 makes the background non-clickable and shows the name and the open label as the
        // layout has them. State 0 (under construction) makes it clickable, recolors the name and
        // marks the development label. Any other state leaves these views as they are.
        if (restaurant.getRestaurantState() == 1) {
            // A clickable background takes touches itself, so for under-construction rows the
            // list's own item click does not fire; open rows let it through.
            viewHolder.llBackground.setClickable(false);
            viewHolder.tvRestaurantName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
            // The alpha is set back to 1 here because a reused row may have been dimmed to 0.4 by
            // an under-construction restaurant.
            viewHolder.tvDevelopment.setAlpha(1);
            viewHolder.tvDevelopment.setText("营业中");
        } else if (restaurant.getRestaurantState() == 0) {//在建
            viewHolder.llBackground.setClickable(true);
            viewHolder.tvRestaurantName.setTextColor(mContext.getResources().getColor(R.color.title_bar_right_text));
            viewHolder.tvDevelopment.setAlpha((float) 0.4);
            viewHolder.tvDevelopment.setText(mContext.getString(R.string.text_construction));
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout llBackground;

        ImageView ivImage;
        LinearLayout llDevelopmentDate;
        TextView tvDevelopmentDate;

        TextView tvRestaurantName;
        TextView tvRestaurantPlace;
        TextView tvDevelopment;
    }
}
