/*
 * Defines the key names under which values are saved in local key-value storage; renaming one
 * makes values saved under the old name unreachable.
 */
package com.meltatec.ibms.constant;

/**
 * 本地缓存键值对
 */
public class SPConstant {

    //共通存储键值对集合
    public static final String KEY_APP_LANGUAGE = "sp_key_app_language"; // 存储app中用户选择的语言
    public static final String KEY_APP_LONGITUDE = "sp_key_app_longitude"; // 存储手机经度
    public static final String KEY_APP_LATITUDE = "sp_key_app_latitude";// 存储手机纬度
    /**
     * Unlike the keys around it, this one has no sp_key_ prefix, and the stored data is found by
     * this exact string.
     */
    public static final String KEY_BLUE_FLUSH = "blueFlush";
    public static  final String KEY_DeviceId="sp_KEY_DeviceId";// 存储device_id

    // 上次管理页选中fragment索引
    public static final String KEY_BLK_FRAGMENT_INDEX = "blkFragmentIndex";
    // 上次管理页选中fragment对应list索引
    public static final String KEY_BLK_FRAGMENT_LIST_INDEX = "blkFragmentListIndex";

}
