/*
 * Draws a table of evenly spaced vertical lines over a RelativeLayout, with a bold number in each
 * cell and a small label at each column line. Line color, stroke width and both text sizes come
 * from the CustomLayout attributes read in the constructor. setInf supplies the column count and
 * turns drawing on, and setCustomText supplies the numbers and labels; both post a redraw. onDraw
 * draws nothing until setInf has been called once.
 */
package com.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalribex.R;

public class DivideGridRelativeLayout extends RelativeLayout {
    private float startX; // 初始x坐标
    private float startY; // 初始y坐标
    private int gridCols;

    /**
     * Stays false until setInf runs, so onDraw leaves the layout blank before the column count is
     * known.
     */
    private boolean initOver = false;
    private Paint linePaint;
    private Paint textPaint;

    private float mTextSize; // 文本大小
    private float mSmallTextSize;
    private int[] text_array;
    private String[] day_array;

    public DivideGridRelativeLayout(Context context) {
        this(context, null);
    }

    public DivideGridRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DivideGridRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default; clearing this flag is what lets the grid and the
        // text appear.
        setWillNotDraw(false);

        linePaint= new Paint();
        textPaint=new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout);
        int lineColor = typedArray.getColor(R.styleable.CustomLayout_tableLineColor, 0xFFFFFFFF);
        float textSize = typedArray.getDimension(R.styleable.CustomLayout_textSize,16);
        float smallTextSize = typedArray.getDimension(R.styleable.CustomLayout_smallTextSize,16);
        float strokeWidth = typedArray.getDimension(R.styleable.CustomLayout_strokeWidth, 1);
        linePaint.setColor(lineColor); // 设置画笔颜色
        linePaint.setStrokeWidth(strokeWidth); // 线宽
        typedArray.recycle();

        this.mTextSize=textSize;
        this.mSmallTextSize=smallTextSize;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(initOver){
            int horNum=gridCols;
            // gridCols counts line positions including both edges, so the width splits into
            // gridCols - 1 cells; for example 5 columns on a 400 px width give cells of 100 px.
            float horGrid_ = (float) getWidth() / (float) (horNum - 1);

            // The two edge positions are skipped, so with 5 columns lines are drawn only at x =
            // 100, 200 and 300.
            for (int i = 0; i < horNum; i++) {
                if((i==0) || (i==(horNum-1)) ){
                    continue;
                }
                canvas.drawLine(i * horGrid_, 0, i * horGrid_, getHeight(), linePaint);
            }

//            画文本数据
            textPaint.setTextSize(mTextSize);
            textPaint.setColor(getResources().getColor(R.color.chart_value_color));
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            if(text_array!=null && text_array.length>0){
                // Starts at index 1: text_array[i] is centered in cell i - 1, so element 0 is
                // never drawn. With 100 px cells and a number 30 px wide, index 1 is drawn at x =
                // 35, with its baseline at a third of the height.
                for(int i=1;i<text_array.length;i++){
                    String tmp=""+text_array[i];
                    float textLength = textPaint.measureText(tmp);
                    canvas.drawText(tmp, (horGrid_ - textLength) / 2 + (i - 1) * horGrid_,
                            getHeight()/3,
                            textPaint);
                }
            }

            Paint smallPaint=new Paint();
            smallPaint.setTextSize(mSmallTextSize);
            smallPaint.setColor(getResources().getColor(R.color.chart_value_color));
            smallPaint.setAntiAlias(true);
            if(day_array!=null && day_array.length>0){
                // Each label sits 8 px right of line position i, starting at the left edge, with
                // its baseline 12 px below an eighth of the height (integer division).
                for(int i=0;i<day_array.length;i++){
                    canvas.drawText(day_array[i], i*horGrid_ +8, (getHeight()/8)+12, smallPaint);
                }
            }
        }
    }


    /**
     * Sets the column count and enables drawing; nothing is drawn before this is called.
     */
    public void setInf(int cols_num){
        gridCols=cols_num;

        initOver = true;
        postInvalidate();
    }

    /**
     * The arrays are stored by reference, so later changes the caller makes to them show up on the
     * next redraw.
     */
    public void setCustomText(int[] text,String[] day_arr){
        this.text_array=text;
        this.day_array=day_arr;
        postInvalidate();
    }

}
