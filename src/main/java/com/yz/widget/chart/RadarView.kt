/*
 * Draws a radar (spider) chart. The background grid is a stack of concentric regular polygons.
 * Over it sits a half-transparent polygon whose vertices lie on the spokes at distances
 * proportional to each data value. setSpider stores the vertex count, maximum and values and
 * derives the angle between spokes, while onSizeChanged derives the center and base radius from
 * the view size. onDraw reads both sets of state: it fills each ring from the outermost inward
 * with fillRing, strokes all ring outlines with drawRings, then draws the data area with
 * drawRegion. Vertex j sits at angle*j from the positive x axis, so with y pointing down the
 * vertices run clockwise from the right.
 */
package com.yz.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.yz.base.util.BaseUtil
import com.yz.widget.R
import me.jessyan.autosize.utils.AutoSizeUtils
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 自定义雷达图
 */
class RadarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    //雷达图形画笔
    private var mDrawPaint: Paint = Paint()

    //雷达图形数据画笔
    private var mDataPaint: Paint = Paint()

    //雷达图形顶点画笔
    private var mCirclePaint: Paint = Paint()

    //刚画图形画笔
    private var mDrawPolygonPaint: Paint = Paint()

    //雷达图形顶点路径
    private var mCirclePath = Path()

    //刚画图形路径
    private var mDrawPath = Path()

    //雷达图形路径
    private var mDrawPolygon = Path()

    //圆弧半径
    private var radius = 0f

    //控件中心点X
    private var centerX = 0

    //控件中心点Y
    private var centerY = 0

    //多边形个数
    private val polygonCount = 5

    //交点个数
    private var count = 3

    //最大值
    private var maxC = 100

    //多边形缩放系数
    private val mV = 1.47

    //各个蜘蛛网各个点数值
    private var array: DoubleArray? = null

    //每个夹角
    private var angle = 0f

    /**
     * Paint colors are read from resources once here. drawRings overwrites the stroke paint color
     * for every ring, so the color set on mDrawPaint here only lasts until the first draw.
     */
    init {
        mDrawPaint.style = Paint.Style.STROKE
        mDrawPaint.color = BaseUtil.getResColor(R.color.FF5A96F3)
        mDataPaint.style = Paint.Style.FILL
        mDataPaint.color = BaseUtil.getResColor(R.color.FF8AB5F8)
        mCirclePaint.style = Paint.Style.FILL
        mCirclePaint.color = BaseUtil.getResColor(R.color.FF4E8FF4)
        mDrawPolygonPaint.style = Paint.Style.FILL_AND_STROKE
        mDrawPolygonPaint.color = BaseUtil.getResColor(android.R.color.transparent)
        // Defaults to three spokes with every value zero, so the data polygon collapses onto the
        // center until real data is set.
        setSpider(3, 100, doubleArrayOf(0.0, 0.0, 0.0))
    }

    /**
     * 雷达图初始化
     * @param count 雷达图交点数量
     * @param maxA 雷达图顶点最大值
     * @param array 雷达图各个顶点值
     */
    fun setSpider(count: Int, maxA: Int, array: DoubleArray) {
        this.count = count
        maxC = maxA
        // count must be non-zero; count 5 gives 2π/5 ≈ 1.257 rad (72°) between spokes. The array
        // needs at least count entries, because drawRegion reads indexes 0 until count.
        angle = (Math.PI * 2 / count).toFloat()
        this.array = array
        invalidate()
    }

    /**
     * 绘制雷达图
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 7、绘制正n边形
        for (i in polygonCount downTo 1) {
            fillRing(canvas, i)
        }
        // 9、绘制背景
        drawRings(canvas)
        // 10、绘制区域
        drawRegion(canvas)
    }

    /**
     * 绘制雷达的数据区域并且绘制顶点
     * @param canvas 画布
     */
    private fun drawRegion(canvas: Canvas) {
        mCirclePath.reset()
        //设置数据画笔透明度
        mDataPaint.alpha = 127
        for (i in 0 until count) {
            //数值占最大值的比例，按夹角计算顶点坐标
            val percent = (array?.get(i) ?: 0.0) / maxC
            val x: Float = (centerX + radius * percent * cos((angle * i).toDouble())).toFloat()
            val y: Float = (centerY + radius * percent * sin((angle * i).toDouble())).toFloat()
            if (i == 0) {
                // For i = 0 the angle is 0, so y equals centerY anyway and the start point lies on
                // the horizontal spoke to the right.
                mCirclePath.moveTo(x, centerY.toFloat())
            } else {
                mCirclePath.lineTo(x, y)
            }
            // Each vertex gets a 10 px dot in the vertex paint. The dots are drawn before the
            // area, so the semi-transparent fill is laid over them.
            canvas.drawCircle(x, y, 10f, mCirclePaint)
        }
        // The path is never closed; a FILL paint fills it as though its last point joined the
        // first.
        canvas.drawPath(mCirclePath, mDataPaint)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // 如果设置了固定值，就不用测量自己的大小
        val defaultWith = 300
        val defaultHeight = 240
        // A mode other than EXACTLY, or a size of 0, falls back to 300 × 240 dp converted to
        // pixels. So wrap_content gets this fixed size instead of the parent's limit.
        setMeasuredDimension(
            if (width == 0 || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) AutoSizeUtils.dp2px(
                context,
                defaultWith.toFloat()
            ) else width,
            if (height == 0 || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) AutoSizeUtils.dp2px(
                context,
                defaultHeight.toFloat()
            ) else height
        )
    }

    /**
     * 从中心点向外绘制count条蜘蛛网线
     */
    private fun drawLine(canvas: Canvas) {
        val path = Path()
        for (i in 0 until count) {
            path.reset()
            path.moveTo(centerX.toFloat(), centerY.toFloat())
            path.lineTo(
                (centerX + radius * cos((angle * i).toDouble())).toFloat(),
                (centerY + radius * sin((angle * i).toDouble())).toFloat()
            )
            canvas.drawPath(path, mDrawPaint)
        }
        invalidate()
    }

    /**
     * 绘制正多边形，(侧)线
     * @param canvas 画布
     */
    private fun drawPolygon(canvas: Canvas) {
        val path = Path()
        //蜘蛛网线之间的间距为 半径除以（交点数）
        val r = radius / count
        for (i in 0..3) {
            val curR = r * i
            path.reset()
            for (j in 0 until  count) {
                if (j == 0) {
                    path.moveTo(centerX + curR, centerY.toFloat())
                } else {
                    //根据半径，计算出蜘蛛丝上每个点的坐标
                    val x = (centerX + curR * cos((angle * j).toDouble())).toFloat()
                    val y = (centerY + curR * sin((angle * j).toDouble())).toFloat()
                    path.lineTo(x, y)
                }
            }
            path.close()
            canvas.drawPath(path, mDrawPaint)
        }
    }

    /**
     * 绘制正多边形，(内)线
     * @param canvas 画布
     */
    private fun fillRing(canvas: Canvas, num: Int) {
        mDrawPolygon.reset()
        //蜘蛛网线之间的间距为 半径除以（交点数）
        val r = radius / count
        // The range num..num runs exactly once, so each call builds and fills only ring num.
        for (i in num..num) {
            val curR = r * i
            mDrawPolygon.reset()
            // One vertex per data point, so the ring lines up with the data polygon.
            for (j in 0 until count) {
                if (j == 0) {
                    // Ring i has radius (radius / count) * i / mV. With radius 100 and count 3,
                    // ring 5 is 166.7 / 1.47 ≈ 113.4 px and ring 1 is about 22.7 px.
                    mDrawPolygon.moveTo((centerX + curR / mV).toFloat(), centerY.toFloat())

                } else {
                    // 3、根据半径，计算出每个点的坐标
                    val x: Float = (centerX + curR * cos((angle * j).toDouble()) / mV).toFloat()
                    val y: Float = (centerY + curR * sin((angle * j).toDouble()) / mV).toFloat()
                    mDrawPolygon.lineTo(x, y)
                }
            }
            mDrawPolygon.close()
            canvas.drawPath(mDrawPolygon, mDrawPolygonPaint)
        }
        
        invalidate()
    }

    /**
     * 绘制正多边形，(内)线
     * @param canvas 画布
     */
    private fun drawRings(canvas: Canvas) {
        mDrawPath.reset()
        //蜘蛛网线之间的间距为 半径除以（交点数）
        val r = radius / count
        for (i in 1..polygonCount) {
            val curR = r * i
            mDrawPath.reset()
            for (j in 0 until count) {
                if (j == 0) {
                    mDrawPath.moveTo((centerX + curR / mV).toFloat(), centerY.toFloat())
                } else {
                    // 3、根据半径，计算出每个点的坐标
                    val x: Float = (centerX + curR * cos((angle * j).toDouble()) / mV).toFloat()
                    val y: Float = (centerY + curR * sin((angle * j).toDouble()) / mV).toFloat()
                    mDrawPath.lineTo(x, y)
                }
            }
            mDrawPath.close()
            // The innermost ring is stroked with the accent color and every other ring with the
            // vertex color.
            mDrawPaint.color = BaseUtil.getResColor(if (i == 1) com.yz.base.R.color.colorAccent else R.color.FF4E8FF4)
            canvas.drawPath(mDrawPath, mDrawPaint)
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // 设置圆的半径,取长宽中的小值
        radius = min(w, h) / 2f + 5
        centerX = w / 2
        centerY = h / 2
        postInvalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Clears the data path and requests a redraw. drawRegion rebuilds the path from the stored
     * values on every draw, so the data set by setSpider is drawn again.
     */
    fun onReSet() {
        mCirclePath.reset()
        invalidate()
    }


}
