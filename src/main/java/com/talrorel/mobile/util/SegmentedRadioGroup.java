package com.talrorel.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.talrorel.mobile.R;

/**
 * A RadioGroup drawn as one segmented bar: the first shown button gets the left end, the last
 * the right end and the others the middle piece.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Done at each measure, as screens hide buttons (GONE) after inflation. Setting the same
    // background again is a no-op, so this does not loop.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getVisibility() != GONE)
                shown++;
        int pos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            pos++;
            child.setBackgroundResource(pos == 1 ? R.drawable.segment_radio_left
                    : pos == shown ? R.drawable.segment_radio_right : R.drawable.segment_radio_middle);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
