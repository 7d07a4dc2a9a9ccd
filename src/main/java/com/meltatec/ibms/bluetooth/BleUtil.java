/*
 * Manages one Bluetooth LE GATT link to a battery device: it sends text commands to it and turns
 * its hex replies into readable values. connect() opens the GATT link. A successful connection
 * starts service discovery. onServicesDiscovered then picks the read, write and notify
 * characteristics, turns on notifications, posts state 0 on the EventBus and opens the Web
 * activity on the main thread. sendMsg writes a command in pieces of DEFAULT_MTU - 3 bytes, and
 * onCharacteristicWrite writes each next piece. Notifications are gathered as hex until the end
 * marker arrives, then passed with the last sent command to the GetMase listener. The static
 * parseStr splits such a reply into ItemCommand entries and decodes each one by the reply's first
 * two hex characters.
 */
package com.meltatec.ibms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meltatec.ibms.R;
import com.meltatec.ibms.Web;
import com.meltatec.ibms.bean.BmsInfo;
import com.meltatec.ibms.bean.UpdateBtStateEventBean;
import com.meltatec.ibms.util.BlueBaseCommandUtil;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * getInstance(Context) replaces sInstance on every call, while mBluetoothGatt is static, so all
 * instances share one GATT handle but each has its own listener and discovered UUIDs.
 */
public class BleUtil {

    /**
     * Used both as the MTU asked for in onDescriptorWrite and as the base for the piece size in
     * sendMsg: 200 - 3 = 197 payload bytes per write, since ATT uses 3 bytes of each packet as
     * header.
     */
    private static final int DEFAULT_MTU = 200;
    private static String TAG = "bletest";
    private Context mContext;
    /**
     * Hex text of the notifications received so far for the current reply; it is emptied once the
     * end marker completes a packet.
     */
    private String bleRecvString = "";
    /**
     * One complete reply with its 10-character end marker removed; it is emptied only after a
     * listener has received it.
     */
    private String bleRecvPackedStr = "";
    /**
     * Null means no open link: sendMsg then shows a toast and returns, and the reconnect task
     * opens a new link only while it is null.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Set by connect and cleared by bleDestory; the reconnect task does nothing while it is false.
     */
    public boolean bleConnecting = false;
    /**
     * The device the reconnect task connects to, updated from the GATT on connection and cleared
     * by bleDestory.
     */
    public BluetoothDevice bleConnectDevice;
    /**
     * Shared battery-state object whose isBleConnect flag is set once the link is up.
     */
    public BmsInfo mBmsInfo = BmsInfo.getInstance();
    /**
     * Display name of the connected device, passed to the Web activity as its title.
     */
    public String name = "";
    /**
     * A cancelled java.util.Timer cannot schedule again, so bleTimerStop sets it to null and
     * startBleTimer builds a new one.
     */
    private Timer bleReConnectTimer;
    /**
     * A cancelled TimerTask cannot be scheduled again, so it is dropped and rebuilt together with
     * the timer.
     */
    private TimerTask bleTimerTask;

    /**
     * Keeps the context for connectGatt, toasts and starting the Web activity.
     */
    public BleUtil(Context context) {
        this.mContext = context;
    }


    /**
     * Throws on a null context and otherwise builds a fresh instance on every call, so the
     * listener and UUIDs of the previous instance are not carried over.
     */
    public static synchronized BleUtil getInstance(Context context) {
        if (context == null) {
            throw new RuntimeException("mContext null");
        }
        return sInstance = new BleUtil(context);
    }

    /**
     * Returns the instance from the latest getInstance(Context) call, or null if there has been
     * none.
     */
    public static BleUtil getInstance() {
        return sInstance;
    }

