/*
 * Inflates the slide menu and checks the language radio button that matches the stored "isKh"
 * flag: Khmer when the flag is set, English otherwise.
 */
package com.ralnevo.airports.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airportsproduction.R;
import com.dalsanex.MySessionStore;

public class MenuFragment extends Fragment {

    TextView txt_flightinfo;

    public MenuFragment(){
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout is inflated without a parent, so the fragment's container does not size its
       // root.
       View view=inflater.inflate(R.layout.menu_slide_list,null);
        // The flag is read each time the view is built, so a recreated menu shows the choice saved
        // last.
        if(MySessionStore.getBoolean("isKh",getActivity()))
            ((RadioButton) view.findViewById(R.id.radKhmer)).setChecked(true);
        else
            ((RadioButton) view.findViewById(R.id.radEnglish)).setChecked(true);
        return view;
    }
}
