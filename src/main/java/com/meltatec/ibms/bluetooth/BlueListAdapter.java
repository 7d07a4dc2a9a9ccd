/*
 * Backs a ListView of Bluetooth devices, each held in a BlueToothWapper that pairs the device with
 * a bond status string. Devices enter through a constructor or through add, which skips duplicate
 * addresses and unnamed devices. The update methods match entries by address, set or clear their
 * status, and refresh the view. getView reuses rows through ViewHolder tags and paints a row red,
 * with a visible status label, only while its status is non-null.
 */
package com.meltatec.ibms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatec.ibms.R;
import com.meltatec.ibms.util.LogUtil;

import java.util.ArrayList;

/**
 * List适配器Adapter
 */
public class BlueListAdapter extends BaseAdapter {
    private final static String TAG = "BlueListAdapter";
    // 存储BluetoothDevice的ArrayList（通过BlueToothWapper进行封装）
    private ArrayList<BlueToothWapper> mBlueList = new ArrayList<BlueToothWapper>();
    private String[] mStateArray = {"未绑定", "绑定中", "已绑定", "已连接"};
    public static int CONNECTED = 13;
    private Context mContext;

    /**
     * Copies each entry into a new wrapper holding only the name and device, so the adapter owns a
     * separate list and any bond status in the input is dropped.
     */
    public BlueListAdapter(Context context, ArrayList<BlueToothWapper> list) {
        mContext = context;
        ArrayList<BlueToothWapper> mList = new ArrayList<BlueToothWapper>();
        for (int n = 0; n < list.size(); n++) {
            BluetoothDevice device = list.get(n).device;
            String name = list.get(n).name;
            BlueToothWapper wapper = new BlueToothWapper(name, device);
            mList.add(wapper);
        }
        mBlueList = mList;
    }

    /**
     * Keeps the caller's own list, so later add, clearList or status updates change that same list
     * object.
     */
    public BlueListAdapter(ArrayList<BlueToothWapper> mBlueList, Context mContext) {
        this.mContext = mContext;
        this.mBlueList = mBlueList;
    }

    public void clearList() {
        if (mBlueList != null) {
            mBlueList.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<BlueToothWapper> getmBlueList() {
        return mBlueList;
    }

    @Override
    public int getCount() {
        return mBlueList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBlueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class ViewHolder {
        public TextView tv_blue_name;
        public TextView tv_blue_address;
        public TextView tv_blue_state;
        public ImageView device_type_img;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its four child views only for a new row; a recycled row gets
        // its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth, null);

            holder.tv_blue_name = convertView.findViewById(R.id.tv_blue_name);
            holder.tv_blue_address = convertView.findViewById(R.id.tv_blue_address);
            holder.tv_blue_state = convertView.findViewById(R.id.tv_blue_state);
            holder.device_type_img = convertView.findViewById(R.id.device_type_img);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Colour and icon are reset on every call because rows are reused. Without this, a
        // recycled row could keep the red colour or battery icon of the item it showed before.
        holder.tv_blue_name.setTextColor(Color.parseColor("#0384E6"));
        holder.device_type_img.setImageResource(R.drawable.icon_blue_teeth02);

        BlueToothWapper bluetooth = mBlueList.get(position);
        // The label comes from the device itself, not from the wrapper's name field, and may be
        // null.
        String name = bluetooth.getDevice().getName();
        LogUtil.e("debug", "-----bt name-----" + name);
        if (name != null) {
            holder.tv_blue_name.setText(name);
            // The pattern is B, three digits, one uppercase letter and seven digits, for example
            // B123A4567890 (twelve characters); only such names get the battery icon.
            if (name.matches("(B)\\d{3}[A-Z]{1}\\d{7}")) {
                holder.device_type_img.setImageResource(R.drawable.icon_blue_bettery);
            }
        } else {
            LogUtil.e("bletest", "-----bt name null-----" + bluetooth.getDevice().getAddress());
        }
        holder.tv_blue_address.setText(bluetooth.getDevice().getAddress());

        // The label is hidden by default; it is shown, and the name turned red, only while the
        // wrapper has a non-null bond status.
        holder.tv_blue_state.setVisibility(View.GONE);
        if (bluetooth.getBondStatus() != null) {
            holder.tv_blue_name.setTextColor(Color.parseColor("#FF4A4A"));
            holder.tv_blue_state.setVisibility(View.VISIBLE);
            holder.tv_blue_state.setText(bluetooth.getBondStatus());
        }

        return convertView;
    }

    /**
     * A linear scan by address keeps one entry per device, and a device whose getName returns null
     * is not added at all.
     */
    public void add(BluetoothDevice device) {
        //判断是否已经存在
        boolean flag = true;    //true表示可以添加
        for (int i = 0; i < mBlueList.size(); i++) {
            if (mBlueList.get(i).getDevice().getAddress().equals(device.getAddress())) {
                flag = false;
                break;
            }
        }
        if (flag) {
            String name = device.getName();
            if (name != null) {
                BlueToothWapper wapper = new BlueToothWapper(name, device);
                mBlueList.add(wapper);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Resolves the position to its device and delegates, so every other entry's status is cleared
     * too.
     */
    public void updateConnectState(int position, String bondstate) {
        updateConnectState(mBlueList.get(position).device, bondstate);
    }

    /**
     * Changes only the first entry with that address and leaves all others untouched; the view is
     * refreshed only when a match is found.
     */
    public void updateSingleConnectState(BluetoothDevice device, String bondstate) {
        for (int i = 0; i < mBlueList.size(); i++) {
            String oldadd = mBlueList.get(i).getDevice().getAddress();
            if (oldadd.equals(device.getAddress())) {
                mBlueList.get(i).setBondStatus(bondstate);
                notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Gives the new status to entries with the matching address and sets every other entry to
     * null, so only that address stays marked. The view is refreshed even when nothing matched.
     */
    public void updateConnectState(BluetoothDevice device, String bondstate) {
        for (int i = 0; i < mBlueList.size(); i++) {
            String oldadd = mBlueList.get(i).getDevice().getAddress();
            if (oldadd.equals(device.getAddress())) {
                mBlueList.get(i).setBondStatus(bondstate);
            } else {
                Log.d(TAG, "updateConnectState: 新地址" + oldadd + "---连接地址" + device.getAddress());
                mBlueList.get(i).setBondStatus(null);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * 把BluetoothDevice封装成BlueToothWapper，增加了连接状态属性
     */
    public static class BlueToothWapper {

        /**
         * Public and set by the constructor; getView shows the device's own name instead of this
         * field.
         */
        public String name;
        private BluetoothDevice device;
        private String bondStatus;

        public String getBondStatus() {
            return bondStatus;
        }

        public void setBondStatus(String bondStatus) {
            this.bondStatus = bondStatus;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        public BlueToothWapper(String name, BluetoothDevice device) {
            this.name = name;
            this.device = device;
        }

    }
}
