/*
 * Binds a list of Plant entries to rows showing an image, a name, a maturity period in days, a
 * description and a toggle button for choosing the plant. getView builds or reuses a row through
 * its ViewHolder and draws the button from mSelected. A click on the button goes to
 * onSelectPlantListener, which flips the button, updates mSelected and reports the row position to
 * the PlantListener. Choices are kept by position, so they stay matched to the right plants only
 * while the list keeps its order.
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
import app.dalrivan.cn.xiaozhu_online.entity.Plant;
import app.dalrivan.cn.xiaozhu_online.listener.PlantListener;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择品种 Adapter
 */
public class PlantAdapter extends BaseAdapter {

    private Context mContext;

    private List<Plant> mPlantLists;

    /**
     * Receives selectPlant and removePlant with the clicked position. It is called without a null
     * check, so it must be set before any select button can be clicked.
     */
    private PlantListener plantListener;

    /**
     * The positions of the chosen plants, so a reused row shows the choice of the plant it binds.
     */
    private Set<Integer> mSelected = new HashSet<>();

    public PlantAdapter(Context context, List<Plant> plantLists) {
        this.mContext = context;
        this.mPlantLists = plantLists;
    }

    public void setPlantListener(PlantListener plantListener) {
        this.plantListener = plantListener;
    }

    @Override
    public int getCount() {
        return mPlantLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlantLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position , View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_plant , null);
            viewHolder = new ViewHolder();
            viewHolder.ivPlantImage = (ImageView)convertView.findViewById(R.id.iv_image);
            viewHolder.tvPlantName = (TextView)convertView.findViewById(R.id.tv_plant_name);
            viewHolder.tvPlantMaturityDate = (TextView)convertView.findViewById(R.id.tv_plant_maturity_date);
            viewHolder.tvPlantDescription = (TextView)convertView.findViewById(R.id.tv_plant_description);
            viewHolder.tvPlantIsSelect = (TextView)convertView.findViewById(R.id.tv_plant_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Plant plant = mPlantLists.get(position);
        // An empty image address shows the default icon, and no image load is started for it.
        if (!StringUtils.isEmpty(plant.getPlantImage())) {
            viewHolder.ivPlantImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            MyApplication.getInstance().showImage(plant.getPlantImage(), viewHolder.ivPlantImage);
        } else {
            viewHolder.ivPlantImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.ivPlantImage.setImageResource(R.mipmap.icon_default_xzzx);
        }
        viewHolder.tvPlantName.setText(plant.getPlantName());
        // A maturity period of 30, for example, reads "成熟期: 30天".
        viewHolder.tvPlantMaturityDate.setText("成熟期: " + plant.getPlantMaturityDate() + "天");
        viewHolder.tvPlantDescription.setText(plant.getPlantDescription());

        //选择品种
        boolean selected = mSelected.contains(position);
        viewHolder.tvPlantIsSelect.setBackgroundResource(selected ? R.mipmap.icon_plant_selected : R.mipmap.icon_plant_select);
        viewHolder.tvPlantIsSelect.setTextColor(mContext.getResources().getColor(selected ? R.color.title_bar_bg : R.color.title_text_color));
        viewHolder.tvPlantIsSelect.setText(mContext.getString(selected ? R.string.text_already_choose : R.string.text_select));
        // A new listener on every bind ties the button to this position and holder, replacing the
        // listener left from the row's previous plant.
        viewHolder.tvPlantIsSelect.setOnClickListener(new onSelectPlantListener(position, viewHolder));

        return convertView;
    }

    //选择品种
    private class onSelectPlantListener implements View.OnClickListener {

        int mPosition;
        ViewHolder viewHolder;

        public onSelectPlantListener(int position, ViewHolder viewHolder) {
            this.mPosition = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // The button's text, bound from mSelected, holds the choice. If it equals text_select, a
            // click marks the plant as chosen and calls selectPlant. Any other text makes the click
            // revert the button and call removePlant.
            if (viewHolder.tvPlantIsSelect.getText().toString().equals(mContext.getString(R.string.text_select))) {
                viewHolder.tvPlantIsSelect.setBackgroundResource(R.mipmap.icon_plant_selected);
                viewHolder.tvPlantIsSelect.setTextColor(mContext.getResources().getColor(R.color.title_bar_bg));
                viewHolder.tvPlantIsSelect.setText(mContext.getString(R.string.text_already_choose));
                // Example: plant 3 is unchosen, so its button reads text_select. A click adds 3
                // and calls selectPlant(3). The next click finds text_already_choose, so it takes
                // the else branch and calls removePlant(3).
                mSelected.add(mPosition);
                plantListener.selectPlant(mPosition);
            } else {
                viewHolder.tvPlantIsSelect.setBackgroundResource(R.mipmap.icon_plant_select);
                viewHolder.tvPlantIsSelect.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                viewHolder.tvPlantIsSelect.setText(mContext.getString(R.string.text_select));
                // Set has only remove(Object), so the int is boxed and removed as a value, not as
                // an index.
                mSelected.remove(mPosition);
                plantListener.removePlant(mPosition);
            }
        }
    }

    private class ViewHolder {
        ImageView ivPlantImage;
        TextView tvPlantName;
        TextView tvPlantMaturityDate;
        TextView tvPlantDescription;
        TextView tvPlantIsSelect;
    }

}
