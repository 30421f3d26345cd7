/*
 * Image view that, once roundEnable is set, draws its drawable as a circle (shapeType 1), as a
 * rounded rectangle (shapeType 2), or as a normal image with a rectangular border (shapeType 0).
 * With the flag off, every override falls back to plain ImageView behaviour. Each draw calls
 * updateShader, which turns the drawable into a bitmap, wraps it in a scaled BitmapShader and
 * refreshes the border paint; onDraw then fills the shape with that shader. onMeasure squares the
 * view for circles, and onSizeChanged and setBorderWidth keep the shape and border rectangles in
 * step with the view size.
 */
package com.peldebex.widget;

import com.oe.platform.android.main.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

//圆型或方形图片
//圆型，就是宽高都以最小值为准,在xml中设置了宽高无效
//方形拥有圆角，所以叫圆角图片

public class RoundImageView extends AppCompatImageView {
    private static final String RoundImageView = "RoundImageView";
    /**
     * Pixel format for bitmaps rendered from drawables that are not already bitmaps.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Paint paint;
    private Matrix matrix;
    private RectF borderRect;
    private Shader shader;
    /**
     * Set in onMeasure and onDraw for circles; updateShader reads it before onDraw recomputes it,
     * so it holds the value from the last measure or draw.
     */
    private int diameter;//圆直径

    private Paint borderPaint;
    private int borderWidth;
    private int borderColor;
    /**
     * Corner radius for shapeType 2; circle drawing overwrites it with half the diameter, and that
     * value stays if the type later changes to 2.
     */
    private int radius;//圆角半径
    /**
     * 0 is a normal image with a square border, 1 a circle, 2 a rounded rectangle, as branched on
     * in onDraw, onMeasure and setScaleType.
     */
    private int shapeType;//图片类型
    private RectF rect;//圆角矩形
    /**
     * Off by default; setRoundEnable changes only this flag, so it is picked up at the next
     * measure, size change or draw.
     */
    private boolean roundEnable=false;//是否圆角
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        // Defaults to 10dp converted to pixels, e.g. 20 px at a display density of 2.0.
        radius = t.getDimensionPixelSize(R.styleable.RoundImageView_radius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        borderWidth = t.getDimensionPixelSize(R.styleable.RoundImageView_borderWidth, 0);
        shapeType = t.getInt(R.styleable.RoundImageView_shapeType, 0);
        borderColor=t.getColor(R.styleable.RoundImageView_borderColor,Color.WHITE);
        t.recycle();
        matrix = new Matrix();
        paint = new Paint();
        borderPaint = new Paint();
    }

