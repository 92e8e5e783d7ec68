package app.dalrivan.cn.xiaozhu_online.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;

/**
 * 后台下载新版本: downloads the APK of the extra "apk_url" into the app's cache folder (loopj works
 * off the main thread), then hands it to the system installer and stops.
 */
public class DownAPKService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The external cache folder is readable by the installer; the internal one is the fallback
        // when no external storage is mounted.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        HttpUtil.get(intent.getStringExtra("apk_url"), null, new FileAsyncHttpResponseHandler(new File(dir, "update.apk")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // 下载完成，安装
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                DBLog.showToast("新版本下载失败", DownAPKService.this);
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }
}
