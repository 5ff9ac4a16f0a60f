/*
 * Builds a text bubble from a ToolTip's fields and removes it from its parent when tapped. The
 * constructor turns the colour, shadow flag and text into a rounded GradientDrawable background,
 * an elevation and padding, all scaled by screen density. onClick detaches the view first and then
 * calls the optional listener.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tip bubble shown by ToolTipRelativeLayout. A tap removes it and tells the listener.
 */
public class ToolTipView extends TextView implements View.OnClickListener {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    /**
     * Optional; when null, a tap only removes the tip.
     */
    private OnToolTipViewClickedListener listener;

    ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.color);
        // Stroke width 1 is in raw pixels, unlike the density-scaled radius, elevation and
        // padding.
        background.setStroke(1, Color.GRAY);
        background.setCornerRadius(6 * density);
        setBackground(background);
        if (toolTip.shadow) {
            setElevation(4 * density);
        }
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.BLACK);
        setText(toolTip.text);
        setOnClickListener(this);
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when already detached, so calling it again after a tap is harmless.
     */
    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Removed before notifying, so the listener gets a tip that is already off screen.
        remove();
        if (listener != null) {
            listener.onToolTipViewClicked(this);
        }
    }
}
