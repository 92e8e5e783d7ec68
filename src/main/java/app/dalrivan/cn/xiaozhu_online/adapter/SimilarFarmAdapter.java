/*
 * Supplies one cell per LandDetailSimilarFarm, showing its picture, name, address and price.
 * getView inflates item_similar_farm only when no recycled view is passed in; otherwise it takes
 * the ViewHolder from the view's tag. It then binds the row at the given position. Pictures go
 * through MyApplication.showImage, so they may appear after the cell is returned.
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
import app.dalrivan.cn.xiaozhu_online.entity.LandDetailSimilarFarm;

import java.util.List;

/**
 * Cells of the similar farms on a land detail: picture, name, place and price.
 */
public class SimilarFarmAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and read on every getCount and getView call; it must not be null.
     */
    private List<LandDetailSimilarFarm> mSimilarFarmLists;

    public SimilarFarmAdapter(Context context, List<LandDetailSimilarFarm> similarFarmList) {
        mContext = context;
        mSimilarFarmLists = similarFarmList;
    }

    @Override
    public int getCount() {
        return mSimilarFarmLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mSimilarFarmLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the four view lookups happen once per cell, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_similar_farm, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_land_name);
            viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tv_land_place);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_land_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LandDetailSimilarFarm similarFarm = mSimilarFarmLists.get(position);
        // An empty picture URL leaves the default picture of the layout.
        MyApplication.getInstance().showImage(similarFarm.getUrl(), viewHolder.ivImage);
        viewHolder.tvName.setText(similarFarm.getName());
        viewHolder.tvPlace.setText(similarFarm.getAddress());
        // The unit text and the price string are joined with nothing between them; an empty price
        // leaves only the unit, and the price is shown exactly as stored.
        viewHolder.tvPrice.setText(mContext.getString(R.string.text_rmb_unit) + similarFarm.getPrice());
        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvPlace;
        TextView tvPrice;
    }
}
