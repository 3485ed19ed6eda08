/*
 * Draws a rounded bar near the bottom of the screen and animates how wide it is. After a start
 * delay, value (half the bar's width) grows from radius to the screen centre minus a margin. The
 * bar holds that width for stayDuration, then shrinks back. The text is transparent while the bar
 * grows, opaque while it stays, and transparent again once it starts to shrink. Sizes come from
 * the screen's display metrics, not from the parent, so the bar stays centred on the screen.
 * setText and the duration setters must run before animExp, because animExp reads radius and the
 * durations when it starts.
 */
package com.dravirix.bop.toast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.CountDownTimer
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.View

import com.blankj.utilcode.util.LogUtils

@SuppressLint("AppCompatCustomView")
class LoadToastView(private val mContext: Context) : View(mContext) {
    /**
     * These are in screen pixels from the system resources, and onDraw uses them for all
     * positions.
     */
    private val mWidth: Int = Resources.getSystem().displayMetrics.widthPixels
    private val mHeight: Int = Resources.getSystem().displayMetrics.heightPixels
    private val paint = Paint()
    private val textPaint = TextPaint()
    private var showDuration = 300
    private var expDuration = 500
    private var conDuration = 500
    private var stayDuration = 3000
    private var mText = "hello!"
    /**
     * Half the bar's height and its corner radius. setText may replace it.
     */
    private  var radius = dp2px(25)
    private val bottomMargin = dp2px(50)
    /**
     * A dp count, always passed through dp2px.
     */
    private val lrMargin = 20
    private val center = mWidth / 2
    private lateinit var mStaticLayout: StaticLayout
    /**
     * The current half-width of the bar. It equals radius when collapsed and center minus the
     * margin when fully expanded.
     */
    private var value = radius

    init {
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        textPaint.textSize = dp2px(16).toFloat()
        textPaint.alpha = 0
        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
    }

    fun animExp() {
        textPaint.alpha = 0
        invalidate()
        LogUtils.e(showDuration)

        // Example with a 1080 px screen at density 3: the bar grows from a half-width of 75 to 540
        // − 60 = 480, so it spans x = 60 to 1020.
        val animator = ValueAnimator.ofInt(radius, center - dp2px(lrMargin))
        animator.duration = expDuration.toLong()
        // The delay matches the slide-in that LoadToast runs over showDuration.
        animator.startDelay = showDuration.toLong()
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            value = animation.animatedValue as Int
            invalidate()
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                invalidate()
            }

            override fun onAnimationEnd(animation: Animator) {
                // The text appears only once the bar is at full width.
                textPaint.alpha = 255
                stay()
            }
        })
        animator.start()
    }

    private fun animCon() {
        // The bar shrinks back over the same range in reverse, with no start delay.
        val animator = ValueAnimator.ofInt(center - dp2px(lrMargin), radius)
        animator.duration = conDuration.toLong()
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            value = animation.animatedValue as Int
            invalidate()
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                textPaint.alpha = 0
            }

            override fun onAnimationEnd(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun stay() {
        // The tick interval equals the total time, so the timer is used only for its onFinish
        // after stayDuration ms.
        object : CountDownTimer(stayDuration.toLong(), stayDuration.toLong()) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                animCon()
            }
        }.start()
    }

    fun setText(text: String) {
        mText = text
        // The wrap width is the screen width minus 64 dp, for example 1080 − 192 = 888 px at
        // density 3. The layout adds 3 px of extra spacing between lines.
        val textLayout = StaticLayout(mText, textPaint, mWidth - dp2px(lrMargin + lrMargin + 24),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 3.0f, true)
        LogUtils.e("textLayout.getHeight() : ${textLayout.height}")
        // Text shorter than 32 dp keeps the fixed 25 dp radius, which makes a 50 dp tall bar.
        // Taller text gets half of (text height + 16 dp), which leaves 8 dp above and below the
        // text. For example, 150 px of text at density 3 gives (48 + 150) / 2 = 99.
        radius =
            if (textLayout.height < dp2px(32)) {
                dp2px(25)
            } else {
                (dp2px(16) + textLayout.height) / 2
            }
        LogUtils.e("radius : $radius")
        // This resets the collapsed width to the new radius, so the bar starts as a circle.
        value = radius
    }

    fun showDuration(showDuration: Int) {
        this.showDuration = showDuration
    }

    fun expDuration(expDuration: Int) {
        this.expDuration = expDuration
    }

    fun conDuration(conDuration: Int) {
        this.conDuration = conDuration
    }

    fun stayDuration(stayDuration: Int) {
        this.stayDuration = stayDuration
    }

    /**
     * Only the paint changes, so the View's own background stays unset.
     */
    override fun setBackgroundColor(color: Int) {
        paint.color = color
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar's bottom sits bottomMargin above the screen bottom, and its height is twice
        // radius.
        val top = mHeight - bottomMargin - radius * 2
        val rect = RectF(
            (center - value).toFloat(),
            top.toFloat(),
            (center + value).toFloat(),
            (mHeight - bottomMargin).toFloat())

        // The corner radius equals half the height, so both ends are semicircles.
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

        // The layout is rebuilt on every draw, so it uses the current text and textPaint alpha.
        mStaticLayout = StaticLayout(
            mText,
            textPaint,
            mWidth - dp2px(lrMargin + lrMargin + 24),
            Layout.Alignment.ALIGN_CENTER,
            1.0f, 3.0f,
            true)

        canvas.save()
        // top + radius is the bar's vertical middle, so the text block is centred on it.
        val textY = top + radius - mStaticLayout.height / 2
        // The 32 dp offset plus the 64 dp narrower wrap width leaves equal room on both sides, so
        // centred lines stay centred on the screen.
        canvas.translate(
            dp2px(lrMargin + 12).toFloat(),
            textY.toFloat())
        mStaticLayout.draw(canvas)

        canvas.restore()
    }

    private fun getTextWidth(str: String): Int {
        val paint = Paint()
        paint.textSize = 14f
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        val rect = Rect()
        paint.getTextBounds(str, 0, str.length, rect)
        return rect.width()//获取长度
    }

    /**
     * Converts dp to pixels with this view's display density, dropping any fraction.
     */
    private fun dp2px(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics).toInt()
    }

}
