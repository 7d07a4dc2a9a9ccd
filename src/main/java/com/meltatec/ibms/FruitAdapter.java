/*
 * Fills a list row for each repair item. getView inflates the layout passed to the constructor,
 * finds an icon and three text views, and styles them by the item's status value. Statuses 1 to 4
 * each pick a battery icon, a title colour, a status background and a status text colour, then set
 * the device number, the status title and a formatted device-type line. Any other status leaves
 * the inflated row with its layout defaults and no item text.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatec.ibms.bean.RepairsInfoBean;

import java.util.List;

public class FruitAdapter extends ArrayAdapter<RepairsInfoBean.DataBean.ItemBean> {
    /**
     * Layout inflated for every row; the same id is also handed to ArrayAdapter.
     */
    private int resourceId;


    public FruitAdapter(Context context, int textViewResourceId, List<RepairsInfoBean.DataBean.ItemBean> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is used without a check, so a null entry in the list throws when the switch
        // calls getStatus_value on it.
        RepairsInfoBean.DataBean.ItemBean itemBean = getItem(position);

        // A new row is inflated on every call and convertView is not read; false keeps the row out
        // of parent while still using parent for layout params.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);

        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        TextView textView1 = view.findViewById(R.id.tvTitle);
        TextView textView2 = view.findViewById(R.id.tvStatus);
        TextView textView3 = view.findViewById(R.id.tvType);

           // Example: status_value 2 gives the blue battery icon, the device number and status
           // text in #0384E6, and the textColorType2 background.
           switch (itemBean.getStatus_value()){
               case 1:

                      ivIcon.setImageResource(R.drawable.new_icon_battery_red);
                      textView1.setText(itemBean.getDevice_no());
                      textView1.setTextColor(Color.parseColor("#FF4A4A"));
                      textView2.setBackgroundResource(R.color.textColorType1);
                      textView2.setTextColor(Color.parseColor("#FF4A4A"));
                      textView2.setText(itemBean.getStatus_title());
                      // device_type_text is used as a format string that receives the device type
                      // title.
                      textView3.setText(String.format(getContext().getString(R.string.device_type_text),itemBean.getDevice_type_title()));

                   break;
               case 2:

                       ivIcon.setImageResource(R.drawable.new_icon_battery_blue);
                       textView1.setText(itemBean.getDevice_no());
                       textView1.setTextColor(Color.parseColor("#0384E6"));
                       textView2.setBackgroundResource(R.color.textColorType2);
                       textView2.setTextColor(Color.parseColor("#0384E6"));
                       textView2.setText(itemBean.getStatus_title());
                       textView3.setText(String.format(getContext().getString(R.string.device_type_text),itemBean.getDevice_type_title()));

                   break;
               case 3:

                       ivIcon.setImageResource(R.drawable.new_icon_battery_grey);
                       textView1.setText(itemBean.getDevice_no());
                       textView1.setTextColor(Color.parseColor("#666666"));
                       textView2.setBackgroundResource(R.color.textColorType3);
                       // In this case only, the status text colour differs from the title colour.
                       textView2.setTextColor(Color.parseColor("#5D636A"));
                       textView2.setText(itemBean.getStatus_title());
                       textView3.setText(String.format(getContext().getString(R.string.device_type_text),itemBean.getDevice_type_title()));

                   break;
               case 4:

                      ivIcon.setImageResource(R.drawable.new_icon_battery_green);
                      textView1.setText(itemBean.getDevice_no());
                      textView1.setTextColor(Color.parseColor("#00B538"));
                      textView2.setBackgroundResource(R.color.textColorType4);
                      textView2.setTextColor(Color.parseColor("#00B538"));
                      textView2.setText(itemBean.getStatus_title());
                      textView3.setText(String.format(getContext().getString(R.string.device_type_text),itemBean.getDevice_type_title()));

                   break;
               // Unknown status values set nothing, so the row shows only what the layout itself
               // contains.
               default:
                    break;
           }

        return view;
    }
}
