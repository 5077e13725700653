/*
 * Shows a single pub image and opens its url in BrowserActivity when tapped. LoadImagePushTask
 * runs after the activity is created and again on each reload. Its background step takes the pub
 * either from setParam (push case) or from JSON stored under the session key "pubJsonRespond",
 * then asks the pub for its bitmap. A bitmap fills the image; a null result shows the no-network
 * panel with its reload button.
 */
package com.ralnevo.airports.flightinfo.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airports.flightinfo.BrowserActivity;
import com.ralnevo.airports.splashscreen.PubJsonRespondFromDalsanex;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

import java.io.StringReader;

public class HighlightFragment extends Fragment{
	public static HighlightFragment newInstance(Context context) {
		return new HighlightFragment();
	}
	/**
	 * Must be called before onActivityCreated starts the task; passing null makes getImagePub read
	 * the session store.
	 */
	public void setParam(PubJsonRespondFromDalsanex pubJsonRespond){
		this.pubJsonRespond = pubJsonRespond;
		isPush = pubJsonRespond != null;
	}
	public HighlightFragment(){

	}
	private boolean isPush = false;
	PubJsonRespondFromDalsanex pubJsonRespond;
	ImageView imageView;
	View layPgb, layNoNet, btnReload;
	/**
	 * Shared by the reload button and the image, dispatching on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnReload:
				onClickBtnReload(v);
				break;
			case R.id.img:
				onClickImagePub(v);
			default:
				break;
			}
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView;
		// The inflater is cloned with a themed context so the layout picks up the StyledIndicators
		// style.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.viewpagerindicator.R.style.StyledIndicators));
		rootView = inflater.inflate(R.layout.fragment_highlight, container, false);		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imageView = (ImageView)view.findViewById(R.id.img);
		layPgb = view.findViewById(R.id.layPgb);
		layNoNet = view.findViewById(R.id.layNoNet);
		btnReload = view.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(clickListener);
		imageView.setOnClickListener(clickListener);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onViewCreated runs before this, so the views touched by onPreExecute and onPostExecute
		// are already assigned.
		new LoadImagePushTask().execute();
	}

	/**
	 * Returns the pub image; when not opened from a push, the pub is read from the session store
	 * @return bitmap
	 * */
	protected Bitmap getImagePub(){
		// Runs on the task's background thread. A failed read or parse is only printed, and
		// pubJsonRespond keeps whatever value it had before.
		try {
			if(!isPush){
				Gson gson = new Gson();
				String str = MySessionStore.getString("pubJsonRespond", getActivity().getApplicationContext());
				pubJsonRespond = gson.fromJson(new StringReader(str), PubJsonRespondFromDalsanex.class); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when there is no pub or no result, which the task shows as the no-network
		// panel.
		return pubJsonRespond == null || pubJsonRespond.getResult() == null ? null : pubJsonRespond.getResult().getImageBitmap(getActivity().getApplicationContext());
	}

	public void onClickImagePub(View v){
		// Does nothing until a pub with a result has been loaded.
		if(pubJsonRespond != null && pubJsonRespond.getResult() != null){
			openBrowser(getActivity(), pubJsonRespond.getResult().getUrl());
		}
	}

	/**
	 * Static so HighlightFragmentItem can reuse it; the url travels under the BROWSER_URL extra.
	 */
	public static void openBrowser(Activity activity, String url){
		MyTool._log(new Exception(), "test openBrowser url="+url);
		Intent apprIntent = new Intent(activity, BrowserActivity.class);
		apprIntent.putExtra(BrowserActivity.BROWSER_URL, url);
		activity.startActivity(apprIntent);
	}


	/**
	 * Reload the pub image
	 * @param v
	 */
	public void onClickBtnReload(View v) {
		new LoadImagePushTask().execute();
	}

	/**
	 * onPreExecute hides the no-network panel and shows progress. onPostExecute shows the bitmap
	 * or the no-network panel, and it hides progress in both cases.
	 */
	class LoadImagePushTask extends AsyncTask<Void, Void, Bitmap> {


		@Override
		protected Bitmap doInBackground(Void... params) {
			return getImagePub();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				layNoNet.setVisibility(View.VISIBLE);
			}
			layPgb.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			layNoNet.setVisibility(View.GONE);
			layPgb.setVisibility(View.VISIBLE);
		}
	}
}
