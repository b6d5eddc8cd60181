package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over the list that getData returns: updateAllData replaces its contents,
 * and taps that holders report reach the OnItemClickListener.
 */
public abstract class KGAdapter<H extends KGHolder<H>> extends RecyclerView.Adapter<H> {

    private OnItemClickListener mOnItemClickListener;

    /**
     * The adapter's backing list; rows index into it.
     */
    @NonNull
    public abstract List getData();

    @SuppressWarnings("unchecked")
    public void updateAllData(List data) {
        List list = getData();
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void performItemClick(H holder, View v, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(holder, v, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(KGHolder<?> holder, View v, int position);
    }
}
