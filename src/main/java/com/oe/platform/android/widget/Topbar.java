/*
 * Toolbar that inflates its own layout holding left and right TintImageView buttons and a title
 * TextView, configures them from styled attributes, and adds the inflated view filling the whole
 * bar. Its setters forward to those child views, and setTitle goes to the custom title view rather
 * than the toolbar's own title.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public class Topbar extends Toolbar {
    private TextView titleView;
    private TintImageView leftImage;
    private TintImageView rightImage;

    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Topbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated without a parent, so the root's XML layout params are not used; the
        // MATCH_PARENT params below take their place when the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.topbar, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftImage = (TintImageView) view.findViewById(R.id.iv_toolbar_left);
        rightImage = (TintImageView) view.findViewById(R.id.iv_toolbar_right);
        titleView = (TextView) view.findViewById(R.id.tv_toolbar_title);

        TypedArray array = context.obtainStyledAttributes(attrs, com.oe.platform.android.R.styleable.Topbar, defStyleAttr, 0);
        int count = array.getIndexCount();
        // Only attributes present in XML are visited. setTintColor re-enables tinting, so whether
        // an image ends up tinted depends on which of its color and enable attributes is handled
        // last.
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0:
                    leftImage.setTintColor(array.getColor(attr, 0));
                    break;
                case 1:
                    int leftResourceId = array.getResourceId(attr, 0);
                    if (leftResourceId != 0) {
                        leftImage.setImageResource(leftResourceId);
                    }
                    break;
                case 4:
                    // Tinting is enabled only for an integer value of 0; any other value disables
                    // it.
                    leftImage.setTint(array.getInt(attr, -1) == 0);
                    break;
                case 2:
                    rightImage.setTintColor(array.getColor(attr, 0));
                    break;
                case 3:
                    int rightResourceId = array.getResourceId(attr, 0);
                    if (rightResourceId != 0) {
                        rightImage.setImageResource(rightResourceId);
                    }
                    break;
                case 5:
                    rightImage.setTint(array.getInt(attr, -1) == 0);
                    break;
                case 6:
                    String title = array.getString(attr);
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                    break;
                case 7:
                    titleView.setTextColor(array.getColor(attr, 0));
                    break;
                case 8:
                    int type = array.getInt(attr, -1);
                    // The title's layout parent must be a RelativeLayout, or this cast fails.
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    if (type != -1) {
                        // A value of 1 pins the title to the left edge, any other value centres
                        // it, and -1 leaves the rules unchanged. Rules are only added, so an
                        // alignment rule already set by the layout stays.
                        switch (type) {
                            case 1:
                                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                break;
                            default:
                                titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                break;
                        }
                    }
                    titleView.setLayoutParams(titleParams);
                    break;
                default:
                    break;
            }
        }
        array.recycle();

        addView(view, params);
    }

    public void setLeftColor(int color) {
        leftImage.setTintColor(color);
    }

    public void setLeftDrawable(Drawable drawable) {
        leftImage.setImageDrawable(drawable);
    }

    /**
     * Making the image visible re-applies its tint.
     */
    public void setLeftVisibility(int visibility) {
        leftImage.setVisibility(visibility);
    }

    /**
     * Setting a listener also turns on the half-opacity press feedback, which only happens when
     * the image has click listeners.
     */
    public void setOnLeftClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setRightColor(int color) {
        rightImage.setTintColor(color);
    }

    public void setRightDrawable(Drawable drawable) {
        rightImage.setImageDrawable(drawable);
    }

    public void setRightVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    @Override
    public void setTitle(int resId) {
        // Resource titles land in the custom title view instead of the toolbar's own title.
        titleView.setText(getResources().getString(resId));
    }

    /**
     * String arguments bind to this overload; a CharSequence that is not a String still reaches
     * the toolbar's own setTitle.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Sets the text gravity inside the title view, not the view's position in the bar.
     */
    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }
}
