package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

import java.util.Map;

/**
 * Login of one known fpUid (session login before the user center, or account verification): a
 * code sent to the account's phone or email, or its password. The other bound ways are links.
 */
public class SessionLoginView extends RelativeLayout {
    private static final int TYPE_PASSWORD = 114;
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private final int bindType;
    private OnSessionLoginListener onSessionLoginListener;
    private ButtonView nextView;
    private TextView codeView;
    private boolean isCountDown = false;

    public SessionLoginView(Context context, int fromType, FPLoginInfo loginInfo) {
        super(context);
        this.bindType = selectType(loginInfo);
        init(context, fromType, loginInfo);
    }

    /**
     * The login info's default type when the account has it, otherwise its first bound type.
     */
    private static int selectType(FPLoginInfo loginInfo) {
        if (loginInfo.bindTypes.containsKey(loginInfo.defaultBindType) || loginInfo.bindTypes.isEmpty()) {
            return loginInfo.defaultBindType;
        }
        return loginInfo.bindTypes.keySet().iterator().next();
    }

    private void init(Context context, int fromType, FPLoginInfo loginInfo) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        String title = FunResUtil.getString(fromType == FPSessionLoginView.TYPE_ACCOUNT_VERIFY ? "fp_account_ui__verify_account" : "fp_account_ui__login");
        ToolbarView toolbar = new ToolbarView(context, title, funSizeAdapter, false);
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (onSessionLoginListener != null) onSessionLoginListener.onToolbarClosed();
        });
        addView(toolbar);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLp.addRule(BELOW, toolbar.getId());
        contentLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(30), funSizeAdapter.realSize(60), 0);
        addView(content, contentLp);

        String account = loginInfo.bindTypes.get(bindType);
        TextView accountView = new TextView(context);
        accountView.setTextColor(Color.parseColor("#FF001111"));
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        accountView.setText(account == null || account.isEmpty() ? loginInfo.displayName : account);
        content.addView(accountView);

        RelativeLayout inputLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        inputLp.topMargin = funSizeAdapter.realSize(30);
        content.addView(inputLayout, inputLp);

        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setCornerRadius(funSizeAdapter.realSize(20));
        inputBg.setColor(Color.WHITE);
        EditText input = new EditText(context);
        input.setSingleLine();
        input.setBackground(inputBg);
        input.setTextColor(Color.parseColor("#FF001111"));
        input.setHintTextColor(Color.parseColor("#FF999999"));
        input.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(200), 0);
        inputLayout.addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (bindType == TYPE_PASSWORD) {
            input.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            input.setHint(FunResUtil.getString("fp_account_ui__input_code_hint"));
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeView = new TextView(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextColor(Color.parseColor("#FFFE6918"));
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
            codeView.setText(FunResUtil.getString("fp_account_ui__get_code"));
            codeView.setOnClickListener(v -> {
                if (!isCountDown && onSessionLoginListener != null) {
                    onSessionLoginListener.onGetCode(bindType, account);
                }
            });
            LayoutParams codeLp = new LayoutParams(funSizeAdapter.realSize(180), LayoutParams.MATCH_PARENT);
            codeLp.addRule(ALIGN_PARENT_END);
            inputLayout.addView(codeView, codeLp);
        }

        nextView = new ButtonView(context, FunResUtil.getString(fromType == FPSessionLoginView.TYPE_ACCOUNT_VERIFY ? "fp_account_ui__confirm" : "fp_account_ui__login"), funSizeAdapter);
        nextView.setTextColor(Color.WHITE);
        nextView.setOnButtonClickListener(v -> {
            if (onSessionLoginListener != null) {
                onSessionLoginListener.onNext(bindType, input.getText().toString().trim());
            }
        });
        LinearLayout.LayoutParams nextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextLp.topMargin = funSizeAdapter.realSize(50);
        content.addView(nextView, nextLp);

        // the account's other ways to log in
        for (Map.Entry<Integer, String> entry : loginInfo.bindTypes.entrySet()) {
            int type = entry.getKey();
            if (type == bindType) {
                continue;
            }
            TextView other = new TextView(context);
            other.setGravity(Gravity.CENTER);
            other.setTextColor(Color.parseColor("#FF668ECE"));
            other.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
            other.setPadding(0, funSizeAdapter.realSize(20), 0, 0);
            other.setText(FunResUtil.getString(type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "fp_account_ui__login_phone"
                    : type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL ? "fp_account_ui__login_email" : "fp_account_ui__login_pwd"));
            other.setOnClickListener(v -> {
                if (onSessionLoginListener != null) onSessionLoginListener.toLogin(type);
            });
            content.addView(other);
        }
    }

    public void refreshCountDownText(String text) {
        if (codeView != null) {
            codeView.setText(text);
        }
    }

    public void startCountDown() {
        isCountDown = true;
    }

    public void stopCountDown() {
        isCountDown = false;
        refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"));
    }

    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnSessionLoginListener(OnSessionLoginListener onSessionLoginListener) {
        this.onSessionLoginListener = onSessionLoginListener;
    }

    public interface OnSessionLoginListener extends OnToolbarListener {
        void toLogin(int type);

        void onGetCode(int type, String content);

        void onNext(int type, String content);
    }
}
