package com.lorlabex.privacy.view;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Base of the Japanese privacy pop-up: a title, a message, two links (terms of use and privacy
 * policy) and the disagree and agree buttons, whose texts come from the strings. A link is a
 * pair of its address (key) and its shown text (value); a tap on it hands that pair to the
 * link listener. The setters keep their values for layoutViews, so they are called before the
 * window is shown.
 */
public abstract class JP_PrivacyPopView extends BasePrivacyPopView {

    protected CharSequence mTitleText;
    protected CharSequence mContent;
    protected Map.Entry<String, String> mUseTermsData = new AbstractMap.SimpleEntry<>("", "");
    protected Map.Entry<String, String> mPrivacyPolicyData = new AbstractMap.SimpleEntry<>("", "");
    protected OnKGClickListener<KGHintView> mFirstBtnListener;
    protected OnKGClickListener<KGHintView> mSecondBtnListener;
    protected OnKGClickListener<KGHintView> mCloseBtnListener;
    protected OnKGClickListener<KGHintView> mClickLinkListener;

    @Override
    public KGHintView setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    @Override
    public KGHintView setMessage(CharSequence text) {
        mContent = text;
        return this;
    }

    public KGHintView setUseTerms(String text, String url) {
        mUseTermsData = new AbstractMap.SimpleEntry<>(url, text);
        return this;
    }

    public KGHintView setPrivacyPolicy(String text, String url) {
        mPrivacyPolicyData = new AbstractMap.SimpleEntry<>(url, text);
        return this;
    }

    @Override
    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mFirstBtnListener = listener;
        return this;
    }

    @Override
    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mSecondBtnListener = listener;
        return this;
    }

    @Override
    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mCloseBtnListener = listener;
        return this;
    }

    public KGHintView setClickLinkListener(OnKGClickListener<KGHintView> listener) {
        mClickLinkListener = listener;
        return this;
    }

    protected JP_PrivacyPopView self() {
        return this;
    }
}
