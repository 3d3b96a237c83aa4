package com.valroto.dudesdk.fragments;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.FFListActivity;
import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.DividerItemDecoration;
import com.valroto.dudesdk.views.FFFooterContainer;

/**
 * Base class for displaying a form built from an adapter that extends {@link com.valroto.dudesdk.adapters.FFForm}.
 */
public abstract class FFFormFragment extends Fragment {

    /**
     * The FFFormFragment's tag key.
     */
    public static final String TAG_FF_FORM_FRAGMENT = "com.valroto.dudesdk.fragments.TAG_FF_FORM_FRAGMENT";

    /**
     * The recycler view containing the form elements.
     */
    protected RecyclerView recyclerView;

    /**
     * The footer view.
     */
    protected FFFooterContainer footerContainer;

    /**
     * The header view (only present in tablet layout).
     */
    protected TextView tabletHeader;

    /**
     * Displayed while performing an operation.
     */
    protected ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ff_form, container, false);

        // set up recycler view
        recyclerView = view.findViewById(R.id.ff_form_recycler_view);
        footerContainer = view.findViewById(R.id.ff_form_footer_view);
        progressBar = view.findViewById(R.id.ff_form_progress_bar);
        // Adapter content changes do not resize the RecyclerView itself, so it can skip a full
        // relayout on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getFForm is called here, while the view is created, so subclasses must have their
        // adapter ready by onCreateView. It is called again each time the view is rebuilt.
        recyclerView.setAdapter(getFForm());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recyclerView.setBackgroundColor(Color.WHITE);

        // the tablet header only exists in tablet layout
        if (FFListActivity.isTabletView()) {
            tabletHeader = view.findViewById(R.id.ff_form_tablet_header);
        }

        return view;
    }

    /**
     * The {@link com.valroto.dudesdk.adapters.FFForm} instance used by the child.
     *
     * @return A valid {@link com.valroto.dudesdk.adapters.FFForm} reference.
     */
    protected abstract FFForm getFForm();

    /**
     * Sets the {@link #progressBar} visibility.
     *
     * @param visibility - one of the {@link View} visibility flags.
     */
    public final void toggleProgressBarVisibility(int visibility) {
        // progressBar is assigned in onCreateView, so this and the footer toggle must only be
        // called after the view exists.
        progressBar.setVisibility(visibility);
    }

    /**
     * Sets the {@link #footerContainer} visibility.
     *
     * @param visibility - One of the {@link View} visibility flags.
     */
    protected final void toggleFooterVisibility(int visibility) {
        footerContainer.setVisibility(visibility);
    }

    /**
     * Sets the {@link #tabletHeader} visibility.
     *
     * @param visibility - One of the {@link View} visibility flags.
     */
    protected final void toggleTabletHeaderVisibility(int visibility) {
        if (tabletHeader != null) {
            tabletHeader.setVisibility(visibility);
        }
    }

}
