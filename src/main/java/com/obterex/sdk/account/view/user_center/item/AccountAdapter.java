package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the account page; a tap hands the row's data to the listener.
 */
public class AccountAdapter extends RecyclerView.Adapter<ItemViews.Holder> {
    private final Context context;
    private final AccountClickListener listener;
    private final List<AccountData> list = new ArrayList<>();

    public AccountAdapter(Context context, AccountClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<AccountData> data) {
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
        AccountData data = list.get(position);
        holder.bind(data.icon, data.title, data.display);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAccountClick(data);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }
}
