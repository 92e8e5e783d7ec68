/*
 * Binds Bill entries to rows of a vertical timeline. Each row has a connector above and below a
 * central icon, a title, a signed amount and a date. The connectors are hidden at the ends, so the
 * line starts at the first row and stops at the last. The icon is picked from the bill type and
 * the amount's colour from its sign.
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
import app.dalrivan.cn.xiaozhu_online.entity.Bill;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.util.List;

public class CashDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read on every bind, including size() for the last-row check, so changes show only after the
     * adapter is told its data changed.
     */
    private List<Bill> mBillLists;

    public CashDetailAdapter(Context mContext, List<Bill> mBillLists) {
        this.mContext = mContext;
        this.mBillLists = mBillLists;
    }

    @Override
    public int getCount() {
        return mBillLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mBillLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.viewTop = convertView.findViewById(R.id.view_top);
            viewHolder.ivCenter = (ImageView) convertView.findViewById(R.id.iv_center);
            viewHolder.viewBottom = convertView.findViewById(R.id.view_bottom);
            viewHolder.tvCashName = (TextView) convertView.findViewById(R.id.tv_cash_name);
            viewHolder.tvCashMoney = (TextView) convertView.findViewById(R.id.tv_cash_money);
            viewHolder.tvCashDate = (TextView) convertView.findViewById(R.id.tv_cash_date);
            viewHolder.view = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is tested first, so when there is a single bill that row keeps the bottom
        // connector and the view below it. With three bills, row 0 hides the top line, row 2 hides
        // the bottom line and the view below it, and row 1 shows all three.
        if (position == 0) {
            viewHolder.viewTop.setVisibility(View.INVISIBLE);
            viewHolder.viewBottom.setVisibility(View.VISIBLE);
            viewHolder.view.setVisibility(View.VISIBLE);
        } else if (position == mBillLists.size()-1){
            viewHolder.viewTop.setVisibility(View.VISIBLE);
            viewHolder.viewBottom.setVisibility(View.INVISIBLE);
            viewHolder.view.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.viewTop.setVisibility(View.VISIBLE);
            viewHolder.viewBottom.setVisibility(View.VISIBLE);
            viewHolder.view.setVisibility(View.VISIBLE);
        }
        Bill bill = mBillLists.get(position);
        // billType must be an integer string, otherwise parseInt throws NumberFormatException.
        // Types 1 to 3 share the land icon, type 4 shows vegetables and type 6 shows cash; any other
        // type shows the layout's timeline dot.
        viewHolder.ivCenter.setImageResource(R.drawable.mine_timeline_dot);
        // Setting the dot first resets a recycled row's icon before any branch runs; types 5 and 7
        // reach empty branches and keep it.
        if (Integer.parseInt(mBillLists.get(position).getBillType()) == 1){
            viewHolder.ivCenter.setImageResource(R.mipmap.icon_leased_land);
        }else if (Integer.parseInt(mBillLists.get(position).getBillType()) == 2){
            viewHolder.ivCenter.setImageResource(R.mipmap.icon_leased_land);
        }else if (Integer.parseInt(mBillLists.get(position).getBillType()) == 3){
            viewHolder.ivCenter.setImageResource(R.mipmap.icon_leased_land);
        }else if (Integer.parseInt(bill.getBillType()) == 4){
            viewHolder.ivCenter.setImageResource(R.mipmap.icon_vegetables);
        }else if (Integer.parseInt(bill.getBillType()) == 5){

        }else if (Integer.parseInt(bill.getBillType()) == 6){
            viewHolder.ivCenter.setImageResource(R.mipmap.icon_cash);
        }else if (Integer.parseInt(bill.getBillType()) == 7){

        }
        viewHolder.tvCashName.setText(bill.getBillContent());
        viewHolder.tvCashDate.setText(Utils.timeConversionYMD(bill.getCreateTime()));
        // Only amounts above 0 get the plus text and the title colour. Zero and negative amounts
        // print String.valueOf of the value in the reduce colour, where a negative value carries
        // its own minus sign.
        if (bill.getBillAmount()>0){
            viewHolder.tvCashMoney.setText(mContext.getString(R.string.text_plus)+bill.getBillAmount());
            viewHolder.tvCashMoney.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
        }else {
            viewHolder.tvCashMoney.setText(String.valueOf(bill.getBillAmount()));
            viewHolder.tvCashMoney.setTextColor(mContext.getResources().getColor(R.color.text_reduce_money));
        }

        return convertView;
    }

    /**
     * Caches the row's views; view is hidden together with viewBottom on the last row.
     */
    private class ViewHolder {
        View viewTop,viewBottom,view;
        ImageView ivCenter;
        TextView tvCashName,tvCashDate,tvCashMoney;
    }
}
