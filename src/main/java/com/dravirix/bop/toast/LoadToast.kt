/*
 * Runs the show, expand, stay, contract and hide sequence for a LoadToastView over the activity
 * window. The duration setters also pass their values to the view, except hideDuration, so both
 * sides work from the same numbers. show() adds the view and starts its expansion. Two posted
 * callbacks then reveal it after 1 ms and start the fade-out once the view's whole sequence should
 * be over. When the fade ends, cleanup removes the view and notifies the listener. All setters
 * must be called before show(), because the hide delay is computed when show() runs.
 */
package com.dravirix.bop.toast

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat

import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.view.ViewHelper
import com.nineoldandroids.view.ViewPropertyAnimator
import com.dravirix.bop.R

/**
 * Chainable builder that adds a LoadToastView to the activity's decor view. It slides the toast in,
 * fades it out, then removes it and calls the finish listener. The view runs its own expand, stay
 * and contract timers.
 */
class LoadToast(private val context: Context) {

    /**
     * Set in init to the window's decor view, so the toast draws above the activity content.
     */
    private var mParentView: ViewGroup? = null
    /**
     * One view per LoadToast, and setText and the duration setters act on it directly.
     */
    private val mView = LoadToastView(this.context)
    /**
     * These defaults match LoadToastView's own defaults, so an unconfigured toast stays in sync.
     */
    private var showDuration = 300
    private var hideDuration = 300
    private var expDuration = 500
    private var conDuration = 500
    private var stayDuration = 3000
    private var listener: onFinishListener? = null

    interface onFinishListener {
        fun onFinish()
    }

    /**
     * The context must be an Activity, because any other context makes this cast throw.
     */
    init {
        val window = (this.context as Activity).window
        this.mParentView = window.decorView as ViewGroup
        // LoadToastView overrides setBackgroundColor to set its paint colour, which fills the bar.
        mView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_accent))
    }

    fun setText(mText: String): LoadToast {
        mView.setText(mText)
        return this
    }

    /**
     * 设置浮现动画的持续时间
     */
    fun showDuration(showDuration: Int): LoadToast {
        // The view uses this value as the start delay of its expansion, so the bar only widens
        // after the slide-in ends.
        this.showDuration = showDuration
        mView.showDuration(showDuration)
        return this
    }

    /**
     * 设置消失动画的持续时间
     */
    fun hideDuration(hideDuration: Int): LoadToast {
        // This value stays here only, because the fade-out runs in hideAnim and not in the view.
        this.hideDuration = hideDuration
        return this
    }

    /**
     * 设置水滴绽放动画的持续时间
     */
    fun expDuration(expDuration: Int): LoadToast {
        this.expDuration = expDuration
        mView.expDuration(expDuration)
        return this
    }

    /**
     * 设置水滴收缩动画的持续时间
     */
    fun conDuration(conDuration: Int): LoadToast {
        this.conDuration = conDuration
        mView.conDuration(conDuration)
        return this
    }

    /**
     * 设置绽放后的持续时间
     */
    fun stayDuration(stayDuration: Int): LoadToast {
        this.stayDuration = stayDuration
        mView.stayDuration(stayDuration)
        return this
    }

    fun onFinish(listener: onFinishListener): LoadToast {
        this.listener = listener
        return this
    }

    fun show() {
        mParentView!!.addView(mView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        // The view starts invisible and becomes opaque in the posted callback in setAnim.
        ViewHelper.setAlpha(mView, 0f)
        setAnim()
        mView.animExp()
    }

    private fun setAnim() {
        // The view has just been added and not laid out yet, so its height may still be 0.
        // showAnim sets this offset again after the post.
        ViewHelper.setTranslationY(mView, (-mView.height).toFloat())
        mParentView!!.postDelayed({
            ViewHelper.setAlpha(mView, 1f)
            showAnim()
        }, 1)
        // This delay covers the view's whole sequence. With the defaults it is 300 + 500 + 3000 +
        // 500 = 4300 ms.
        mParentView!!.postDelayed({ hideAnim() }, (showDuration + expDuration + stayDuration + conDuration).toLong())
    }

    private fun cleanup() {
        // The loop runs backwards, so removing a child does not shift the indices still to visit.
        // The first index, childCount, is past the end, and getChildAt gives null there, which
        // fails the type check. Every LoadToastView in the decor view is removed, and the listener
        // fires once for each.
        for (i in mParentView!!.childCount downTo 0) {
            if (mParentView!!.getChildAt(i) is LoadToastView) {
                mParentView!!.removeViewAt(i)
                listener?.onFinish()
            }
        }
    }

    private fun showAnim() {
        ViewHelper.setTranslationY(mView, (-mView.height).toFloat())
        // The view slides from one height above its place down to 0, slowing near the end.
        ViewPropertyAnimator.animate(mView)
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setListener(null)
            .setDuration(showDuration.toLong())
            .setStartDelay(0)
            .start()
    }

    /**
     * The view fades to transparent while moving down by its height, speeding up. The removal
     * waits for the end of this animation.
     */
    private fun hideAnim() {
        ViewPropertyAnimator.animate(mView)
            .setStartDelay(0)
            .alpha(0f)
            .translationY(mView.height.toFloat())
            .setInterpolator(AccelerateInterpolator())
            .setDuration(hideDuration.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    cleanup()
                }
            })
            .start()


    }

}