    //Drawable转Bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable==null){
            return null;
        }
        // A BitmapDrawable already holds a bitmap, so it is returned as is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            // A ColorDrawable reports an intrinsic size of -1, so it is painted into a 2x2 bitmap;
            // for other drawables a non-positive intrinsic size makes createBitmap throw, which is
            // caught below and yields null.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap, or the drawable would draw at whatever bounds it had
            // before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the fill shader from the current drawable and copies border colour and width into
     * borderPaint; it returns early, leaving the previous shader in place, when there is no
     * drawable or no bitmap can be made.
     */
    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) { return; }

        paint.setAntiAlias(true);

        // Forced here because setScaleType accepts only CENTER_CROP for shapes 1 and 2 while
        // enabled; for shape 0 that override ignores the call.
        setScaleType(ImageView.ScaleType.CENTER_CROP);

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        Bitmap bitmap = drawableToBitmap(drawable);
        if(bitmap==null){return;}
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //以什么最小什么为准
        float scale = 1.0f;
        // The matrix only scales, so the image is anchored at the top-left and the clamped edges
        // fill the rest. Circle: diameter 100 and a 200x300 bitmap give scale 100/200 = 0.5, so
        // the image is 100x150. Rounded rectangle: a 300x200 view and a 100x100 bitmap give scaleX
        // 3 and scaleY 2, so scale is 3; the 300x300 image covers the view and its bottom is cut
        // off. Shape 0 keeps scale 1, but its shader is not used for drawing.
        if(shapeType==1){
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = diameter * 1.0f / bitmapSize;
        }else if(shapeType==2){
            float scaleX=getWidth()*1.0f/bitmap.getWidth();
            float scaleY=getHeight()*1.0f/bitmap.getHeight();
            scale=Math.max(scaleX, scaleY);
        }
        matrix.setScale(scale,scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!roundEnable){
            super.onDraw(canvas);
            return;
        }
        updateShader();//颜色或者style改变时需要重新设置
        // Shape 0 draws the image normally, then strokes the canvas edges; the stroke is centred
        // on the edge, so only its inner half is visible.
        if(shapeType==0){
            super.onDraw(canvas);
            if (borderPaint != null) {
                canvas.drawRect(0, 0,canvas.getWidth(), canvas.getHeight(), borderPaint);
            }
        }else {
            Drawable drawable = getDrawable();
            if(drawable==null){
                return;
            }
            if(shapeType==2){
                // onSizeChanged builds rect only while enabled with type 2, so it is made here
                // when the flag or type changed after the last size change.
                if (rect == null) {
                    rect = new RectF(0, 0, getWidth(), getHeight());
                }
                canvas.drawRoundRect(rect, radius, radius, paint);
                if (borderRect == null) {
                    borderRect = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
                }
                if(borderPaint!=null){
                    // borderRect is inset by half the stroke width, so the stroke stays inside the
                    // view. borderRect is built in onSizeChanged or setBorderWidth, or above if missing.
                    canvas.drawRoundRect(borderRect, radius - 5, radius - 5, borderPaint);
                }
            }else {
                // The circle fits the smaller side and is centred at (radius, radius), the
                // top-left square. With diameter 100 and borderWidth 4, radius is 50 and the image
                // disk has radius 46. The border stroke is centred on 48, so it spans 46 to 50 and
                // meets the edge of the image.
                diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
                radius=diameter / 2;
                canvas.drawCircle(radius, radius, radius - borderWidth, paint);
                if(borderPaint!=null){
                    canvas.drawCircle(radius, radius, radius - borderWidth/2, borderPaint);
                }
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!roundEnable){return;}

        // Circles force a square of the smaller measured side, e.g. 120x80 becomes 80x80.
        if(shapeType==1){
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius=diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!roundEnable){return;}
        if(shapeType==2){
            rect = new RectF(0,0, getWidth(), getHeight());
        }
        // The inset is borderWidth / 2 in integer maths, e.g. a width of 5 gives 2.
        borderRect = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
    }

    /**
     * The new colour reaches borderPaint only in updateShader during the next draw; postInvalidate
     * may be called off the UI thread.
     */
    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            postInvalidate();
        }
    }

    /**
     * Rebuilds borderRect from the current size so the inset matches the new width.
     */
    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            borderRect = new RectF(this.borderWidth / 2, this.borderWidth / 2, getWidth() - this.borderWidth / 2, getHeight() - this.borderWidth / 2);
            postInvalidate();
        }
    }

    /**
     * Requests neither layout nor redraw; set it before the view is measured for a circle to be
     * squared.
     */
    public void setRoundEnable(boolean roundEnable) {
        this.roundEnable = roundEnable;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // When disabled, any scale type passes straight through.
        if(!roundEnable){
            super.setScaleType(scaleType);
            return;
        }
        // Shape 0 drops the request and keeps the current scale type. Other shapes print a stack
        // trace for anything but CENTER_CROP, then apply CENTER_CROP anyway, so callers never
        // receive the exception.
        switch (shapeType){
            case 0:
                break;
            default:
                try {
                    if(ImageView.ScaleType.CENTER_CROP!=scaleType){
                        throw new IllegalArgumentException("scaleType of RoundImageView must be ScaleType.CENTER_CROP");
                    }
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                super.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Only invalidates; a switch to or from the circle gets its square size at the next layout
     * pass, and rect is built lazily in onDraw if missing.
     */
    public void setType(int shapeType) {
        if (this.shapeType != shapeType) {
            this.shapeType = shapeType;
            postInvalidate();
        }
    }
}
