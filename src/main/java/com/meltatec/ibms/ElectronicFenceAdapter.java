/*
 * A RecyclerView adapter for fence rows, each showing the fence number and one address string
 * shared by all rows. The hosting activity writes mList, address and now_user_id directly and
 * calls notifyDataSetChanged itself. A row tap is passed to the listener. A delete tap asks for
 * confirmation, posts the fence number to the delete endpoint, and on result "1" removes the
 * matching row. The context is cast to ElectronicFence, because removing a row also removes the
 * same index from that activity's existNums.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.ibms.bean.ElectronicFenceBean;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.SimpleDialogUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ElectronicFenceAdapter extends RecyclerView.Adapter<ElectronicFenceAdapter.MyViewHolder> {
    private Context lContext;
    /**
     * Filled and cleared by the activity; every row index here matches the same index in the
     * activity's existNums.
     */
    public List<ElectronicFenceBean.DataBean.RowItem> mList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty, so rows bound before any load show a blank address.
     */
    public String address = "";
    /**
     * Null until the first successful load; compared with each row's user id to decide whether
     * delete is shown.
     */
    public String now_user_id;

    public interface OnItemClickListener {
        void ItemClick(ElectronicFenceBean.DataBean.RowItem item);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup layout_content;
        public TextView name, info;
        public ImageView imageView25;
        public TextView btn_Delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            btn_Delete = itemView.findViewById(R.id.tv_delete);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            imageView25 = itemView.findViewById(R.id.imageView25);
            layout_content = itemView.findViewById(R.id.layout_content);

        }
    }

    public ElectronicFenceAdapter(Context context, OnItemClickListener onItemClickListener) {
        lContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.name.setText(mList.get(position).getNumber());
        holder.info.setText(address + "");

        // Each row's content is forced to the full screen width.
        holder.layout_content.getLayoutParams().width = ElectronicFenceUtils.getScreenWidth(lContext);
        // Delete shows only when both checks pass: with isapp 1 and user id "7", it shows when
        // now_user_id is "7"; with isapp 0 it stays hidden whatever the ids are.
        if (mList.get(position).getIsapp() == 1 && TextUtils.equals(mList.get(position).getUser_id(), now_user_id))
            holder.btn_Delete.setVisibility(View.VISIBLE);
        else holder.btn_Delete.setVisibility(View.GONE);

        holder.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because removals shift rows without
                // rebinding, which would leave the bound position out of date.
                if (onItemClickListener != null)
                    onItemClickListener.ItemClick(mList.get(holder.getLayoutPosition()));
            }
        });
        holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is taken when delete is tapped; the server's reply removes the row that
                // still has it, wherever earlier deletions have moved it.
                final String number = mList.get(holder.getLayoutPosition()).getNumber();
                SimpleDialogUtil.showBaseDialog(lContext.getString(R.string.dialog_content_delect_fence), lContext, new SimpleDialogUtil.OnDialogListener() {
                    @Override
                    public void onConfirm(String content) {
                        delectElefence(number);
                    }

                    @Override
                    public void onCancel(String content) {

                    }
                });
            }


        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The third argument false inflates with the parent's layout params without attaching,
        // since RecyclerView attaches the view itself.
        View view = LayoutInflater.from(lContext).inflate(R.layout.electronic_fence_layout_item, parent, false);
        ElectronicFenceAdapter.MyViewHolder holder = new ElectronicFenceAdapter.MyViewHolder(view);
        return holder;

    }

    /**
     * Removes the same index from mList and existNums to keep them aligned, and notifyItemRemoved
     * animates only that row.
     */
    public void removeData(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        ((ElectronicFence) lContext).existNums.remove(position);
    }

    private void delectElefence(String element_number) {
        Map<String, String> params = new HashMap<>();
        params.put("number", element_number);
        params.putAll(CommonUtils.getCommonParams());
        // As in the index call, the token covers the number and the common parameters and is added
        // after them.
        String token = CommonUtils.getToken(params);
        params.put("token", token);
        OkhttpUtil.okHttpPost("https://app.fenceserver.example:883/index.php/app/v1.0/elefence/delElement", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.showMsg(lContext, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {

                    ElectronicFenceBean lBean = GsonUtil.GsonToBean(response, ElectronicFenceBean.class);
                    if (lBean == null) {
                        ToastUtil.showMsg(lContext, R.string.internetWrong);
                    } else {
                        if (lBean.getResult().equals("1")) {
                            // The row that still holds the number (existNums keeps the list's
                            // order), if a reload has not already dropped it.
                            int position = ((ElectronicFence) lContext).existNums.indexOf(element_number);
                            if (position >= 0) {
                                removeData(position);
                            }
                        } else {
                            // The server rejected the delete, so its message is shown and the row
                            // stays.
                            ToastUtil.showMsg(lBean.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is reported as a network error, and the row
                    // stays.
                    ToastUtil.showMsg(lContext, R.string.internetWrong);
                    e.printStackTrace();
                }
            }
        });
    }
}
