package com.lorlabex.common.view.interfaces;

/**
 * Click callback of the SDK's views: gets the view that was tapped on (a dialog or pop-up) and
 * what was tapped, a child View for buttons or the data of a tapped link.
 */
public interface OnKGClickListener<T> {

    void onClick(T kgView, Object target);
}
