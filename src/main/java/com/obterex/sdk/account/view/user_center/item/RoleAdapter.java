package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Roles of the selected game: name, server and level; the role playing now is marked.
 */
public class RoleAdapter extends RecyclerView.Adapter<ItemViews.Holder> {
    private final Context context;
    private final long roleID;
    private FPGame game;
    private final List<FPGameRole> list = new ArrayList<>();

    public RoleAdapter(Context context, long roleID) {
        this.context = context;
        this.roleID = roleID;
    }

    public void setGameInfo(FPGame game) {
        this.game = game;
    }

    public void updateList(List<FPGameRole> data) {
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
        FPGameRole role = list.get(position);
        String value = role.server_name + "  Lv." + role.level;
        boolean current = role.role_id == roleID && game != null && game.appId != null && game.appId.equals(role.app_id);
        if (current) {
            value = FunResUtil.getString("fp_account_ui__current_role") + "  " + value;
        }
        holder.bind(null, role.role_name, value);
        holder.value.setTextColor(current ? Color.parseColor("#FFFE6918") : Color.parseColor("#FF999999"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
