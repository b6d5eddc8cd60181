// Stand-in for the Netease captcha SDK (a captcha service that can't be had here). validate()
// shows a plain panel on the activity; the puzzle can't be solved on this machine, so "Verify"
// reports a failed check (onValidate "false") and the close button or the back key reports a
// user close, as the real SDK's listener does. A missing captcha id or activity is an init
// error (1004).
package com.netease.nis.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Captcha {
    public static final int ERROR_INIT = 1004;

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    private static Captcha sInstance;
    private CaptchaConfiguration configuration;

    private Captcha() {
    }

    public static synchronized Captcha getInstance() {
        if (sInstance == null) {
            sInstance = new Captcha();
        }
        return sInstance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * Must run on the main thread.
     */
    public void validate() {
        final CaptchaConfiguration conf = configuration;
        if (conf == null || conf.listener == null) {
            return;
        }
        final CaptchaListener listener = conf.listener;
        if (conf.captchaId == null || conf.captchaId.isEmpty() || !(conf.context instanceof Activity)) {
            listener.onError(ERROR_INIT, "captchaId or activity missing");
            return;
        }
        final Dialog dialog = new Dialog(conf.context);
        LinearLayout panel = new LinearLayout(conf.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(40, 40, 40, 40);

        TextView title = new TextView(conf.context);
        title.setTextColor(Color.BLACK);
        title.setText("Security check (" + conf.captchaId + ")");
        panel.addView(title);

        final boolean[] reported = {false};
        Button verify = new Button(conf.context);
        verify.setText("Verify");
        verify.setOnClickListener(v -> {
            reported[0] = true;
            dialog.dismiss();
            listener.onValidate("false", "", "verification failed");
        });
        panel.addView(verify);

        if (!conf.hideCloseButton) {
            Button close = new Button(conf.context);
            close.setText("Close");
            close.setOnClickListener(v -> dialog.cancel());
            panel.addView(close);
        }
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(conf.touchOutsideDisappear);
        dialog.setOnCancelListener(d -> {
            if (!reported[0]) {
                reported[0] = true;
                listener.onClose(CloseType.USER_CLOSE);
            }
        });
        dialog.show();
        listener.onReady();
    }
}
