/*
 * Builds a fixed-layout hint dialog: a centered background image with a title band along its top,
 * a button row along its bottom, a time line just above the buttons, and a message area filling
 * the space between them. Every size goes through realSize, so the whole layout scales from one
 * set of reference numbers. The close button reads the title's layout params, so it has to be
 * created after initView has run. createBtnView makes each button, and layoutViews places
 * whichever of tv_first and tv_second exist into the button row.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGHintViewImpl extends KGHintView {

    public KGHintViewImpl() {
        super(KGTools.getActivity());
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        // The scale comes from UIUtil for the 1136 by 640 pair, the same pair LoadingImpl uses, so
        // both views scale alike.
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        // 背景
        ImageView view_bg = new ImageView(getContext());
        view_bg.setId(VTools.getId());
        view_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 608 by 370 before scaling and anchors everything else: the title and
        // the button row align to its edges by id, so each view gets an id from VTools before it
        // is added.
        RelativeLayout.LayoutParams lp_view_bg = new RelativeLayout.LayoutParams(realSize(608f), realSize(370f));
        lp_view_bg.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view_bg, lp_view_bg);
        // The image is requested at the background's already scaled pixel size.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .skipMemoryCache()
                .size(lp_view_bg.width, lp_view_bg.height)
                .into(view_bg);

        int paddingLeft = realSize(5);
        int paddingRight = realSize(10);
        int paddingBottom = realSize(10);
        // lr serves as both the title's side padding and the title band's height.
        int lr = realSize(55); // 文字距离左右边缘的padding
        // 第一部分 标题圈的部分
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setPadding(lr, 0, lr, 0);
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(lp_view_bg.width, lr);
        lp_title.addRule(RelativeLayout.ALIGN_LEFT, view_bg.getId());
        lp_title.addRule(RelativeLayout.ALIGN_TOP, view_bg.getId());
        addView(tv_title, lp_title);

        // 第二部分   底部按钮区域
        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        RelativeLayout.LayoutParams lp_button = new RelativeLayout.LayoutParams(lp_view_bg.width, realSize(64));
        lp_button.addRule(RelativeLayout.ALIGN_BOTTOM, view_bg.getId());
        lp_button.addRule(RelativeLayout.ALIGN_LEFT, view_bg.getId());
        // The bottom margin of 10 plus 25, scaled, lifts the button row above the background's
        // lower edge.
        lp_button.bottomMargin = paddingBottom + realSize(25);
        addView(rl_btns, lp_button);

        // 第三部分： 按钮上方时间文字的部分
        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // The time line is 40 narrower than the background before scaling (four times
        // paddingRight) and is centered horizontally.
        RelativeLayout.LayoutParams lp_time = new RelativeLayout.LayoutParams(lp_view_bg.width - paddingRight * 4, realSize(40));
        lp_time.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        lp_time.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_time.bottomMargin = realSize(10);
        addView(tv_time, lp_time);

        // 第四部分： 中间提示文字的部分
        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int lr_msg = realSize(50); // 提示文字 左右边缘的padding
        tv_message.setPadding(lr_msg, 0, lr_msg, 0);
        // Example, if realSize returned its argument unchanged: 370 - 5 - 10 - 55 - 64 - 35 - 40 -
        // 10 = 151. Newly created layout params start with zero margins, so the unset title and
        // top margins add nothing.
        int msg_height = lp_view_bg.height - paddingLeft - paddingBottom - lp_title.height - lp_title.topMargin - lp_title.bottomMargin
                            - lp_button.height - lp_button.topMargin - lp_button.bottomMargin
                            - lp_time.height - lp_time.topMargin - lp_time.bottomMargin;
        RelativeLayout.LayoutParams lp_msg = new RelativeLayout.LayoutParams(lp_view_bg.width - paddingRight * 2, msg_height);
        lp_msg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_msg.addRule(RelativeLayout.BELOW, tv_title.getId());
        lp_msg.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(tv_message, lp_msg);
    }

    @Override
    protected void createCloseButton() {
        // 关闭按钮
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // Sizing and aligning to tv_title needs initView to have run first; while tv_title is
        // still null this throws NullPointerException. The result is a square as tall as the title
        // band, pinned to the band's top-right corner and 2 in from its edge.
        ViewGroup.LayoutParams tlp = this.tv_title.getLayoutParams();
        RelativeLayout.LayoutParams lp_close = new RelativeLayout.LayoutParams(tlp.height, tlp.height);
        lp_close.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        lp_close.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        lp_close.rightMargin = realSize(2);
        addView(iv_close, lp_close);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(lp_close.width, lp_close.height)
                .into(iv_close);
    }

    @Override
    protected TextView createBtnView() {
        TextView view = new TextView(getContext());
        view.setId(VTools.getId());
        view.setSingleLine();
        view.setTextColor(Color.rgb(235, 229, 217));
        view.setGravity(Gravity.CENTER);
        int padding =  realSize(10);
        // A bottom padding of 15 against 10 on the other sides nudges the label upward. The 64
        // height matches the button row, so a button fills the row vertically.
        view.setPadding(padding, padding, padding, realSize(15));
        view.setLayoutParams(new RelativeLayout.LayoutParams(realSize(259), realSize(64)));
        return view;
    }

    @Override
    protected void layoutViews() {
        if (tv_first != null && tv_second != null) {// 如果 tv_first 与 tv_second 都不为空，将它们放在居中位置，并分别在两端
            // The casts need RelativeLayout.LayoutParams, which createBtnView sets on each button.
            RelativeLayout.LayoutParams lp_first = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams lp_second = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            int rowWidth = rl_btns.getLayoutParams().width;
            int space = realSize(20);
            // The leftover width is split evenly between the two outer sides. Example with
            // unscaled numbers: a row of 608, a space of 20 and two buttons 259 wide give (608 -
            // 20 - 518) / 2 = 35. The first button sits 35 from the left and the right-aligned
            // second sits 35 from the right, leaving a gap of 20 between them. Integer division
            // drops an odd pixel, and buttons wider than the row make the margin negative.
            lp_first.leftMargin = (rowWidth - space - lp_first.width - lp_second.width) / 2;
            lp_first.rightMargin = space/2;
            rl_btns.addView(tv_first, lp_first);
            lp_second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_second.leftMargin = space/2;
            lp_second.rightMargin = lp_first.leftMargin;
            rl_btns.addView(tv_second, lp_second);
        } else if(tv_first != null) {
            RelativeLayout.LayoutParams lp_first = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            lp_first.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, lp_first);
        } else if(tv_second != null) {
            RelativeLayout.LayoutParams lp_second = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            lp_second.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, lp_second);
        }
    }
}
