/*
 * Callback interface with one method that receives a loaded Bitmap.
 */
package app.dalrivan.cn.xiaozhu_online.listener;

import android.graphics.Bitmap;

/**
 * 介绍:图片请求接口
 */
public interface HttpResponses {

	void responseBitmap(Bitmap bitmap);

}
