/*
 * Runs the Bluetooth device list screen. It searches for nearby batteries with classic discovery
 * and an LE scan at the same time, lists the devices whose names fit one pattern, and connects to
 * the device the user taps. onViewCreated builds the scan callback, the search box and the
 * broadcast receiver, and then display() starts a search through startBluetooth. startBluetooth
 * also arms a two-minute stop timer and a ten-second tick timer. LE results go into the main list
 * adapter, and any search text rebuilds a second, filtered list that uses the same kind of click
 * handler. A tapped name that contains an entry of twoGPro connects through a socket client and
 * opens a web screen; any other name connects through the shared BleUtil, whose results return as
 * EventBus events.
 */
package com.meltatec.ibms;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.BmsInfo;
import com.meltatec.ibms.bean.UpdateBtStateEventBean;
import com.meltatec.ibms.bluetooth.BleUtil;
import com.meltatec.ibms.bluetooth.BlueListAdapter;
import com.meltatec.ibms.bluetooth.BlueListAdapter.BlueToothWapper;
import com.meltatec.ibms.bluetooth.BluetoothReceiver;
import com.meltatec.ibms.bluetooth.BluetoothUtil;
import com.meltatec.ibms.bluetooth.ChatClient;
import com.meltatec.ibms.bluetooth.SocketThread;
import com.meltatec.ibms.util.BlueBaseCommandUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.DispatchLinearLayout;
import com.meltatec.ibms.widget.IosDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All search and connection state lives in instance fields. The timers, the scan callback and the
 * receiver are therefore cancelled or replaced when the view is created again or the fragment is
 * destroyed.
 */
public class HomeBottomFragment4 extends BaseFragment {
    /**
     * The main list adapter. initAdapter replaces it with an empty one on each manual restart. The
     * filter, the tip check and every status update read it.
     */
    private BlueListAdapter adapter;
    private FrameLayout rl_bluetooth;
    private ImageView btn_connect;
    private ListView lv_bluetooth;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * A one-shot timer that ends a search after two minutes; see delayCancel.
     */
    private Timer timer;
    /**
     * The repeating ten-second timer of a running search; see startBluetooth.
     */
    private Timer timerScan;
    private TextView tv_discovery;
    private BluetoothReceiver receiver;
    public BmsInfo mBmsInfo = BmsInfo.getInstance();

    public BleUtil mBleUtil;

