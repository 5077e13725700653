// Stand-in for jfeinstein's SlidingMenu (not served by any registry): a FrameLayout holding the behind
// (menu) view at the left, as wide as the screen less the behind offset, and the content above it.
// Shown: the menu is VISIBLE and the content moved right by the menu's width; hidden: the menu is GONE.
// It opens and closes at once; a swipe from the left margin opens it (when sliding is enabled and the
// touch mode is TOUCHMODE_MARGIN) and a tap on the content beside the open menu closes it.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout content;
	private boolean showing;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	// These shape the drawing of a slide in progress; this menu has none, so they are only kept.
	private int shadowWidth;
	private float behindScrollScale;
	private float fadeDegree;
	private final float margin;
	private final int slop;
	private float downX = -1;
	private boolean closeOnUp;

	public SlidingMenu(Context context)
	{
		super(context);
		margin = 48 * getResources().getDisplayMetrics().density;
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view)
	{
		content.removeAllViews();
		content.addView(view, params(view));
	}

	public void setMenu(View view)
	{
		behind.removeAllViews();
		behind.addView(view, params(view));
	}

	private static ViewGroup.LayoutParams params(View view)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setSlidingEnabled(boolean enabled)
	{
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode)
	{
		touchModeAbove = mode;
	}

	/** The width of content still seen beside the open menu. */
	public void setBehindOffsetRes(int resId)
	{
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	public void setShadowWidthRes(int resId)
	{
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindScrollScale(float scale)
	{
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree)
	{
		fadeDegree = degree;
	}

	public boolean isMenuShowing()
	{
		return showing;
	}

	public void showMenu()
	{
		showing = true;
		behind.setVisibility(VISIBLE);
		place();
	}

	public void showContent()
	{
		showing = false;
		behind.setVisibility(GONE);
		place();
	}

	public void toggle()
	{
		if (showing)
			showContent();
		else
			showMenu();
	}

	private void place()
	{
		content.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			closeOnUp = showing && ev.getX() >= content.getTranslationX();
			boolean fromMargin = slidingEnabled && touchModeAbove == TOUCHMODE_MARGIN && ev.getX() < margin;
			downX = !showing && fromMargin ? ev.getX() : -1;
		}
		return closeOnUp || (downX >= 0 && ev.getX() - downX > slop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			return closeOnUp || downX >= 0;
		if (downX >= 0 && ev.getX() - downX > slop)
		{
			downX = -1;
			showMenu();
		}
		else if (closeOnUp && ev.getActionMasked() == MotionEvent.ACTION_UP)
		{
			closeOnUp = false;
			showContent();
		}
		return true;
	}
}
