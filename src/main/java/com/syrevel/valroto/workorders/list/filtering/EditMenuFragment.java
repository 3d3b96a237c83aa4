/*
 * Shows the saved filters as an editable list, one gray row for each FilterModel held by
 * FilterPreferenceHelper, with a green add button below them. On phones the add button opens
 * FilteringActivity; on tablets it asks WorkOrderListActivity to load the filtering fragment. A
 * filter that comes back is appended to the list and reported to the host. Deleting a row first
 * asks for confirmation, then removes the filter from preferences and from the adapter and reports
 * the position to the host. The host must implement OnMenuItemRemovedListener, while
 * OnFilterModelAddedListener is optional.
 */
package com.syrevel.valroto.workorders.list.filtering;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.dudesdk.menu.FFEditMenuFragment;
import com.valroto.dudesdk.menu.FFEditMenuItem;
import com.valroto.dudesdk.menu.FFMenuItem;
import com.valroto.dudesdk.utils.FFColorUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.utils.FilterPreferenceHelper;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import java.util.ArrayList;
import java.util.List;

public class EditMenuFragment extends FFEditMenuFragment {

    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    private OnMenuItemRemovedListener menuItemRemovedListener;
    private OnFilterModelAddedListener filterModelAddedListener;
    private FilterPreferenceHelper filterHelper;

    public interface OnMenuItemRemovedListener {
        void onMenuItemRemoved(int position);
    }

    public interface OnFilterModelAddedListener {
        void onFilterModelAdded(FilterModel filterModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle(R.string.edit_menu_title);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            tabletHeader.setText(R.string.edit_menu_title);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The delete dialog calls this listener without a null check, so a host that does not
        // implement it is rejected here at attach time.
        if (context instanceof OnMenuItemRemovedListener) {
            menuItemRemovedListener = (OnMenuItemRemovedListener) context;
        } else {
            throw new RuntimeException(context.getClass().getName() + " must implement EditMenuFragment.OnMenuItemRemovedListener");
        }
        // Optional: when the host does not implement it, onNewFilterAdded still adds the row but
        // tells no one.
        if (context instanceof OnFilterModelAddedListener) {
            filterModelAddedListener = (OnFilterModelAddedListener) context;
        }
    }

    @NonNull
    @Override
    protected List<FFEditMenuItem> getEditMenuItems() {
        List<FFEditMenuItem> menuItems = new ArrayList<>();
        // Rows follow the helper's list order, so each row's starting adapter position is the
        // index of its filter in that list.
        List<FilterModel> menuFilters = getFilterHelper().getFilterModels();
        for (FilterModel filter : menuFilters) {
            menuItems.add(convertFilterToMenuItem(filter));
        }
        return menuItems;
    }

    private FilterPreferenceHelper getFilterHelper() {
        // Created on first use rather than in a field initialiser, because getActivity() returns
        // null until the fragment is attached.
        if (filterHelper == null) {
            filterHelper = new FilterPreferenceHelper(getActivity());
        }
        return filterHelper;
    }

    private FFEditMenuItem convertFilterToMenuItem(FilterModel filterModel) {
        // The colour must match onNewFilterAdded so that loaded and newly added rows look the same.
        return new FFEditMenuItem(filterModel.getName(), FFColorUtils.FF_GRAY_BUTTON, FilterModel.getDrawableForFilter(filterModel.getId()), getDeletedListener(filterModel));
    }

    @Nullable
    @Override
    protected FFMenuItem getOptionButtonItem() {
        return new FFMenuItem(getString(R.string.add_new_menu_filter), FFColorUtils.FF_GREEN_BUTTON, R.drawable.ff_white_plus, new FFMenuItem.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected() {
                // On a tablet whose host is not WorkOrderListActivity, the add button does
                // nothing.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    if (getActivity() instanceof WorkOrderListActivity) {
                        ((WorkOrderListActivity) getActivity()).loadFilteringFragment();
                    }
                } else {
                    // Passing the fragment makes the result come back to this fragment's
                    // onActivityResult below.
                    FilteringActivity.openActivity(EditMenuFragment.this);
                }
            }
        }, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before data is read, because only RESULT_OK from
        // FilteringActivity comes with a NEW_FILTER extra.
        if (requestCode == FilteringActivity.REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK) {
            FilterModel newFilter = data.getParcelableExtra(FilteringFragment.NEW_FILTER);
            onNewFilterAdded(newFilter);
        }
    }

    /**
     * Callback which happens when a new filter is added to the recycler view.
     * The delete functionality must be added to this item. Notifies the
     * OnFilterModelAddedListener, if any, of the new FilterModel
     *
     * @param filter the newly created filter
     */
    public void onNewFilterAdded(FilterModel filter) {
        // Built the same way as convertFilterToMenuItem, so a new row looks the same and can be
        // deleted the same way as a loaded one.
        editAdapter.add(new FFEditMenuItem(filter.getName(), FFColorUtils.FF_GRAY_BUTTON, FilterModel.getDrawableForFilter(filter.getId()), getDeletedListener(filter)));

        if (filterModelAddedListener != null) {
            filterModelAddedListener.onFilterModelAdded(filter);
        }
    }

    /**
     * The listener captures the FilterModel, so preferences drop the filter this row was built
     * for, while the position is whatever the adapter reports when the delete happens.
     */
    private FFEditMenuItem.OnMenuItemDeletedListener getDeletedListener(final FilterModel toDelete) {
        return new FFEditMenuItem.OnMenuItemDeletedListener() {
            @Override
            public void onMenuItemDeleted(final int position) {
                showDeleteConfirmationDialog(position, toDelete);
            }
        };
    }

    private void showDeleteConfirmationDialog(final int position, final FilterModel toDelete) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_filter_title)
                .setMessage(R.string.delete_filter_message)
                .setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The filter is removed from preferences first, then from the adapter,
                        // then reported to the host. Because the position is reported after the
                        // adapter row is gone, the host's list of positions can be replayed in
                        // order.
                        getFilterHelper().removeFilter(toDelete);
                        editAdapter.remove(position);
                        menuItemRemovedListener.onMenuItemRemoved(position);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
