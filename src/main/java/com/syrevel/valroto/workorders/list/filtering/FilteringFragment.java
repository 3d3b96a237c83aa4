/*
 * Form screen for creating a filter. It builds a FilteringFFForm, lets FFFormFragment lay it out
 * in the recycler view and adds one green Create footer. Pressing Create saves the form's
 * FilterModel through FilterPreferenceHelper and passes it to the host's OnFilterCreatedListener.
 * Network requests tagged with this fragment are cancelled on stop.
 */
package com.syrevel.valroto.workorders.list.filtering;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.valroto.dudesdk.utils.FFColorUtils;
import com.valroto.dudesdk.views.FFFooterView;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.utils.FilterPreferenceHelper;
import com.syrevel.valroto.workorders.actions.StatusAction;

import java.util.ArrayList;
import java.util.List;

public class FilteringFragment extends FFFormFragment {

    private FilteringFFForm filteringForm;
    /**
     * FilteringActivity looks the fragment up under this tag to reuse a restored instance.
     */
    public static String FILTERING_FRAGMENT_TAG = "com.syrevel.valroto.workorders.list.filtering.FilteringFragment";
    /**
     * Intent extra key shared by FilteringActivity, which writes the created filter, and
     * EditMenuFragment, which reads it.
     */
    public static String NEW_FILTER = "com.syrevel.valroto.workorders.list.filtering.NEW_FILTER";
    private OnFilterCreatedListener listener;

    public static FilteringFragment newInstance() {
        return new FilteringFragment();
    }

    public interface OnFilterCreatedListener {
        void onFilterCreated(FilterModel filterModel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The footer click calls this listener, so a host without it is rejected at attach time.
        if (context instanceof OnFilterCreatedListener) {
            listener = (OnFilterCreatedListener) context;
        } else {
            throw new RuntimeException(context.getClass().getName() + " must implement FilteringFragment.OnFilterCreatedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The form is created before super.onCreateView, so getFForm returns a form rather than
        // null if the base class asks for it while building the view.
        filteringForm = new FilteringFFForm(this);
        getActivity().setTitle(R.string.filter_activity_title);
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The recycler view takes focus before its children, so no form field takes focus by
        // itself when the screen opens.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setFocusableInTouchMode(true);
        setUpFooter();
        if (getResources().getBoolean(R.bool.is_tablet)) {
            tabletHeader.setText(R.string.filter_activity_title);
        }
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
    }

    private void setUpFooter() {
        List<FFFooterView> footerViews = new ArrayList<>(1);
        FFFooterView createButton = new FFFooterView(new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                // Construct the Filter using the FFForm. Then save the FilterModel locally.
                FilterModel filter = filteringForm.getFilterModel();
                // The filter is saved to preferences before the listener is called, because
                // FilteringActivity finishes as soon as it is notified.
                new FilterPreferenceHelper(getActivity()).addFilter(filter);
                listener.onFilterCreated(filter);
            }
        }, FFColorUtils.FF_GREEN_BACKGROUND, getString(StatusAction.CREATE.buttonString));
        footerViews.add(createButton);
        footerContainer.setUp(recyclerView, footerViews);
    }

    @Override
    protected FFForm getFForm() {
        return filteringForm;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending requests tagged with this fragment, such as any started with it from the
        // form's sections, once the screen is no longer visible.
        NetworkRequestManager.getInstance().cancelAllForTag(this);
    }
}
