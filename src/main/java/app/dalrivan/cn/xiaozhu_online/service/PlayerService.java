/*
 * Wraps the LibVLC singleton in a bound service. onCreate configures and restarts LibVLC and
 * registers PlayerEventHandler with the EventHandler singleton; onDestroy removes it and stops
 * playback. Clients reach the instance through PlayerServiceBinder, attach a surface with
 * enableVideo, then call play. Event codes and surface size reports are passed to the single
 * registered PlayerServiceListener.
 */
package app.dalrivan.cn.xiaozhu_online.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaList;

public class PlayerService extends Service implements IVideoPlayer {
	public static int VIDEO_QUALITY_UNKOWN = 0;
	public static int VIDEO_QUALITY_HIGH = 1;
	public static int VIDEO_QUALITY_MIDIUM = 2;
	public static int VIDEO_QUALITY_LOW = 3;
	private int videoQuality = VIDEO_QUALITY_UNKOWN;

	private LibVLC libVlc = null;
	/**
	 * Registered with EventHandler in onCreate and removed in onDestroy. It holds the service strongly.
	 */
	private PlayerEventHandler playerEventHandler = new PlayerEventHandler(this);
	/**
	 * Only one listener is kept; each call to the setter replaces the previous one.
	 */
	private PlayerServiceListener playerServiceListener = null;

	public void setPlayerServiceListener(PlayerServiceListener l) {
		playerServiceListener = l;
	}

	public interface PlayerServiceListener {
		public void onPlayerEventChanged(int playerEvent);

		public void setSurfaceSize(int width, int height, int visibleWidth,
				int visibleHeight, int sarNum, int sarDen);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every binder hands back this same service instance.
		return new PlayerServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (libVlc != null) {
				libVlc.stop();
			}
			libVlc = LibVLC.getInstance();
			// These options are set before LibVLC.restart(this), so the restarted instance starts
			// with them.
			libVlc.setHardwareAcceleration(0);
			libVlc.setSubtitlesEncoding("");
			libVlc.setAout(2);
			libVlc.setTimeStretching(true);// 开启音频时间拉伸
			libVlc.setChroma("RV32");// 使用RV32色度格式
			libVlc.setVerboseMode(true);// 详细模式
			LibVLC.restart(this);
			EventHandler.getInstance().addHandler(playerEventHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		EventHandler.getInstance().removeHandler(playerEventHandler);
		stop();
		super.onDestroy();
	}

	public class PlayerServiceBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	public void play(String MediaUri) {
		if (libVlc != null) {
			libVlc.playMRL(MediaUri);
		}
	}

	public void enableVideo(SurfaceHolder holder) {
		if (libVlc != null) {
			// Passes this service as the IVideoPlayer, so LibVLC reports video dimensions to
			// setSurfaceSize below.
			libVlc.attachSurface(holder.getSurface(), this);
		}
	}

	public void disableVideo() {
		if (libVlc != null) {
			libVlc.detachSurface();
		}
	}

	public void pause() {
		libVlc.pause();
	}

	public void resume() {
		libVlc.play();
	}

	public void stop() {
		if (libVlc == null) {
			return;
		}
		// Clearing the media list and stopping run on a new thread each call, so the caller (for
		// example onPause before unbindService) returns without waiting for them.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MediaList list = libVlc.getMediaList();
				list.clear();
				libVlc.stop();
			}
		}).start();
	}

	/**
	 * 视频事件回调，然后调用PlayerServiceListener发送事件
	 */
	private static class PlayerEventHandler extends Handler {
		private PlayerService service = null;

		public PlayerEventHandler(PlayerService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reads the code stored under "event"; Bundle.getInt yields 0 when the key is missing.
			int playerEvent = msg.getData().getInt("event");
			Log.e("TAG","playerEvent==========================" + playerEvent);
			if (service.playerServiceListener != null) {
				service.playerServiceListener.onPlayerEventChanged(playerEvent);
			}
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// Passes the dimensions through unchanged; VideoActivity uses only width and height.
		playerServiceListener.setSurfaceSize(width, height, visible_width,
				visible_height, sar_num, sar_den);
	}
}
