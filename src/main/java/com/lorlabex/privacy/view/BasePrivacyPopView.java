package com.lorlabex.privacy.view;

import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * Base of the privacy pop-ups: a hint window on the current activity that the user has to answer
 * through its buttons (the back key does not close it). Holds what the layouts share: the scroll
 * area of the message, the list of items to agree to and the window type that picks a layout.
 */
public abstract class BasePrivacyPopView extends KGHintView {

    /**
     * 1: the first button is the main one.
     */
    protected int windowType;
    protected ScrollView scrollView;
    protected RelativeLayout.LayoutParams scrollLp;
    protected RecyclerView privacyRv;
    protected List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;

    public BasePrivacyPopView() {
        super(KGTools.getActivity());
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(isLandscape ? new int[]{1168, 540} : new int[]{540, 1168});
    }

    protected int getTitleHeight() {
        return realSize(70);
    }

    public KGHintView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    /**
     * The items the user ticks, as a JSON array of texts; only the layouts with a list keep it.
     */
    public KGHintView setPrivacyList(JSONArray array) {
        return this;
    }

    /**
     * True when there are items and every one of them is ticked.
     */
    protected boolean checkAllAgree() {
        if (selectPrivacyData == null || selectPrivacyData.isEmpty()) {
            return false;
        }
        for (SelectPrivacyAdapter.SelectPrivacyData data : selectPrivacyData) {
            if (!data.getSelectStatus()) {
                return false;
            }
        }
        return true;
    }
}
