/*
 * Contract for views that can end an animation early, reporting whether they did.
 */
package com.oplus.egview.widget;

public interface ISkipAnimation {
    /**
     * 跳过动画
     */
    boolean onSkipAnimation();
}
