/*
 * Plays a stream whose address arrives in the launching intent's extras under the key video_url,
 * using a Vitamio VideoView with a media controller. The player library is touched before the
 * layout is inflated; with no address the screen shows a toast and closes itself at once,
 * otherwise playback starts immediately.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class LiveActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private VideoView mVideoView;
    private String mFilePath;

    @Override
    public void setContent() {
        // Called before setContentView so the Vitamio library is set up before the layout inflates
        // its VideoView.
        Vitamio.isInitialized(getActivity());
        setContentView(R.layout.activity_live);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_farm_live));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mVideoView = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    public void initData() {
        // The dialog is dismissed on both branches below and again in onDestroy, so it never
        // outlives this method's outcome.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFilePath = bundle.getString("video_url");
        }


        // A missing bundle leaves mFilePath null, which takes this branch just like an empty
        // address.
        if (StringUtils.isEmpty(mFilePath)) {
            DBLog.showToast("视频直播地址为空", getActivity());

            finish();
            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

            ShowDialog.dissmiss();
        } else {
            mVideoView.setVideoPath(mFilePath);
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback speed is forced to normal once the stream is prepared.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
            mVideoView.start();
            // The dialog closes as soon as playback is requested, not when the stream is prepared.
            ShowDialog.dissmiss();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ShowDialog.dissmiss();

        super.onDestroy();
    }
}
