package app.dalrivan.cn.xiaozhu_online.listener;

/**
 * 介绍:种子列表选择接口
 */
public interface PlantListener {

	/**
	 * 选择种子
	 * @param position 选择位置
	 */
	void selectPlant(int position);

	/**
	 * 取消种子
	 * @param position 选择位置
	 */
	void removePlant(int position);

}
