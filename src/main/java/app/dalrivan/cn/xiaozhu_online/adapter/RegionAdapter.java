/*
 * Shows an array of region names as a list with one text per row, reusing inflated rows through a
 * ViewHolder kept in the view's tag.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

public class RegionAdapter extends BaseAdapter {

    private Context mContext ;
    private String[] mStrings ;


    public RegionAdapter(Context context, String[] strings ) {
        this.mContext = context;
        this.mStrings = strings ;
    }

    @Override
    public int getCount() {
        // The array must not be null; an empty array gives an empty list.
        return mStrings.length;
    }

    @Override
    public Object getItem(int position) {
        return mStrings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.region_listitem , null);
            viewHolder = new ViewHolder();
            viewHolder.tv_region_list_item = (TextView)convertView.findViewById(R.id.tv_region_list_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // getItem returns the array's string, so toString gives the name itself; a null entry in
        // the array would throw here.
        viewHolder.tv_region_list_item.setText(getItem(position).toString());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_region_list_item;


    }
}