    /**
     * Records the device and its display name, then opens the GATT with autoConnect false, so only
     * one direct attempt is made; the outcome arrives in onConnectionStateChange.
     */
    public void connect(BluetoothDevice device, String deviceName) {
        bleConnecting = true;
        bleConnectDevice = device;
        name = deviceName;
        // The overload taking TRANSPORT_LE exists from API 23; older systems use the default
        // transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, gattCallback);
        }
        // Cancels any reconnect attempt that was still scheduled, now that a link is being opened.
        bleTimerStop();
    }


    /**
     * Schedules one reconnect attempt 3000 ms later. It reuses bleConnectDevice and gattCallback,
     * so the result goes through the same callback path as connect.
     */
    public void startBleTimer() {
        if (bleReConnectTimer == null) {
            bleReConnectTimer = new Timer();
        }
        if (bleTimerTask == null) {
            bleTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (bleConnecting) {

                        // A link is opened only when no GATT handle exists, so an existing handle
                        // is not replaced.
                        if (mBluetoothGatt == null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mBluetoothGatt = bleConnectDevice.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                            } else {
                                mBluetoothGatt = bleConnectDevice.connectGatt(mContext, false, gattCallback);
                            }
                        }
                    }
                }
            };
        }
        if (bleReConnectTimer != null && bleTimerTask != null) {

            // Uses a delay and no period, so the task runs once.
            bleReConnectTimer.schedule(bleTimerTask, 3000);
        }
    }

    /**
     * Cancels and nulls both the timer and the task so that the next startBleTimer starts from
     * scratch; fields that are already null are left alone.
     */
    public void bleTimerStop() {
        if (bleReConnectTimer != null) {

            bleReConnectTimer.cancel();
            bleReConnectTimer = null;
        }
        if (bleTimerTask != null) {

            bleTimerTask.cancel();
            bleTimerTask = null;
        }

    }

    /**
     * These callbacks arrive off the main thread, which is why the Web activity is started through
     * a main-looper Handler.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                    // Only logs the size that was granted; sendMsg keeps splitting at DEFAULT_MTU
                    // - 3 whatever value comes back here.
                    LogUtil.e(TAG, "-------onMtuChanged-----mtu=" + mtu);

                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    LogUtil.e(TAG, "onConnectionStateChange()");
                    // A success status with a state other than CONNECTED is only logged. Any
                    // non-success status is reported on the EventBus as state 1.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        LogUtil.e(TAG, "GATT_SUCCESS" + status + "---newState=" + newState);
                        // Discovery is started here, and its result comes back in
                        // onServicesDiscovered.
                        if (newState == BluetoothGatt.STATE_CONNECTED) {//连接成功
                            LogUtil.e(TAG, "连接成功");
                            //发现服务
                            gatt.discoverServices();
                            //已连接
                            bleConnectDevice = gatt.getDevice();
                            // Set as soon as the link is up, before services are known.
                            mBmsInfo.isBleConnect = true;
                        }
                    } else {
                        LogUtil.e(TAG, "失败==" + status + "---newState=" + newState);

                        // State 1 stands for a failed connection; onServicesDiscovered posts 0 for
                        // success.
                        EventBus.getDefault().post(new UpdateBtStateEventBean(1));

                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    LogUtil.e(TAG, "onServicesDiscovered()---建立连接");
                    // Must run before the lookup below, because it fills notify_UUID_service and
                    // notify_UUID_chara, plus the write UUIDs that gotoWebView and sendMsg read.
                    initServiceAndCharacter();
                    BluetoothGattService service = mBluetoothGatt.getService(notify_UUID_service);
                    // A failed discovery or a missing notify service posts state 1 and stops here,
                    // so the Web activity is not opened.
                    if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                        // No usable service: reported as a failed connection (state 1).
                        EventBus.getDefault().post(new UpdateBtStateEventBean(1));
                        return;
                    }
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(notify_UUID_chara);
                    // Turns on notifications locally, then writes ENABLE_NOTIFICATION_VALUE to
                    // each descriptor of the characteristic; each write result is only logged.
                    if (mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                        List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                        LogUtil.e(TAG, "descriptorList===" + descriptorList.toString());
                        if (descriptorList != null && descriptorList.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                boolean b = mBluetoothGatt.writeDescriptor(descriptor);
                                //返回的不是false 就是成功了
                                LogUtil.e(TAG, "res===" + b);
                            }
                        }
                    }
                    // Posted whether or not turning on notifications succeeded.
                    EventBus.getDefault().post(new UpdateBtStateEventBean(0));

                    // gotoWebView starts an activity, so it is posted to the main looper rather
                    // than run on this callback thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            gotoWebView(bleConnectDevice);
                        }
                    });

                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor
                        descriptor, int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                    LogUtil.e(TAG, "onDescriptorRead");

                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
                        descriptor, int status) {

                    super.onDescriptorWrite(gatt, descriptor, status);
                    LogUtil.e(TAG, "onDescriptorWrite");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each finished descriptor write asks for the 200-byte MTU. The answer
                        // only reaches onMtuChanged, which logs it.
                        gatt.requestMtu(DEFAULT_MTU);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }


                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    // After a successful write the next queued piece is taken and written. An
                    // empty queue ends the chain. A failed write leaves the remaining pieces
                    // queued until the next sendMsg clears them.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //write succeed
                        LogUtil.e(TAG, "chrom  数据写入成功");
                        LogUtil.saveLogToFile("数据写入成功 ", false);
                        // poll returns null once every piece of the command has been written.
                        byte[] next = sendChunks.poll();
                        if (next != null) {
                            characteristic.setValue(next);
                            gatt.writeCharacteristic(characteristic);
                        }
                    } else if (status == BluetoothGatt.GATT_FAILURE) {
                        //write failed
                        LogUtil.e(TAG, "chrom  数据写入失败");
                    } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                        //发送消息需要写入权限
                        LogUtil.e(TAG, "没有写入权限");
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    //读取其他蓝牙设备向主设备发送的数据
                    String hex = StringUtil.byte2HexStr(characteristic.getValue());
                    // The notification bytes are handled from here on as uppercase-or-lowercase
                    // hex text produced by byte2HexStr, two characters per byte.
                    LogUtil.e("bletest", "onCharacteristicChanged()" + hex);
                    // A chunk is appended unless its hex is longer than 10 characters and already
                    // occurs in the buffer. For example, a repeated 12-character chunk is dropped,
                    // while the 10-character marker itself is appended even when seen before, so a
                    // packet can still finish.
                    if (!bleRecvString.contains(hex) || hex.length() <= 10) {
                        bleRecvString += hex;
                    }else {

                        // The duplicate is only logged and left out of the buffer.
                        LogUtil.e(TAG,"===收到重复的数据  hex==="+hex);
                    }
                    //以 "[END]" 的十六进制结尾表示一包数据接收完整
                    if (bleRecvString.endsWith("5B454E445D")) {
                        // Removes the last 10 hex characters, the 5 marker bytes, leaving only the
                        // reply content.
                        bleRecvPackedStr = bleRecvString.substring(0, bleRecvString.length() - 10);
                        bleRecvString = "";
                        // The reply goes out with sendMsg, the last command written, so the
                        // listener can match the reply to its request. With no listener set, the
                        // packet stays in bleRecvPackedStr until the next one overwrites it.
                        if (mListener != null && bleRecvPackedStr != null) {
                            mListener.getMase(bleRecvPackedStr, sendMsg);
                            bleRecvPackedStr = "";
                        }

                    }
                }
            };

            /**
             * Walks all services and their characteristics, but acts only on characteristics in
             * the two fixed service UUIDs. Each read, write or notify property bit stores that
             * characteristic's UUID pair, and a later match overwrites an earlier one. The walk
             * stops at the first notify characteristic, so characteristics after it are never
             * checked. Fields are not reset, so values from an earlier discovery remain when
             * nothing matches.
             */
            private void initServiceAndCharacter () {
        List<BluetoothGattService> serviceList = mBluetoothGatt.getServices();
        for (BluetoothGattService service : serviceList) {
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic character : characteristicList) {
                int charaProp = character.getProperties();
                LogUtil.e(TAG, "----initServiceAndCharacter---" + character.getService().getUuid().toString());
                // The UUID is compared as lowercase text, which is the form UUID.toString
                // produces.
                if (character.getService().getUuid().toString().equals("0000fa00-0000-1000-8000-00805f9b34fb")
                        || character.getService().getUuid().toString().equals("0000180f-0000-1000-8000-00805f9b34fb")) {
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        read_UUID_chara = character.getUuid();
                        read_UUID_service = character.getService().getUuid();
                        LogUtil.e(TAG, "read_chara=" + read_UUID_chara + "----read_service=" + read_UUID_service);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        write_UUID_chara = character.getUuid();
                        write_UUID_service = character.getService().getUuid();
                        LogUtil.e(TAG, "write_chara=" + write_UUID_chara + "----write_service=" + write_UUID_service);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        write_UUID_chara = character.getUuid();
                        write_UUID_service = character.getService().getUuid();
                        LogUtil.e(TAG, "write_chara=" + write_UUID_chara + "----write_service=" + write_UUID_service);
                    }
                    // A characteristic that has both notify and indicate is recorded only as
                    // notify, and finding it ends the search.
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        notify_UUID_chara = character.getUuid();
                        notify_UUID_service = character.getService().getUuid();
                        LogUtil.e(TAG, "notify_chara=" + notify_UUID_chara + "----notify_service=" + notify_UUID_service);
                        //找到通知特征后结束查找
                        return;
                    } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                        indicate_UUID_chara = character.getUuid();
                        indicate_UUID_service = character.getService().getUuid();
                        LogUtil.e(TAG, "indicate_chara=" + indicate_UUID_chara + "----indicate_service=" + indicate_UUID_service);
                    }
                }

            }
        }
    }

    /**
     * 从设备读取数据
     */
    public void readData () {
        // Uses the read UUIDs from discovery; the value is delivered to onCharacteristicRead.
        BluetoothGattService service = mBluetoothGatt.getService(read_UUID_service);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(read_UUID_chara);
        LogUtil.e(TAG, "readData");
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    //最近一次发送的指令
    private String sendMsg;
    //长指令尚未写出的分包
    private final Queue<byte[]> sendChunks = new ConcurrentLinkedQueue<>();

    /**
     * 向设备写入数据
     *
     * @param msg
     */
    public void sendMsg ( String msg){

        // The toast is posted to the main thread, so any caller thread returns at once.
        if (mBluetoothGatt == null) {
            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showMsg(mContext, "蓝牙连接已断开"));
            return;
        }
        // The write service comes from discovery; a missing service is reported to the user the
        // same way as a closed link.
        BluetoothGattService service = mBluetoothGatt.getService(write_UUID_service);
        if (service == null) {
            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showMsg(mContext, "蓝牙连接已断开"));
            return;
        }
        // Same write characteristic whether the command goes out whole or in pieces.
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(write_UUID_chara);
        // Encoded with the platform default charset, which is UTF-8 on Android, so the byte count
        // can exceed the character count.
        byte[] bytes = msg.getBytes();
        LogUtil.e(TAG, "chrom   sendMsg=" + msg);
        // Kept so onCharacteristicChanged can pass the request along with its reply.
        sendMsg = msg;
        // Drops pieces of an earlier, unfinished command so they are not written in the middle of
        // this one.
        sendChunks.clear();
        //考虑到拆包发送  每包最多 DEFAULT_MTU - 3 字节

        if (bytes.length > DEFAULT_MTU - 3) {
            // Commands over 197 bytes are split here.
            LogUtil.e(TAG, "writeData: length=" + bytes.length);
            byte[] temp = null;
            //    计算拆包数，便于遍历
            int num;
            // Rounds the piece count up. For example, 450 bytes: 450 % 197 = 56, so num = 450 /
            // 197 + 1 = 3, giving pieces of 197, 197 and 56 bytes.
            if (bytes.length % (DEFAULT_MTU - 3) != 0) {
                num = bytes.length / (DEFAULT_MTU - 3) + 1;
            } else {
                num = bytes.length / (DEFAULT_MTU - 3);
            }
            for (int j = 0; j < num; j++) {
                //最后一位时特殊处理
                if (j == num - 1) {
                    // The last piece takes what is left: for j = 2 that is 450 - 394 = 56 bytes.
                    // When the length divides evenly, such as 394 bytes, it is a full 197.
                    temp = new byte[bytes.length - (j * (DEFAULT_MTU - 3))];
                    System.arraycopy(bytes, j * (DEFAULT_MTU - 3), temp, 0, bytes.length - (j * (DEFAULT_MTU - 3)));
                } else {
                    //DEFAULT_MTU - 3 字节为一包
                    temp = new byte[DEFAULT_MTU - 3];
                    // Each earlier piece starts at offset j * 197.
                    System.arraycopy(bytes, j * (DEFAULT_MTU - 3), temp, 0, DEFAULT_MTU - 3);
                }
                //拆包，排队发送
                sendChunks.add(temp);
            }
            // A write is refused while the previous one is pending, so only the first chunk is
            // written here; onCharacteristicWrite writes each next one.
            characteristic.setValue(sendChunks.poll());
            mBluetoothGatt.writeCharacteristic(characteristic);
        } else {
            //不超过一包  直接写入
            characteristic.setValue(bytes);
            // A command of at most 197 bytes is written once, with no queue involved.
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Clears the connecting flag, so a scheduled reconnect does nothing, and stops the timer. It
     * then disconnects and closes the handle 100 ms later. new Handler() takes the caller's
     * looper, so this must run on a thread that has one, such as the main thread.
     */
    public void bleDestory () {
        bleConnecting = false;
        bleConnectDevice = null;
        bleTimerStop();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // Closing and nulling the static handle happen only after the delay, so sendMsg can
            // still see a non-null handle during those 100 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a second bleDestory within the delay schedules another
                    // close, and whichever runs second finds the handle already null.
                    if (mBluetoothGatt != null) {
                        LogUtil.e("bletest", "---bleDestory---" + mBluetoothGatt.getDevice().getName());
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                }
            }, 100);
        }

    }

    /**
     * The UUID pairs below are filled only by initServiceAndCharacter and stay null until the
     * first discovery on this instance.
     */
    private UUID indicate_UUID_service;
    private UUID indicate_UUID_chara;
    private UUID read_UUID_service;
    private UUID read_UUID_chara;
    private UUID write_UUID_service;
    private UUID write_UUID_chara;
    /**
     * The notify pair is what onServicesDiscovered uses to turn on notifications.
     */
    private UUID notify_UUID_service;
    private UUID notify_UUID_chara;
    /**
     * Set on each getInstance(Context) call.
     */
    private static BleUtil sInstance;

    /**
     * Posted to the main thread from onServicesDiscovered. The URL flag depends on the write
     * characteristic found during discovery, so write_UUID_chara must be set by then.
     */
    private void gotoWebView(BluetoothDevice device) {
        // Built from mContext, which may be any kind of context passed to getInstance.
        Intent intent = new Intent(mContext, Web.class);
        // SINGLE_TOP reuses a Web activity that is already on top instead of stacking a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("title", name);
        // A write characteristic matching this fixed UUID selects the URL variant carrying the
        // extra showActiveBms parameter. A null write UUID would throw here, since toString is
        // called on it.
        if (write_UUID_chara.toString().equals("00002a18-0000-1000-8000-00805f9b34fb")) {
            LogUtil.e("bletest", "-----showActiveBms-----");

            intent.putExtra("url", "https://app.bms-portal.example:883/front/battery_h5_android/dist/index.html#/BMSWrapper?isBlueTooth=true&showActiveBms=true");
        } else {
            intent.putExtra("url", "https://app.bms-portal.example:883/front/battery_h5_android/dist/index.html#/BMSWrapper?isBlueTooth=true");
        }
        intent.putExtra("righttitle", mContext.getString(R.string.bluetooth));
        // bleFlag marks that the page was opened from a Bluetooth connection.
        intent.putExtra("bleFlag", true);
        mContext.startActivity(intent);
    }

    /**
     * "stateread":状态指令
     */
    public void stateread () {
        // Sends the plain text "stateread"; the reply comes back through the listener.
        LogUtil.e(TAG, "stateread");
        sendMsg("stateread");
    }

    /**
     * "settingread"：设置指令
     */
    public void settingread () {
        LogUtil.e(TAG, "settingread");
        sendMsg("settingread");
    }

    /**
     * Turns a JSON object of string values into one settingset command. Each known key adds a
     * record made of a 4-hex-digit id, a 2-hex-digit byte length and the value in hex. Unknown
     * keys add nothing. Records follow the map's key order.
     */
    public void settingsetonekeyHard ( final String json){
        Map mapJson = GsonUtil.GsonToMaps(json);
        String settingset = "";

        for (Object key : mapJson.keySet()) {
            int sMsg = 0;
            try {

                // A non-numeric value is caught here, but the unguarded parse on the next line
                // throws again, so the method ends with an exception and nothing is sent.
                sMsg = Integer.parseInt((String) mapJson.get(key), 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cast to short wraps values outside -32768 to 32767 before the sign test.
            short s = (short) Integer.parseInt((String) mapJson.get(key));
            String hexS = "";
            if (s < 0) {
                //负数用最高位作符号位，与 settingset 相同；e.g. -100 gives "8064".
                hexS += StringUtil.numToHex16(0x8000 | -s);
            } else {
                // Non-negative values use the int sMsg, not the short s.
                hexS += StringUtil.numToHex16(sMsg);
            }
            // Two-byte fields take hexS, which holds sign and magnitude. One-byte fields below use
            // numToHex8 of sMsg without that sign handling.
            if (key.equals("chPtVolt")) {
                settingset += "000102" + hexS;
            } else if (key.equals("dChPtVolt")) {
                settingset += "000202" + hexS;
            } else if (key.equals("chReVolt")) {
                settingset += "000502" + hexS;
            } else if (key.equals("dChReVolt")) {
                settingset += "000602" + hexS;
            } else if (key.equals("chSwith")) {
                // The same key maps to different ids here than in settingsetonekey; chSwith, for
                // example, is 0011 here and 0016 there.
                settingset += "001101" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("dChSwith")) {
                settingset += "001201" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("surSocWarn")) {
                settingset += "001601" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("batNum")) {
                settingset += "001701" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("mosOvTmp")) {
                settingset += "000C02" + hexS;
            } else if (key.equals("batOvTmp")) {
                settingset += "000E02" + hexS;
            } else if (key.equals("batReTmp")) {
                settingset += "000F02" + hexS;
            } else if (key.equals("mosReTmp")) {
                settingset += "001802" + hexS;
            } else if (key.equals("lowPtTmp")) {
                settingset += "001902" + hexS;
            } else if (key.equals("lowReTmp")) {
                settingset += "002002" + hexS;
            }
        }


        sendMsg("settingset" + settingset);

    }

    /**
     * Same id, length and value record scheme as settingsetonekeyHard, with its own id table. The
     * 1-, 2- and 4-byte fields use numToHex8, 16 and 32 of the parsed int. The three array keys
     * encode comma-separated lists.
     */
    public void settingsetonekey ( final String json){
        Map mapJson = GsonUtil.GsonToMaps(json);
        String settingset = "";

        for (Object key : mapJson.keySet()) {

            int sMsg = 0;
            try {

                // Here a non-numeric value only leaves sMsg at 0, so that field is sent as zero.
                // Array keys do not use sMsg at all.
                sMsg = Integer.parseInt((String) mapJson.get(key), 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (key.equals("batType")) {
                settingset += "000101" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("batNum")) {
                settingset += "000201" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("sChPtVolt")) {
                settingset += "000302" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("sChReVolt")) {
                settingset += "000402" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("sDchPtVolt")) {
                settingset += "000502" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("sDchReVolt")) {
                settingset += "000602" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("sDifVoltPt")) {
                settingset += "000702" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("chPtVolt")) {
                settingset += "000802" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("chReVolt")) {
                settingset += "000902" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("dChPtVolt")) {
                settingset += "000A02" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("dChReVolt")) {
                settingset += "000B02" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("secChPtVolt")) {
                settingset += "000C02" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("secDchPtVolt")) {
                settingset += "000D02" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("standCapSet")) {
                // The only 4-byte field, so its length byte is 04.
                settingset += "001104" + StringUtil.numToHex32(sMsg);
            } else if (key.equals("standCur")) {
                settingset += "001202" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("blanceSwith")) {
                settingset += "001301" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("blanceVolt")) {
                settingset += "001402" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("blanceCur")) {
                settingset += "001502" + StringUtil.numToHex16(sMsg);
            } else if (key.equals("chSwith")) {
                settingset += "001601" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("dChSwith")) {
                settingset += "001701" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("surSocWarn")) {
                settingset += "001801" + StringUtil.numToHex8(sMsg);
            } else if (key.equals("chPtArray")) {
                // The list is split on commas and each entry becomes a 16-bit value. The length
                // byte 12 (18 bytes, nine values) is fixed whatever count the list holds.
                String[] array = ((String) mapJson.get(key)).split(",");
                String temp = "";
                for (int i = 0; i < array.length; i++) {
                    temp += StringUtil.numToHex16(Integer.parseInt(array[i]));
                }
                // Any entry that is not a number throws out of the method, and nothing is sent.
                settingset += "000E12" + temp;
            } else if (key.equals("dChPtArray")) {
                String[] array = ((String) mapJson.get(key)).split(",");
                String temp = "";
                for (int i = 0; i < array.length; i++) {
                    temp += StringUtil.numToHex16(Integer.parseInt(array[i]));
                }
                settingset += "000F12" + temp;
            } else if (key.equals("tempArray")) {
                String[] array = ((String) mapJson.get(key)).split(",");
                String temp = "";
                for (int i = 0; i < array.length; i++) {
                    // tempArray's length byte 28 declares 40 bytes, twenty 16-bit values,
                    // independent of the list length.
                    short s = (short) Integer.parseInt(array[i]);
                    if (s < 0) {
                        //负数取低 16 位的十六进制
                        String min = Integer.toHexString(s);
                        // toHexString of a negative short gives 8 hex digits, and substring(4)
                        // keeps the low 16 bits in two's complement. For example, -5 gives
                        // "fffffffb", which becomes "fffb". This differs from the
                        // sign-and-magnitude form used in settingsetonekeyHard.
                        temp += min.substring(4);
                    } else {
                        temp += StringUtil.numToHex16(s);
                    }
                }

                settingset += "001028" + temp;
            }
        }
        // Sends one command even when no key matched, in which case it is just "settingset".
        sendMsg("settingset" + settingset);

    }

    public void settingsetonekeyExt ( final String json){
        Map mapJson = GsonUtil.GsonToMaps(json);
        // Sends the already encoded value under blevalue; a missing key produces the text
        // "settingsetnull".
        sendMsg("settingset" + (String) mapJson.get("blevalue"));
    }

    public void sendBleCmd ( final String json){
        Map mapJson = GsonUtil.GsonToMaps(json);
        String msg = (String) mapJson.get("blevalue");
        LogUtil.e("bletest", "-----heattest msg===" + msg);

        // Sends blevalue exactly as given, with no prefix.
        sendMsg(msg);
    }

    /**
     * Three separate checks, so a value can match more than one of them. A value that matches none
     * sends nothing.
     */
    public void settingtextcmd ( final String json){
        Map mapJson = GsonUtil.GsonToMaps(json);
        String msg = (String) mapJson.get("blevalue");
        LogUtil.e("bletest", "-----msg===" + msg);

        // Removes the 7-character "setapn:" prefix and sends the rest after "setapn". For example,
        // "setapn:abc" is sent as "setapnabc".
        if (msg.indexOf("setapn:") == 0) {
            sendMsg("setapn" + msg.substring(7));

        }
        // "activebms" is swapped for a fixed pin command.
        if (msg.equals("activebms")) {
            sendMsg("PIN_08=5");
        }
        // Values starting with "textcmd" are sent unchanged.
        if (msg.indexOf("textcmd") == 0) {
            sendMsg(msg);
        }
    }

    /**
     * Appends the stored user account; when none is stored, "locate" is sent alone.
     */
    public void locate () {
        sendMsg("locate" + PreferenceUtil.getString("key_user_account", ""));
    }

    public void restart () {
        sendMsg("restart");
    }

    public void reset () {
        sendMsg("reset");
    }

    public void forceDis () {
        sendMsg("FORCEDIS");
    }

    public void forceHeat () {
        LogUtil.e("bletest", "-----heattest forceHeat");

        sendMsg("FORCEHEAT");
    }

    public void mreboot () {
        sendMsg("mreboot");
    }

    /**
     * A fixed text command, sent through the same chunking path as every other command.
     */
    public void shutdownSleep () {
        sendMsg("textcmd###MDESETMCUCMD###[BMS|ENTRY|SLEEP,ON]#");

    }

    /**
     * The command text is built by BlueBaseCommandUtil, not by the record builders in this class.
     */
    public void settingset ( final String msg){
        sendMsg(BlueBaseCommandUtil.settingsetCmd(msg));
    }


    /**
     * Only one listener is kept; a new call replaces it, and null stops delivery.
     */
    public void setListener (GetMase listener){
        mListener = listener;
    }

    /**
     * Read on the GATT callback thread whenever a full reply arrives.
     */
    private GetMase mListener;

    /**
     * Receives each complete reply as hex, minus the end marker, together with the command last
     * written by sendMsg.
     */
    public interface GetMase {
        void getMase ( final String msg, String request);

    }

    /**
     * Result of parseStr: the two-character lowercase reply id, a label for the known ids, and the
     * decoded items.
     */
    public static class BaseResp {
        private String commandId;
        private String commandNameId;
        /**
         * Package-private and in the order the items appear in the reply.
         */
        List<ItemCommand> commands;

        public List<ItemCommand> getCommands () {
            return commands;
        }
        public void setCommands (List < ItemCommand > commands) {
            this.commands = commands;
        }
        public String getCommandId () {
            return commandId;
        }
        public void setCommandId (String commandId) {
            this.commandId = commandId;
        }
        public void setCommandNameId (String id) {
            commandNameId = id;
        }

        public String getCommandNameId () {
            return commandNameId;
        }


    }

    /**
     * One record of a reply: a 4-hex-digit id, a 2-hex-digit byte count, content of twice that
     * many hex digits, and contentDesc holding the decoded text.
     */
    public static class ItemCommand {
        private String command;
        private String length;
        private String content;
        private String contentDesc;
        private String name;

        public String getName () {
            return name;
        }

        public void setName (String name){
            this.name = name;
        }

        public String getContentDesc () {
            return contentDesc;
        }

        public void setContentDesc (String contentDesc){
            this.contentDesc = contentDesc;
        }

        /**
         * Counts the hex characters the record takes in the reply; getCommand adds these up to
         * find where the next record starts. For example, length "02" gives 4 + 2 + 4 = 10.
         */
        public int getTotalLength () {
            return command.length() + length.length() + content.length();
        }

        public String getCommand () {
            return command;
        }

        public void setCommand (String command){
            this.command = command;
        }
        public String getLength () {
            return length;
        }
        public void setLength (String length){
            this.length = length;
        }
        public String getContent () {
            return content;
        }
        public void setContent (String content){
            this.content = content;
        }


    }

    /**
     * 解析蓝牙返回的数据，前两位为指令类型，其后为各个 item 命令
     *
     * @param msg
     * @return 解析失败时返回 null
     */
    public static BaseResp parseStr ( final String msg){
        // Returns a fresh object per call; no state is shared between parses.
        BaseResp mBaseResp = new BaseResp();
        // Runs before the try, so a message shorter than two characters throws here instead of
        // returning null.
        mBaseResp.setCommandId(msg.substring(0, 2).toLowerCase());


        // Any exception from the item parsing below, such as a truncated record or bad hex length,
        // makes the method return null.
        try {
            LogUtil.d("parseStr", "command===" + msg);
            if (mBaseResp.getCommandId().toUpperCase().equals("D1") || mBaseResp.getCommandId().toUpperCase().equals("E1")) {
                mBaseResp.setCommandNameId("状态数据");
            } else if (mBaseResp.getCommandId().toUpperCase().equals("D2") || mBaseResp.getCommandId().toUpperCase().equals("E2")) {
                mBaseResp.setCommandNameId("设置数据");
            }
            // Items are parsed from the text after the two-character id, starting at offset 0.
            mBaseResp.setCommands(getCommand(0, msg.substring(2), new ArrayList<ItemCommand>(), mBaseResp.getCommandId()));
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        return mBaseResp;
    }



    /**
     * Chooses a decoder by reply id, ignoring case. Other ids leave contentDesc null. The same
     * object comes back, filled in place.
     */
    public static ItemCommand parseItem(ItemCommand mItemCommand, String commandId) {
        if (commandId.toLowerCase().equals("d1")) {
            //状态数据
            parseStatus(mItemCommand);
        } else if (commandId.toLowerCase().equals("d2")) {
            //设置数据

            parseSetting(mItemCommand);
        } else if (commandId.toLowerCase().equals("e1")) {
            //软件状态数据

            parseSoftStatus(mItemCommand);
        } else if (commandId.toLowerCase().equals("e2")) {
            //软件设置数据

            parseSoftSetting(mItemCommand);
        }
        return mItemCommand;
    }

    /**
     * 获取一个item命令
     *
     * @param index 拿的位置
     * @param msg
     * @return
     */
    private static ItemCommand getCommandItem (int index, String msg, String commandId) throws Exception {
        // Example: at "000102ABCD…" the id is "0001", the length "02" means 2 bytes, and the
        // content is the next 4 hex digits, "ABCD". Content shorter than that throws.
        String encryptStr = msg.substring(index);

        String vCommand = encryptStr.substring(0, 4);
        String vLength = encryptStr.substring(4, 6);
        // The length is hex bytes, so twice that many hex characters are taken.
        String vContent = encryptStr.substring(6, 6 + Integer.parseInt(vLength, 16) * 2);

        ItemCommand itemCommand = new ItemCommand();
        itemCommand.setCommand(vCommand);
        itemCommand.setLength(vLength);
        itemCommand.setContent(vContent);

        return parseItem(itemCommand, commandId);
    }

    /**
     * 获取一个完整命令
     *
     * @param : index   拿的位置
     * @param : msg
     * @param : mCommands
     * @return
     */
    private static List<ItemCommand> getCommand (int index, String msg, List < ItemCommand > mCommands, String
    commandId) throws Exception {
        // Parses one record at index and adds it to the list, then recurses from the sum of all
        // record lengths so far. Recursion stops once that sum reaches the message length. For
        // example, "000101FF000202ABCD" gives records of 8 and 10 characters; the sum of 18 equals
        // the length, so it stops after two.
        ItemCommand itemCommand = getCommandItem(index, msg, commandId);
        mCommands.add(itemCommand);
        int allIndex = 0;
        for (int i = 0; i < mCommands.size(); i++) {
            allIndex += mCommands.get(i).getTotalLength();
        }

        // A sum past the end also stops, while a partial record left at the end throws in
        // getCommandItem.
        if (allIndex < msg.length()) {
            mCommands = getCommand(allIndex, msg, mCommands, commandId);
        }


        return mCommands;
    }

    /**
     * 状态数据
     *
     * @param : mItemCommand
     * @return
     */
    private static void parseStatus(ItemCommand
    mItemCommand) {
        // Decodes a d1 status record. Ids not listed in the switch leave contentDesc unset.
        String content = mItemCommand.getContent();
        String vCommand = mItemCommand.getCommand().toUpperCase();
        String tUnit = "";
        int info = 0;
        try {
            // Content that does not fit an int, such as more than 8 hex digits, is logged, and
            // info stays 0.
            info = Integer.parseInt(content, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cases without a break fall through: 00AA shares 0001's decimal output, 000E and 000F
        // share 0003's signed value, and 0009 shares 000A.
        switch (vCommand) {
            //MOS输出控制
            case "00AA":

                //系统状态
            case "0001":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //BMS温度，放电温度
            case "000E":
            // These fields use sign and magnitude: the top bit is the sign and the other bits are
            // the value. The result is shown in units of 0.01.
            case "000F":
                //包电流
            case "0003": {
                //最高位为符号位
                boolean isWeiDian = false;
                try {
                    // Example: "8064" is 1000000001100100 in binary, so the sign is "1" and the
                    // magnitude is 100, giving -100 × 0.01 = -1.0.
                    String[] signAndMagnitude = toRealVal(content);
                    info = Integer.parseInt(signAndMagnitude[1], 2);
                    isWeiDian = signAndMagnitude[0].equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int i = isWeiDian ? -info : info;

                // The scaling is done in BigDecimal so the multiply by 0.01 is exact before it
                // becomes a float. For example, 1234 gives 12.34.
                BigDecimal b1 = new BigDecimal("" + i);
                BigDecimal b2 = new BigDecimal("0.01");

                mItemCommand.setContentDesc(b1.multiply(b2).floatValue() + tUnit);
                break;
            }
            //充电指令输出恒流原值(整数)
            case "0009":
                //放电指令输出恒流原值(整数)
            case "000A":
                // A zero value is shown as 3.
                mItemCommand.setContentDesc((info == 0 ? 3 : info) + tUnit);
                break;
            //BMS系统告警状态
            case "000B":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //Master,M ID 主从机ID
            case "000D":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //MDE data
            //数据交互
            case "0011":

            // 0011, 0037 and 003A are decoded as text.
            case "0037":
                //MDE data ws
            case "003A": {
                // Each byte becomes one char, so only ASCII bytes read as expected. Bytes from
                // 0x80 up, being negative, turn into chars from U+FF80 to U+FFFF.
                byte[] contents = ByteHexUtil.hexToByteArray(content);

                StringBuilder res = new StringBuilder();
                for (byte content1 : contents) {
                    res.append((char) content1);
                }
                mItemCommand.setContentDesc(res.toString() + tUnit);
                break;
            }
            case "0012":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            case "0013":
                // Shown as the received value plus one.
                mItemCommand.setContentDesc((info + 1) + tUnit);
                break;
            case "FF00":
                mItemCommand.setContentDesc(info + tUnit);
                break;

        }
    }

    /**
     * 把十六进制转为补足位数的二进制，拆成符号位和数值位
     */
    private static String[] toRealVal (String data){
        // Pads the binary form to 4 bits per hex digit so the first bit is the sign. For example,
        // "0064" gives 7 bits, which are padded with 9 zeros to 16, so the sign is "0".
        String dataStr = Integer.toBinaryString(Integer.parseInt(data, 16));
        int pad = data.length() * 4 - dataStr.length();
        for (int i = 0; i < pad; i++) {
            dataStr = "" + 0 + dataStr;
        }
        // Element 0 is the sign bit and element 1 holds the remaining magnitude bits.
        return new String[]{dataStr.substring(0, 1), dataStr.substring(1)};
    }

    /**
     * 设置数据
     *
     * @param mItemCommand
     * @return
     */
    private static void parseSetting (ItemCommand mItemCommand){
        // Decodes a d2 setting record, using the same sign-and-magnitude form that
        // settingsetonekeyHard writes for these ids.
        String content = mItemCommand.getContent();
        String vCommand = mItemCommand.getCommand().toUpperCase();
        String tUnit = "";
        int info = 0;
        try {
            info = Integer.parseInt(content, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (vCommand) {
            // Plain decimal output.
            case "0016":
            case "0017":
            case "FF00":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //带符号数值，单位 0.01
            case "0001":
            // These ids share the sign-and-magnitude decoding, scaled by 0.01.
            case "0002":
            case "0005":
            case "0006":
            case "000C":
            case "000E":
            case "000F":
            case "0018":
            case "0019":
            case "0020": {
                boolean isWeiDian = false;
                try {
                    String[] signAndMagnitude = toRealVal(content);
                    info = Integer.parseInt(signAndMagnitude[1], 2);
                    isWeiDian = signAndMagnitude[0].equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int i = isWeiDian ? -info : info;

                BigDecimal b1 = new BigDecimal("" + i);
                BigDecimal b2 = new BigDecimal("0.01");

                mItemCommand.setContentDesc(b1.multiply(b2).floatValue() + tUnit);
                break;
            }
            case "0011":
            case "0012":
                // A zero value is shown as 2.
                mItemCommand.setContentDesc((info == 0 ? 2 : info) + tUnit);
                break;
        }
    }

    /**
     * 软件状态数据
     *
     * @param mItemCommand
     * @return
     */
    private static void parseSoftStatus (ItemCommand mItemCommand){
        // Decodes an e1 record. Unlike the d1 decoder, its signed fields use two's complement.
        String content = mItemCommand.getContent();
        String vCommand = mItemCommand.getCommand().toUpperCase();
        String tUnit = "";
        int info = 0;
        try {
            info = Integer.parseInt(content, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (vCommand) {
            //十进制数值
            case "1100":
            // Plain decimal output.
            case "0033":
            case "0034":
            case "0035":
            case "0001":
            case "0002":
            case "0003":
            case "0060":
            case "0063":
            case "0062":
            case "00AA":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //ASCII 字符串
            case "0031":
            case "0032":
            case "0037":
            case "0038":
            case "0039":
            case "003A":
            case "0027":
            case "0028": {
                // Each byte becomes one char, the same as in parseStatus.
                byte[] contents = ByteHexUtil.hexToByteArray(content);
                StringBuilder res = new StringBuilder();
                for (byte content1 : contents) {

                    // Only 0031 stops at the first zero byte. The other text ids keep zero bytes
                    // as '\0' chars.
                    if (content1 == 0 && vCommand.equals("0031")) {
                        break;
                    }
                    res.append((char) content1);
                }

                // Exactly 20 zero bytes under 0032 are shown as "0" instead of twenty '\0' chars.
                if (content.equals("0000000000000000000000000000000000000000") && vCommand.equals("0032")) {
                    mItemCommand.setContentDesc("0" + tUnit);
                } else {
                    mItemCommand.setContentDesc(res.toString() + tUnit);
                }

                break;
            }
            //每个字节转为带符号整数，逗号分隔
            case "0036":
            case "0061": {
                // Each byte is shown as a signed decimal. For example, "FF01" gives "-1,1".
                byte[] bytes = StringUtil.hexStringToByte(content);
                String str = "";

                for (int i = 0; i < content.length() / 2; i++) {
                    str += (int) bytes[i] + ",";

                }
                // str starts as the literal "" and stays that same object when the loop does not
                // run, so the reference test catches empty content. Otherwise the trailing comma
                // is removed.
                mItemCommand.setContentDesc(str == "" ? str : str.substring(0, str.length() - 1));
                break;
            }
            //每 4 位十六进制一组，逗号分隔
            case "0004": {
                // Splits the content into 4-hex-digit groups, kept as text, so "0064012C" gives
                // "0064,012C".
                String[] array = StringUtil.getStrList(content, 4, content.length() / 4).toArray(new String[]{});
                String temp = "";
                for (int j = 0; j < array.length; j++) {

                    temp += array[j] + ",";


                }
                mItemCommand.setContentDesc(temp == "" ? temp : temp.substring(0, temp.length() - 1));

                break;
            }
            //原始内容
            case "0005":
            // These ids show the hex content as it was received.
            case "0006":
            case "0007":
            case "0008":
            case "0009":
            case "000A":
            case "000B":
            case "000C":
            case "000D":
            case "000E":
            case "000F":
            case "0010":
            case "0011":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "0016":
            case "0017":
            case "0018":
            case "001A":
            case "0020":
            case "0021":
            case "0022":
            case "0023":
            case "0024":
            case "0025":
            case "0026":
                mItemCommand.setContentDesc("" + content);
                break;
            //带符号 16 位数值，单位 0.01
            case "001B":
            case "001C":
            case "001D":
            case "001E":
            case "001F": {
                // The cast reads the 16 bits as two's complement, so "FF9C" gives -100 and is
                // shown as -1.0.
                short ss = (short) Integer.parseInt(content, 16);
                // This single value is shown by integer division, giving "-273" rather than a
                // float with a decimal point.
                if (ss == -27300) {
                    mItemCommand.setContentDesc((ss / 100) + tUnit);
                } else {
                    BigDecimal b11 = new BigDecimal("" + ss);
                    BigDecimal b12 = new BigDecimal("0.01");

                    mItemCommand.setContentDesc(b11.multiply(b12).floatValue() + tUnit);
                }
                break;
            }
            //按二进制位拆开，逗号分隔
            case "0019": {
                // The number's binary text is split one character at a time and joined with
                // commas, one bit per entry.
                String bf = StringUtil.toFullBinaryString(info);
                List<String> sList = StringUtil.getStrList(bf, 1, bf.length());
                String tStr = "";
                for (int j = 0; j < sList.size(); j++) {

                    tStr += sList.get(j) + ",";


                }

                // Empty text is kept as it is; otherwise the trailing comma is removed.
                tStr = tStr == "" ? tStr : tStr.substring(0, tStr.length() - 1);
                mItemCommand.setContentDesc(tStr);
                break;
            }


        }
    }

    /**
     * 软件设置数据
     *
     * @param mItemCommand
     * @return
     */
    private static void parseSoftSetting (ItemCommand mItemCommand){
        // Decodes an e2 record. Ids not in the switch leave contentDesc unset.
        String content = mItemCommand.getContent();
        String vCommand = mItemCommand.getCommand().toUpperCase();
        String tUnit = "";
        int info = 0;
        try {
            info = Integer.parseInt(content, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (vCommand) {
            //十进制数值
            case "1100":
            // Plain decimal output.
            case "0001":
            case "0002":
            case "0013":
            case "0016":
            case "0017":
            case "0018":
                mItemCommand.setContentDesc(info + tUnit);
                break;
            //原始内容
            case "0003":
            case "0004":
            case "0005":
            case "0006":
            case "0007":
            case "0008":
            case "0009":
            case "000A":
            case "000B":
            case "000C":
            case "000D":
            case "0011":
            case "0012":
            case "0014":
            case "0015":
                mItemCommand.setContentDesc(content + tUnit);
                break;
            //每 4 位十六进制转为整数，逗号分隔
            case "000E":
            case "000F": {
                // Each 4-hex-digit group is read as an unsigned number, so "0064012C" gives
                // "100,300".
                String[] array = StringUtil.getStrList(content, 4, content.length() / 4).toArray(new String[]{});
                String temp = "";
                for (int i = 0; i < array.length; i++) {

                    // A group that is not valid hex throws out of the decoder, and parseStr then
                    // returns null.
                    temp += Integer.parseInt(array[i], 16) + ",";
                }
                mItemCommand.setContentDesc(temp == "" ? temp : temp.substring(0, temp.length() - 1));
                break;
            }
            //每 4 位十六进制转为带符号数值，单位 0.01，逗号分隔
            case "0010": {
                // Each 4-hex-digit group is read as two's complement and scaled by 0.01.
                List<String> array = StringUtil.getStrList(content, 4, content.length() / 4);
                String temp = "";
                for (int j = 0; j < array.size(); j++) {
                    // Example: "FF9C0064" gives -100 and 100, shown as "-1.0,1.0".
                    short s = (short) Integer.parseInt(array.get(j), 16);
                    String sss = new BigDecimal("" + s).multiply(new BigDecimal("0.01")).floatValue() + "";
                    temp += sss + ",";
                }
                mItemCommand.setContentDesc(temp == "" ? temp : temp.substring(0, temp.length() - 1));
                break;
            }
        }
    }

}
