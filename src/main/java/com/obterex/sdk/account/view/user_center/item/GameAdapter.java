package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPGame;

/**
 * The account's games with their role counts; a tap opens that game's roles.
 */
public class GameAdapter extends ItemViews.Adapter<FPGame> {
    private final GameClickListener listener;

    public GameAdapter(Context context, GameClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bindItem(ItemViews.Holder holder, FPGame game) {
        holder.bind(null, game.name, game.role_count + " " + FunResUtil.getString("fp_account_ui__roles"));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onGameClick(game);
        });
    }

    public interface GameClickListener {
        void onGameClick(FPGame game);
    }
}
