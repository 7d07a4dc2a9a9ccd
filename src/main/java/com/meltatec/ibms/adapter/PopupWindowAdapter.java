/*
 * Adapts a list of strings for a popup, and each row shows the text and a delete icon. Tapping the
 * icon hands that row's string to the delete listener, refreshes the list, and calls the dismiss
 * listener if the list is then empty. The adapter keeps the caller's list reference, so the count
 * only drops when the listener removes the entry from that same list.
 */
package com.meltatec.ibms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatec.ibms.R;

import java.util.ArrayList;

public class PopupWindowAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> list;
    private onDelitemListener delitemListener;
    private onDismissListener dismissListener;

    public interface onDismissListener {
        void onDismissListener();
    }

    public void setDismissListener(onDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface onDelitemListener {

        void onDelitemListener(String code);
    }

    public void setDelitemListener(onDelitemListener delitemListener) {
        this.delitemListener = delitemListener;
    }

    /**
     * The raw ArrayList is stored as ArrayList<String>, so a non-String element fails with a
     * ClassCastException when setText reads it.
     */
    public PopupWindowAdapter(Context mContext, ArrayList list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_view_item, null);
            holder.tv = convertView.findViewById(R.id.popup_item_text);
            holder.iv = convertView.findViewById(R.id.popup_iv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both the text and the click listener are reset on every bind, so a recycled row never
        // keeps the previous row's entry.
        holder.tv.setText(list.get(position));
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delitemListener != null) {
                    // Passes the string itself rather than the position; both listeners are
                    // optional and skipped when null.
                    delitemListener.onDelitemListener(list.get(position));
                }
                // Runs after the listener so any removal it made is redrawn, and it runs even if
                // no listener is set.
                notifyDataSetChanged();
                // Checked after the delete, so removing the last entry, for example going from 1
                // to 0, closes the popup.
                if (list.size() == 0) {
                    if (dismissListener != null) {
                        dismissListener.onDismissListener();
                    }
                }
            }
        });

        return convertView;
    }


    /**
     * Cached on each row through setTag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        TextView tv;
        ImageView iv;
    }


}
