/*
 * ArrayAdapter over alarm items that inflates one row per call from the layout id given to the
 * constructor and returns it.
 */
package com.meltatec.ibms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatec.ibms.R;
import com.meltatec.ibms.bean.AlarmInfoBean;

import java.util.List;

public class AlarmAdapter extends ArrayAdapter<AlarmInfoBean.DataBean.ItemBean> {
        private int resourceId;

    public AlarmAdapter(Context context, int textViewResourceId,
                        List<AlarmInfoBean.DataBean.ItemBean> objects) {
        super(context, textViewResourceId, objects);
        // Kept so getView inflates this layout; the same id also goes to ArrayAdapter's
        // constructor.
        resourceId = textViewResourceId;

        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads from the list passed to the constructor, indexed by the row position.
        AlarmInfoBean.DataBean.ItemBean item = getItem(position); // 获取当前项的Item实例
        // A fresh row is inflated on every call and convertView is not reused, so each scroll step
        // builds new views.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);//获得子项布局中的控件实例
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvType = view.findViewById(R.id.tvType);

        return view;
        }
}
