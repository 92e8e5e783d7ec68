package app.dalrivan.cn.xiaozhu_online.listener;

/**
 * 介绍:首页农场操作点击接口
 */
public interface HomeListener {

	/**
	 * 采摘
	 * @param position 点击位置
	 */
	void farmPick(int position);

	/**
	 * 直播
	 * @param position 点击位置
	 */
	void farmLive(int position);

	/**
	 * 回收
	 * @param position 点击位置
	 */
	void farmRecovery(int position);

}
