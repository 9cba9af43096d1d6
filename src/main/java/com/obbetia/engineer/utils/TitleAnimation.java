/*
 * Shows and hides a view with property animations set up in advance. The translation and alpha
 * setters append animators to a show list or a dismiss list. onShowing makes the view visible and
 * plays the show list together, and onDismiss plays the dismiss list and sets the view to GONE
 * when it ends. The view must be set before animators are added, because each animator binds to
 * the view current at its creation. setAutoDismiss adds a countdown that onShowing starts and that
 * calls onDismiss when it runs out.
 */
package com.obbetia.engineer.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏动画
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TitleAnimation {

    /**
     * These are the direction codes for the translation setters; any other value is treated as
     * DIRECTION_X.
     */
    public final static int DIRECTION_X = 0;
    public final static int DIRECTION_Y = 1;

    /**
     * Null until setAutoDismiss is called; onCancel stops it.
     */
    private CountTimer count;
    private View view;
    private AnimatorSet animatorSetForShow;
    private AnimatorSet animatorSetForDismiss;

    /**
     * Animators are only ever appended, so each setter call adds another animator that plays
     * alongside the earlier ones on every later show or dismiss.
     */
    private List<Animator> objectAnimatorsForShow;
    private List<Animator> objectAnimatorsForDismiss;

    //是否开启自动消失
    private boolean isAuto = false;

    public TitleAnimation() {
        animatorSetForShow = new AnimatorSet();
        animatorSetForDismiss = new AnimatorSet();

        objectAnimatorsForShow = new ArrayList<>();
        objectAnimatorsForDismiss = new ArrayList<>();
    }

    public TitleAnimation(View mView) {
        this.view = mView;
        animatorSetForShow = new AnimatorSet();
        animatorSetForDismiss = new AnimatorSet();

        objectAnimatorsForShow = new ArrayList<>();
        objectAnimatorsForDismiss = new ArrayList<>();
    }


    public void onShowing() {
        //标题栏显示
        if (animatorSetForShow != null && objectAnimatorsForShow != null && objectAnimatorsForShow.size() > 0) {

            view.setVisibility(View.VISIBLE);
            // The whole list is passed each time, so the set plays every animator added so far.
            animatorSetForShow.playTogether(objectAnimatorsForShow);
            animatorSetForShow.start();

            // Auto-dismiss runs only after setAutoDismiss, which sets both isAuto and count.
            if (isAuto && count != null) {
                count.start();
            }
        }
    }

    public void onCancel() {
        if (count != null)
            count.cancel();
    }

    /**
     * 触发标题栏消失动画
     */
    public void onDismiss() {
        // Does nothing while a dismiss is still running, so a repeat call, including one from the
        // timer, does not restart it.
        if (!animatorSetForDismiss.isRunning()) {
            //标题栏消失
            if (animatorSetForDismiss != null && objectAnimatorsForDismiss != null && objectAnimatorsForDismiss.size() > 0) {

                animatorSetForDismiss.playTogether(objectAnimatorsForDismiss);
                animatorSetForDismiss.start();

                // When the dismiss animation ends, the view becomes GONE and no longer takes
                // layout space.
                animatorSetForDismiss.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //动画结束后隐藏
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                // With no dismiss animators, the view is hidden at once.
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置自动消失
     */
    public void setAutoDismiss(long duration) {
        // The duration is in milliseconds; the timer ticks each second, but only its finish
        // matters.
        count = new CountTimer(duration, 1000);
        isAuto = true;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setAnimationTranslationShow(int direction, int duration, float... values) {
        setAnimationTranslation(true, direction, duration, values);
    }

    public void setAnimationTranslationDismiss(int direction, int duration, float... values) {
        setAnimationTranslation(false, direction, duration, values);
    }

    /**
     * 平移效果，未知方向按水平处理
     *
     * @param isShow
     * @param direction
     * @param duration
     * @param values
     */
    private void setAnimationTranslation(boolean isShow, int direction, int duration, float... values) {
        String directionStr = "";
        switch (direction != DIRECTION_X && direction != DIRECTION_Y ? DIRECTION_X : direction) {
            case DIRECTION_X:
                directionStr = "translationX";
                break;
            case DIRECTION_Y:
                directionStr = "translationY";
                break;
        }
        // The property name picks the setter the animator drives, such as translationY for
        // DIRECTION_Y; a single value animates from the current position to that value.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, directionStr, values).setDuration(duration);
        if (isShow) {
            objectAnimatorsForShow.add(animation);
        } else {
            objectAnimatorsForDismiss.add(animation);
        }
    }

    public void setAnimationAlphaShow(int duration, float... values) {
        setAnimationAlpha(true, duration, values);
    }

    public void setAnimationAlphaDismiss(int duration, float... values) {
        setAnimationAlpha(false, duration, values);
    }

    /**
     * 透明度改变效果
     *
     * @param isShow
     * @param duration
     * @param values
     */
    private void setAnimationAlpha(boolean isShow, int duration, float... values) {
        // Alpha runs from 0 (transparent) to 1 (opaque), so the values 0f, 1f fade the view in.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", values).setDuration(duration);
        if (isShow) {
            objectAnimatorsForShow.add(animation);
        } else {
            objectAnimatorsForDismiss.add(animation);
        }
    }


    //计时器
    private class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            onDismiss();
        }
    }
}
