/*
 * Shows the signed-in user's account balance and bill list, which it fetches from Url.USER_ACCOUNT
 * using the user's token. initUI inflates item_my_account into the pull-to-refresh XScrollView and
 * keeps references to its balance text, withdraw button, bill list and empty-state panels.
 * initData then calls getBillDetail, which either shows the no-network panel or calls getBill. The
 * response handler in getBill refills mBillLists, formats the balance and switches between the
 * list panel and the no-data panel. Pulling to refresh and tapping the no-network panel both run
 * getBillDetail again, and the withdraw button gets a click listener only while the balance is
 * above zero.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.CashDetailAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Bill;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollListView;
import app.dalrivan.cn.xiaozhu_online.widget.XScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *--------------------------------------------------
 * <p/>
 * 我的账户
 *--------------------------------------------------
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener {
    /**
     * Rebuilt on every successful response: it is cleared first and then filled from the "rep"
     * array, so repeated refreshes do not pile up duplicate bills.
     */
    private List<Bill> mBillLists;
    //顶部导航
    private RelativeLayout rlNavigationBar;
    private ImageView ivBack;
    private TextView tvCenterTitle;
    private View view;
    //listView
    private XScrollView mLvAccount;
    //提现明细
    private NoScrollListView mLvCashDetail;
    //总的账户
    private TextView tvAccountMoney;
    //提现按钮
    private TextView tvCash;
    //无网络
    private LinearLayout mLlNoNetwork;
    private LinearLayout mLlListView;
    private LinearLayout mLlNoData;
    //适配器
    private CashDetailAdapter mCashDetailAdapter;
    //金额
    private double money = 0;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_account);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_my_account));
        tvCenterTitle = (TextView) findViewById(R.id.tv_title);
        //顶部导航
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        //刷新
        mLvAccount = (XScrollView) findViewById(R.id.lv_account);
        // Pull-to-refresh is on, while load-more and auto-load are off because the whole bill list
        // arrives in one response; onLoadMore therefore only resets the header state.
        mLvAccount.setPullRefreshEnable(true);
        mLvAccount.setPullLoadEnable(false);
        mLvAccount.setAutoLoadEnable(false);
        mLvAccount.setRefreshTime(getTime());
        mLlNoNetwork = (LinearLayout) findViewById(R.id.ll_no_network);
        //获取XScrollView内容
        getMyAccountData();
    }

    @Override
    public void initData() {
        mBillLists = new ArrayList<Bill>();
        //获取账单与账户资金
        getBillDetail();
    }

    /**
     * 获取账单与账户资金
     */
    private void getBillDetail() {
        // Needs getMyAccountData to have run first, because mLlListView and mLlNoData come from
        // the inflated content. The no-network panel hides both of them, and it stays visible
        // until a retry gets a state-1 response.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mLlNoNetwork.setVisibility(View.VISIBLE);
            mLlListView.setVisibility(View.GONE);
            mLlNoData.setVisibility(View.GONE);
        } else {
            //获取账单详情
            getBill();
        }
    }

    /**
     * 获取XScrollView内容
     */
    private void getMyAccountData() {
        // Inflated with a null parent and handed to the scroll view by setView. The balance,
        // withdraw and panel views are looked up inside this inflated layout rather than through
        // the activity's findViewById, so they stay null until this method has run.
        View content = LayoutInflater.from(this).inflate(R.layout.item_my_account, null);
        if (content != null) {
            mLvAccount.setFocusable(false);
            mLvAccount.setFocusableInTouchMode(false);
            tvAccountMoney = (TextView) content.findViewById(R.id.tv_account_money);
            tvCash = (TextView) content.findViewById(R.id.tv_cash);
            mLvCashDetail = (NoScrollListView) content.findViewById(R.id.lv_capital);
            mLlListView = (LinearLayout) content.findViewById(R.id.ll_list_view);
            mLlNoData = (LinearLayout) content.findViewById(R.id.ll_no_data);
        }
        mLvAccount.setView(content);
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        //设置监听
        mLvAccount.setIXScrollViewListener(this);
        mLlNoNetwork.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_cash reaches this branch only while its listener is set, and getBill sets it only
        // when the balance is above zero.
        switch (v.getId()) {
            case R.id.ll_no_network:
                //重新获取账户资金与账单明细
                getBillDetail();
                break;
            case R.id.tv_cash:
                ActivityUtil.next(getActivity(), BalanceCashActivity.class);
                break;
            case R.id.iv_back:
                this.finish();
                getActivity().overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
        }
    }

    /**
     * 获取账单详情
     */
    private void getBill() {
        // The loading dialog opened here is closed in onFinish, which runs after either onSuccess
        // or onFailure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());

        HttpUtil.get(Url.USER_ACCOUNT, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    //成功
                    if (response.getInt("state") == 1) {
                        mBillLists.clear();
                        String userMoney = response.getString("user_money");
                        // Example: "12.5" parses to 12.5 and is shown as "12.50"; "0" is shown as
                        // "0.00" and disables the withdraw button.
                        money = Double.valueOf(userMoney);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        tvAccountMoney.setText(decimalFormat.format(money));
                        // Above zero, the button is white, opaque and clickable. At zero or below,
                        // it gets a fixed tint, half alpha and no listener, so taps on it do
                        // nothing.
                        if (money > 0) {
                            tvCash.setTextColor(Color.WHITE);
                            tvCash.setAlpha(1.0f);
                            //设置提现监听
                            tvCash.setOnClickListener(MyAccountActivity.this);
                        } else {
                            tvCash.setTextColor(Color.parseColor("#C8E6C9"));
                            tvCash.setAlpha(0.5f);
                            tvCash.setOnClickListener(null);
                        }

                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Bill bill = new Bill();
                            bill.setBillType(jsonObject.getString("bill_type"));
                            bill.setBillContent(jsonObject.getString("bill_content"));
                            bill.setBillAmount(jsonObject.getDouble("bill_amount"));
                            bill.setBillMoney(jsonObject.getDouble("bill_money"));
                            bill.setCreateTime(jsonObject.getString("create_time"));
                            mBillLists.add(bill);
                        }
                        // With at least one bill, the list panel is shown, pull-to-refresh is
                        // re-enabled and a fresh adapter wraps the rebuilt list. With no bills,
                        // the no-data panel is shown and pull-to-refresh is turned off.
                        if (mBillLists.size() != 0) {
                            mLvAccount.setPullRefreshEnable(true);
                            mLlListView.setVisibility(View.VISIBLE);
                            mLlNoNetwork.setVisibility(View.GONE);
                            mLlNoData.setVisibility(View.GONE);
                            //设置适配器
                            mCashDetailAdapter = new CashDetailAdapter(getActivity(), mBillLists);
                            mLvCashDetail.setAdapter(mCashDetailAdapter);
                            mCashDetailAdapter.notifyDataSetChanged();
                            //按子项计算listView高度
                            StringUtils.setListViewHeightBasedOnChildren(mLvCashDetail);
                        } else {
                            mLvAccount.setPullRefreshEnable(false);
                            mLlListView.setVisibility(View.GONE);
                            mLlNoNetwork.setVisibility(View.GONE);
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep").getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only shows a toast; panel visibility and the bill list are left
                // unchanged.
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    public void onRefresh() {
        // onLoad runs as soon as the request has started, not when it completes, so the refresh
        // header closes at once and the loading dialog covers the wait.
        getBillDetail();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    /**
     * 刷新与加载更多监听
     */
    private void onLoad() {
        // Ends both the refresh and load-more states and stamps the header with the current time
        // from getTime.
        mLvAccount.stopRefresh();
        mLvAccount.stopLoadMore();
        mLvAccount.setRefreshTime(getTime());
    }

    /**
     * 获取刷新时间
     *
     * @return
     */
    private String getTime() {
        // The pattern gives year-month-day plus 24-hour hours and minutes. Locale.US keeps the
        // output independent of the device locale, and a new formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date());
    }

}
