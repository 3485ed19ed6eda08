/*
 * Draws a two-part ring chart. The first value's share is a blue slice starting at twelve o'clock
 * and going clockwise, and the rest is red. A white disc is then drawn over the middle, leaving a
 * ring barWidth wide. setValue replaces the data and redraws, and onMeasure squares the view to
 * its smaller side.
 */
package com.dravirix.bop.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.dravirix.bop.R

class PieChart @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

	private var diameter: Float = 0f
	private var radius: Float = 0f
	private var data = arrayListOf(0, 0)
	private var barWidth = SizeUtils.dp2px(16f)

	private val centerPaint = Paint().apply {
		isAntiAlias = true
		color = Color.WHITE
		style = Paint.Style.FILL
	}

	private val slicePaint = Paint().apply {
		isAntiAlias = true
		color = Color.parseColor("#0084BE")
		style = Paint.Style.FILL
	}

	fun setValue(values: ArrayList<Int>) {
		data = values
		invalidate()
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
		try {
			// This uses integer maths, so values (1, 3) give 1*360/4 = 90 degrees. A zero sum or
			// an empty list throws, and the catch then skips both slices.
			var extraStartAngle: Float = (data.get(0) * 360 / (data.sum())).toFloat()
			val oval = RectF(0f, 0f, diameter, diameter)
			slicePaint.color = ContextCompat.getColor(context, R.color.blue)
			canvas.drawArc(oval, 270f, extraStartAngle, true, slicePaint)
			slicePaint.color = ContextCompat.getColor(context, R.color.red)
			// The red slice starts where blue ends: 270 + 90 = 360, which is the same angle as 90
			// - 90 = 0. With 90 degrees of blue, red sweeps 270.
			canvas.drawArc(oval, extraStartAngle - 90, (360 - extraStartAngle), true, slicePaint)
		} catch (e: Exception) {
		}
		canvas.drawCircle(radius, radius, (radius - barWidth), centerPaint)
	}


}
