// Stand-in for ViewPagerIndicator's TabPageIndicator (the published library needs the old support
// library's ViewPager): a row of tabs, one TextView per page of an androidx ViewPager titled by the
// adapter's getPageTitle; tapping a tab turns the pager to it; the current tab is selected and underlined
// in its text colour. It listens to the pager itself and passes page changes on to its own listener.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
	private ViewPager pager;
	private PagerAdapter adapter;
	private ViewPager.OnPageChangeListener listener;
	private int selected;
	private final Paint paint = new Paint();
	private final float dp;
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			notifyDataSetChanged();
		}
	};

	public TabPageIndicator(Context context)
	{
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		dp = getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager view)
	{
		if (view.getAdapter() == null)
			throw new IllegalStateException("ViewPager has no adapter");
		if (pager != null)
			pager.removeOnPageChangeListener(this);
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		pager = view;
		adapter = view.getAdapter();
		pager.addOnPageChangeListener(this);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l)
	{
		listener = l;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged()
	{
		removeAllViews();
		int pad = (int) (10 * dp);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			final int page = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(page);
				}
			});
			// Tabs share the width equally and never scroll here, whereas the library's indicator
			// is a HorizontalScrollView.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		select(pager.getCurrentItem());
	}

	private void select(int page)
	{
		selected = page;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == page);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (selected < 0 || selected >= getChildCount())
			return;
		TextView tab = (TextView) getChildAt(selected);
		paint.setColor(tab.getCurrentTextColor());
		canvas.drawRect(tab.getLeft(), getHeight() - 3 * dp, tab.getRight(), getHeight(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		select(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
