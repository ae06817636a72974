/*
 * A button that draws one drawable itself, centred horizontally above the text, instead of using
 * compound drawables. The drawable and an optional tint come from two attributes in
 * ThemeAttributes.ThemeAttrs. setTopDrawable loads the drawable, sizes it, pushes the text down by
 * its height and requests a new layout. After that, onMeasure, drawableStateChanged and onDraw
 * keep the drawable's size, state and position in step with the view.
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pritelix.metrokievfree.ThemeAttributes;

public class NavigationButton extends AppCompatButton {
    private Drawable topDrawable;

    // used this if we want to dynamically tint the drawable
    private int tintColor;

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styles = context.getTheme().obtainStyledAttributes(
                    attrs, ThemeAttributes.ThemeAttrs, 0, 0);

            try {
                // The tint must be read first, because setTopDrawable tints only when tintColor is
                // already set; swapping these lines would leave the drawable untinted. A missing
                // attribute yields 0 or -1, and the setters ignore both.
                setTintColor(styles.getColor(1, 0));
                setTopDrawable(styles.getResourceId(0, -1));

            } finally {
                styles.recycle();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (topDrawable != null) {
            int[] state = getDrawableState();
            topDrawable.setState(state);
            // Bounds are reset to the intrinsic size because a new state can select a drawable of
            // a different size.
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topDrawable != null) {
            Rect bounds = topDrawable.getBounds();
            canvas.save();
            // bounds.right and bounds.bottom equal the intrinsic width and height, since this
            // class always sets the bounds from 0. For a 100 by 80 view with a 24 by 24 icon and a
            // line height of 20, x = 50 - 12 = 38 and y = 40 + 10 - 24 = 26.
            int x = getWidth() / 2 - bounds.right / 2;
            int y = getHeight() / 2 + getLineHeight() / 2 - bounds.bottom;
            canvas.translate(x, y);
            topDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (topDrawable != null) {
            // calculate available space
            int availableWidth = getMeasuredWidth();
            int availableHeight = getMeasuredHeight();

            // Grows the measured size to at least the drawable's intrinsic size and never shrinks
            // it.
            int requiredWidth = Math.max(availableWidth, topDrawable.getIntrinsicWidth());
            int requiredHeight = Math.max(availableHeight, topDrawable.getIntrinsicHeight());

            setMeasuredDimension(requiredWidth, requiredHeight);
        }
    }

    public void setTintColor(int tintColor) {
        // Zero is ignored, so a missing attribute leaves the previous tint in place.
        if (tintColor == 0) {
            return;
        }

        this.tintColor = tintColor;
    }

    public void setTopDrawable(int resId) {
        // -1 is the default passed to getResourceId when the attribute is missing.
        if (resId == -1) {
            return;
        }

        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);

        // Update drawable state
        int[] state = getDrawableState();
        if (drawable != null) {
            drawable.setState(state);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Lets the drawable ask this view to redraw when it changes.
            drawable.setCallback(this);
            setPadding(0, drawable.getIntrinsicHeight(), 0, 0);

            if (tintColor != 0)
                DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), tintColor);
        }

        // Update current drawable
        this.topDrawable = drawable;

        // Invalidate view content and layout this view and its parents.
        // MUST be called from UI thread.
        invalidate();
        requestLayout();
    }
}
