/*
 * Callback contract that receives a clicked item's position as an int.
 */
package com.dalsanex.quickaction;

public interface QuickActionCallBack {
	public void onItemClick(int pos);
}
