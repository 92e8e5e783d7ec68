/*
 * Supplies list cells, one per LandService in the list given to the constructor, each showing the
 * service logo and name. getView reuses a recycled cell when one is passed in, finding its child
 * views only once and keeping them in a ViewHolder stored as the view's tag. Logos load through
 * MyApplication.showImage, which may fill the image later from another thread.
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
import app.dalrivan.cn.xiaozhu_online.entity.LandService;

import java.util.List;

/**
 * Cells of all the services of a land: logo and name.
 */
public class LandMoreServiceAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept as given, not copied; getCount and getView read it on every call, so it must not be
     * null.
     */
    private List<LandService> mLandServiceLists;

    public LandMoreServiceAdapter(Context context, List<LandService> landServiceList) {
        mContext = context;
        mLandServiceLists = landServiceList;
    }

    @Override
    public int getCount() {
        return mLandServiceLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLandServiceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the rows' order and do not stay with an
        // item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh cell is inflated and searched; a recycled one already carries its holder in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_service, null);
            viewHolder = new ViewHolder();
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_service_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LandService landService = mLandServiceLists.get(position);
        // showImage tags the view with this url, so a slow load started for the cell's previous
        // row is not shown here.
        MyApplication.getInstance().showImage(landService.getService_logo(), viewHolder.ivLogo);
        viewHolder.tvName.setText(landService.getService_name());
        return convertView;
    }

    private class ViewHolder {
        ImageView ivLogo;
        TextView tvName;
    }
}
