/*
 * Shows the more-actions list for one work order and forwards a chosen status to its host
 * activity. The work order comes from the arguments set by newInstance, or otherwise from saved
 * state, and is saved again in onSaveInstanceState. Depending on the inflated layout, the list is
 * either a child RecyclerViewFragment, which asks this fragment for its adapter through
 * RecyclerViewParentFragment, or a RecyclerView given a MoreActionsAdapter directly. The host
 * activity must implement MoreOptionButtonSelectedListener, because clicks are cast to it.
 */
package com.syrevel.valroto.workorders.actions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.utils.NavigationUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.utils.RecyclerViewFragment;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import java.lang.reflect.Field;

public class MoreActionsFragment extends Fragment implements RecyclerViewFragment.RecyclerViewParentFragment {

    private static final String TAG_MORE_ACTIONS_RECYCLER_VIEW = "com.syrevel.valroto.TAG_MORE_ACTIONS_RECYCLER_VIEW";

    private WorkOrderFull workOrderFull;

    private Activity activity;

    public static MoreActionsFragment newInstance(WorkOrderFull workOrder) {
        Bundle args = new Bundle();
        args.putParcelable("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER", workOrder);

        MoreActionsFragment fragment = new MoreActionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take priority. Because newInstance always sets them, saved state is read only
        // for an instance created some other way.
        if (getArguments() != null) {
            workOrderFull = getArguments().getParcelable("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER");
        } else if (savedInstanceState != null) {
            workOrderFull = savedInstanceState.getParcelable("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER");
        }
        View rootView = inflater.inflate(R.layout.fragment_more_actions, container, false);
        if (rootView.findViewById(R.id.more_actions_recycler_view) != null) {
            // A recreated view's list is restored by the child manager, so it is added only once.
            if (getChildFragmentManager().findFragmentByTag(TAG_MORE_ACTIONS_RECYCLER_VIEW) == null) {
                RecyclerViewFragment fragment = new RecyclerViewFragment();
                NavigationUtils.addFragmentWithCustomAnimations(getChildFragmentManager(), fragment,
                        R.id.more_actions_recycler_view, TAG_MORE_ACTIONS_RECYCLER_VIEW, false,
                        R.anim.slide_up_down_noop, R.anim.slide_up_down_noop,
                        R.anim.slide_up_down_noop, R.anim.slide_up_down_noop);
            }
        } else {
            // This layout has no container for a child fragment, so its recycler_view must exist
            // and gets the adapter directly.
            RecyclerView view = rootView.findViewById(R.id.recycler_view);
            view.setAdapter(getAdapter());
        }
        // Kept for onMoreOptionButtonSelected, which stays null until this method has run.
        activity = getActivity();
        return rootView;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        // Each call builds a new adapter from the current workOrderFull, so it must come after
        // onCreateView has set that field.
        return new MoreActionsAdapter(this, workOrderFull);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER", workOrderFull);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflectively sets the support Fragment's private mChildFragmentManager field to null
            // after detaching, so this fragment no longer holds the child manager it used with the
            // old host. If the field is missing or access is refused, the app fails with a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void onMoreOptionButtonSelected(WorkOrderStatus selectedStatus) {
        // Throws ClassCastException if the host activity does not implement the listener.
        MoreOptionButtonSelectedListener listener = (MoreOptionButtonSelectedListener) activity;
        listener.onMoreOptionButtonSelected(selectedStatus, workOrderFull);
    }

    /**
     * Callback for when buttons are clicked specific to {@link MoreActionsAdapter}
     */
    public interface MoreOptionButtonSelectedListener {
        void onMoreOptionButtonSelected(WorkOrderStatus statusOption, WorkOrderFull workOrderFull);
    }
}
