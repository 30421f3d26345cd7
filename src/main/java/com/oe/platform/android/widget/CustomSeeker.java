/*
 * Horizontal seek bar built from an inflated layout with a track image and a thumb image; progress
 * is a double from 0 to 1. setProgress moves the thumb and notifies the listener only for a new
 * value in range. Touch events map the finger's x onto the track, clamp it, and notify on every
 * down, move and up. The listener field always holds a callable object, with an empty method
 * reference used when none is set.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.main.R;
import com.dalvetec.utils.Refs;

public class CustomSeeker extends ViewGroup
{
    private static final String TAG = "CustomSeeker";
    private ImageView thumb;
    private ImageView progressView;
    private View container;

    private double progress = .0;
    private OnProgressChangedListener listener
            = CustomSeeker::emptyProgressChanged;

    public CustomSeeker(Context context)
    {
        this(context, null);
    }

    public CustomSeeker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomSeeker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        container = LayoutInflater.from(context).inflate(R.layout.lay_custom_seeker, this, true);
        progressView = (ImageView)container.findViewById(R.id.progress);
        thumb = (ImageView)container.findViewById(R.id.thumb);
    }

    private static void ignoreProgressChanged(double progress, boolean fromUser)
    {

    }

    private static void emptyProgressChanged(double progress, boolean fromUser)
    {

    }

    public void setProgress(double value, boolean fromUser)
    {
        // Values outside 0 to 1, and a value equal to the current one, are ignored, so no event
        // fires for them.
        if(0 <= value && value <= 1d && progress != value)
        {
            this.progress = value;
            // For example, track x 10, track width 200, thumb width 30 and progress 0.5 give 10 -
            // 15 + (200 - 5) * 0.5 = 92.5.
            thumb.setX((float)(progressView.getX() - thumb.getWidth() / 2d
                    + (progressView.getWidth() - thumb.getWidth() / 6d) * progress));

            listener.onProgressChanged(progress, fromUser);
        }
    }

    public double getProgress()
    {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        container.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for(int i = 0; i < getChildCount(); ++ i)
            getChildAt(i).layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        double width = getMeasuredWidth();
        double height = getMeasuredHeight();

        // Children are measured with the size this view settled on and the parent's original
        // modes.
        int widthSpec = MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.getMode(widthMeasureSpec)),
                heightSpec = MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.getMode(heightMeasureSpec));

        for(int i = 0; i < getChildCount(); ++ i)
            measureChild(getChildAt(i), widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The flag starts true and no path sets it false, so touch updates always report fromUser
        // as true.
        Refs.Holder flag = new Refs.Holder(true);
        ImageView thumb = this.thumb;

        switch(event.getAction())
        {
            // Falls through so the release position is applied like a move.
            case MotionEvent.ACTION_UP:
                flag.value = true;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double margin = progressView.getHeight();
                double progressX = event.getX();
                // Half the track's height is cut from each end. For example, track x 10, width 200
                // and height 20 give a usable span from 20 to 200, and a touch at 110 yields
                // progress (110 - 20) / 180 = 0.5.
                double left = progressView.getX() + margin / 2d;
                double right = left + progressView.getWidth() - margin;

                // Clamping keeps progress within 0 to 1 and the thumb inside the usable span.
                if(progressX < left) progressX = left;
                else if(progressX > right) progressX = right;

                double w = right - left;
                double oldProgress = progress;
                progress = (progressX - left) / w;

                thumb.setX((float)(progressX - thumb.getWidth() / 2d));
                // Unlike setProgress, this fires on every event, even when progress has not
                // changed.
                listener.onProgressChanged(progress, flag.value);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return true;
    }

    public void setOnSeekBarChangeListener(OnProgressChangedListener listener)
    {
        // Null is replaced by an empty method, so onProgressChanged can be called without a null
        // check.
        this.listener = listener == null
                ? CustomSeeker::ignoreProgressChanged : listener;
    }

    /** 设置进度 */
    public void setProgress(double value)
    {
        // Marks the change as coming from the user.
        setProgress(value, true);
    }

    public static interface OnProgressChangedListener
    {
        public void onProgressChanged(double progress, boolean fromUser);
    }
}
