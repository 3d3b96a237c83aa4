/*
 * Shows a white, vertically scrolling RecyclerView with dividers, taking its adapter from the
 * parent fragment through RecyclerViewParentFragment. Subclasses may change the layout through
 * getLayoutId, but that layout must contain views with the ids recycler_view and swipe_refresh.
 */
package com.syrevel.valroto.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrevel.valroto.R;
import com.syrevel.valroto.views.DividerItemDecoration;

public class RecyclerViewFragment extends Fragment {

    public interface RecyclerViewParentFragment {
        RecyclerView.Adapter<?> getAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter content changes do not change the view's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // If there is no parent, or the parent does not implement the interface, no adapter is set
        // and the list stays empty.
        final Fragment parent = getParentFragment();
        if(parent != null && parent instanceof RecyclerViewParentFragment) {
            recyclerView.setAdapter(((RecyclerViewParentFragment)parent).getAdapter());
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recyclerView.setBackgroundColor(Color.WHITE);

        final View swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // The swipe refresh view is in the layout but disabled, so pulling down does nothing.
        swipeRefresh.setEnabled(false);

        return view;
    }

    protected int getLayoutId() {
        return R.layout.recycler_view;
    }
}
