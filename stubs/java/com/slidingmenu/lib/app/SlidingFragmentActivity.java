// Stand-in for SlidingMenu's SlidingFragmentActivity (not served; see SlidingMenu): the activity's content
// view is put inside a SlidingMenu, which becomes the window content, and setBehindContentView fills the
// menu side, so views there (and fragments put in them) are in the window at once.
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity
{
	private SlidingMenu menu;

	public SlidingMenu getSlidingMenu()
	{
		if (menu == null)
			menu = new SlidingMenu(this);
		return menu;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		view.setLayoutParams(params);
		setContentView(view);
	}

	@Override
	public void setContentView(View view)
	{
		getSlidingMenu().setContent(view);
		if (menu.getParent() == null)
			super.setContentView(menu);
	}

	/**
	 * The stub leaves an unset menu empty; the library throws IllegalStateException after
	 * onCreate.
	 */
	public void setBehindContentView(int layoutResID)
	{
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view)
	{
		getSlidingMenu().setMenu(view);
	}

	public void toggle()
	{
		getSlidingMenu().toggle();
	}
}
