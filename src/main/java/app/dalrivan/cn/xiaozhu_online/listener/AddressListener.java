package app.dalrivan.cn.xiaozhu_online.listener;

/**
 * 介绍:收货地址操作接口
 */
public interface AddressListener {

	/**
	 * 选择地址
	 * @param position 选择地址位置
	 */
	void checkAddress(int position);

	/**
	 * 编辑地址
	 * @param position 编辑地址位置
	 */
	void editAddress(int position);

	/**
	 * 删除地址
	 * @param position 删除地址位置
	 */
	void deleteAddress(int position);

}
