/*
 * Ignores the requested typeface and sets one of four typefaces held in static fields of
 * MyApplication, picked by the style flag alone.
 */
package com.dalsanex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsanex.MyApplication;

public class MyTextView extends TextView {
    
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }

    /**
     * Only exact style values match, so BOLD_ITALIC (3) gives tf_bold_italic, and NORMAL or any
     * unknown value gives tf_normal.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
    	// The cast needs an application context that is a MyApplication, otherwise it throws
    	// ClassCastException.
    	MyApplication ma=((MyApplication)getContext().getApplicationContext());
        if (style == Typeface.BOLD)
            super.setTypeface(MyApplication.tf_bold);
        else if (style == Typeface.ITALIC)
            super.setTypeface(MyApplication.tf_italic);
        else if (style == Typeface.BOLD_ITALIC)
            super.setTypeface(MyApplication.tf_bold_italic);
        else
            super.setTypeface(MyApplication.tf_normal);
    }
}
