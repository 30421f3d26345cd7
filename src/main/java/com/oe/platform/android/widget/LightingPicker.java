/*
 * Circular color picker. The touch angle around the view's center sets a hue, and a rotated cursor
 * image marks it. Registered OnColorChangeListeners receive the color for that hue at full
 * saturation and brightness on each touch event. The mode (0, 3 or 5) picks the ring image and, in
 * getModeColor, whether the hue is folded. Layout keeps the children at a 0.9 width to 1 height
 * ratio, centered. setAngel and touch-down animate the cursor, while moves set its rotation
 * directly.
 */
package com.oe.platform.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.ResourceIds;
import com.oe.platform.android.main.R;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.MathUtils;
import com.dalvetec.utils.Refs;
import com.dalvetec.utils.Util;

public class LightingPicker extends ViewGroup
{
    private static final String TAG = "LightingPicker";

    private int mode = -1;//模式，目前支持 0、3、5
    /**
     * Current angle in degrees; the hue is this value divided by 360.
     */
    private double angel = .0;
    private ViewGroup container = null;
    private ImageView circle, cursor;
    /**
     * Public list that callers add to directly; every entry is called from onTouchEvent.
     */
    public CallbackList<OnColorChangeListener> listeners = new CallbackList<>();

    ObjectAnimator cursorAnimator, alphaAnimator;

    /**
     * Whatever its tryPass returns becomes the fromUser flag sent with each touch update.
     */
    private Util.Gap gap = new Util.Gap(120L);

    public LightingPicker(Context context)
    {
        this(context, null);
    }

