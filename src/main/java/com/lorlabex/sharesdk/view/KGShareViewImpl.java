/*
 * Builds a share panel anchored to the bottom of the screen inside a KGShareView. It shows one
 * icon per channel name from a JSON array, with an optional intro line and an optional reward line
 * below the icons. The constructor fixes the column count, and onAttached builds the panel through
 * createSharePopupView, which lays out each icon with createItemView and picks its asset with
 * findIconPath. Tapping an icon maps the icon's child index back to a channel name, asks
 * KGShareSDK for that channel's social instance to share the info map, and passes the result to
 * the SDK callback. The "click_close" entry of the info map decides whether outside taps and icon
 * taps close the panel.
 */
package com.lorlabex.sharesdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.KGShareView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.Map;

import org.json.JSONArray;

public final class KGShareViewImpl extends KGShareView {

    /**
     * Columns in the icon row: 4 when there are fewer than 5 channels, otherwise one column per
     * channel. For example, 3 channels give 4 columns and 6 channels give 6, so the row never
     * wraps.
     */
    private final int mItemColumn;
    /**
     * Share payload handed unchanged to the social instance. Also read for "intro", "reward" and
     * "click_close".
     */
    private Map<String, Object> shareInfo;
    /**
     * Channel names such as "facebook" or "vk". Their order sets both the icon positions and the
     * index-to-channel lookup on click.
     */
    private JSONArray shareChannels;

    public KGShareViewImpl(Activity activity, JSONArray shareChannels, Map<String, Object> shareInfo) {
        super(activity);
        // Reads the channel count before storing the array, so a null array fails here rather than
        // later in layout.
        mItemColumn = shareChannels.length() < 5 ? 4 : shareChannels.length();
        this.shareChannels = shareChannels;
        this.shareInfo = shareInfo;
    }

    @Override
    public float calculateScale() {
        // Passes the 1280x720 design resolution to UIUtil. The realSize calls below are assumed to
        // scale design units by the scale this returns.
        return UIUtil.calculateScale(new int[] {1280, 720});
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The panel is built on attach rather than in the constructor, so realSize and getContext
        // work against the attached view.
        createSharePopupView();
    }

    @Override
    protected void initView() {
        // String.valueOf turns a missing key into "null", so only an entry whose text converts to
        // 1 makes the panel cancelable and lets a tap on the empty backdrop close it.
        if (NumberUtil.toInt(String.valueOf(shareInfo.get("click_close"))) == 1) {
            setCancelable(true);
            setBackground(null);
            setOnClickListener(v -> closeCurrentWindow());
        } else {
            setCancelable(false);
            setBackground(null);
            setOnClickListener(null);
            // With click_close off, the backdrop is made non-clickable as well as having its
            // listener cleared.
            setClickable(false);
        }
    }

    @Override
    public void closeCurrentWindow() {
        // Posted to this view's queue, so a call from a click handler or another thread runs on
        // the UI thread after the current event finishes.
        post(() -> {

            ViewParent kgViewParent = getParent();
            if (kgViewParent instanceof ViewGroup) {
                // Slides the real view down by its own height, from y 0 to y getHeight(), over 200
                // ms.
                Animation translateAnim = new TranslateAnimation(0, 0, 0, getHeight());
                translateAnim.setDuration(200);
                translateAnim.setRepeatCount(0);
                translateAnim.setFillAfter(false);

                KGShareViewImpl.this.getRealView().startAnimation(translateAnim);
                ((ViewGroup) kgViewParent).removeView(KGShareViewImpl.this.getRealView());
            }

        });
    }

