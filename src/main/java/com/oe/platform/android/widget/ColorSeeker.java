/*
 * Horizontal color slider. An inflated layout holds a background bar image and a round thumb whose
 * border shows the color at the thumb's position. Progress runs from 0 to 1 and maps to the
 * thumb's x offset across the width left over after the thumb. setProgress places the thumb at
 * once if it has been measured; otherwise it stores the value for onDraw to apply. Dragging moves
 * the thumb, recomputes progress and asks the OnSeekListener for the border color, or builds a
 * color from progress when no listener is set.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.ResourceIds;
import com.oe.platform.android.main.R;
import com.dalvetec.utils.Util;

public class ColorSeeker extends ViewGroup
{
    private static final String TAG = "ColorSeeker";

    private ViewGroup container;
    private ImageView background;
    private RoundImageView thumb;

    private float progress = 0;
    /**
     * Set when setProgress runs before the thumb has a measured width; onDraw then replays the
     * stored progress and pendingFromUser.
     */
    private boolean pendingUpdate = false;
    private boolean pendingFromUser = false;

    private OnSeekListener seekListener;
    private int measuredWidth;

    public ColorSeeker(Context context)
    {
        this(context, null);
    }

    public ColorSeeker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorSeeker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw unless told otherwise, and onDraw replays a pending setProgress.
        setWillNotDraw(false);
        container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.lay_color_seeker, this, false);
        addView(container);

        background = (ImageView)container.findViewById(R.id.iv_bg);
        thumb = (RoundImageView)container.findViewById(R.id.iv_slider);
        thumb.setRoundEnable(true);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.shape_circle);
        // The thumb's fill is tinted white, while its border carries the chosen color.
        DrawableCompat.setTint(drawable, 0xFFFFFFFF);
        thumb.setImageDrawable(drawable);

        TypedArray arr = context.obtainStyledAttributes(
                attrs, ResourceIds.Styleable.ColorSeeker, defStyleAttr, 0);
        // Index 0 gives the starting border color, defaulting to 0. Index 1 gives the bar image,
        // defaulting to green_rgb_bar.
        int color = arr.getColor(0, 0);
        int resId = arr.getResourceId(1, R.drawable.green_rgb_bar);
        thumb.setBorderColor(color);
        background.setImageResource(resId);
        arr.recycle();
    }

    public void setProgress(float value, boolean fromUser)
    {
        progress = value;
        if(thumb.getMeasuredWidth() == 0)
        {
            pendingUpdate = true;
            pendingFromUser = fromUser;
        }
        else
        {
            // For example, width 300, thumb 40 and value 0.5 place the thumb at x 130.
            thumb.setX((measuredWidth - thumb.getMeasuredWidth()) * value);

            if(seekListener != null)
                thumb.setBorderColor(
                        seekListener.getColorAt(value, fromUser));
        }
    }

    public float getProgress()
    {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(pendingUpdate)
        {
            setProgress(progress, pendingFromUser);
            pendingUpdate = false;
        }
        container.draw(canvas);
        canvas.save();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        container.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measureChild(container, widthMeasureSpec, heightMeasureSpec);
        measureChild(background, widthMeasureSpec, heightMeasureSpec);
        measureChild(thumb, widthMeasureSpec, heightMeasureSpec);
        // Kept so setProgress can position the thumb against the container's measured width.
        measuredWidth = container.getMeasuredWidth();
        setMeasuredDimension(measuredWidth, container.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Stops a parent such as a scrolling container from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        // Touches within half a thumb of either edge leave the thumb and progress unchanged. This
        // keeps progress from 0 up to just under 1.
        if(x >= thumb.getWidth() * .5f && x < getWidth() - thumb.getWidth() * .5f)
        {
            thumb.setX(x - thumb.getWidth() * .5f);
            // For example, width 300, thumb 40 and touch x 150 give thumb x 130 and progress 130 /
            // 260 = 0.5.
            progress = (float)thumb.getX() / (float)(getWidth() - thumb.getWidth());
            if(seekListener != null)
                thumb.setBorderColor(
                        seekListener.getColorAt(progress, false));
            else
            {
                // Without a listener, the border color is built from progress as the first
                // component, with the other two at 1.0.
                Util.UIColor color = new Util.UIColor(progress, 1.0, 1.0);
                thumb.setBorderColor(color.toArgb());
            }
        }
        // Start and stop are reported on every down and up, even when the touch lies outside the
        // movable range. The event is always consumed.
        if(seekListener != null)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                seekListener.onSeekStart();
            else if(event.getAction() == MotionEvent.ACTION_UP)
                seekListener.onSeekStop();
        }
        return true;
    }

    @Override
    public void setBackgroundResource(int id)
    {
        // Sets the bar image instead of the view's own background.
        background.setImageResource(id);
    }

    public void setBorderColor(int color)
    {
        thumb.setBorderColor(color);
    }

    public void setOnSeekListener(OnSeekListener listener)
    {
        this.seekListener = listener;
    }

    public static interface OnSeekListener
    {

        public int getColorAt(float progress, boolean fromUser);

        public void onSeekStart();

        public void onSeekStop();
    }
}
