/*
 * Forwards Bluetooth broadcasts to one HomeBottomFragment4. Found devices whose names match the
 * B-prefixed pattern are wrapped and passed to addAdapDevice. Adapter power changes call Init,
 * display and clearList, while connection-state changes are only logged. Bond-state and
 * pairing-request actions are matched but ignored.
 */
package com.meltatec.ibms.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltatec.ibms.HomeBottomFragment4;
import com.meltatec.ibms.util.LogUtil;

/**
 * 蓝牙广播接收
 */

public class BluetoothReceiver extends BroadcastReceiver {

    private HomeBottomFragment4 fragment4 = null;

    /**
     * The fragment must be non-null for found-device and adapter-state events, since those call it
     * directly.
     */
    public BluetoothReceiver(HomeBottomFragment4 fragment4) {
        this.fragment4 = fragment4;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_FOUND)) { // 发现设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // 仅显示规定名称的设备
            if (device != null) {
                String devicename = device.getName();
                if (devicename != null && devicename.length() > 0) {
                    // Same pattern as BlueListAdapter uses: B, three digits, one uppercase letter
                    // and seven digits; all other devices are ignored.
                    if (devicename.matches("(B)\\d{3}[A-Z]{1}\\d{7}")) {
                        BlueListAdapter.BlueToothWapper wapper = new BlueListAdapter.BlueToothWapper(devicename, device);
                        fragment4.addAdapDevice(wapper);
                    }
                }
            }
        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) { // 设备配对状态改变

        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 蓝牙设备状态改变
			// A missing extra yields 0, which matches no case and falls through to default.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:// 手机蓝牙开启中
                    fragment4.Init();
                    break;
                // Power-off both refreshes the display and empties the device list; power-on only
                // refreshes.
                case BluetoothAdapter.STATE_OFF:// 手机蓝牙关闭
                    fragment4.display();
                    fragment4.clearList();
                    break;
                case BluetoothAdapter.STATE_ON:// 手机蓝牙已开启
                    fragment4.display();
                    break;
                default:
                    break;
            }
        } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
            // The two ints are joined with no separator, so a state of 2 and a previous state of 0
            // log as 20.
            LogUtil.d("BluetoothReceiver", "onReceive: =====" + state + previousState);
        } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
        }
    }
}
