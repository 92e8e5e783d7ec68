/*
 * Plays a live stream on a SurfaceView through the bound PlayerService, using the URL from the
 * "video_url" intent extra. initData registers the surface callback, shows a loading dialog, then
 * starts and binds the service. On connection, a posted runnable prepares the surface, registers
 * this activity as listener, attaches video if the surface exists and starts playback. Player
 * events are turned into messages for mHandlerToast, which retries, dismisses the dialog or closes
 * the screen; size reports go through MyHandler to setSize, which fits the view to the video's
 * aspect ratio. onPause detaches, stops and unbinds; onResume binds again, and the new connection
 * replays.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.service.PlayerService;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;

import java.lang.ref.WeakReference;

/**
 * 农场直播播放界面
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener, PlayerService.PlayerServiceListener {

	/**
	 * Message code MyHandler looks for; arg1 and arg2 carry the reported width and height.
	 */
	private static final int VideoSizeChanged = -1;

	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;

	private int mVideoWidth;
	private int mVideoHeight;
	private boolean surfaceReady = false;// 标志surface是否已创建
	private String mFilePath;
	private PlayerService playerService;
	private Handler handler;

	/**
	 * Message codes for mHandlerToast: VIDEO retries playback, SUCCESS only dismisses the dialog,
	 * FAIL closes the screen.
	 */
	public static final int VIDEO = 4;
	public static final int SUCCESS = 5;
	public static final int FAIL = 6;
	/**
	 * Counts VIDEO retry messages; it is never reset, so it accumulates over the activity's whole
	 * life.
	 */
	private int count = 0;

	private Handler mHandlerToast = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO:
				// Trace: the first and second VIDEO messages (count 1 and 2) replay mFilePath; the
				// third (count 3) shows the error toast and finishes.
				count++;
				if (count < 3) {
					playerService.play(mFilePath);
				} else {
					DBLog.showToast("视频异常，请稍后再试", getActivity());
					finish();
					getActivity().overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
				ShowDialog.dissmiss();
				break;
			case SUCCESS:
				ShowDialog.dissmiss();
				break;
			case FAIL:
				DBLog.showToast("视频异常，请稍后再试", getActivity());
				finish();
				getActivity().overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			default:
				ShowDialog.dissmiss();
				break;
			}

			super.handleMessage(msg);
		}
	};

	private ImageView mIvBack;
	
	@Override
	public void setContent() {
		setContentView(R.layout.activity_video);
	}

	@Override
	public void initUI() {
		setCenterTitle("农场直播");
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setVisibility(View.VISIBLE);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
	}

	@Override
	public void initData() {
		// 初始化变量
		handler = new Handler();
		// Registered before the surface exists, so surfaceCreated can set surfaceReady for the
		// connection callback to check.
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFilePath = bundle.getString("video_url");
		}
		// The dialog is dismissed from the event handling below, or in onDestroy.
		ShowDialog.showDialog(getActivity(), "加载中....", false, null);
		// 启动解码服务
		Intent intent = new Intent();
		intent.setClass(this, PlayerService.class);
		startService(intent);
		// The service is started before it is bound, so it keeps running after unbindService in
		// onPause; onResume binds it again.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);

	}

	@Override
	public void initEvent() {
		mIvBack.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Window dimensions change with the configuration, so the view is refitted using the last
		// reported video size.
		setSize(mVideoWidth, mVideoHeight);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause 解绑了服务，回到界面时重新绑定并重新播放（首次与 initData 的绑定是同一连接，无妨）
		bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		// Null until the first connection, since onPause may run before the service connects.
		if (playerService != null) {
			playerService.disableVideo();
			playerService.stop();
		}
		unbindService(serviceConnection);
		// Undoes the keep-screen-on set when the service connected.
		holder.setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ShowDialog.dissmiss();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 标志SurfaceView创建已完成
		surfaceReady = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format,
			int width, int height) {
		// Reattaches output whenever the surface changes after connection; before that, the
		// connection runnable attaches it if surfaceReady is true.
		if (playerService != null) {
			playerService.enableVideo(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			playerService = ((PlayerService.PlayerServiceBinder) service).getService();
			// Runs the setup as a separate message on the main looper, where handler was created
			// in initData.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 设置surface的一些属性
					holder.setFormat(PixelFormat.RGBX_8888);
					holder.setKeepScreenOn(true);
					// 注册播放器事件监听
					playerService.setPlayerServiceListener(VideoActivity.this);

					// surface已创建时绑定视频输出
					if (surfaceReady) {
						playerService.enableVideo(holder);
					}
					// Runs on every connection, so each rebind from onResume restarts the stream.
					playerService.play(mFilePath);
				}
			});

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	private Handler mHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly, so a queued size message does not keep a finished activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<VideoActivity> mOwner;

		public MyHandler(VideoActivity owner) {
			mOwner = new WeakReference<VideoActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoActivity player = mOwner.get();
			if (msg.what == VideoSizeChanged) {
				player.setSize(msg.arg1, msg.arg2);
			}
		}
	}

	private void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// A zero or one-pixel size (for example 0x720, product 0) only records the values and
		// skips the layout.
		if (mVideoWidth * mVideoHeight <= 1) {
			return;
		}

		// 调整surfaceview尺寸，那么activity就算支持锁死横屏也不影响播放效果
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps w and h so their order agrees with the configuration orientation; e.g. portrait
		// with 1920x1080 becomes 1080x1920.
		if (w > h && isPortrait || w < h && !isPortrait) {
			int i = w;
			w = h;
			h = i;
		}

		float videoAR = (float) mVideoWidth / (float) mVideoHeight;
		float screenAR = (float) w / (float) h;

		// Example: screen 1080x1920 (0.5625) and video 1280x720 (about 1.78); the screen is
		// narrower, so h = 1080/1.78 = 607, giving 1080x607. Otherwise the width is reduced to
		// match the height.
		if (screenAR < videoAR)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);

		// The buffer keeps the video's native size, and the layout params scale the view.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// Forwarded through mHandler so that setSize runs on the main looper.
		Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height);
		msg.sendToTarget();
	}

	@Override
	public void onPlayerEventChanged(int playerEvent) {
		// Every branch except 261 dismisses the loading dialog. Codes 3 and 274 send SUCCESS, 266
		// sends VIDEO for a retry, and 262 sends FAIL.
		switch (playerEvent) {
		case 260:
			Log.i("TAG", "正在播放");
			ShowDialog.dissmiss();
			break;
		case 3:
			// 解析成功
			Log.d("TAG", "解析成功");
			mHandlerToast.sendEmptyMessage(SUCCESS);
			ShowDialog.dissmiss();
			break;
		case 261:
			break;
		case 265:
			ShowDialog.dissmiss();
			break;
		case 274:
			// 解析成功 
			Log.d("TAG", "解析成功");
			mHandlerToast.sendEmptyMessage(SUCCESS);
			ShowDialog.dissmiss();
			break;
		case 266:
			// 解析失败
			Log.d("TAG", "解析失败");
			mHandlerToast.sendEmptyMessage(VIDEO);
			ShowDialog.dissmiss();
			break;
		case 262:
			mHandlerToast.sendEmptyMessage(FAIL);
			ShowDialog.dissmiss();
			break;
		default:
			ShowDialog.dissmiss();
			break;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Uses the same slide-out transition as the failure path in mHandlerToast.
			finish();
			getActivity().overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;

		default:
			break;
		}
	}

}
