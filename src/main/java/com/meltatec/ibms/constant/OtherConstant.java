/*
 * Holds app-wide constants: an image size limit, remote text file addresses, storage keys, the
 * default storage directory, locale codes, and two mutable static settings.
 */
package com.meltatec.ibms.constant;

import android.os.Environment;

import com.meltatec.ibms.BaseApplication;
import com.meltatec.ibms.util.CommonUtils;

public class OtherConstant {

    /**
     * Evaluates to 307200.
     */
    public static final int IMG_MAX_SIZE = 1024 * 300;
    public static final String BANNER_URL = "http://tools.vendor.example/btApkTools/banner.txt";
    public static final String STR_SEARCH_LIST = "str_search_list";//搜索历史键值对中的键
    public static final String KEY_GETTUI_CID = "KEY_GETTUI_CID";//个推id
    public static final String KEY_PGS_LAT = "KEY_PGS_LAT";//领搜,纬度
    public static final String KEY_PGS_LNG = "KEY_PGS_LNG";//领搜,经度
    /**
     * Computed once at class load as the external storage root plus "/" plus the package name, so
     * BaseApplication.instance must already be set when this class is first used.
     */
    public static final String DEFAULT_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonUtils.getPackageName(BaseApplication.instance.getContext());
    public static final String KEY_BAR_HEICHT = "KEY_BAR_HEICHT";//手机bar的高度

    /**
     * Locale codes in language_COUNTRY form.
     */
    public static final String ZH_CN = "zh_CN";
    public static final String ZH_HK = "zh_HK";
    public static final String EN_US = "en_US";
    /**
     * Not final, so any code may change it at run time; a change lasts only for the running
     * process.
     */
    public static  boolean showAgreement = true;
    public static String fourGProduct = "";
    public static String fourGStringUrl = "http://www.partner.example/testtools/mtbms_mcustring.txt";
}
