package com.talrorel.mobile;

/**
 * What a ToolTipView shows, built by chained calls.
 */
public class ToolTip {
    String text;
    int color;
    boolean shadow;
    int animationType;

    public ToolTip withText(String text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Any type but 0 slides the tip down into place. */
    public ToolTip withAnimationType(int animationType) {
        this.animationType = animationType;
        return this;
    }
}
