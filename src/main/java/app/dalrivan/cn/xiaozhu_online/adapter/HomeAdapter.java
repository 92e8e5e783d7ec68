/*
 * Feeds an ExpandableListView with one group per HomePlant land plot and one child per planted
 * item in that plot's plant_info list. A plot with no plants still reports one child, and
 * getChildView draws that child as the seed-selection placeholder instead of a plant card. Plant
 * cards show days remaining or a ripe label, yield, name and two images. They wire their pick,
 * recovery and live buttons to the HomeListener given through setHomeListener, passing the group
 * position. Views are recycled through holder objects kept in each row's tag, so every bind resets
 * what it shows.
 */
package app.dalrivan.cn.xiaozhu_online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.HomePlant;
import app.dalrivan.cn.xiaozhu_online.entity.HomePlantItem;
import app.dalrivan.cn.xiaozhu_online.listener.HomeListener;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.util.List;

public class HomeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Kept by reference as given; every count and lookup reads this list directly, so changes to
     * it should be followed by notifyDataSetChanged.
     */
    private List<HomePlant> mHomePlantLists;
    /**
     * Receives the plant card button clicks; it has to be set before any pick, recovery or live
     * button is tapped, as the click handlers call it directly.
     */
    private HomeListener homeListener;

    public void setHomeListener(HomeListener homeListener) {
        this.homeListener = homeListener;
    }

    public HomeAdapter(Context context, List<HomePlant> list) {
        mContext = context;
        mHomePlantLists = list;
    }

    @Override
    public int getGroupCount() {
        return mHomePlantLists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty plant_info list is reported as one child so the group still expands to show the
        // placeholder row; for example, 3 items give 3 children and 0 items give 1.
        int size = mHomePlantLists.get(groupPosition).getPlant_info().size();
        if (size == 0) {
            size = 1;
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHomePlantLists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        HomePlantItem homePlantItem = null;
        try {
            // For an empty plot the list reports one child at position 0 while plant_info has
            // none, so this get throws; the catch turns that into a null return.
            homePlantItem = mHomePlantLists.get(groupPosition).getPlant_info().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homePlantItem;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child ID is 0; hasStableIds returns false, so the list view does not
        // rely on these IDs.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_landitem, null);
            viewHolder = new ViewHolderGroup();
            viewHolder.textView_land = (TextView) convertView.findViewById(R.id.textView_land);
            viewHolder.tvPlant = (TextView) convertView.findViewById(R.id.tv_plant);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroup) convertView.getTag();
        }
        HomePlant homePlant = (HomePlant) getGroup(groupPosition);
        // Each title is the land name followed by the land number in corner brackets.
        viewHolder.textView_land.setText(homePlant.getLand_name() + "「土地编号:" + homePlant.getPi_no() + "」");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_plantitem, null);
            viewHolder = new ViewHolderChild();
            viewHolder.home_plant_image = (ImageView) convertView.findViewById(R.id.home_plant_image);
            viewHolder.home_plant_logo_image = (ImageView) convertView.findViewById(R.id.home_plant_logoimage);
            viewHolder.home_plant_title = (TextView) convertView.findViewById(R.id.home_plant_title);
            viewHolder.home_plant_weight = (TextView) convertView.findViewById(R.id.home_plant_weight);
            viewHolder.home_plant_name = (TextView) convertView.findViewById(R.id.home_plant_name);
            viewHolder.SelectSeed_Lr = (LinearLayout) convertView.findViewById(R.id.SelectSeed_Lr);
            viewHolder.home_plant_rl = (RelativeLayout) convertView.findViewById(R.id.home_plant_rl);
            viewHolder.plant_state = (LinearLayout) convertView.findViewById(R.id.plant_state);
            viewHolder.tvPick = (TextView) convertView.findViewById(R.id.tv_pick);
            viewHolder.tvRecovery = (TextView) convertView.findViewById(R.id.tv_recovery);
            viewHolder.tvLive = (TextView) convertView.findViewById(R.id.tv_live);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderChild) convertView.getTag();
        }
        // The real plant_info size, not getChildrenCount, chooses between the plant card and the
        // placeholder; one container is hidden and the other shown on every bind, so a recycled
        // row never shows both.
        if (mHomePlantLists.get(groupPosition).getPlant_info().size() != 0) {
            viewHolder.SelectSeed_Lr.setVisibility(View.GONE);
            viewHolder.home_plant_rl.setVisibility(View.VISIBLE);
            HomePlantItem homePlantItem = (HomePlantItem) getChild(groupPosition, childPosition);
            if (homePlantItem != null) {
                // The string Utils.timeDifferent returns for the expected time is compared to "0".
                // Any other value, such as "12", is shown as 12天 (days), while "0" shows 成熟 (ripe)
                // and sets the title and weight to full opacity.
                if (!Utils.timeDifferent(homePlantItem.getExpect_time()).equals("0")) {
                    viewHolder.home_plant_title.setText(Utils.timeDifferent(homePlantItem.getExpect_time()) + "天");
                } else {
                    viewHolder.home_plant_title.setText("成熟");
                    viewHolder.home_plant_title.setAlpha(1);
                    viewHolder.home_plant_weight.setAlpha(1);
                }
                // The yield is printed with a kg suffix, so a yield of 5 reads 5kg.
                viewHolder.home_plant_weight.setText(homePlantItem.getSeed_yield() + "kg");
                viewHolder.home_plant_name.setText(homePlantItem.getSeed_name());
                // seed_pic2 fills the large image: a non-empty URL is cropped to fill the view,
                // and an empty one is centred inside it.
                if (!StringUtils.isEmpty(homePlantItem.getSeed_pic2())) {
                    viewHolder.home_plant_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(homePlantItem.getSeed_pic2(), viewHolder.home_plant_image);
                } else {
                    viewHolder.home_plant_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    MyApplication.getInstance().showImage(homePlantItem.getSeed_pic2(), viewHolder.home_plant_image);
                }
                // seed_pic1 drives the small logo image; without a URL, a bundled drawable is
                // shown and nothing is loaded.
                if (!StringUtils.isEmpty(homePlantItem.getSeed_pic1())) {
                    viewHolder.home_plant_logo_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(homePlantItem.getSeed_pic1(), viewHolder.home_plant_logo_image);
                } else {
                    viewHolder.home_plant_logo_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    viewHolder.home_plant_logo_image.setImageResource(R.mipmap.ceshiqiezhi);
                }

                // New listeners are made on each bind, so a recycled view reports the group it now
                // shows; each passes only the group position, never the child position.
                viewHolder.tvPick.setOnClickListener(new onFarmPickListener(groupPosition));
                viewHolder.tvRecovery.setOnClickListener(new onFarmRecoveryListener(groupPosition));
                viewHolder.tvLive.setOnClickListener(new onFarmLiveListener(groupPosition));
            }
        } else {
            viewHolder.SelectSeed_Lr.setVisibility(View.VISIBLE);
            viewHolder.home_plant_rl.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the group row's views so that recycled rows skip findViewById; it is stored as the
     * row's tag.
     */
    private class ViewHolderGroup {
        TextView textView_land;
        TextView tvPlant;
    }

    private class ViewHolderChild {
        LinearLayout SelectSeed_Lr, plant_state;
        RelativeLayout home_plant_rl;
        ImageView home_plant_image, home_plant_logo_image;
        TextView home_plant_weight, home_plant_title, home_plant_name;
        TextView tvPick, tvRecovery, tvLive;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 采摘
     */
    private class onFarmPickListener implements View.OnClickListener {
        /**
         * Group position captured at bind time and handed to HomeListener.farmPick on click; the
         * recovery and live listeners below do the same for their own callbacks.
         */
        int mPosition;

        public onFarmPickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            homeListener.farmPick(mPosition);
        }
    }

    /**
     * 铲除
     */
    private class onFarmRecoveryListener implements View.OnClickListener {
        int mPosition;

        public onFarmRecoveryListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            homeListener.farmRecovery(mPosition);
        }
    }

    /**
     * 转播
     */
    private class onFarmLiveListener implements View.OnClickListener {
        int mPosition;

        public onFarmLiveListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            homeListener.farmLive(mPosition);
        }
    }
}
