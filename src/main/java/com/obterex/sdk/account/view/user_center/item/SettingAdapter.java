package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

/**
 * Rows of the setting page; a tap hands the row's data to the listener.
 */
public class SettingAdapter extends ItemViews.Adapter<SettingData> {
    private final SettingClickListener listener;

    public SettingAdapter(Context context, SettingClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bindItem(ItemViews.Holder holder, SettingData data) {
        holder.bind(data.icon, data.title, data.desc);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSettingClick(data);
        });
    }

    public interface SettingClickListener {
        void onSettingClick(SettingData settingData);
    }
}
