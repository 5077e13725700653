// Stand-in for ActionBarSherlock's SherlockFragmentActivity (the published library is built on the old
// support library and cannot host androidx fragments): an androidx FragmentActivity whose "support" action
// bar is the platform action bar of its (Holo) theme.
package com.actionbarsherlock.app;

import androidx.fragment.app.FragmentActivity;

public class SherlockFragmentActivity extends FragmentActivity
{
	private ActionBar actionBar;

	/** The window's action bar, or null when the theme has none. */
	public ActionBar getSupportActionBar()
	{
		if (actionBar == null && getActionBar() != null)
			actionBar = new ActionBar(getActionBar());
		return actionBar;
	}
}
