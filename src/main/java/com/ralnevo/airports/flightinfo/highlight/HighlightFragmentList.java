/*
 * Fetches the highlight list and shows each entry as a HighlightFragmentItem page in a ViewPager
 * with a LinePageIndicator. onActivityCreated reuses a list kept in the retained instance or
 * restored from saved JSON. If neither exists, it fetches through the LoadHighlight task, and only
 * when online. A successful result builds a fresh adapter, and the reload button repeats the
 * fetch.
 */
package com.ralnevo.airports.flightinfo.highlight;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.dalsanex.MyTool;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;

public class HighlightFragmentList extends Fragment {
	public static HighlightFragmentList newInstance(Context context) {
		return new HighlightFragmentList();
	}

	private ViewPager pager;
	private LinePageIndicator indicator;
	private HighlightJsonRespondFromDalsanex highlightJsonRespondFromDalsanex;
	private HighlightFragmentAdapter highlightFragmentAdapter;
	private View layPgb, layNoNet, btnReload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps highlightJsonRespondFromDalsanex across configuration
		// changes. The field may therefore already be set when onActivityCreated runs, even
		// without saved JSON.
		setRetainInstance(true);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnReload:
				onClickBtnReload(v);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.viewpagerindicator.R.style.StyledIndicators));
		View view = inflater.inflate(R.layout.fragment_highlight_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (LinePageIndicator) view.findViewById(R.id.indicator);
		layPgb = view.findViewById(R.id.layPgb);
		layNoNet = view.findViewById(R.id.layNoNet);
		btnReload = view.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(clickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A parse failure is ignored, so the field stays as it was and, if null, triggers a fetch.
		if(savedInstanceState != null){
			String json = savedInstanceState.getString("highlightJsonRespondFromDalsanex");
			if(json != null && json.length() > 0){
				try {
					highlightJsonRespondFromDalsanex =  new Gson().fromJson(json, HighlightJsonRespondFromDalsanex.class);
					
				} catch (Exception e) {
				}
			}
		}
		if(highlightJsonRespondFromDalsanex == null){
			loadHighlight();
		}else{
			onLoadHighlightSuccesed(highlightJsonRespondFromDalsanex);
		}
	}
	
	private void loadHighlight() {
		// Offline, no task starts; the no-network panel stays until the reload button retries.
		if(!MyTool.isOnline()){
			layNoNet.setVisibility(View.VISIBLE);
			return;
		}
		new LoadHighlight().execute();
	}
	
	private void onLoadHighlightSuccesed(HighlightJsonRespondFromDalsanex highlightJsonRespondFromDalsanex){
		this.highlightJsonRespondFromDalsanex = highlightJsonRespondFromDalsanex;
		// The adapter is built on the child fragment manager because the pages are nested inside
		// this fragment.
		highlightFragmentAdapter = new HighlightFragmentAdapter(getChildFragmentManager());
		highlightFragmentAdapter.setData(highlightJsonRespondFromDalsanex.getResult());
		pager.setAdapter(highlightFragmentAdapter);
		indicator.setViewPager(pager);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Gson turns a null field into the text "null". On restore, that text parses back to null,
		// so a fetch happens again.
		String json =  new Gson().toJson(highlightJsonRespondFromDalsanex);
		outState.putString("highlightJsonRespondFromDalsanex", json);
		super.onSaveInstanceState(outState);
	}
	
	public void onClickBtnReload(View view) {
		loadHighlight();
	}
	
	class HighlightFragmentAdapter extends FragmentStatePagerAdapter {
		
		List<HighlightJsonRespondFromDalsanex.Highlight> highlights;

		public HighlightFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(List<HighlightJsonRespondFromDalsanex.Highlight> highlights) {
			
			this.highlights = highlights;
		}

		@Override
		public Fragment getItem(int position) {
			HighlightFragmentItem fragment = HighlightFragmentItem.newInstance(getActivity());
			Bundle bundle = new Bundle();
			String highlightStr =  new Gson().toJson(highlights.get(position));
			bundle.putString("highlightStr", highlightStr);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Reports no pages until setData has supplied a list.
			if (highlights == null)
				return 0;
			return highlights.size();
		}
	}
	
	class LoadHighlight extends AsyncTask<Void, Void, HighlightJsonRespondFromDalsanex> {

		@Override
		protected HighlightJsonRespondFromDalsanex doInBackground(Void... params) {
			// Runs off the main thread; a null return is treated as a failed load.
			return HighlightJsonRespondFromDalsanex.newInstant();
		}

		@Override
		protected void onPostExecute(HighlightJsonRespondFromDalsanex result) {
			super.onPostExecute(result);
			if (!isAdded()) // the user has left the services page
				return;
			if (result != null) {
				onLoadHighlightSuccesed(result);
			} else {
				// On a failed load, the no-network panel appears only when offline. An online
				// failure leaves it hidden with only the emptied progress area.
				if(!MyTool.isOnline()){
					layNoNet.setVisibility(View.VISIBLE);
				}else{
					layNoNet.setVisibility(View.GONE);
				}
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
