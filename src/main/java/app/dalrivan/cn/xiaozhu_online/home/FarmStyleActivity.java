/*
 * Shows a titled page with a back button, stores the video address passed under video_url in
 * mFilePath, and opens a cancelable loading dialog in initData that onDestroy closes.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;

/**
 * 产地风采
 */
public class FarmStyleActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvBack;
    /**
     * Starts empty; with extras it takes video_url, which is null when that key is absent.
     */
    private String mFilePath = "";

    @Override
    public void setContent() {
        setContentView(R.layout.activity_farm_style);
    }

    @Override
    public void initUI() {
        //设置标题
        setCenterTitle(getString(R.string.text_farm_style));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        ShowDialog.showDialog(getActivity(),"加载中....",true,null);
        //获取传递过来的产地视频地址
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            mFilePath = bundle.getString("video_url");
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog opened in initData is closed here before the activity is torn down.
        ShowDialog.dissmiss();
        super.onDestroy();
    }
}
