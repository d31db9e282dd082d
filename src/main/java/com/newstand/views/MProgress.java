/*
 * A ProgressBar that can be inflated from XML and adds nothing to the framework class.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MProgress extends ProgressBar {

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
