package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPGame;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's games with their role counts; a tap opens that game's roles.
 */
public class GameAdapter extends RecyclerView.Adapter<ItemViews.Holder> {
    private final Context context;
    private final GameClickListener listener;
    private final List<FPGame> list = new ArrayList<>();

    public GameAdapter(Context context, GameClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<FPGame> data) {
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
        FPGame game = list.get(position);
        holder.bind(null, game.name, game.role_count + " " + FunResUtil.getString("fp_account_ui__roles"));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onGameClick(game);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface GameClickListener {
        void onGameClick(FPGame game);
    }
}