    public LightingPicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LightingPicker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        final TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.Styleable.LightingPicker, 0, 0);

        // A failure while reading attributes is printed and leaves the defaults in place. The
        // array is recycled either way.
        try
        {
            mode = arr.getInteger(1, 0);
            angel = arr.getFloat(0, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            arr.recycle();
        }

        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lay_lighting_picker, this, true);
        circle = (ImageView) container.findViewById(R.id.circle);
        cursor = (ImageView) container.findViewById(R.id.circle_cursor);
        // Both end values start at 0. setFloatValues later gives a single target, which the
        // animator approaches from the cursor's current rotation.
        cursorAnimator = ObjectAnimator.ofFloat(cursor, "rotation", 0, 0);
        cursorAnimator.setDuration(100);
        // Fades the ring to 0.1 and back to full over 600 ms when the mode changes.
        alphaAnimator = ObjectAnimator.ofFloat(circle, "alpha", circle.getAlpha(), .1f, 1f);
        alphaAnimator.setDuration(600);
    }

    private void setCircleImage(int mode)
    {
        // Mode 0 gets the RGB ring, 5 the brightness ring, and any other value the cw ring.
        circle.setImageResource(
                mode == 0 ? R.drawable.circle_rgb
                        : mode == 5 ? R.drawable.circle_brt
                        : R.drawable.circle_cw);
    }

    private void notifyColorChanged(Refs.Holder flag, OnColorChangeListener listener)
    {
        // Always sends full brightness and ignores the mode; getModeColor gives the folded hue.
        listener.onColorChanged(getColor(1.0), flag.value);
    }

    /** 获取亮度为brt的颜色 */
    public Util.UIColor getColor(double brt)
    {
        double hue = angel / 360;
        return new Util.UIColor(hue, 1.0, brt);
    }

    /** 获取亮度为brt的颜色 */
    public Util.UIColor getModeColor(double brt)
    {
        double hue = angel / 360;
        // Mode 3 folds the hue so both halves of the circle cover the same range. Angle 270 gives
        // hue 0.75, which becomes 0.5, and angle 90 gives 0.25, which also becomes 0.5.
        if(mode == 3)
        {
            if(hue > .5d)
                hue = (hue - .5d) * 2;
            else
                hue = (.5d - hue) * 2;
        }

        return new Util.UIColor(hue, 1.0, brt);
    }

    /** 当前角度 */
    public double getAngel()
    {
        return angel;
    }

    /** 获取模式 */
    public int getMode()
    {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        container.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final double width = r - l;
        final double height = b - t;
        double left = 0, top = 0;
        double childWidth, childHeight;
        // Fits a box with a 0.9 to 1 width-to-height ratio. A 300 x 400 view has a ratio above 1 /
        // 0.9, so the child gets 300 x 333 with a top offset of 33.
        if (height / width > (1 / .9d))
        {
            childWidth = width;
            childHeight = width * 1 / .9d;
            top = (height - childHeight) / 2d;
        }
        else
        {
            childHeight = height;
            childWidth = height * .9d / 1;
            left = (width - childWidth) / 2d;
        }
        for(int i = 0; i < getChildCount(); ++i)
            getChildAt(i).layout((int) left, (int) top, (int) (left + childWidth), (int) (top + childHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        double widthSize = getMeasuredWidth();
        double heightSize = getMeasuredHeight();
        // Only the children get the 0.9 to 1 size; this view keeps the size set by
        // super.onMeasure.
        if(heightSize / widthSize > (1 / .9d))
            heightSize = widthSize * 1 / .9d;
        else
            widthSize = heightSize * .9d / 1;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec((int) widthSize, modeWidth);
        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec((int) heightSize, modeHeight);
        for(int i = 0; i < getChildCount(); ++i)
            measureChild(getChildAt(i), widthMeasureSpec1, heightMeasureSpec1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Stays false for actions other than down, move and up, so listeners still get the current
        // color with fromUser false.
        final Refs.Holder flag = new Refs.Holder(false);

        switch(event.getAction())
        {
            case MotionEvent.ACTION_UP:
                flag.value = true;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double left = 0, width = getWidth();
                double top = 0, height = getHeight();
                double circleX = left + width / 2;
                double circleY = top + height / 2;
                double eventX = event.getX() - circleX;
                double eventY = event.getY() - circleY;
                // MathUtils.angle turns the offset from the center into an angle, which is shifted
                // by 90 degrees; negative results get 360 added.
                angel = 90 + MathUtils.angle((float) eventX, (float) eventY);
                if(angel < 0) angel += 360;

                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The cursor image is rotated 45 degrees less than the angle. On touch down it
                    // animates to that rotation; during moves it jumps there.
                    cursorAnimator.setFloatValues((float) angel - 45);
                    cursorAnimator.start();
                }
                else
                    cursor.setRotation((float)angel - 45);

                // This overwrites the value set for ACTION_UP, so fromUser is whatever the gap
                // returns.
                flag.value = gap.tryPass();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }

        // Listeners are notified for every event that reaches this view, not only when the angle
        // changed.
        listeners.dispatch(listener -> notifyColorChanged(flag, listener));
        return true;
    }

    /** 设置角度 */
    public void setAngel(double angel)
    {
        // Angles outside 0 to 360 are ignored. Accepted angles move the cursor but do not notify
        // listeners.
        if(0 <= angel && angel <= 360)
        {
            this.angel = angel;
            cursorAnimator.setFloatValues((float) this.angel - 45);
            cursorAnimator.start();
        }
    }

    /** 设置间隔 */
    public void setGap(Util.Gap gap)
    {
        this.gap = gap;
    }

    /** 设置模式 */
    public void setMode(int mode)
    {
        // Values outside 0 to 5 are ignored, and 1, 2 and 4 throw IllegalArgumentException.
        if(mode >= 0 && mode < 6)
        {
            if(mode != 0 && mode != 3 && mode != 5)
                throw new IllegalArgumentException(
                        "Not support other mode now...");

            // The ring image is swapped on a later pass of the message queue. The fade starts now
            // from the current alpha, and mode is updated at once.
            post(() -> setCircleImage(mode));
            alphaAnimator.setFloatValues(circle.getAlpha(), .1f, 1f);
            alphaAnimator.start();
            this.mode = mode;
        }
    }

    public static interface OnColorChangeListener
    {
        public void onColorChanged(Util.UIColor color, boolean fromUser);
    }
}
