// Stand-in for Google Mobile Ads (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.ads;

import android.view.ViewGroup;

public class AdSize {
    // Full width of the parent, height of its content.
    public static final AdSize SMART_BANNER = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
