// Stand-in for ActionBarSherlock's ActionBar (see SherlockFragmentActivity): passes each call to the
// platform android.app.ActionBar, so a custom view set here sits in the window's decor, where the
// activity's findViewById finds it and its android:onClick handlers reach the activity.
package com.actionbarsherlock.app;

import android.view.View;

public class ActionBar
{
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar)
	{
		this.bar = bar;
	}

	public void setDisplayShowTitleEnabled(boolean show)
	{
		bar.setDisplayShowTitleEnabled(show);
	}

	public void setDisplayUseLogoEnabled(boolean useLogo)
	{
		bar.setDisplayUseLogoEnabled(useLogo);
	}

	public void setDisplayShowHomeEnabled(boolean show)
	{
		bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayShowCustomEnabled(boolean show)
	{
		bar.setDisplayShowCustomEnabled(show);
	}

	public void setCustomView(View view)
	{
		bar.setCustomView(view);
	}

	public void show()
	{
		bar.show();
	}
}
