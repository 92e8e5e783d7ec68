/*
 * Lets the user type a plot number for a land chosen on an earlier screen and submits it as a
 * purchase order. The land id comes from the launching intent's extras, and the typed number is
 * read on submit. Both go with the user's token to the order endpoint, and a successful reply's
 * order details are handed on to the payment screen. A timer opens the keyboard 300 ms after the
 * UI is built, and onDestroy cancels that timer. initUI must run before initEvent and onClick,
 * because they use the views and the InputMethodManager it looks up.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈号，输入圈号
 */
public class RegionLandActivity extends BaseActivity implements View.OnClickListener{
   /** 编辑圈号*/
    private EditText mEtClodNo;
    /**
     * 圈号，菜地，地块，包间编号
     */
    private String mClodNo="";
    /**
     * 返回键
     */
    private ImageView mIvBack;

    /**开启软键盘*/
    private InputMethodManager imm;

    /** 弹出软键盘*/
    private Timer timer;

    /** 提交*/
    private TextView tvRightTitle;

    /**
     * 菜地编号
     */
    private String mLandId;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_region_land);
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_buy_clod_select_land));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        tvRightTitle = (TextView) findViewById(R.id.tv_right_text);
        tvRightTitle.setText(getString(R.string.text_submit));
        tvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));

        mEtClodNo = (EditText) findViewById(R.id.et_clod_no);
        // Focus is requested first so the delayed showSoftInput below has a focused field to open
        // the keyboard for.
        mEtClodNo.requestFocus();
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        timer = new Timer();
        // The task runs once, 300 ms later, on the Timer's own thread rather than the UI thread;
        // it needs imm and mEtClodNo, both assigned before scheduling.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.showSoftInput(mEtClodNo,InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        },300);
    }

    @Override
    public void initData() {
        // With no extras, or no land_id key in them, mLandId stays null and is still put into the
        // order request as it is.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            mLandId=bundle.getString("land_id");
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // The keyboard is hidden before finish() so it does not stay open over the
                // previous screen; the transition override comes after finish() to replace the
                // closing animation with a slide to the right.
                imm.hideSoftInputFromWindow(mEtClodNo.getWindowToken(),0);
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text:
                submit();
                break;
        }
    }

    /**
     *  购买
     */
    private void submit() {
        // Surrounding spaces are trimmed first, so input of only spaces counts as empty and gets
        // the prompt toast instead of a request.
        mClodNo = mEtClodNo.getText().toString().trim();
        if(StringUtils.isEmpty(mClodNo)){
            DBLog.showToast("请输入要购买的土地编号", getActivity());
        }else{
            // The loading dialog opened here is closed in onFinish, whether the request succeeds
            // or fails.
            ShowDialog.showDialog(getActivity(), "加载中...", true, null);
            RequestParams params = new RequestParams();
            params.put("token", MyApplication.getInstance().UserInfo.getToken());
            params.put("land_id", mLandId);
            params.put("pi_no", mClodNo);
            HttpUtil.post(Url.CLOD_ORDER, params,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("TAG","0: "+response.toString());
                    try {
                        // Only state 1 and state 0 are handled; any other state value leaves the
                        // screen unchanged apart from the dialog being closed.
                        if(response.getInt("state")==1){
                            JSONObject jsonObject = response.getJSONObject("rep");
                            String pieceName =  jsonObject.getString("land_name");
                            String pieceNo = jsonObject.getString("piece_no");
                            double amount = jsonObject.getDouble("order_amount");
                            String order =  jsonObject.getString("order_sn");
                            // Reply fields are re-keyed for the payment screen: piece_no goes
                            // under cold_id, land_name under cold_name, order_amount as a double
                            // under cold_amount and order_sn under cold_order.
                            Bundle bundle = new Bundle();
                            bundle.putString("cold_id",pieceNo);
                            bundle.putString("cold_name",pieceName);
                            bundle.putDouble("cold_amount", amount);
                            bundle.putString("cold_order",order);
                            ActivityUtil.next(getActivity(), PaymentOrderActivity.class,bundle);
                        }else if(response.getInt("state")==0){
                            String errCode = response.getJSONObject("rep").getString("errMsg");
                            DBLog.showToast(errCode,getActivity());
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
                    DBLog.showToast("服务器异常", getActivity());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops the keyboard task if the screen closes within 300 ms of
        // initUI; the dialog is dismissed too in case a request is still open.
        timer.cancel();
        ShowDialog.dissmiss();
        super.onDestroy();
    }
}
