/*
 * Fragment that shows any layout resource chosen by id. newInstance stores the id in the
 * fragment's arguments, and onCreateView inflates it, so the same layout comes back after the
 * system re-creates the fragment.
 */
package com.syrevel.valroto.workorders.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutResFragment extends Fragment {

    private static final String EXTRA_LAYOUT_ID = "com.syrevel.valroto.EXTRA_LAYOUT_ID";

    public static LayoutResFragment newInstance(int layoutId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_LAYOUT_ID, layoutId);
        LayoutResFragment fragment = new LayoutResFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getArguments().getInt(EXTRA_LAYOUT_ID), container, false);
    }
}
