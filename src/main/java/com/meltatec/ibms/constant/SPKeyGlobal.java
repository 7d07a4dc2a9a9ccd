/*
 * Collects fixed storage key names for login and device identity data, plus the code sent for the
 * Android device type.
 */
package com.meltatec.ibms.constant;

public class SPKeyGlobal {


    /**
     * 手机类型  1  安卓
     */
    public static final String DEVICE_TYPE_ANDROID = "1";


    /**
     * Key for the identifier that marks this app install.
     */
    public static final String USER_DEVICE_UUID = "key_user_device_uuid";//app唯一标识码

    public static final String KEY_ALIYUN_DEVICE_UUID = "key_aliyun_device_uuid";



    /*** 登陆成功存取数据的key ***/

    public static final String KEY_USER_ACCOUNT = "key_user_account";//用户名
    /**
     * Saved together with the account and user key after a successful login.
     */
    public static final String KEY_USER_SID = "key_user_sid"; //用户注册
    public static final String KEY_USER_USERKEY = "key_user_userkey";//用户注册key

    public static final String KEY_LOGIN_IDENTITY = "key_login_identity";// 身份认证
    public static final String KEY_LOGIN_BIND_PHONE = "key_login_bind_phone";//记录绑定手机号

    public static final String KEY_LOGIN_COMPANY_ID = "key_login_company_id";//记录company_id
    /**
     * The stored value is read back only through this exact string.
     */
    public static final String LOGIN_SPECIALAUTH = "login_specialAuth";//标识码


}
