package com.lxj.easyadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Stand-in for EasyAdapter's MultiItemTypeAdapter: a RecyclerView adapter over a list that reports item taps. */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /** Told of a tap on an item; override the callbacks wanted. */
    public static class SimpleOnItemClickListener {
        /**
         * Only taps are reported in this stub, unlike EasyAdapter, whose listener also has
         * onItemLongClick.
         */
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }
    }

    protected final List<T> data;
    private SimpleOnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(List<T> data) {
        this.data = data;
    }

    public void setOnItemClickListener(SimpleOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Makes a tap on the holder's item view reach the listener with the item's current position. */
    protected void setListener(final ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, holder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
