/*
 * Gives list adapters one LayoutInflater, built from the constructor's context, for inflating
 * their row views.
 */
package com.dalsanex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {
	protected LayoutInflater inflater;

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
}
