/*
 * Hosts a five-tab bottom navigation screen: a view pager holds five fragments, and a row of tab
 * buttons marks the selected page by label colour and icon. onCreate sets up the labels and click
 * listeners first, then the fragment list, then the pager, because the pager adapter needs the
 * list and fragment manager that InitFragment fills in. A tab click goes through setCurrentItem
 * into MyOnPageChangeListener, which repaints every tab, highlights the chosen one and records
 * currIndex, which the back key reads. The activity also listens on EventBus for a session code
 * that sends the user to login, asks for runtime permissions, and checks in the background for a
 * newer app version, offering a one-time update dialog.
 */
package com.meltatec.ibms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.appupdate.AppInnerDownLoder;
import com.meltatec.ibms.bean.AlarmWebBackBean;
import com.meltatec.ibms.bean.BaseResponse;
import com.meltatec.ibms.bean.VersionBean;
import com.meltatec.ibms.constant.OtherConstant;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.transformation.ZoomOutPageTransformer;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.StatusBarUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.IosDialog;
import com.meltatec.ibms.widget.NoSlidingViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

@SuppressLint("NewApi")
public class HomeBottom extends FragmentActivity {

	public static final String TAG = "MainActivity";

	@BindView(R.id.llBottom1)
	LinearLayout llBottom1;

	@BindView(R.id.llBottom2)
	LinearLayout llBottom2;

	@BindView(R.id.llBottom3)
	LinearLayout llBottom3;

	@BindView(R.id.llBottom4)
	LinearLayout llBottom4;

	@BindView(R.id.llBottom5)
	LinearLayout llBottom5;

	@BindView(R.id.ivBottom1)
	ImageView ivBottom1;

	@BindView(R.id.ivBottom2)
	ImageView ivBottom2;

	@BindView(R.id.ivBottom3)
	ImageView ivBottom3;

	@BindView(R.id.ivBottom4)
	ImageView ivBottom4;

	@BindView(R.id.ivBottom5)
	ImageView ivBottom5;

	/**
	 * Created on first use by showPermissionDialog and reused on later calls.
	 */
	AlertDialog mPermissionDialog;

