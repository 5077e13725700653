/*
 * Builds a popup of clickable action items and places it below or above an anchor view. Items are
 * appended with addActionItem before show. Each item's position is its order of addition; a click
 * reports that position and the item's action id to the listener, then dismisses the popup. show
 * measures the content, picks a side, clamps the popup to the screen and slides the arrow under
 * the anchor's centre.
 */
package com.dalsanex.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

// Popup list of action items anchored to a view, with an arrow pointing at the anchor
public class QuickAction {
	/**
	 * Chooses the popup layout. Any value other than VERTICAL gives the horizontal layout, while
	 * items always use the vertical item layout.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View root;
	private final ViewGroup tracks;
	private final View arrowUp, arrowDown;
	/**
	 * Number of items added so far, which is also the next item's position.
	 */
	private int count;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		arrowUp = root.findViewById(R.id.arrow_up);
		arrowDown = root.findViewById(R.id.arrow_down);
		// A focusable popup takes touches and the back key. The transparent background together
		// with outside-touchable lets a touch outside the popup dismiss it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.Animations);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void addActionItem(final ActionItem action) {
		final int pos = count++;
		// Inflated against tracks so the parent's layout params apply, but not attached until the
		// end, after its views and listener are set.
		View item = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		if (action.getIcon() != null)
			icon.setImageDrawable(action.getIcon());
		else
			icon.setVisibility(View.GONE);
		if (action.getTitle() != null)
			title.setText(action.getTitle());
		else
			title.setVisibility(View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after items were added still
				// receives clicks.
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
		arrowUp.setVisibility(View.VISIBLE);
		arrowDown.setVisibility(View.GONE);
		// UNSPECIFIED lets the content take its natural size, which is the popup's size because
		// the window wraps its content.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(spec, spec);
		int w = root.getMeasuredWidth(), h = root.getMeasuredHeight();
		int below = loc[1] + anchor.getHeight();
		// above the anchor only when it does not fit below and there is more room above
		boolean onTop = below + h > dm.heightPixels && loc[1] > dm.heightPixels - below;
		// Example: a screen 1920 tall, an anchor at y 1700 with height 100 and a popup 400 tall.
		// below is 1800, 1800 + 400 > 1920, and 1700 > 120, so the popup goes above.
		View arrow = onTop ? arrowDown : arrowUp;
		arrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		arrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		arrow.measure(spec, spec); // a gone arrow was not measured with the popup
		// Centres the popup on the anchor, then clamps it to the screen. Example: anchor x 0,
		// width 100, popup width 300: (100 - 300) / 2 = -100, clamped to 0.
		int x = Math.max(0, Math.min(loc[0] + (anchor.getWidth() - w) / 2, dm.widthPixels - w));
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Arrow offset from the popup's left edge so the arrow's centre meets the anchor's centre,
		// kept inside the popup. With the numbers above and an arrow 20 wide: 0 + 50 - 0 - 10 =
		// 40.
		lp.leftMargin = Math.max(0, Math.min(loc[0] + anchor.getWidth() / 2 - x - arrow.getMeasuredWidth() / 2,
				w - arrow.getMeasuredWidth()));
		arrow.setLayoutParams(lp);
		// Above, the popup's top is h above the anchor's top. Below, its top meets the anchor's
		// bottom.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, onTop ? loc[1] - h : below);
	}
}
