package app.dalrivan.cn.xiaozhu_online.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App单例: holds the logged-in user and loads images off the main thread, through a memory cache
 * and a disk cache.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * 当前登录的用户, null when logged out
     */
    public UserInfo UserInfo;

    private LruCache<String, Bitmap> mMemoryCache;
    private ExecutorService mImageExecutor;
    private Handler mMainHandler;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mImageExecutor = Executors.newFixedThreadPool(3);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the image at url in imageView. An empty url leaves the view as it is. When the view is
     * reused for another url before the load ends, the older image is not shown.
     */
    public void showImage(final String url, final ImageView imageView) {
        imageView.setTag(url);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mImageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                mMemoryCache.put(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the image from the disk cache, or downloads it into that cache first. Null when it
     * can't be had.
     */
    private Bitmap loadBitmap(String url) {
        File file = new File(getDiskCacheDir(), Utils.md5(url));
        try {
            if (!file.exists()) {
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    private File getDiskCacheDir() {
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    public void clearDiskCache() {
        File[] files = getDiskCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }
}
