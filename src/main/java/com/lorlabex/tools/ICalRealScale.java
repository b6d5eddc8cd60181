package com.lorlabex.tools;

/**
 * A view laid out in design units: calculateScale gives the design-to-screen factor (usually
 * UIUtil.calculateScale of the design size), realSize and realSizeF turn design units into pixels.
 */
public interface ICalRealScale {

    float calculateScale();

    int realSize(float designSize);

    float realSizeF(float designSize);
}
