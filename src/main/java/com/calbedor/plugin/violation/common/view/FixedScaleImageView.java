/*
 * Subclass of ImageView that only forwards the three standard View constructors, so it can be
 * built from code or inflated from XML with or without a style, and it draws exactly as ImageView
 * does.
 */
package com.calbedor.plugin.violation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView base of AlphaImageView; it adds nothing the plug-in uses beyond the three constructors.
 */
public class FixedScaleImageView extends ImageView {

    public FixedScaleImageView(Context context) {
        super(context);
    }

    public FixedScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
