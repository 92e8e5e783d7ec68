/*
 * Lists Clod plots as rows with a plot number and a marker icon, letting at most one available
 * plot be chosen at a time. index holds the chosen position, and getView draws each marker from
 * index and the plot's state. A click on an available plot's marker changes index and redraws the
 * whole list.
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
import app.dalrivan.cn.xiaozhu_online.entity.Clod;

import java.util.List;

/**
 * 选择土地 数据
 */
public class SelectLandAdapter extends BaseAdapter {

    private Context mContext;
    private List<Clod> mClodLists;
    /**
     * The chosen row position, or -1 when nothing is chosen; the constructor sets the starting
     * value.
     */
    public int index = -1;

    public SelectLandAdapter(Context context, List<Clod> cList, int index) {
        this.mContext = context;
        this.mClodLists = cList;
        this.index = index;
    }

    @Override
    public int getCount() {
        return mClodLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mClodLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
            viewHolder = new ViewHolder();
            viewHolder.cbSelect = (ImageView) convertView.findViewById(R.id.cb_select);
            viewHolder.tvClodId = (TextView) convertView.findViewById(R.id.tv_clod_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Clod clod = mClodLists.get(position);

        // Null entries are skipped, so no icon, listener or number is set for them.
        if (clod != null) {

            if (index == position) {
                viewHolder.cbSelect.setBackgroundResource(R.mipmap.icon_selected_land);
            } else {
                viewHolder.cbSelect.setBackgroundResource(R.mipmap.icon_optional);
            }

            // States 1, 2 and 3 override the choice icon with the sold icon, even when index
            // points at this row.
            if (clod.getClodState() == 1 || clod.getClodState() == 2 || clod.getClodState() == 3) {
                viewHolder.cbSelect.setBackgroundResource(R.mipmap.icon_sold);
            }

            if (clod.getClodState() == 0) {
                viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with index 2, a click on row 2 sets it to -1 and clears the
                        // choice; a click on row 5 sets it to 5. notifyDataSetChanged then redraws
                        // the visible rows, so row 2 returns to the optional icon.
                        if (index != position) {
                            index = position;
                        } else {
                            index = -1;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // a recycled view must not keep the listener of an available clod
                viewHolder.cbSelect.setOnClickListener(null);
            }

            viewHolder.tvClodId.setText(clod.getClodNo());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView cbSelect;
        TextView tvClodId;
    }


}
