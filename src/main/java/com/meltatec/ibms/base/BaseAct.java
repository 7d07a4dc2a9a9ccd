/*
 * Base activity that runs CommonUtils.switchLanguage before the platform's onCreate, then calls
 * StatusBarUtil.darkMode with true, and gives subclasses a way to register an activity with the
 * application instance.
 */
package com.meltatec.ibms.base;

import android.app.Activity;
import android.os.Bundle;

import com.meltatec.ibms.BaseApplication;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.StatusBarUtil;

public abstract class BaseAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.switchLanguage(this);
        super.onCreate(savedInstanceState);

        //  修改状态栏的颜色
        StatusBarUtil.darkMode(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void addActivity(Activity activity) {
        // Does nothing when no application instance has been set.
        if (BaseApplication.instance != null) {
            BaseApplication.instance.addActivity(activity);
        }
    }

}
