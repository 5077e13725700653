/*
 * Renders one page of the highlight pager. onViewCreated rebuilds a Highlight from the JSON in the
 * "highlightStr" argument, which HighlightFragmentList's adapter sets, and shows its name.
 * onActivityCreated then loads the image through the application's shared Volley ImageLoader. A
 * tap opens the highlight url in BrowserActivity, but only when the device is online.
 */
package com.ralnevo.airports.flightinfo.highlight;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralnevo.airportsproduction.MyApplicationAirports;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

public class HighlightFragmentItem extends Fragment{
	public static HighlightFragmentItem newInstance(Context context) {
		return new HighlightFragmentItem();
	}

	public HighlightFragmentItem(){

	}
	HighlightJsonRespondFromDalsanex.Highlight highlight;
	ImageView imageView;
	TextView tv;
	View layPgb;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickImageHighlight();
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView;
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.viewpagerindicator.R.style.StyledIndicators));
		rootView = inflater.inflate(R.layout.fragment_highlight_item, container, false);		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imageView = (ImageView)view.findViewById(R.id.img);
		imageView.setOnClickListener(clickListener);
		tv = (TextView)view.findViewById(R.id.tv);
		layPgb = view.findViewById(R.id.layPgb);
		
		// Arguments must hold "highlightStr"; pages created without them fail here.
		Bundle bundle = getArguments();
		String highlightStr = bundle.getString("highlightStr");
		Gson gson = new Gson();
		highlight = gson.fromJson(highlightStr, HighlightJsonRespondFromDalsanex.Highlight.class);
		tv.setText(highlight.getName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The application context must be MyApplicationAirports, since the shared image loader
		// lives there.
		MyApplicationAirports myApplication = ((MyApplicationAirports)getActivity().getApplicationContext());
		layPgb.setVisibility(View.VISIBLE);
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley can answer first with a null bitmap when the image is not cached. In that
				// case progress stays visible until a real bitmap arrives, and the image is
				// cleared meanwhile.
				if(response.getBitmap() != null){
					layPgb.setVisibility(View.GONE);
				}
				imageView.setImageBitmap(response.getBitmap());
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load hides progress and shows the loading-failed drawable instead.
				layPgb.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.ic_loading_failed);
			}
		};
		myApplication.mImageLoader.get(highlight.getImage(), listener);
	
	}

	public void onClickImageHighlight(){
		// When offline, a toast is shown and nothing opens. When online, the session flag
		// "noNeedToShowPubOnResume" is set to true after the browser is started.
		if(MyTool.isOnline()){
			HighlightFragment.openBrowser(getActivity(), highlight.getUrl());
			MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getActivity().getApplicationContext());
		}else{
			MyTool.showToast(getActivity(), R.string.internet_require);
		}
	}

}