    private void createSharePopupView() {

        // bottom desc text
        String text = null;
        if (shareInfo.get("intro") != null) {
            text = String.valueOf(shareInfo.get("intro"));
        }
        // The text strip below the icons takes 80 design units only when an intro exists, and 0
        // otherwise.
        final int info_height = TextUtils.isEmpty(text) ? 0 : realSize(80f);

        final int cont_width = realSize(750f);
        final int edge      = realSize(5f);
        final int item_width = realSize(140f);
        final int item_height = realSize(140f);
        final int img_size = realSize(100f);
        // With a 140-unit cell and a 100-unit icon, this gives a 20-unit inset on each side. The
        // next line does the same vertically.
        final int item_margin_left = (item_width - img_size) / 2;
        final int item_margin_top = (item_height - img_size) / 2;
        // Always yields one row: with 4 columns the count is at most 4, so count/5 is 0, and with
        // N columns (N ≥ 5) N/(N+1) is also 0. The height is therefore item_height.
        final int cont_height = (shareChannels.length() / (mItemColumn + 1) + 1) * item_height;

        LinearLayout llPanel = new LinearLayout(getContext());
        llPanel.setOrientation(LinearLayout.VERTICAL);
        llPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        llPanel.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(cont_width, cont_height + info_height);
        rlParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(llPanel, rlParam);
        // Swallows taps on the panel itself so they do not reach the backdrop listener set in
        // initView.
        llPanel.setOnClickListener(getIgnoreClickListener());

        RelativeLayout rlCont = new RelativeLayout(getContext());
        // The icon container is exactly one cell wide per column, for example 4 × 140 = 560 design
        // units, and is centred by the panel's gravity.
        llPanel.addView(rlCont, new LinearLayout.LayoutParams(item_width * mItemColumn, cont_height));
        for (int i = 0; i <shareChannels.length(); i++) {
            // Icons are added in channel order and nothing else goes into rlCont.
            // handleClickItemView relies on this to map child index back to a channel.
            rlCont.addView(createItemView(i, item_margin_left, item_margin_top, item_width, item_height));
        }

        if (!TextUtils.isEmpty(text)) {

            LinearLayout llText = new LinearLayout(getContext());
            llText.setOrientation(LinearLayout.HORIZONTAL);
            llText.setGravity(Gravity.START);
            rlParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, info_height);
            rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            llPanel.addView(llText, rlParam);

            TextView text_view = new TextView(getContext());
            text_view.setGravity(Gravity.CENTER_VERTICAL);
            text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25f));
            text_view.setTextColor(Color.WHITE);
            text_view.setSingleLine();
            llText.addView(text_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, info_height));

            text_view.setText(text);

            // The reward line is considered only when an intro is shown, and it reuses the same
            // strip height.
            if (shareInfo.get("reward") != null) {
                text = String.valueOf(shareInfo.get("reward"));
            } else {
                text = null;
            }

            if (!TextUtils.isEmpty(text)) {

                ImageView img_reward = new ImageView(getContext());
                img_reward.setPadding(edge, edge, edge, edge);
                img_reward.setScaleType(ImageView.ScaleType.FIT_XY);
                // The capsule icon is a square of info_height, padded by edge on every side.
                llText.addView(img_reward, new LinearLayout.LayoutParams(info_height, info_height));

                ImgLoader
                        .load("android_asset://kg-share/sdk__capsule.png")
                        .asBitmap()
                        .skipMemoryCache()
                        .size(info_height)
                        .into(img_reward);

                text_view = new TextView(getContext());
                text_view.setGravity(Gravity.CENTER_VERTICAL);
                text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25f));
                // Opaque green (ARGB 0xFF00FF00) sets the reward amount apart from the white intro
                // text.
                text_view.setTextColor(0xFF00FF00);
                text_view.setSingleLine();
                llText.addView(text_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, info_height));

                text_view.setText(text);
            }
        }
    }

    private View createItemView(int i, int margin_left, int margin_top, int item_width, int item_height) {

        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        // The icon size is the cell minus both insets: 140 − 2×20 = 100 design units square.
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(item_width - margin_left * 2, item_height - margin_top * 2);
        // Icons are placed by left margin inside one RelativeLayout. For example, i = 2 gives
        // 2×140 + 20 = 300 design units.
        lParam.leftMargin = item_width * i + margin_left;
        lParam.rightMargin = margin_top;
        // Because i is always less than mItemColumn, the row term is 0 and every icon sits
        // margin_top from the top.
        lParam.topMargin = (i / mItemColumn) * item_height + margin_top;
        lParam.bottomMargin = margin_top;
        img.setLayoutParams(lParam);

        ImgLoader
                .load(findIconPath(shareChannels.optString(i)))
                .asBitmap()
                .skipMemoryCache()
                .size(item_width, item_height)
                .into(img);

        img.setOnClickListener(v -> {

            handleClickItemView(v);
            // The share call runs first, then the panel closes only when click_close is 1.
            if (NumberUtil.toInt(String.valueOf(shareInfo.get("click_close"))) == 1) {
                closeCurrentWindow();
            }
        });

        return img;
    }

    private String findIconPath(String social_type) {

        String path = null;
        // Matching ignores case, and any name outside these five leaves the path null.
        if ("facebook".equalsIgnoreCase(social_type)) {
            path = "android_asset://kg-share/sdk__facebook.png";
        } else if ("instagram".equalsIgnoreCase(social_type)) {
            path = "android_asset://kg-share/sdk__instagram.png";
        } else if ("vk".equalsIgnoreCase(social_type)) {
            path = "android_asset://kg-share/sdk__vk.png";
        } else if ("discord".equalsIgnoreCase(social_type)) {
            path = "android_asset://kg-share/sdk__discord.png";
        } else if ("kakaostory".equalsIgnoreCase(social_type)) {
            path = "android_asset://kg-share/sdk__kakaostory.png";
        }

        return path;
    }

    private void handleClickItemView(View v) {

        try {

            ViewGroup llCont = (ViewGroup) v.getParent();
            // The index in rlCont equals the channel index because icons were added in array
            // order.
            int index = llCont.indexOfChild(v);

            String social_type = shareChannels.optString(index);
            // The result message and code from the social instance are wrapped into a JSON result
            // by KGShareSDK and handed to the registered callback.
            KGShareSDK.getInstance().getSocialInstance(social_type)
                    .share(shareInfo, (msg, code) ->
                            KGShareSDK.getInstance().getCallback()
                                    .onShareSDKCallback(KGShareSDK.buildShareResultJson(msg, code)));

            KGLog.i_F("[sdk-log-shareSdk]", "[KGShareViewImpl|handleClickItemView]==> click share to {0}, infos: {1}", social_type, shareInfo);

        } catch (Exception e) {
            // Any failure is logged and swallowed, including an unknown channel, a missing
            // instance or a callback error, so a bad click does not crash the host.
            KGLog.w("[sdk-log-shareSdk]", "[KGShareViewImpl|handleClickItemView]==> share failed", e);
        }
    }
}
