/*
 * Adds ToolTipView children to itself, placed from screen coordinates so the target view can sit
 * anywhere on screen. showToolTipForView measures the tip first, because its size is needed for
 * placement before any layout pass. It then converts the target's on-screen position into this
 * layout's coordinates, sets margins, and optionally animates the tip in.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An overlay that places tool tips just above the views they describe.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tip is centred over the view and kept inside this layout. */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView tip = new ToolTipView(getContext(), toolTip);
        // Unconstrained measuring gives the tip's natural width and height before it is added.
        tip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int[] origin = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(origin);
        view.getLocationOnScreen(target);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred over the target, then clamped to 0 through width minus tip width; for example,
        // target at x 350 width 40 with a 100-wide tip in a 400-wide layout gives 320, clamped to
        // 300.
        params.leftMargin = Math.max(0, Math.min(getWidth() - tip.getMeasuredWidth(),
                target[0] - origin[0] + (view.getWidth() - tip.getMeasuredWidth()) / 2));
        // When there is no room above the target, the tip is clamped to the top edge and may cover
        // the target.
        params.topMargin = Math.max(0, target[1] - origin[1] - tip.getMeasuredHeight());
        addView(tip, params);
        if (toolTip.animationType != 0) {
            // Starts invisible and one tip-height higher, then fades and slides to its laid-out
            // position.
            tip.setAlpha(0f);
            tip.setTranslationY(-tip.getMeasuredHeight());
            tip.animate().alpha(1f).translationY(0f);
        }
        return tip;
    }
}
