/*
 * Maps the four animator callbacks onto the element's state and named triggers: start sets state
 * 1, end sets 3 and cancel sets 4, each then dispatching a matching trigger. A repeat only
 * dispatches its trigger and leaves the state as it is.
 */
package com.belnevio.engine.lk_view;

import android.animation.Animator;

class LottieAnimatorListener implements Animator.AnimatorListener {
    final LottieElementView lottieElementView;

    LottieAnimatorListener(LottieElementView lottieElementView) {
        this.lottieElementView = lottieElementView;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Android's Animator calls onAnimationEnd after onAnimationCancel, so a cancelled run
        // passes through state 4 and finishes at 3.
        this.lottieElementView.setState(4);
        this.lottieElementView.dispatchTrigger("animationCancel");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.lottieElementView.setState(3);
        this.lottieElementView.dispatchTrigger("animationEnd");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        this.lottieElementView.dispatchTrigger("animationRepeat");
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.lottieElementView.setState(1);
        this.lottieElementView.dispatchTrigger("animationStart");
    }
}
