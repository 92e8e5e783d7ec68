package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * Declares no fields, so an instance carries no data of its own.
 */
public class LandDetailService implements Serializable{
}
