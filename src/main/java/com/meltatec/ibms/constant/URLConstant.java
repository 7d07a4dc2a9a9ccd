/*
 * Builds every server address from DOMAIN_ANME. Page addresses add a path to a single-page web app
 * with a hash route that ends in "?", so callers append query parameters. API addresses use
 * URL_HEADER, which is DOMAIN_ANME plus "index.php/app/" plus VERSION_API plus "/". For example,
 * LOGIN resolves to DOMAIN_ANME followed by "index.php/app/v1.0/login". All of these are
 * compile-time string constants.
 */
package com.meltatec.ibms.constant;

public class URLConstant {

    /**
     * The only use is the trailing separator in URL_HEADER.
     */
    public static final String sp = "/";
    /**
     * Ends with "/" and carries an explicit port, so the paths below are appended without a
     * leading slash.
     */
    public static final String DOMAIN_ANME = "https://app.vendor.example:883/";



    /**
     * Unlike DOMAIN_ANME, it has no port number.
     */
    public static final String H5_REFERER  = "https://app.vendor.example/";


    /**
     * Ends in "?" so the caller can append query parameters straight after it.
     */
    public static final String URL_ALARM_INFO = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/alarmInfo?";

    public static final String URL_USER_AGREEMENT = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/userAgreement?";
    public static final String URL_PRIVACY_POLICY = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/privacy?";


    /**
     * Common prefix of every API endpoint below it.
     */
    public static final String BASE_URL = DOMAIN_ANME + "index.php/app/";

    /**
     * Changing this moves every endpoint built from URL_HEADER to the new version path at once.
     */
    public static final String VERSION_API = "v1.0";//版本号接口，用于接口添加的版本号

    /**
     * Resolves to DOMAIN_ANME followed by "index.php/app/v1.0/".
     */
    public static final String URL_HEADER =  BASE_URL + VERSION_API + sp;


    //BMS查询
    public static final String URL_BMS_STATE = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/BMSWrapper?";


    //告警信息历史记录
    public static final String URL_ALARM_LIST = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/alarmList?";
    //故障代码查询
    public static final String URL_INSTRUCTIONS = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/instructions?";

    //故障代码查询历史
    public static final String URL_INSTRUCTIONS_HISTORY = DOMAIN_ANME +  "front/battery_h5_android/dist/index.html#/instructionsHistory?";

    //关于我们
    public static final String URL_ABOUTUS = DOMAIN_ANME +  "front/battery_h5_android/dist/index.html#/aboutUs?";
    //充值
    public static final String URL_RECHARGE = DOMAIN_ANME +  "front/battery_h5_android/dist/index.html#/recharge?";
    //常见问题
    public static final String URL_FAQ = DOMAIN_ANME +  "front/battery_h5_android/dist/index.html#/question?";

    //告警接口界面
    public static final String URL_ALARM_SETTING = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/alarmSettings?";//告警界面
    /**
     * Another hash route of the same web app, taking query parameters after the "?".
     */
    public static final String URL_SECURESET = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/secureSetting?";
    //详细信息
    public static final String URL_DETAIL = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/details?";
    //故障代码查询
    public static final String URL_DIAGRAM = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/diagram?";
    //BT故障代码查询
    public static final String URL_BTDIAGRAM = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/btdiagram?";

    //体检
    public static final String URL_TIJIAN = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/healthCheck?";

    //服务
    public static final String URL_ORDER = DOMAIN_ANME + "front/battery_h5_android/dist/index.html#/order?";


    //获取app版本号
    public static final String GET_APP_VERSION = URL_HEADER + "common/getAppVersion";

    //获取登陆类型
    public static final String GET_LOGIN_TYPE = URL_HEADER + "device/getLoginType";
    //登陆
    public static final String LOGIN = URL_HEADER + "login";
    //电池列表
    public static final String APP_LIST = URL_HEADER + "applist/getListExt";
    //获取app设备信息
    public static final String APP_DEVICE_INFO = URL_HEADER + "device/getAppDeviceInfo";
    //获取设备轨迹
    public static final String APP_DEVICE_TRAJECTORY = URL_HEADER + "device/appTrajectory";

    //保存围栏(添加与编辑)
    public static final String ADD_ELEMENT = URL_HEADER + "elefence/addElement";
    //获取设备围栏列表
    public static final String GET_ELEFENCE_INDEX = URL_HEADER + "elefence/index";
    //获取围栏信息
    public static final String GET_ELEFENCE_INFO = URL_HEADER + "elefence/getElementInfo";
    //删除围栏
    public static final String DELECT_ELEFENCE = URL_HEADER + "elefence/delElement";
    //获取左侧滑动菜单
    public static final String GET_LEFT_MENU = URL_HEADER + "applist/getLeftMenu";
    //获取设备总数量
    public static final String GET_LIST_COUNT = URL_HEADER + "applist/getListCount";
    //  获取图片验证码
    public static final String GET_IMG_CODE = URL_HEADER + "forgetPwd/getImgCode";
    // 发送短信验证码
    public static final String SEND_SMS_CODE = URL_HEADER + "forgetPwd/sendForgetCode";
    // 修改bind_phone
    public static final String BIND_PHONE = URL_HEADER + "modify/editPhone";
    // 修改登录密码
    public static final String MODIFY_PWD = URL_HEADER + "modify/modifyPassword";
    // 忘记登录密码
    public static final String FORGET_PWD = URL_HEADER + "forgetPwd/forgetPwd";
    // 获取设备防盗开关
    public static final String DEVICE_DEFENSE = URL_HEADER + "device/deviceDefense";
    //获取设备对应的里程
    public static final String MILEAGE = URL_HEADER + "mileage/index";
    //查询电池到期信息
    public static final String EXPIRE_INFO = URL_HEADER + "device/queryDevExpireFlag";
    //推送相关
    public static final String GET_PUSH_SWITCH = URL_HEADER + "user/getPushSwitch";
    /**
     * Paired with GET_PUSH_SWITCH under the same user path.
     */
    public static final String SET_PUSH_SWITCH = URL_HEADER + "user/setPushSwitch";
    /**
     * The check and unbind endpoints sit under push rather than user.
     */
    public static final String PUSH_CHECK = URL_HEADER + "push/check";
    public static final String PUSH_UNBIND = URL_HEADER + "push/unbind";

    //维修相关
    public static final String REPAIRS_INDEX = URL_HEADER + "repairs/index";
    /**
     * Sits under the same repairs path as REPAIRS_INDEX.
     */
    public static final String REPAIRS_DETAIL = URL_HEADER + "repairs/detail";
    //状态集合列表
    public static final String REPAIRS_SATUS_COUNTLIST = URL_HEADER + "repairs/satusCountList";





}
