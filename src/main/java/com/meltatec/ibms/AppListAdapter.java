/*
 * Binds each device row to the item layout given at construction: the number, a localized status
 * label and the selection mark. BaseQuickAdapter calls convert for every row it shows, so the mark
 * always follows the row's current isCheck value.
 */
package com.meltatec.ibms;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltatec.ibms.bean.ApplistBeanForList;

import java.util.List;

/**
 * Device rows of the list tab and the search screen: number, status and the selection mark.
 */
public class AppListAdapter extends BaseQuickAdapter<ApplistBeanForList.RowsData, BaseViewHolder> {

    public AppListAdapter(int layoutResId, List<ApplistBeanForList.RowsData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ApplistBeanForList.RowsData item) {
        // Every field is set on every bind, so a recycled view never keeps the previous row's
        // number. A null number shows as blank.
        holder.setText(R.id.tv_number, item.getNumber() == null ? "" : item.getNumber());
        holder.setText(R.id.tv_status, statusText(item.getStatus()));
        holder.setVisible(R.id.iv_check, item.isCheck());
    }

    /**
     * Status codes of a row: "1" online, "2" offline, "3" overdue, "8" not enabled; others as sent.
     */
    private String statusText(String status) {
        // A null status gives an empty label. An unknown code such as "5" is shown as the raw text
        // "5".
        if (status == null) return "";
        switch (status) {
            case "1":
                return getContext().getString(R.string.res_online);
            case "2":
                return getContext().getString(R.string.res_offline);
            case "3":
                return getContext().getString(R.string.res_overdue);
            case "8":
                return getContext().getString(R.string.res_not_enabled);
            default:
                return status;
        }
    }
}
