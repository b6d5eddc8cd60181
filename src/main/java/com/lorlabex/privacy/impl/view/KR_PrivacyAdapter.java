/*
 * Builds the rows of a privacy selection list in code rather than from layout files. Each row is a
 * RelativeLayout holding a check box image, a tick image drawn over it and a message text. The
 * adapter owns the SelectPrivacyData list it binds from and creates one ItemHolder per row. The
 * holder builds its child views once in its constructor, and bindHolder then only toggles the tick
 * and sets the text for the item at that position. Every size passes through the ICalRealScale
 * given to the adapter.
 */
package com.lorlabex.privacy.impl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlabex.privacy.view.SelectPrivacyAdapter.SelectPrivacyData;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class KR_PrivacyAdapter extends KGAdapter<KR_PrivacyAdapter.ItemHolder> {

    /**
     * Turns design sizes into real pixel values for the row and its child views, and is handed on
     * to each holder.
     */
    private final ICalRealScale            iCal;
    private final Typeface                 mTextTypeface;
    /**
     * getData returns this list itself, so changes made through that list are what the rows bind
     * to.
     */
    private final List<SelectPrivacyData> mData = new ArrayList<>();

    public KR_PrivacyAdapter(ICalRealScale iCal, Typeface textTypeface) {
        this.iCal           = iCal;
        mTextTypeface       = textTypeface;
    }

    @NonNull
    @Override
    public List<SelectPrivacyData> getData() {
        return mData;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row has a fixed size of 486 by 60 design units, scaled through iCal.
        RelativeLayout root = new RelativeLayout(parent.getContext());
        root.setLayoutParams(new RelativeLayout.LayoutParams(iCal.realSize(486F), iCal.realSize(60F)));

        return new ItemHolder(root, iCal, mTextTypeface).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // position must lie within mData, or get throws.
        holder.bindHolder(mData.get(position), position);
    }

    public static class ItemHolder extends KGHolder<ItemHolder> implements View.OnClickListener {

        public final  ImageView ivCheckBg;
        private final ImageView ivChecked;
        private final TextView  tvMessage;

        /**
         * itemView must be a RelativeLayout, because it is cast to one below.
         */
        @SuppressLint("ResourceType")
        public ItemHolder(@NonNull View itemView, ICalRealScale iCal, Typeface textTypeface) {
            super(itemView);
            RelativeLayout root = (RelativeLayout) itemView;
            Context        context = itemView.getContext();

            ivCheckBg = new ImageView(context);
            ivCheckBg.setScaleType(ImageView.ScaleType.FIT_XY);
            // Needs an id because tvMessage is placed RIGHT_OF it.
            ivCheckBg.setId(VTools.getId());
            int checkBgWH = iCal.realSize(30F);
            RelativeLayout.LayoutParams lpIvCheck = new RelativeLayout.LayoutParams(checkBgWH, checkBgWH);
            lpIvCheck.addRule(RelativeLayout.CENTER_VERTICAL);
            root.addView(ivCheckBg, lpIvCheck);
            ImgLoader.load("android_asset://sdk-privacy-policy/kr_check_bg.png")
                .skipMemoryCache()
                .asBitmap()
                .size(lpIvCheck.width, lpIvCheck.height)
                .into(ivCheckBg);
            // Only the background box gets a listener; the tick over it is not clickable, so
            // touches on it reach the box.
            ivCheckBg.setOnClickListener(this);

            ivChecked = new ImageView(context);
            int checkedWH = iCal.realSize(30F);
            RelativeLayout.LayoutParams lpIvChecked = new RelativeLayout.LayoutParams(checkedWH, checkedWH);
            lpIvChecked.addRule(RelativeLayout.CENTER_VERTICAL);
            // Added after ivCheckBg with no horizontal rule and the same size, so the tick sits
            // exactly on top of the box.
            root.addView(ivChecked, lpIvChecked);
            ImgLoader.load("android_asset://sdk-privacy-policy/kr_checked.png")
                .skipMemoryCache()
                .asBitmap()
                .size(lpIvChecked.width, lpIvChecked.height)
                .into(ivChecked);

            tvMessage = new TextView(context);
            tvMessage.setId(VTools.getId());
            tvMessage.setMaxLines(2);
            tvMessage.setTypeface(textTypeface);
            tvMessage.setGravity(Gravity.CENTER_VERTICAL);
            // Leaves a 10-unit gap after the box and a 30-unit margin at the right end.
            tvMessage.setPadding(iCal.realSize(10F), 0, iCal.realSize(30F), 0);
            // realSizeF is already a pixel value, so the unit is set to pixels to avoid scaling it
            // a second time.
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, iCal.realSizeF(18F));
            tvMessage.setTextColor(Color.rgb(172, 204, 183));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iCal.realSize(60F));
            lp.addRule(RelativeLayout.RIGHT_OF, ivCheckBg.getId());
            root.addView(tvMessage, lp);
        }

        public void bindHolder(@NonNull SelectPrivacyData data, int position) {
            // INVISIBLE hides only the tick, and the box underneath stays shown.
            ivChecked.setVisibility(data.getSelectStatus() ? View.VISIBLE : View.INVISIBLE);
            tvMessage.setText(data.getMessage());
        }
    }
}
