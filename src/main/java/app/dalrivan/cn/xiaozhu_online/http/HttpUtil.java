/*
 * Wraps one shared AsyncHttpClient for GET and POST requests, and checks whether the device has a
 * connected network. Because the client is static, every caller shares its settings. Results come
 * back only through the handler that is passed in.
 */
package app.dalrivan.cn.xiaozhu_online.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求: every request goes through one AsyncHttpClient, whose handlers run on the caller's
 * looper.
 */
public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /**
     * 判断当前是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as offline, and so does a network that is known but not
        // connected.
        return info != null && info.isConnected();
    }
}
