/*
 * Static helpers over BluetoothAdapter.getDefaultAdapter() that keep no state between calls; on a
 * phone without Bluetooth they return false or do nothing. When turning the adapter on fails, the
 * helper falls back to the system's enable request, whose answer reaches the activity's
 * onActivityResult under REQUEST_ENABLE_BT.
 */
package com.meltatec.ibms.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.meltatec.ibms.util.LogUtil;

import java.lang.reflect.Method;

/**
 * The phone's Bluetooth adapter: whether it is on, turning it on or off, unpairing a device.
 */
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";
    /**
     * Request code for the enable prompt; match it in onActivityResult to read the user's answer.
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    /**
     * True when the phone has an adapter and it is on.
     */
    public static boolean getBlueToothStatus(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns the adapter on (or off). Where the app may not switch it on itself (Android 13 and
     * later, or no permission), the system asks the user to.
     */
    public static void setBlueToothStatus(Activity activity, boolean open) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with the adapter already in the wanted state, nothing happens and no
        // prompt is shown.
        if (adapter == null || adapter.isEnabled() == open) {
            return;
        }
        try {
            if (!open) {
                // Turning off never prompts: whether disable() works or not, the method returns
                // here.
                adapter.disable();
                return;
            }
            // enable() returns true when the switch-on was started, and then no prompt is needed;
            // false, or a SecurityException, falls through to the prompt.
            if (adapter.enable()) {
                return;
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, "setBlueToothStatus: " + e.getMessage());
        }
        // Without an activity, the prompt cannot be started and the adapter stays off.
        if (open && activity != null) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Unpairs device through the hidden BluetoothDevice.removeBond(); false when that fails.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            // getMethod finds only public methods; any reflective failure, including a missing
            // method, is caught below and reported as false.
            Method method = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            LogUtil.e(TAG, "removeBond: " + e.getMessage());
            return false;
        }
    }
}
