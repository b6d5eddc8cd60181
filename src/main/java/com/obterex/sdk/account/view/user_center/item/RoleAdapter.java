package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

/**
 * Roles of the selected game: name, server and level; the role playing now is marked.
 */
public class RoleAdapter extends ItemViews.Adapter<FPGameRole> {
    private final long roleID;
    private FPGame game;

    public RoleAdapter(Context context, long roleID) {
        super(context);
        this.roleID = roleID;
    }

    public void setGameInfo(FPGame game) {
        this.game = game;
    }

    @Override
    void bindItem(ItemViews.Holder holder, FPGameRole role) {
        String value = role.server_name + "  Lv." + role.level;
        boolean current = role.role_id == roleID && game != null && game.appId != null && game.appId.equals(role.app_id);
        if (current) {
            value = FunResUtil.getString("fp_account_ui__current_role") + "  " + value;
        }
        holder.bind(null, role.role_name, value);
        holder.value.setTextColor(current ? Color.parseColor("#FFFE6918") : Color.parseColor("#FF999999"));
    }
}
