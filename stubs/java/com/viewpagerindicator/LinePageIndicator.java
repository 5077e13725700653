// Stand-in for ViewPagerIndicator's LinePageIndicator (the published library needs the old support
// library's ViewPager): a View drawing one short line per page of an androidx ViewPager, centred, the
// current page's line in a stronger colour; it follows the pager's page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private static final int SELECTED = 0xFF33B5E5, UNSELECTED = 0xFFBBBBBB;
	private ViewPager pager;
	private int current;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineWidth, gap, stroke;

	public LinePageIndicator(Context context)
	{
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		lineWidth = 16 * dp;
		gap = 6 * dp;
		stroke = 3 * dp;
		paint.setStrokeWidth(stroke);
	}

	/**
	 * Unlike the library's LinePageIndicator, which throws IllegalStateException for a pager with
	 * no adapter, this stub accepts it and draws no lines while the pager has no adapter.
	 */
	public void setViewPager(ViewPager view)
	{
		if (pager != null)
			pager.removeOnPageChangeListener(this);
		pager = view;
		pager.addOnPageChangeListener(this);
		current = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int count()
	{
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int n = count();
		int w = (int) (getPaddingLeft() + getPaddingRight() + n * lineWidth + Math.max(0, n - 1) * gap);
		int h = (int) (getPaddingTop() + getPaddingBottom() + stroke);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int n = count();
		float total = n * lineWidth + Math.max(0, n - 1) * gap;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < n; i++, x += lineWidth + gap)
		{
			paint.setColor(i == current ? SELECTED : UNSELECTED);
			canvas.drawLine(x, y, x + lineWidth, y, paint);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
