package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the setting page; a tap hands the row's data to the listener.
 */
public class SettingAdapter extends RecyclerView.Adapter<ItemViews.Holder> {
    private final Context context;
    private final SettingClickListener listener;
    private final List<SettingData> list = new ArrayList<>();

    public SettingAdapter(Context context, SettingClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<SettingData> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViews.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ItemViews.create(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViews.Holder holder, int position) {
        SettingData data = list.get(position);
        holder.bind(data.icon, data.title, data.desc);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSettingClick(data);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface SettingClickListener {
        void onSettingClick(SettingData settingData);
    }
}