    /**
     * 正在搜索中
     */
    private volatile boolean isDiscovering;
    /**
     * The device of the last tapped item. It is set before any connection attempt, and onResume
     * uses it to refresh that item's status.
     */
    private BluetoothDevice curConnectDevice;
    private static String TAG = "bletest";
    /**
     * True while a duplex socket connection is pending. Further taps are refused until the connect
     * callback, itentnWeb or startBluetooth clears it.
     */
    private boolean hasConnecting;
    private ValueAnimator anim;
    private EditText etSearch;
    private ListView searchResult;
    /**
     * The socket client handed back by SocketThread.getClient. Each tap nulls it, so a client from
     * an earlier device is not read as the current one.
     */
    private ChatClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.switchLanguage(getActivity());
        return inflater.inflate(R.layout.home_bottom_fragment4, container, false);
    }
    /**
     * Keeps startBleScan from starting a second LE scan with the same callback. Only stopBleScan
     * clears it.
     */
    boolean isBleScaning = false;
    ScanCallback scanCallback;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_bluetooth = view.findViewById(R.id.rl_bluetooth);
        tv_discovery = view.findViewById(R.id.connect_info);
        lv_bluetooth = view.findViewById(R.id.lv_bluetooth);
        btn_connect = view.findViewById(R.id.btn_connect);
        searchResult = view.findViewById(R.id.searchResult);
        DispatchLinearLayout mainRoot = view.findViewById(R.id.mainRoot);
        mBleUtil = BleUtil.getInstance(getContext());

        // A view created again first stops the scan that reports to the previous callback.
        if (scanCallback != null) stopBleScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String deviceName = device.getName();

                // Keeps only names made of a B, three digits, one capital letter and seven digits,
                // for example B101N1234567. Devices without a name and every other advertisement
                // are dropped.
                if (deviceName == null || !deviceName.matches("(B)\\d{3}[A-Z]{1}\\d{7}")) {
                    return;
                } else {
                    BlueListAdapter.BlueToothWapper wapper = new BlueListAdapter.BlueToothWapper(deviceName,device);
                    // Adds the device to the main list and re-runs the current search text, so an
                    // open search list also picks up the new match.
                    addAdapDevice(wapper);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                LogUtil.e(TAG, "Scan failed with error code " + errorCode);
            }
        };


        etSearch = view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // before is the count of replaced characters. Deleting the last character swaps back
                // to the full list. Any non-empty text shows the search list instead.
                if(before >0 && charSequence.length() == 0){
                    searchResult.setVisibility(View.GONE);
                    lv_bluetooth.setVisibility(View.VISIBLE);
                }
                if (charSequence.length() >0){
                    searchResult.setVisibility(View.VISIBLE);
                    lv_bluetooth.setVisibility(View.GONE);

                }
                // With empty text the filter returns at once, so the old search list stays built
                // but hidden.
                filterSearchList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        display();
        addBroadcast();
        // With Bluetooth on, a tap toggles the search. While searching, it stops discovery, the
        // animation, both timers and the LE scan. Otherwise it starts over with a fresh, empty
        // list. With Bluetooth off, the tap only asks to turn Bluetooth on and starts no search.
        rl_bluetooth.setOnClickListener(v -> {

            if (BluetoothUtil.getBlueToothStatus(getActivity())) {
                if (isDiscovering) {
                    bluetoothAdapter.cancelDiscovery();
                    closeBlueAfter();
                    stopBleScan();
                } else {
                    initAdapter();
                    openBlueAfter();
                    // Resets the tip counter. The tick timer fires at once, so the tip check comes
                    // on its third tick, about 20000 ms after the start.
                    count =0;
                    startBluetooth();
                }

            } else {
                BluetoothUtil.setBlueToothStatus(getActivity(), true);
            }

        });

        // Any touch on the root layout that falls outside the search box on screen takes focus
        // away from the box.
        mainRoot.addDispatchTouchListener(new DispatchLinearLayout.DispatchTouchListener() {
             @Override
             public void call(MotionEvent ev) {
                 // ev.getRawX() 触摸点的x（屏幕绝对坐标）
                 // ev.getRawY() 触摸点的y（屏幕绝对坐标）
                 int x = (int)ev.getRawX();
                 int y = (int)ev.getRawY();
                 //获取可视显示区域
                 Rect rect = new Rect();
                 // The global visible rectangle is in screen coordinates, the same space as
                 // getRawX and getRawY.
                 etSearch.getGlobalVisibleRect(rect);
                 if(!rect.contains(x, y)) {
                     //如果位于edittext外面，清除editText焦点
                     etSearch.clearFocus();
                 }
             }
         }
        );
    }

    /**
     * 判断GPS是否开启
     * @return true 表示开启
     */
    private boolean isGPSEnable() {
        // Reads the provider list from secure settings. The result is true when the list contains
        // "gps" and false when the setting is null.
        String str = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (str != null) {
            return str.contains("gps");
        } else {
            return false;
        }
    }

    /**
     * A modal dialog that neither the back key nor an outside touch can close. Confirm opens the
     * system location settings with request code 0; cancel only dismisses.
     */
    private void showGpsDialog() {

        final IosDialog mIosDialog = new IosDialog(getActivity(), R.style.iosDialog);
        mIosDialog.setTv("请打开位置信息");
        mIosDialog.setCanceledOnTouchOutside(false);
        mIosDialog.setCancelable(false);
        mIosDialog.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        mIosDialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        mIosDialog.setButton_cancel("取消");
        mIosDialog.setButton_confirm("打开");
        mIosDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIosDialog.dismiss();
            }
        });
        mIosDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIosDialog.dismiss();

                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(callGPSSettingIntent, 0);
            }
        });
        mIosDialog.show();
    }

    /**
     * With Bluetooth on, this shows the searching state, fetches the adapter through Init and
     * starts a search. With Bluetooth off, it shows the idle state only.
     */
    public void display() {
        if (BluetoothUtil.getBlueToothStatus(getActivity())) {
            openBlueAfter();
            Init();
            count =0;
            startBluetooth();
        } else {
            closeBlueAfter();
        }
    }

    /**
     * Empties both lists. The search list is emptied only if one has been built.
     */
    public void clearList() {
        if (adapter != null) {
            adapter.clearList();
        }
        if (searchResult.getAdapter() != null) {
            ((BlueListAdapter) searchResult.getAdapter()).clearList();
        }
    }


    /**
     * Returns the screen to idle and stops the animation and both timers. A cancelled
     * java.util.Timer cannot schedule again, so delayCancel and startBluetooth always create new
     * ones.
     */
    private void closeBlueAfter() {
        LogUtil.e("test", "-----closeBlueAfter----");
        if (anim != null) {
            anim.cancel();
        }
        rl_bluetooth.setBackgroundResource(R.drawable.icon_round_big);
        btn_connect.setImageResource(R.drawable.icon_blue_close);
        tv_discovery.setText(R.string.bluetooth_open_discovery);
        if (timer != null) {
            timer.cancel();
        }
        // With this flag false, a tick of timerScan that is still running will not restart
        // discovery.
        isDiscovering =false;

        if (timerScan != null) {
            timerScan.cancel();
        }
    }

    /**
     * Changes only the look: moving background, Bluetooth icon, rotation and searching text.
     * Callers start the actual search separately.
     */
    private void openBlueAfter() {
        rl_bluetooth.setBackgroundResource(R.drawable.icon_round_move);
        btn_connect.setImageResource(R.drawable.icon_blue_teeth);
        startAnim();
        tv_discovery.setText(R.string.searching);
    }

    private void startAnim() {
        // One full turn of 0 to 360 degrees every 3000 ms. A repeat count of -1 repeats until
        // cancelled, so an animation still running from before is cancelled first.
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofInt(0, 360).setDuration(3000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each frame applies the animated value, from 0 to 360, as the rotation of the round
        // button.
        anim.addUpdateListener(animator -> {
            int rotation = (int) animator.getAnimatedValue();
            rl_bluetooth.setRotation(rotation);
        });
        anim.start();
    }

    /**
     * Leaves the list adapter unset when the device has no Bluetooth adapter.
     */
    public void Init() {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getContext(), "本设备没有蓝牙模块", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        initAdapter();
    }

    private void initAdapter() {
        // Goes over a copy of the bonded devices. Each bonded device whose name fits the same
        // pattern as the scan filter is unpaired through BluetoothUtil.removeBond.
        ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
            String deviceName = bluetoothDevice.getName();
            if (deviceName != null) {
                if (deviceName.matches("(B)\\d{3}[A-Z]{1}\\d{7}")) {
                    BluetoothUtil.removeBond(bluetoothDevice);
                }
            }
        }
        bluetoothDevices.clear();
        ArrayList<BlueToothWapper> blueToothWappers = new ArrayList<>();
        // A new, empty adapter drops every device from the previous search. Its click listener is
        // bound to this adapter instance.
        adapter = new BlueListAdapter(getContext(), blueToothWappers);
        lv_bluetooth.setAdapter(adapter);
        lv_bluetooth.setOnItemClickListener(new AdapListener(adapter));
    }

    public void addAdapDevice(BlueToothWapper device) {
        adapter.add(device.getDevice());
        filterSearchList(etSearch.getText().toString());
    }

    /**
     * Builds a new adapter for each change of text, with its own AdapListener, so a tapped
     * position is looked up in the filtered list and not in the main one. A null result, from
     * empty text or from no main adapter, leaves the current search list as it is.
     */
    private void filterSearchList(String inputString){
        if (StringUtil.isEmpty(inputString)){
            return;
        }
        List<BlueToothWapper> searchList = getFilterList(inputString);
        if (searchList != null) {
            BlueListAdapter newAdapter = new BlueListAdapter((ArrayList<BlueToothWapper>)searchList,getContext());
            searchResult.setAdapter(newAdapter);
            searchResult.setOnItemClickListener(new AdapListener(newAdapter));
        }
    }

    /**
     * Matches device names as case-insensitive substrings. For example, the text "b10" matches
     * "B101N1234567" because the lowered name "b101n1234567" contains "b10". The result is null
     * for empty text or when there is no main adapter.
     */
    private List<BlueToothWapper> getFilterList(String inputString) {
        if (StringUtil.isEmpty(inputString)) {
            return null;
        }
        List<BlueToothWapper> searchList = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getmBlueList().size(); i++) {
                BlueToothWapper wapper = adapter.getmBlueList().get(i);
                if (wapper.getDevice() != null) {
                    inputString = inputString.toLowerCase();
                    String deviceName = wapper.getDevice().getName();
                    if (deviceName == null){
                        return searchList;
                    }
                    if (deviceName != null) {
                        if (deviceName.toLowerCase().contains(inputString)) {
                            searchList.add(wapper);
                        }
                    }
                }
            }
            return searchList;
        } else {
            return null;
        }
    }


    /**
     * A click handler tied to one adapter, so the click position maps to that adapter's items. The
     * main list and each search list get their own instance.
     */
    public class AdapListener implements AdapterView.OnItemClickListener {

        private BlueListAdapter innerAdapter;

        AdapListener(BlueListAdapter mAdapter) {
            this.innerAdapter = mAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(hasConnecting){
                Toast.makeText(getContext(), getString(R.string.has_connecting_device), Toast.LENGTH_SHORT).show();
                return;
            }

            client = null;
            BlueToothWapper itemBean = (BlueToothWapper) innerAdapter.getItem(position);
            curConnectDevice = itemBean.getDevice();

            String devName = itemBean.name;
            // Refuses an item that has no name or whose device has no address, before any
            // connection state is changed.
            if(devName==null || itemBean.getDevice().getAddress()==null){
                ToastUtil.showMsg(getString(R.string.str_invalid_device));
                return;
            }

            Boolean isDuplex = new Boolean(false);
            //判断是否是双工
            if (devName != null) {
                // A name that contains any entry of twoGPro takes the duplex socket path; any
                // other name uses BleUtil.
                isDuplex = deviceNameInArry(devName, twoGPro);
            }
            if (isDuplex) {  //双工
                // Sets the tap guard and tears down BleUtil before the socket connection starts,
                // so only the socket path is active.
                hasConnecting = true;
                mBleUtil.bleDestory();
                connect(itemBean.getDevice());
            } else { //单工
                // While BleUtil is still connecting, every tap returns without marking a row. Only
                // a tap on a different name shows the connecting toast. When BleUtil is not
                // connecting, or holds no device, the LE scan stops and BleUtil connects to the
                // tapped device.
                if(mBleUtil.bleConnectDevice!=null){
                    String deviceName = mBleUtil.bleConnectDevice.getName();
                    if(mBleUtil.bleConnecting){
                        if(deviceName == null || (!deviceName.equals(devName))){
                            ToastUtil.showMsg(getActivity(),"设备连接中...");
                        }else {
                            LogUtil.e("bttest", "-------itemclick  error");
                        }
                        return;
                    }else {
                        LogUtil.e("bttest", "-------itemclick  ok 222");

                        // The scan is stopped before connecting. onResume and a visible hint start
                        // it again as long as isDiscovering holds.
                        stopBleScan();
                        mBleUtil.connect(curConnectDevice,devName);
                    }
                }else {
                    LogUtil.e("bttest","-------itemclick  ok");
                    stopBleScan();
                    mBleUtil.connect(curConnectDevice,devName);
                }

            }

            // Marks the row as connecting only in this listener's adapter. On the duplex path, the
            // connect callback later updates rows by device in both lists.
            innerAdapter.updateConnectState(position, getString(R.string.device_connecting));
        }
    }

    /**
     * Counts ticks of timerScan toward the tip. It is reset on every third tick and at each search
     * start.
     */
    public int count=0;
    /**
     * True only while setUserVisibleHint last reported the fragment as visible. It gates the tip
     * toast.
     */
    public  boolean showTip = false;
    /**
     * Needs bluetoothAdapter to have been set by Init. Steps run in order: a location warning,
     * cancelling any running discovery, emptying the list, tearing down BLE, starting discovery
     * and the flags, a SocketThread, the LE scan, the stop timer and the tick timer.
     */
    private void startBluetooth() {

        boolean locationEnabled = CommonUtils.isLocationEnabled(getContext());
        HomeBottom parentActivity = (HomeBottom) getActivity();
        // The warning shows only when location is off and the HomeBottom activity reports current
        // index 3.
        if (!locationEnabled && parentActivity != null && parentActivity.getCurrIndex() == 3){
            ToastUtil.showMsg((HomeBottom) getActivity(),"请打开位置信息");
        }

        // Any discovery already running is cancelled so that startDiscovery begins a new one.
        if(bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
        }

        if (adapter != null) {
            adapter.clearList();
        }
        LogUtil.e(TAG, "--startBluetooth--");
        mBleUtil.bleDestory(); //关闭ble
        bluetoothAdapter.startDiscovery();
        isDiscovering =true;
        // Clearing the flag here releases the tap guard that a pending duplex connection may have
        // left set.
        hasConnecting =false;

        SocketThread thread = new SocketThread();
        thread.start();

        startBleScan();
        delayCancel();  //两分钟后停止搜索


        // This timer ticks every 10000 ms, starting at once. Each tick restarts classic discovery
        // if the system ended it while a search is still meant to run, then advances the tip
        // counter. A timer left from an earlier search is cancelled first.
        if (timerScan != null) timerScan.cancel();
        timerScan = new Timer();
        timerScan.schedule(new TimerTask() {
            @Override
            public void run() {
                // Discovery ends on its own after a while. This check restarts it while the search
                // is still meant to run, and does nothing after closeBlueAfter or onDestroy has
                // cleared isDiscovering.
                if(isDiscovering && !bluetoothAdapter.isDiscovering()){
                    bluetoothAdapter.startDiscovery();
                }
                // Runs on the timer thread, so the toast inside is posted to the UI thread.
                showBtTips();
            }
        },0, 10000);

    }

    /**
     * Example: ticks at 0, 10000 and 20000 ms raise count to 1, 2 and 3. At 3, the tip shows if
     * the fragment is visible and the list is empty, and count goes back to 0. So at most one tip
     * appears every 30000 ms.
     */
    private void showBtTips(){
        count ++;
        if(count>=3){
            LogUtil.e("test","-----showBtTips---" +isVisible());
            if(showTip && adapter.getmBlueList().size()==0){

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(getActivity(),getString(R.string.str_bt_tip));
                    }
                });

            }
            count=0;
        }
    }
    /**
     * 2 * 60 * 1000 = 120000 ms. The task runs on the timer thread, so the idle look is posted to
     * the list view's UI thread, while discovery and the LE scan are stopped directly.
     */
    private void delayCancel() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.e("test", "-----delayCancel----");
                bluetoothAdapter.cancelDiscovery();
                lv_bluetooth.post(() -> closeBlueAfter());
                stopBleScan();
            }
        }, 2 * 60 * 1000);
    }

    /**
     * Listens for found devices, bond state changes, adapter state changes, connection state
     * changes and pairing requests. The pairing request action is given by its string.
     */
    private void addBroadcast() {
        // A view created again replaces the receiver of the previous one.
        if (receiver != null) getContext().unregisterReceiver(receiver);
        receiver = new BluetoothReceiver(this);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");

        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.e("bttest", "----fragment4  onDestroy-----");
        // Pairs with the register call in onCreate. The receiver here was registered in
        // onViewCreated through addBroadcast.
        EventBus.getDefault().unregister(this);
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }

        if(timer!=null){
           timer.cancel();
        }
        // Cleared so that a tick already in progress will not restart discovery after the fragment
        // is gone.
        isDiscovering =false;
        if (timerScan != null) {
            timerScan.cancel();
        }
    }

    /**
     * Runs on the main thread. Value 1 marks the current BleUtil device's row with the timeout
     * text and tears down BleUtil. Value 0 only marks the row connected. Any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBtStateEvent(UpdateBtStateEventBean event) {
        LogUtil.e(TAG,"---UpdateBtStateEventBean-----"+event.what);

        switch (event.what){
            case 1: // 连接设备超时
                upldateCnnectionStateInfo(getString(R.string.connect_overtime),mBleUtil.bleConnectDevice);
                mBleUtil.bleDestory();
                break;
            case 0://连接设备连接成功
                upldateCnnectionStateInfo(getString(R.string.connected),mBleUtil.bleConnectDevice);
                break;
        }
    }

    /**
     * Asks SocketThread for a client, then checks again 200 ms later on the UI thread, and only if
     * Bluetooth is still on. With no client, or a client without a device, the row shows the
     * timeout text and the tap guard is released. Otherwise both lists show connected, the command
     * utility is set up with the client, and the web screen opens.
     */
    public void connect(BluetoothDevice curConnectDevice) {
        SocketThread.getClient(curConnectDevice, tc -> {

            client = (ChatClient) tc;
            rl_bluetooth.postDelayed(() -> {
                if (BluetoothUtil.getBlueToothStatus(getActivity())) {
                    if (null == client || client.getDevice() == null) {
                        upldateCnnectionStateInfo(getString(R.string.connect_overtime), curConnectDevice);
                        hasConnecting=false;
                    } else {
                        adapter.updateConnectState(curConnectDevice, getString(R.string.connected));
                        if (searchResult.getAdapter() != null) {
                            ((BlueListAdapter) searchResult.getAdapter()).updateConnectState(curConnectDevice, getString(R.string.connected));
                        }

                        //蓝牙双工请求
                        BlueBaseCommandUtil.getInstance(client).init();
                        itentnWeb(curConnectDevice);
                    }

                }
            }, 200);
        });

    }

    /**
     * Releases the tap guard and opens the Web activity with the device name as its title.
     * FLAG_ACTIVITY_SINGLE_TOP reuses a Web instance that is already on top instead of stacking a
     * new one.
     */
    private void itentnWeb(BluetoothDevice curConnectDevice) {
        hasConnecting=false;
        Intent it = new Intent(getActivity(), Web.class);
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.putExtra("title", curConnectDevice.getName());
        it.putExtra("url", "https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/BMSWrapper?isBlueTooth=true");
        it.putExtra("righttitle", getString(R.string.bluetooth));
        startActivity(it);
    }


    /**
     * Clears BleUtil's connecting flag so a tap after returning is not refused as still
     * connecting. The scan is stopped while the fragment is not shown.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e(TAG, "-----onStop---" + mBleUtil.bleConnecting);
        mBleUtil.bleConnecting = false;
        stopBleScan();
    }

    /**
     * Restarts the LE scan only while a search is meant to run. The blueFlush preference is read
     * and reset, so it refreshes the last tapped row just once: it shows connected if the client
     * reports connected, and shows no status otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "-----onResume---");
        if(isDiscovering){
            startBleScan();
        }

        boolean blueFlush = PreferenceUtil.getBoolean("blueFlush", false);
        if (blueFlush) {
            PreferenceUtil.commitBoolean("blueFlush", false);
            if (curConnectDevice != null) {
                if (client != null) {
                    LogUtil.d("test", "onResume: ===" + client.isConnected());
                    if (client.isConnected()) {
                        syncSetStatus(R.string.connected);
                    } else {
                        syncSetStatus(-1);
                    }
                } else {
                    syncSetStatus(-1);
                }
            }
        }
    }

    /**
     * -1 means no text, and null is then passed to both adapters. Any other value is a string
     * resource id.
     */
    private void syncSetStatus(int status) {
        String msg = null;
        if (status != -1){
            msg = getString(status);
        }
        adapter.updateConnectState(curConnectDevice, msg);
        if (searchResult.getAdapter() != null) {
            ((BlueListAdapter) searchResult.getAdapter()).updateConnectState(curConnectDevice, msg);
        }
    }


    /**
     * 用于更新蓝牙连接状态信息
     */
    public void upldateCnnectionStateInfo(String msg, BluetoothDevice device) {
        // Updates the main list only, through its single-row update.
        adapter.updateSingleConnectState(device, msg);
    }

    /**
     * Name fragments matched anywhere in a device name. For example, B101N1234567 contains B101N
     * and takes the socket path. B121 has no trailing letter, so any name starting with B121
     * matches, whatever its capital letter.
     */
    public String[] twoGPro = {
            "B101N",
            "B104N",
            "B105N",
            "B108N",
            "B109N",
            "B121",
            "B128N",
            "B201N",
            "B202N",
            "B203N",
            "B205N",
            "B301N",
            "B302N",
            "B303N",
            "B312N",
            "B321N",
            "B501N",
            "B506N",
            "B507N",
            "B508N",
            "B516N",
            "B518N",
            "B526N",
            "B528N",
            "B529N",
            "B530N",
            "B534N",
            "B536N",
            "B556N",
            "B558N"
    };

    /**
     * Returns false for an empty array or an empty name. Otherwise it returns true at the first
     * entry found inside the name.
     */
    private boolean deviceNameInArry(String deviceName, String[] array) {
        if (array.length == 0 || TextUtils.isEmpty(deviceName)) {
            return false;
        }

        for (int i = 0; i < array.length; i++) {
            if (deviceName.contains(array[i])) {
                return true;
            }
        }
        return false;
    }
    /**
     * Called when the fragment's visibility to the user changes. Visible allows the tip and starts
     * the LE scan, which isBleScaning guards. Hidden blocks the tip and stops the scan.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            LogUtil.d("test","fragment4-------true");
            showTip = true;
            startBleScan();
        }else {
            showTip = false;
            stopBleScan();
            LogUtil.d("test","fragment4-------false");
        }
    }

    /**
     * A null filter list delivers every advertisement, and the callback then filters by name. The
     * flag is set only when a scanner exists, so with Bluetooth off a later call can try again.
     * When a scan is already running, the call only logs.
     */
    public void startBleScan() {
        if( !isBleScaning){
            LogUtil.e("bletest","----startBleScan----");
            BluetoothLeScanner bluetoothLeScanner = getBleScanner();

            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            if (bluetoothLeScanner != null) {
                // 开始扫描
                bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
                isBleScaning = true;
            }
        }else {
            LogUtil.e("bletest","----startBleScan   fail----");
        }
    }

    /**
     * Stops the scan registered with the current scanCallback. A scan started with an earlier
     * callback is not affected by this call.
     */
    public void stopBleScan() {
        LogUtil.e("bletest","----stopBleScan----");
        BluetoothLeScanner bluetoothLeScanner = getBleScanner();
        if (bluetoothLeScanner != null) {
            // 停止扫描
            bluetoothLeScanner.stopScan(scanCallback);
        }
        // Cleared even without a scanner: with Bluetooth off no scan is left running, and the
        // next startBleScan must be free to scan again.
        isBleScaning =false;
    }

    /** The LE scanner, or null with no Bluetooth adapter or with Bluetooth off. */
    private BluetoothLeScanner getBleScanner() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter == null ? null : defaultAdapter.getBluetoothLeScanner();
    }

}
