/*
 * Text view whose two-argument typeface setter always swaps in a bold font loaded from the app's
 * bundled assets, whatever typeface or style callers pass.
 */
package com.dalsanex.quickaction;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	/**
	 * Static slots shared by every instance; only tf_khmer is ever assigned, inside setTypeface.
	 */
	public static Typeface tf_roboto_normal, tf_roboto_bold,
			tf_roboto_italic, tf_roboto_bold_italic, tf_khmer;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context) {
		super(context);
	}

	// Always renders with the Khmer font, ignoring the requested typeface and style
	@Override
	public void setTypeface(Typeface tf, int style) {
		
		// Reloads the asset on each call and overwrites the shared static field.
		tf_khmer = Typeface.createFromAsset(getContext().getAssets(),
				"Battambang-Bold.ttf");
		super.setTypeface(tf_khmer);
		
	}

}
