/*
 * Draws one ring inside a square view, in red unless the circleColor attribute sets another
 * colour. onMeasure makes the view square by taking the smaller measured side, and onDraw uses
 * that size for the ring's centre and radius.
 */
package com.dravirix.bop.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.dravirix.bop.R

class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	View(context, attrs, defStyleAttr) {

	//控件大小
	private var diameter: Float = 0f
	private var radius: Float = 0f
	private var ringColor = Color.RED

	private val ringPaint = Paint().apply {
		isAntiAlias = true
		color = Color.RED
		style = Paint.Style.STROKE
		strokeWidth = ConvertUtils.dp2px(3f).toFloat()
	}

	init {
		if (attrs != null) {
			val a = context.obtainStyledAttributes(attrs, R.styleable.CircleView)
			// Without the attribute, the red default stays.
			ringColor = a.getColor(R.styleable.CircleView_circleColor, ringColor)
			a.recycle()
		}
	// Runs after the attribute is read, so the paint takes the final colour.
	ringPaint.color = ringColor
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		diameter = Math.min(measuredHeight, measuredWidth).toFloat()
		radius = diameter / 2
		setMeasuredDimension(diameter.toInt(), diameter.toInt())
	}

	@SuppressLint("DrawAllocation")
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// The circle is inset by 2dp because the 3dp stroke is centred on the path, so 1.5dp
		// spreads outward and still stays inside the view.
		canvas.drawCircle(radius, radius, (radius - ConvertUtils.dp2px(2f)), ringPaint)
	}

}
