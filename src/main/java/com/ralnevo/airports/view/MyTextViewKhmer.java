/*
 * Shows text in a bold Khmer font loaded once from the app assets, together with one Khmer
 * renderer, both shared by every instance. The constructors, the static getters and the
 * two-argument setTypeface override each create these statics if they are still null, and
 * constructors then apply the font through init. Before Ice Cream Sandwich, setText passes text
 * through the renderer before display; newer platforms show it unchanged.
 */
package com.ralnevo.airports.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnevo.airports.khmer.KhUniRender;
import com.dalsanex.view.MyTextView;

public class MyTextViewKhmer extends MyTextView {

	/**
	 * Static so the font asset is decoded once per process, not once per view; it stays null until
	 * first needed.
	 */
	public static Typeface fontKh;
	public static KhUniRender khRender;

	public static Typeface getFontKh(Context ctx) {
		if (fontKh == null) {
			fontKh = Typeface.createFromAsset(ctx.getAssets(),
					"Battambang-Bold.ttf");
		}
		return fontKh;
	}

	public static KhUniRender getKhRender() {
		if (khRender == null) {
			khRender = new KhUniRender();
		}
		return khRender;
	}
	
	public MyTextViewKhmer(Context context) {
		super(context);
		if (fontKh == null) {
			fontKh = Typeface.createFromAsset(context.getAssets(),
					"Battambang-Bold.ttf");
		}
		if (khRender == null) {
			khRender = new KhUniRender();
		}
		init();
	}

	public MyTextViewKhmer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (fontKh == null) {
			fontKh = Typeface.createFromAsset(context.getAssets(),
					"Battambang-Bold.ttf");
		}
		if (khRender == null) {
			khRender = new KhUniRender();
		}
		init();
	}

	public MyTextViewKhmer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (fontKh == null) {
			fontKh = Typeface.createFromAsset(context.getAssets(),
					"Battambang-Bold.ttf");
		}
		if (khRender == null) {
			khRender = new KhUniRender();
		}
		init();
	}

	private void init() {
		setTypeface(fontKh);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (text == null) {
			super.setText("", type);
		} else {
			// Old platforms get the renderer's rewritten string; toString drops any spans or
			// styling the CharSequence carried.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				super.setText(khRender.unicodeRender(text.toString()), type);
			} else {
				super.setText(text, type);
			}
		}
	}

	/**
	 * Applies neither the given typeface nor the style and never calls super; it only makes sure
	 * the shared font and renderer exist, so calls through this overload do not replace the font
	 * set by init.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (fontKh == null) {
			fontKh = Typeface.createFromAsset(getContext().getApplicationContext()
					.getAssets(), "Battambang-Bold.ttf");
		}
		if (khRender == null) {
			khRender = new KhUniRender();
		}
	}

}
