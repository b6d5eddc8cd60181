package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

/**
 * Rows of the account page; a tap hands the row's data to the listener.
 */
public class AccountAdapter extends ItemViews.Adapter<AccountData> {
    private final AccountClickListener listener;

    public AccountAdapter(Context context, AccountClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bindItem(ItemViews.Holder holder, AccountData data) {
        holder.bind(data.icon, data.title, data.display);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAccountClick(data);
        });
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }
}