	/**
	 * Tab clicks drive it through setCurrentItem, and its page listener keeps the tab highlight
	 * and currIndex in step with it.
	 */
	public NoSlidingViewPager mViewPager;
	private ArrayList<Fragment> fragmentArrayList;// Fragment列表
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private int bmpW;
	/**
	 * Changed only in onPageSelected. A value of 2 makes the back key post an AlarmWebBackBean
	 * instead of leaving the screen.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Each entry is checked separately in initPermission, but if any one is missing the whole
	 * array is passed to the request.
	 */
	String[] permissions = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.REQUEST_INSTALL_PACKAGES };

	/**
	 * Rebuilt on every initPermission call, so it holds only the entries not yet granted at that
	 * moment.
	 */
	List<String> mPermissionList = new ArrayList<>();
	/**
	 * Compared in onRequestPermissionsResult to pick out the results of this activity's request.
	 */
	private final int mRequestCode = 100;// 权限请求码
	String mPackName = "com.example.aaaaaa";
	/**
	 * Non-null once the update dialog has been built. showUpdateDialog checks it so that at most
	 * one dialog is ever created per activity instance.
	 */
	private IosDialog mDialog = null;

	public Context context;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_bottom); // 主页面

		context = this;

		LogUtil.e("=========", "HomeBottom ");

		// 透明状态栏
		StatusBarUtil.immersive(this);
		StatusBarUtil.darkMode(this, true);// 改变字体颜色
		
		BaseApplication.instance.addActivity(this);

		CommonUtils.switchLanguage(this);

		// Binding must come before InitTextView, which attaches listeners to the bound llBottom
		// layouts; without it those fields are still null.
		ButterKnife.bind(this);
		// Unregistered in onDestroy, or earlier when a -200 response arrives.
		EventBus.getDefault().register(this);

		// Order matters: InitViewPager reads fragmentArrayList and fragmentManager set by
		// InitFragment, and colours textView1, which InitTextView finds.
		InitTextView();
		InitFragment();
		InitViewPager();

		HomeBottomFragment2.resetIndex();

		checkUpdate();

		// Runtime permission requests exist only from API 23; older versions grant permissions at
		// install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			initPermission();

		postPushCheck();

		// 清理缓存
		LogUtil.e("test", "-----clearCache----");
		WebViewCacheInterceptorInst.getInstance().clearCache();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading the labels from their string resources on every resume picks up the strings
		// for the current locale.
		resetText();
	}
	
	private void resetText(){
		textView1.setText(R.string.home);
		textView2.setText(R.string.list);
		textView3.setText(R.string.alarming);
		textView4.setText(R.string.bluetooth);
		textView5.setText(R.string.mine);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化底部标签
	 */
	private void InitTextView() {

		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);
		textView3 = findViewById(R.id.textView3);
		textView4 = findViewById(R.id.textView4);
		textView5 = findViewById(R.id.textView5);

		// Each index is a pager position from 0 to 4, in the same order as the fragments added in
		// InitFragment.
		llBottom1.setOnClickListener(new MyOnClickListener(0));
		llBottom2.setOnClickListener(new MyOnClickListener(1));
		llBottom3.setOnClickListener(new MyOnClickListener(2));
		llBottom4.setOnClickListener(new MyOnClickListener(3));
		llBottom5.setOnClickListener(new MyOnClickListener(4));
	}

	private void InitViewPager() {

		mViewPager = findViewById(R.id.vPager);
		mViewPager.setAdapter(new HomeBottomFragmentPagerAdapter(fragmentManager, fragmentArrayList));
		// A limit of 4 with five pages keeps every fragment attached, so switching tabs never
		// recreates one.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setCurrentItem(0);
		// The page listener is attached only later, and page 0 is already current, so the first
		// tab's highlight is painted by hand here.
		resetTextViewTextColor();
		textView1.setTextColor(getResources().getColor(
				R.color.main_top_tab_color_2));
		ivBottom1.setImageResource(R.drawable.new_icon_btm_home_s);

		// Passing true draws pages in reverse order while the transformer runs.
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// 设置滑动监听对象
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化fragment
	 */
	private void InitFragment() {
		fragmentArrayList = new ArrayList<Fragment>();
		fragmentArrayList.add(new HomeBottomFragment1());
		fragmentArrayList.add(new HomeBottomFragment2());
		fragmentArrayList.add(new HomeBottomFragment3());
		fragmentArrayList.add(new HomeBottomFragment4());
		fragmentArrayList.add(new HomeBottomFragment5());

		fragmentManager = getSupportFragmentManager();

	}

	/**
	 * Returns the field itself, in pager order, so index 0 is the HomeBottomFragment1 instance.
	 */
	public ArrayList<Fragment> getFragmentList(){
	    return fragmentArrayList;
    }

	/**
	 * 重置颜色
	 */
	private void resetTextViewTextColor() {

		textView1.setTextColor(getResources().getColor(
				R.color.main_top_tab_color));
		textView2.setTextColor(getResources().getColor(
				R.color.main_top_tab_color));
		textView3.setTextColor(getResources().getColor(
				R.color.main_top_tab_color));
		textView4.setTextColor(getResources().getColor(
				R.color.main_top_tab_color));
		textView5.setTextColor(getResources().getColor(
				R.color.main_top_tab_color));

	}

	/**
	 * In onPageSelected this runs after resetTextViewTextColor, so its colorAccent2 label colour
	 * is the one that stays on unselected tabs, together with the plain icons.
	 */
	private void resetOtherIconColor() {

		textView1.setTextColor(getResources().getColor(
				R.color.colorAccent2));
		ivBottom1.setImageResource(R.drawable.new_icon_btm_home);

		textView2.setTextColor(getResources().getColor(
				R.color.colorAccent2));
		ivBottom2.setImageResource(R.drawable.new_icon_btm_enegy);

		textView3.setTextColor(getResources().getColor(
				R.color.colorAccent2));
		ivBottom3.setImageResource(R.drawable.new_icon_btm_warm);

		textView4.setTextColor(getResources().getColor(
				R.color.colorAccent2));
		ivBottom4.setImageResource(R.drawable.new_icon_btm_teeth);

		textView5.setTextColor(getResources().getColor(
				R.color.colorAccent2));
		ivBottom5.setImageResource(R.drawable.new_icon_btm_my);

	}

	/**
	 * 按键响应函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On tab index 2 back is consumed and turned into an AlarmWebBackBean event. On any other
		// tab the task moves to the background and the home screen starts, so back never finishes
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currIndex == 2){
				EventBus.getDefault().post(new AlarmWebBackBean());
				return true;
			}else {
				// 按下返回键时退到后台并回到桌面
				moveTaskToBack(true);

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example, position 3: all five tabs are reset, then textView4 gets
			// main_top_tab_color_2 and the teeth_s icon, and currIndex becomes 3. A position
			// outside 0 to 4 would only reset.
			resetTextViewTextColor();
			resetOtherIconColor();
			switch (position) {
			case 0:
				setfragment1();
				break;
			case 1:
				setfragment2();
				break;
			case 2:
				setfragment3();
				break;
			case 3:
				setfragment4();
				break;
			case 4:
				setfragment5();
				break;
			}
			// Set after repainting, so getCurrIndex agrees with the highlight once this returns.
			currIndex = position;
		}

		private void setfragment1() {
			textView1.setTextColor(getResources().getColor(
					R.color.main_top_tab_color_2));
			ivBottom1.setImageResource(R.drawable.new_icon_btm_home_s);
		}

		private void setfragment2() {
			textView2.setTextColor(getResources().getColor(
					R.color.main_top_tab_color_2));
			ivBottom2.setImageResource(R.drawable.new_icon_btm_enegy_s);
		}

		private void setfragment3() {
			textView3.setTextColor(getResources().getColor(
					R.color.main_top_tab_color_2));
			ivBottom3.setImageResource(R.drawable.new_icon_btm_warm_s);
		}

		private void setfragment4() {
			textView4.setTextColor(getResources().getColor(
					R.color.main_top_tab_color_2));
			ivBottom4.setImageResource(R.drawable.new_icon_btm_teeth_s);
		}

		private void setfragment5() {
			textView5.setTextColor(getResources().getColor(
					R.color.main_top_tab_color_2));
			ivBottom5.setImageResource(R.drawable.new_icon_btm_my_s);
		}
	};

	/**
	 * 底部点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Zero-based pager position this button selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// ViewPager reports a selection only when the index differs from the current page, so
			// clicking the active tab changes nothing.
			mViewPager.setCurrentItem(index);
		}
	}

	public int getCurrIndex(){
		return currIndex;
	}

	private void initPermission() {
		// Cleared first so that repeated calls do not collect duplicate entries.
		mPermissionList.clear();//清空没有通过的权限
		//逐个判断你要的权限是否已经通过
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);//添加还未授予的权限
			}
		}
		//申请权限
		if (mPermissionList.size() > 0) {
			//有权限没有通过，需要申请
			ActivityCompat.requestPermissions(this, permissions, mRequestCode);
		}
	}

	//请求权限后回调的方法
	//参数： requestCode  是我们自己定义的权限请求码
	//参数： permissions  是我们请求的权限名称数组
	//参数： grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean hasPermissionDismiss = false;//有权限没有通过
		// Only results carrying mRequestCode are scanned, and grantResults lines up index by index
		// with the permissions passed back.
		if (mRequestCode == requestCode) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
				}
			}
		}
	}

	/**
	 * The dialog is built only once. Its settings button opens the application details screen for
	 * the package named by mPackName.
	 */
	private void showPermissionDialog() {
		if (mPermissionDialog == null) {
			mPermissionDialog = new AlertDialog.Builder(this)
					.setMessage("已禁用权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();

							Uri packageURI = Uri.parse("package:" + mPackName);
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();

						}
					})
					.create();
		}
		mPermissionDialog.show();
	}

	//关闭对话框
	private void cancelPermissionDialog() {
		mPermissionDialog.cancel();
	}

	/**
	 * Runs on the main thread for any posted BaseResponse, but acts only on code "-200": it shows
	 * the login-failure toast, unbinds push, opens login and unregisters, so further -200 events
	 * cannot repeat the logout.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveSynStatusEvent(BaseResponse event){
		LogUtil.e("============", "统一处理-200 sid失效跳转登录");
		if(event !=null) {
			// TextUtils.equals returns false for a null code instead of throwing.
			if (TextUtils.equals(event.getCode(), "-200")) {
				ToastUtil.showMsg(BaseApplication.instance.getContext().getString(R.string.logon_failure));
				CommonUtils.postPushUnbind();
				CommonUtils.logoutToLogin(this);
				EventBus.getDefault().unregister(this);
			}
		}
	}

	/**
	 * The request is sent and forgotten: both callbacks ignore the outcome.
	 */
	private void postPushCheck() {
		Map<String, String> params = new HashMap<>();
		params.putAll(CommonUtils.getCommonParams());//公共参数
		// The token is computed from the common parameters before it is added, so it does not
		// cover itself.
		params.put("token", CommonUtils.getToken(params));

		OkhttpUtil.okHttpPost("https://app.vendor.example:883/index.php/app/v1.0/push/check", params, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {

			}
		});
	}

	/**
	 * 版本更新
	 */
	@SuppressLint("DefaultLocale")
	public void checkUpdate() {
		// The request is started from a new worker thread rather than from onCreate's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.putAll(CommonUtils.getCommonParams());//公共参数
				params.put("token", CommonUtils.getToken(params));

				OkhttpUtil.okHttpPost("https://app.vendor.example:883/index.php/app/v1.0/common/getAppVersion", params, new CallBackUtil.CallBackString() {
					@Override
					public void onFailure(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							VersionBean result = GsonUtil.GsonToBean(response,
									VersionBean.class);
							if (result == null)
								return;
							// Only a result of "1" is compared. Example: installed "1.2" against
							// server "1.10" compares 1=1, then 2<10, which gives a negative result
							// and shows the dialog.
							if (result.getResult().equals("1")) {
								String versionOld = CommonUtils
										.getVersionName(getBaseContext());
								String versionNew = result.getData().getVersion();
								if (compareVersion(versionOld, versionNew) < 0) {
									showUpdateDialog(result);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Compares dotted versions part by part as numbers, so 1.9.0 is older than 1.10.0; a missing
	 * part counts as 0.
	 */
	private static int compareVersion(String a, String b) {
		// split takes a regular expression, so the dot is escaped to split on literal dots.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Example: "2.0" against "2" compares 2 with 2, then 0 with the padded 0, and returns
			// 0. A part such as "0-beta" makes parseInt throw NumberFormatException.
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private void download(VersionBean result) {
		// The new version string is placed into the formatted title.
		String description = String.format(getString(R.string.base_version_update_title), result.getData().getVersion());
		String appName = getString(R.string.app_name);
		String apkName = getString(R.string.base_version_update_content);
		// getAndroid from the response is passed as the download source to AppInnerDownLoder.
		AppInnerDownLoder.downLoadApk(this, result.getData().getAndroid(), appName, description, apkName);
	}

	private void showUpdateDialog(final VersionBean result) {
		// mDialog is never reset to null in this class, so later version checks never show a
		// second dialog.
		if (mDialog != null) return;

		mDialog = new IosDialog(this, R.style.iosDialog);
		mDialog.setTv(getString(R.string.str_new_version));
		// With both cancel options off, only the confirm button closes the dialog, and it also
		// starts the download.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.setButton_confirm(getString(R.string.str_update_now));
		mDialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				download(result);
			}
		});
		mDialog.show();
	}

	public boolean isUpdateDialogShowing() {
		// Returns false until an update dialog has been offered.
		if (mDialog == null) return false;
		return mDialog.isShowing();
	}

	/**
	 * 获取4G产品固件字符串
	 */
	public void getFourGProductString() {
		// Reads the whole body at OtherConstant.fourGStringUrl on a new thread, splits it on ';'
		// and stores the second field in OtherConstant.fourGProduct. Example: a body of "a;b;c"
		// stores "b", and a body with no ';' stores "". The value is written from this worker
		// thread once the read has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = OtherConstant.fourGStringUrl;
				StringBuffer content = new StringBuffer();
				BufferedReader reader = null;
				try {
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
					reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String line = null;
					while (null != (line = reader.readLine())) {
						// readLine strips line endings, so lines are joined with no separator
						// before the split.
						content.append(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// After a failed connection content is still empty, the split yields one element,
				// and fourGProduct is set to "".
				String[] arr = content.toString().split(";");
				if (arr.length >= 2) {
					OtherConstant.fourGProduct = arr[1];
				} else {
					OtherConstant.fourGProduct = "";
				}
			}
		}).start();
	}
}
