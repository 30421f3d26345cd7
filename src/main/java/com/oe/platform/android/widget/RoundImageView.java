/*
 * Draws its image as a circle or rounded rectangle with an optional stroked border once
 * setRoundEnable(true) has been called; until then every override falls through to the plain image
 * view. The type field picks the shape: 0 keeps the normal image and strokes a rectangle round the
 * canvas, 1 forces a square view and fills a circle, and 2 fills the whole view with a rounded
 * rectangle. Measure and size changes cache the square side and rectangles, and each rounded draw
 * rebuilds a BitmapShader from the current drawable, scales it for the shape and paints the shape
 * with it.
 */
package com.oe.platform.android.widget;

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

import com.oe.platform.android.R;

public class RoundImageView extends AppCompatImageView {
    private static final String TAG = "RoundImageView";
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Off by default and never set by the constructor, so a caller must enable it, best before
     * layout so onMeasure and onSizeChanged take part.
     */
    private boolean roundEnable = false;

    private int radius;
    private Shader shader;
    private int size;

    private int borderWidth;
    private int type;
    private int borderColor;
    private RectF bounds;
    private RectF borderRect;

    private Matrix matrix;

    private Paint borderPaint;
    private Paint imagePaint;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        radius = array.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        borderWidth = array.getDimensionPixelSize(1, 0);
        type = array.getInt(3, 0);
        borderColor = array.getColor(0, Color.WHITE);
        array.recycle();
        matrix = new Matrix();
        imagePaint = new Paint();
        borderPaint = new Paint();
    }

    /**
     * A BitmapDrawable hands back its own bitmap; anything else is rendered into a new ARGB_8888
     * bitmap. Any exception is printed and yields null, which makes updateShader keep the previous
     * shader.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A 2x2 bitmap is enough to hold a flat color once the shader clamps it outwards.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable with no intrinsic size reports -1 here, and createBitmap throws on a
                // non-positive side, which lands in the catch below.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        imagePaint.setAntiAlias(true);
        // This goes through the override below, which for types 1 and 2 applies CENTER_CROP; for
        // those types the shader, not the image matrix, places the picture.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Only a uniform scale is set, with no translation, so the bitmap stays anchored at the
        // top-left and CLAMP repeats edge pixels wherever the shape reaches past it.
        float scale = 1.0f;
        if (type == 1) {
            // Fits the shorter bitmap side to the square: size 100 with a 200x300 bitmap gives
            // 0.5, so the top-left 100x100 of the scaled image fills the circle.
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = size * 1.0f / bitmapSize;
        } else if (type == 2) {
            // The larger axis ratio covers both sides: a 300x200 view with a 150x200 bitmap gives
            // max(2.0, 1.0) = 2.0.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }

        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!roundEnable) {
            super.onDraw(canvas);
            return;
        }

        updateShader();
        // Type 0 lets the image view draw normally, then strokes the canvas edge; the stroke is
        // centred on the edge, so only half its width shows.
        if (type == 0) {
            super.onDraw(canvas);
            if (borderPaint != null) {
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), borderPaint);
            }
        } else {
            if (getDrawable() == null) {
                return;
            }

            if (type == 2) {
                if (bounds == null) {
                    bounds = new RectF(0, 0, getWidth(), getHeight());
                }
                if (borderRect == null) {
                    borderRect = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
                }
                canvas.drawRoundRect(bounds, radius, radius, imagePaint);
                if (borderPaint != null) {
                    // borderRect is created in onSizeChanged or setBorderWidth, or lazily above
                    // when neither has run with round drawing on.
                    canvas.drawRoundRect(borderRect, radius - 5, radius - 5, borderPaint);
                }
            } else {
                size = Math.min(getMeasuredWidth(), getMeasuredHeight());
                radius = size / 2;
                // The centre sits at (radius, radius), in the top-left square. The image circle is
                // inset by the full border width and the stroke, centred halfway, covers the ring
                // to the edge: size 100 and border 4 give image radius 46 and a stroke at 48
                // spanning 46 to 50.
                canvas.drawCircle(radius, radius, radius - borderWidth, imagePaint);
                if (borderPaint != null) {
                    canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
                }
            }
        }
    }

    /**
     * Type 1 forces a square from the smaller measured side, so 120x80 becomes 80x80 with radius
     * 40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!roundEnable) {
            return;
        }

        if (type == 1) {
            size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = size / 2;
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!roundEnable) {
            return;
        }

        if (type == 2) {
            bounds = new RectF(0, 0, getWidth(), getHeight());
        }

        borderRect = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            postInvalidate();
        }
    }

    /**
     * The border rectangle is sized from the current view size, so one built before layout is
     * replaced by onSizeChanged once layout runs.
     */
    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            borderRect = new RectF(this.borderWidth / 2, this.borderWidth / 2, getWidth() - this.borderWidth / 2, getHeight() - this.borderWidth / 2);
            postInvalidate();
        }
    }

    /**
     * Only sets the flag, with no redraw or relayout; the next measure, size change and draw pick
     * it up.
     */
    public void setRoundEnable(boolean roundEnable) {
        this.roundEnable = roundEnable;
    }

    /**
     * With rounding off any scale type passes through. With it on, types 1 and 2 always end in
     * CENTER_CROP, a different request only being printed; for type 0 the requested type is not
     * passed on.
     */
    @Override
    public void setScaleType(ScaleType type) {
        if (!roundEnable) {
            super.setScaleType(type);
            return;
        }

        if (this.type != 0) {
            try {
                if (ScaleType.CENTER_CROP != type) {
                    throw new IllegalArgumentException("scaleType of RoundImageView must be ScaleType.CENTER_CROP");
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            super.setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            postInvalidate();
        }
    }
}
