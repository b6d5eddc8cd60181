package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that knows its KGAdapter. A subclass that implements View.OnClickListener and sets
 * itself as a view's listener reports the tap through the adapter's OnItemClickListener.
 */
@SuppressWarnings("unchecked")
public class KGHolder<H extends KGHolder<H>> extends RecyclerView.ViewHolder {

    private KGAdapter<H> mAdapter;

    public KGHolder(@NonNull View itemView) {
        super(itemView);
    }

    public H setAdapter(KGAdapter<H> adapter) {
        mAdapter = adapter;
        return (H) this;
    }

    public KGAdapter<H> getAdapter() {
        return mAdapter;
    }

    public void onClick(View v) {
        int position = getAdapterPosition();
        if (mAdapter != null && position != RecyclerView.NO_POSITION) {
            mAdapter.performItemClick((H) this, v, position);
        }
    }
}
