/*
 * Binds a list of Address entries to rows showing name, mobile number, address, a default marker,
 * and edit and delete actions. Each action is passed to the AddressListener with the row's
 * position; the adapter changes no data itself and leaves list edits to that listener. A
 * ViewHolder stored in the row's tag saves repeated view lookups when rows are recycled.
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
import app.dalrivan.cn.xiaozhu_online.entity.Address;
import app.dalrivan.cn.xiaozhu_online.listener.AddressListener;

import java.util.List;

/**
 * 地址管理的Adpater
 */
public class AddressAdapter extends BaseAdapter {
    private Context mContext;
    private List<Address> mAddressLists;
    /**
     * Must be set before any row is clicked, because every click handler calls it without a null
     * check.
     */
    private AddressListener addressListener;

    public AddressAdapter(Context mContext, List<Address> mAddressLists) {
        this.mContext = mContext;
        this.mAddressLists = mAddressLists;
    }

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    @Override
    public int getCount() {
        return mAddressLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row root are not applied
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_management, null);
            viewHolder = new ViewHolder();
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tvUserMobile = (TextView) convertView.findViewById(R.id.tv_user_mobile);
            viewHolder.tvUserAddress = (TextView) convertView.findViewById(R.id.tv_user_address);
            viewHolder.ivIsDefault = (ImageView) convertView.findViewById(R.id.tv_is_default);
            viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit_address);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Address address = mAddressLists.get(position);
        viewHolder.tvUserName.setText(address.getUserName());
        viewHolder.tvUserMobile.setText(address.getUserMobile());
        viewHolder.tvUserAddress.setText(address.getUserAddress());

        // Only 1 shows the selected icon; 0 and any other value show the unselected one.
        if (address.getIsDefault() == 1) {
            viewHolder.ivIsDefault.setImageResource(R.mipmap.icon_default_address_selected);
        } else {
            viewHolder.ivIsDefault.setImageResource(R.mipmap.icon_default_address_select);
        }

        // The icon gets a click handler only on rows with isDefault 0, letting the user choose one
        // of them as the new default; on other rows a recycled row's handler is removed.
        if (address.getIsDefault() == 0) {
            viewHolder.ivIsDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressListener.checkAddress(position);
                    // Redraws all rows so the icons show whatever default the listener has chosen.
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.ivIsDefault.setOnClickListener(null);
        }

        // New listeners on every bind carry the current position, so a recycled row never reports
        // the position it showed before.
        viewHolder.tvEdit.setOnClickListener(new onEditClickListener(position));
        viewHolder.tvDelete.setOnClickListener(new onDeleteClickListener(position));
        return convertView;
    }

    /**
     * Holds the position given at bind time and forwards it to editAddress; onDeleteClickListener
     * does the same for deleteAddress.
     */
    private class onEditClickListener implements View.OnClickListener {
        int mPosition;

        public onEditClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            addressListener.editAddress(mPosition);
        }
    }

    private class onDeleteClickListener implements View.OnClickListener {
        int mPosition;

        public onDeleteClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            addressListener.deleteAddress(mPosition);
        }
    }

    private class ViewHolder {
        TextView tvUserName, tvUserMobile, tvUserAddress, tvEdit, tvDelete;
        ImageView ivIsDefault;
    }
}
