package com.syrevel.valroto.workorders.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.fragments.FFListFragment;
import com.valroto.dudesdk.menu.FFMenuFragment;
import com.valroto.dudesdk.menu.FFMenuItem;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.utils.FFColorUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.utils.FilterPreferenceHelper;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu for the work order list. Position 0 is always the new work order item, and positions
 * 1 to n mirror menuFilters, so filter index i sits at menu position i + 1.
 */
public class WorkOrderMenuFragment extends FFMenuFragment {

    private static final String STATE_SELECTED_FILTER = "com.syrevel.valroto.workorders.list.STATE_SELECTED_FILTER";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private boolean bucketErrorDisplayed = false;
    private WorkOrderListActivity listActivity;
    private FilterPreferenceHelper filterHelper;
    /**
     * Starts as the empty model so that setUpMenuItems falls back to the first saved filter when
     * one exists.
     */
    private FilterModel selectedFilter = FilterModel.EMPTY_FILTER_MODEL;
    private List<FilterModel> menuFilters = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listActivity is set only when the host is a WorkOrderListActivity. The tablet branches
        // below dereference it.
        if(context instanceof WorkOrderListActivity) {
            listActivity = (WorkOrderListActivity) context;
        }
    }

    @Override
    protected int getTutorialVideoId() {
        return R.raw.tutorial_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the view exists so that onViewCreated can decide whether to open the drawer
        // automatically.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if(savedInstanceState != null) {
            mFromSavedInstanceState = true;
            // The restored value may be null. setUpMenuItems and checkSelectedFilter both handle a
            // null selection.
            selectedFilter = savedInstanceState.getParcelable(STATE_SELECTED_FILTER);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Open the drawer by itself only on a true first launch, never on recreation after a
        // rotation.
        if(!mUserLearnedDrawer && !mFromSavedInstanceState) {
            openMenu();
        }

        messageView.setText(R.string.empty_filter_message);
        toggleMessageViewVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts are refreshed on every start. onStop cancels these requests by the same tag.
        fetchMinimumWorkOrdersForAllFilters();
    }

    @Override
    public void onStop() {
        super.onStop();
        // All count requests are tagged with this fragment, so responses stop arriving after it
        // stops.
        NetworkRequestManager.getInstance().cancelAllForTag(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the reference so a detached fragment does not hold on to the old activity.
        listActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the selection across recreation. onCreate reads it back under the same key.
        outState.putParcelable(STATE_SELECTED_FILTER, selectedFilter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches a {@link BaseModelList} object from the server for every filter.
     * We only request a single record per filter so we can retrieve the MetaData (total count)
     * as part of the list object.
     */
    public void fetchMinimumWorkOrdersForAllFilters() {
        // Reset per refresh round so a failing round shows at most one toast, however many filters
        // fail.
        bucketErrorDisplayed = false;
        NetworkRequestManager requestManager = NetworkRequestManager.getInstance();
        if(menuFilters == null) {
            menuFilters = getFilterHelper().getFilterModels();
        }
        for(final FilterModel filter : menuFilters) {
            // One record per filter keeps responses small. Only the total record count from the
            // metadata is used.
            requestManager.getWorkOrdersForFilter(this, filter, 1, 1, getWorkOrderMetaDataListener(filter), getErrorListener());
        }
    }

    /**
     * Fetches a {@link BaseModelList} object from the server using the given
     * {@link FilterModel}.
     * We only request a single record so we can retrieve the MetaData (total count) as part of
     * the list object.
     * @param filter filter to execute against the WO endpoint
     */
    public void fetchMinimumWorkOrdersForFilter(FilterModel filter) {
        NetworkRequestManager.getInstance().getWorkOrdersForFilter(this, filter, 1, 1,
                getWorkOrderMetaDataListener(filter), getErrorListener());
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Several filter requests often fail together, so only the first error shows a
                // toast.
                if(!bucketErrorDisplayed) {
                    bucketErrorDisplayed = true;
                    Toast.makeText(getActivity(), "An error occurred retrieving work order info", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private Response.Listener<BaseModelList> getWorkOrderMetaDataListener(final FilterModel filter) {
        return new Response.Listener<BaseModelList>() {
            @Override
            public void onResponse(BaseModelList response) {
                // The index is resolved when the response arrives, because filters may have been
                // added or deleted since the request went out.
                if(menuFilters == null) {
                    menuFilters = getFilterHelper().getFilterModels();
                }
                //search through filters to see which index this filter is
                int filterIndex = -1;
                for(int i=0; i<menuFilters.size(); ++i) {
                    if(menuFilters.get(i).getId() == filter.getId()) {
                        filterIndex = i + 1; //increment by 1 since new WO menu item is at top
                        break;
                    }
                }
                // If the filter no longer exists, the index stays -1 and its count is dropped.
                if (filterIndex > -1) {
                    updateCount(filterIndex, response.getMetaData().totalRecords);
                }
            }
        };
    }

    /**
     * Creates a list of {@link FFMenuItem}s for this menu: the new work order item followed by
     * one item per saved filter.
     *
     * @return list of menu items for this menu
     */
    @NonNull
    @Override
    protected List<FFMenuItem> setUpMenuItems() {
        List<FFMenuItem> items = new ArrayList<>();
        items.add(setUpNewWorkOrder());

        menuFilters = getFilterHelper().getFilterModels();
        // With no selection, or the empty placeholder while filters exist, default to the first
        // filter. That choice is also persisted as the current filter.
        if(this.selectedFilter == null ||
                (FilterModel.EMPTY_FILTER_MODEL.equals(selectedFilter) && !menuFilters.isEmpty()) ) {
            onNewFilterSelected(menuFilters.get(0));
        }
        for (final FilterModel filter : menuFilters) {
            FFMenuItem filterItem = new FFMenuItem(filter.getName(), FFColorUtils.FF_GRAY_BUTTON,
                    FilterModel.getDrawableForFilter(filter.getId()), 0,
                    new FFMenuItem.OnMenuItemSelectedListener() {
                        @Override
                        public void onMenuItemSelected() {
                            onNewFilterSelected(filter);
                            closeMenu();
                        }
                    }, false);
            // Matched by id, since a restored filter is a different instance from the one loaded
            // from preferences.
            if(selectedFilter != null && selectedFilter.getId() == filter.getId()) {
                filterItem.setSelected(true);
            }
            items.add(filterItem);
        }
        return items;
    }

    /**
     * Adds a new menu item to the menu that represents the given {@link FilterModel}
     * @param filter filter to add to the menu
     */
    public void addMenuItemForFilter(final FilterModel filter) {
        addMenuItem(new FFMenuItem(filter.getName(), FFColorUtils.FF_GRAY_BUTTON, FilterModel.getDrawableForFilter(filter.getId()), 0,
                new FFMenuItem.OnMenuItemSelectedListener() {
                    @Override
                    public void onMenuItemSelected() {
                        onNewFilterSelected(filter);
                        closeMenu();
                    }
                }, false));

        // Reload the list so that index lookups, the selection check and the empty message include
        // the new filter.
        menuFilters = getFilterHelper().getFilterModels();
        // Only tablets fetch the new count right away. On phones, counts refresh the next time the
        // drawer opens.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            fetchMinimumWorkOrdersForFilter(filter);
        }
        checkSelectedFilter();
        toggleMessageViewVisibility();
    }

    /**
     * Removes an existing menu item that represents a FilterModel
     * @param position position of the FilterModel
     */
    public void deleteMenuItem(int position) {
        removeMenuItem(position + 1); //plus one because New WO menu item is at top
        // Reload only after removing the item, so checkSelectedFilter sees the list without the
        // deleted filter.
        menuFilters = getFilterHelper().getFilterModels();
        checkSelectedFilter();
        toggleMessageViewVisibility();
    }

    /**
     * Sets visibility of {@link FFMenuFragment#messageView}
     * based on if list of filters exist or not
     */
    private void toggleMessageViewVisibility() {
        // INVISIBLE, not GONE, so the message keeps its layout space while hidden.
        messageView.setVisibility(menuFilters.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * lazy-loads {@link #filterHelper} and returns it
     * @return lazy-loaded version of {@link #filterHelper}
     */
    private FilterPreferenceHelper getFilterHelper() {
        if(filterHelper == null) {
            filterHelper = new FilterPreferenceHelper(getActivity());
        }
        return filterHelper;
    }

    /**
     * Checks to make sure that the current {@link #selectedFilter} still exists. One scenario where
     * it may not exist would be if the selected filter was just deleted or {@link #menuFilters} is empty.
     * Let's make sure we set a filter if it truly doesn't exist
     */
    private void checkSelectedFilter() {
        // If the selected filter was deleted, fall back to the first remaining one. If none
        // remain, fall back to the empty placeholder. The fallback is saved as the current filter.
        if(selectedFilter != null) {
            boolean exists = false;
            for (FilterModel filterModel : menuFilters) {
                if (filterModel.getId() == selectedFilter.getId()) {
                    exists = true;
                    break;
                }
            }
            if(!exists) {
                if(!menuFilters.isEmpty()) {
                    onNewFilterSelected(menuFilters.get(0));
                    // Position 1 is the first filter, since position 0 holds the new work order
                    // item. The adapter's selection moves there too, so the next choice unselects it.
                    menuItemAdapter.updateSelection(1);
                    menuItemAdapter.getMenuItemAtPosition(1).setSelected(true);
                } else {
                    onNewFilterSelected(FilterModel.EMPTY_FILTER_MODEL);
                }
            }
        } else {
            selectedFilter = FilterModel.EMPTY_FILTER_MODEL;
        }
    }

    @Nullable
    @Override
    protected OnLogoutSelectedListener getLogoutListener() {

        return new OnLogoutSelectedListener() {
            @Override
            public void onLogoutSelected() {
                LoginCache.logout(getActivity());
            }
        };
    }

    @Nullable
    @Override
    protected String getMenuTitle() {
        return getString(R.string.app_name);
    }

    @Nullable
    @Override
    protected String getBuildNumber() {
        return "2.4.1 (71)";
    }

    @Nullable
    @Override
    protected String getSearchHintText() {
        return getString(R.string.search_hint);
    }

    @Nullable
    @Override
    protected OnSearchBarClickedListener getOnSearchBarClickedListener() {
        return new OnSearchBarClickedListener() {
            @Override
            public void onSearchBarClicked() {
                if(WorkOrderListActivity.isTabletView()) {
                    // Tablet layout shows search inside the host activity, so listActivity must be
                    // attached here.
                    listActivity.loadSearchFragment();
                } else {
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(searchIntent);
                }
            }
        };
    }

    @Nullable
    @Override
    protected OnMenuOpenedListener getMenuOpenedListener() {
        return new OnMenuOpenedListener() {
            @Override
            public void onMenuOpened() {
                // If the user hasn't 'learned' about the drawer, set the flag to true.
                if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
                    mUserLearnedDrawer = true;

                    // Remember this flag in shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, mUserLearnedDrawer)
                            .apply();
                }

                //fetch work orders minimally to get the total count per filter
                fetchMinimumWorkOrdersForAllFilters();
            }
        };
    }

    @Nullable
    @Override
    protected OnMenuClosedListener getMenuClosedListener() {
        return null;
    }

    private FFMenuItem setUpNewWorkOrder() {
        return new FFMenuItem(getString(R.string.new_work_order), FFColorUtils.FF_GREEN_BUTTON, R.drawable.ic_new_work_order_white,
                new FFMenuItem.OnMenuItemSelectedListener() {
                    @Override
                    public void onMenuItemSelected() {
                        if(WorkOrderListActivity.isTabletView()) {
                            listActivity.onWorkOrderSelected(-1L, true, null, null);
                        } else {
                            ModifyWorkOrderActivity.openActivity(WorkOrderMenuFragment.this, WorkOrderFull.getEmptyWorkOrder(), true, 1337);
                        }
                    }
                }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new work order started above (1337) belongs to the list, which takes it like its own.
        getFragmentManager().findFragmentByTag(FFListFragment.TAG_FF_LIST_FRAGMENT).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when a filter menu item is selected; stores the filter and saves it as the current one
     *
     * @param filter newly selected filter
     */
    private void onNewFilterSelected(FilterModel filter) {
        this.selectedFilter = filter;
        // Persisted through the helper so the choice outlives this fragment's saved state.
        getFilterHelper().saveCurrentFilter(filter);
    }

    /**
     * Returns the {@link #selectedFilter} to the caller
     * @return current filter
     */
    public FilterModel getSelectedFilter() {
        return selectedFilter;
    }
}
