package com.valroto.dudesdk.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.MetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment that shows a pick list to a user with a search field at the top
 * which filters out all list entries not matching the search text.
 * <p>
 * Upon selecting a list item the picker closes, and the selected item is passed to an
 * {@link FFPickListDialogListener}.
 */
public final class FFPickList extends DialogFragment {
    /**
     * Tag that show(FragmentManager) passes to the fragment manager.
     */
    public static final String TAG = FFPickList.class.getName();

    /**
     * Paging starts when the first visible row is within 20 rows of the end of the loaded list.
     * Example: 40 loaded, first visible row 21, 21 + 20 = 41 > 40, so the next page is requested.
     */
    private static final int LIST_PAGINATION_THRESHOLD = 20;

    /**
     * These keys are shared by the arguments bundle and the saved instance state, so both can be
     * read the same way in onCreateDialog.
     */
    private static final String KEY_PARCELABLE_LIST = "com.valroto.dudesdk.views.KEY_PARCELABLE_LIST";

    private static final String KEY_JSON_KEY = "com.valroto.dudesdk.views.KEY_JSON_KEY";
    private static final String KEY_TITLE = "com.valroto.dudesdk.views.KEY_TITLE";
    private static final String KEY_HAS_CLEAR_OPTION = "com.valroto.dudesdk.views.KEY_HAS_CLEAR_OPTION";

    private ProgressBar progressBar;
    private TextView emptyView;
    private String jsonKey;
    private FFPickListDialogListener listener;
    private FFPickListQuery query;
    private boolean hasClearOption;
    private ArrayList<BaseModel> models;
    private String title;
    private View dialogView;
    private SearchView searchView;
    private ArrayAdapter<String> adapter;
    private MetaData listMetaData;
    private boolean userScrolled;

    /**
     * @param title          the title of the picker dialog
     * @param jsonKey        the jsonKey of the list that we want to display
     * @param hasClearOption whether we want to display a clear option that is passed
     *                       to {@link #listener} as a {@link BaseModel#EMPTY_BASE_MODEL} instance.
     * @return a FFPickList instance with the specified entries
     */
    public static FFPickList getInstance(final String title, final String jsonKey, final boolean hasClearOption) {
        // No models are stored here; onCreateDialog then starts from an empty list and expects a
        // query to fill it.
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_JSON_KEY, jsonKey);
        bundle.putBoolean(KEY_HAS_CLEAR_OPTION, hasClearOption);

        final FFPickList pickList = new FFPickList();
        pickList.setArguments(bundle);
        return pickList;
    }

    /**
     * Instantiates a FFPickList DialogFragment and adds {@link BaseModel}s stored in array.
     * The entries to be shown are retrieved from the BaseModels' key in their JSONObject matching
     * the jsonKey argument passed to this method.
     *
     * @param title          the title of the picker dialog
     * @param jsonKey        the json key of the list to display
     * @param hasClearOption whether we want to display a clear option
     * @param models         list of BaseModels with a {@link String} field of key = jsonKey
     * @return a FFPickList instance with the specified entries
     */
    public static FFPickList getInstance(final String title,
                                         final String jsonKey,
                                         final boolean hasClearOption,
                                         final List<BaseModel> models) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_JSON_KEY, jsonKey);
        bundle.putBoolean(KEY_HAS_CLEAR_OPTION, hasClearOption);
        // The list is copied, so any List of Parcelable models may be passed.
        bundle.putParcelableArrayList(KEY_PARCELABLE_LIST, new ArrayList<>(models));

        final FFPickList pickList = new FFPickList();
        pickList.setArguments(bundle);
        return pickList;
    }

    /**
     * Set the {@link FFPickListDialogListener} that will receive the selected item.
     *
     * @param listener selection listener
     */
    public void setFFPickListDialogListener(final FFPickListDialogListener listener) {
        // The listener is not written to the saved state, so a recreated dialog has none until it
        // is set again. Item clicks then only dismiss.
        this.listener = listener;
    }

    /**
     * Set the {@link FFPickListQuery} that will receive callbacks for querying for more models,
     * and you must pass the {@link BaseModelList} you retrieved in the onBaseModelListAvailable(list)
     * yourself as per documentation instructions in {@link FFPickListQuery}
     * <p/>
     *
     * @param query the query to make
     */
    public void setFFPickListQuery(final FFPickListQuery query) {
        // The query is not saved either. A recreated dialog without one shows the restored models
        // as a fixed list.
        this.query = query;
    }

    /**
     * Does nothing unless a listener was set first, so call setFFPickListDialogListener before
     * showing.
     */
    public void show(final FragmentManager manager) {
        if (listener != null) {
            super.show(manager, TAG);
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        if (listener != null) {
            super.show(manager, tag);
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Saved state takes precedence over arguments. In query mode it can hold pages loaded
        // before re-creation.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            jsonKey = savedInstanceState.getString(KEY_JSON_KEY);
            hasClearOption = savedInstanceState.getBoolean(KEY_HAS_CLEAR_OPTION);
            models = savedInstanceState.getParcelableArrayList(KEY_PARCELABLE_LIST);
        } else {
            title = getArguments().getString(KEY_TITLE);
            jsonKey = getArguments().getString(KEY_JSON_KEY);
            hasClearOption = getArguments().getBoolean(KEY_HAS_CLEAR_OPTION);
            models = getArguments().getParcelableArrayList(KEY_PARCELABLE_LIST);
        }
        // From here on, models is never null, so modelsAsStringArray and getModelForName can
        // iterate it.
        if (models == null) {
            models = new ArrayList<>();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
            }
        });
        // Clear passes EMPTY_BASE_MODEL with clearedAllInfo true. The AlertDialog button closes
        // the dialog itself.
        if (hasClearOption) {
            builder.setPositiveButton(R.string.clear_option, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    if (listener != null) {
                        listener.onItemSelected(BaseModel.EMPTY_BASE_MODEL, true);
                    }
                }
            });
        }

        // Inflated with a null root because the AlertDialog becomes the parent through setView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.ff_pick_list_dialog, null);
        progressBar = dialogView.findViewById(R.id.progress_bar);
        emptyView = dialogView.findViewById(R.id.ff_pick_list_empty_view);
        // The search listener reads adapter only when the text changes, and adapter is assigned
        // just below.
        setUpSearch();
        // A query takes precedence over models passed in arguments. setUpListForNetworkCall
        // replaces models with an empty list.
        if (query != null) {
            setUpListForNetworkCall();
            progressBar.setVisibility(View.VISIBLE);
            // Record indexes are 1-based. Later pages start at actualEndIndex + 1.
            query.retrieveModels(1);
        } else {
            // we've passed in the list as arguments
            setUpListForCustomModels();
        }

        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // In query mode models holds every page loaded so far, so they are all saved.
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_JSON_KEY, jsonKey);
        outState.putBoolean(KEY_HAS_CLEAR_OPTION, hasClearOption);
        if (models != null) {
            outState.putParcelableArrayList(KEY_PARCELABLE_LIST, models);
        }
        super.onSaveInstanceState(outState);
    }

    private String[] modelsAsStringArray(final List<BaseModel> models) {
        final int modelCount = models.size();
        final String[] values = new String[modelCount];

        for (int i = 0; i < modelCount; i++) {
            values[i] = models.get(i).getString(jsonKey);
        }

        return values;
    }

    /**
     * Items are matched by their displayed text because filtering changes adapter positions. With
     * duplicate texts, the first matching model in list order wins. Returns null when nothing
     * matches.
     */
    private BaseModel getModelForName(final String modelValue) {
        for (BaseModel model : models) {
            if (model.getString(jsonKey).equals(modelValue)) {
                return model;
            }
        }
        return null;
    }

    private void setUpSearch() {
        searchView = dialogView.findViewById(R.id.ff_pick_list_search);
        searchView.setQueryHint(getActivity().getString(R.string.ff_pick_list_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Filtering runs on the adapter's displayed strings, not on the models. Returning
                // false leaves SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

    }

    private void setUpListForCustomModels() {
        adapter = new ArrayAdapter<>(getActivity(), R.layout.ff_pick_list_item);
        adapter.addAll(modelsAsStringArray(models));
        // The empty view shows only when there are no entries at all.
        toggleEmptyListViews(adapter.isEmpty());
        // Nothing is fetched in this mode, so the progress bar never shows.
        progressBar.setVisibility(View.GONE);
        final ListView list = dialogView.findViewById(R.id.ff_pick_list_list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // i is a position in the filtered adapter, so it cannot index models directly; the
                // model is looked up by name.
                final String name = adapter.getItem(i);
                final BaseModel model = getModelForName(name);
                if (model != null) {
                    if (listener != null) {
                        listener.onItemSelected(model, false);
                    }
                    // The dialog closes only when a model matched; otherwise it stays open.
                    dismiss();
                }
            }
        });
    }

    private void setUpListForNetworkCall() {
        adapter = new ArrayAdapter<>(getActivity(), R.layout.ff_pick_list_item);
        // Any models from arguments or saved state are dropped; the list is rebuilt page by page.
        models = new ArrayList<>();

        final ListView list = dialogView.findViewById(R.id.ff_pick_list_list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                final String name = adapter.getItem(i);
                final BaseModel model = getModelForName(name);
                if (model != null) {
                    if (listener != null) {
                        listener.onItemSelected(model, false);
                    }
                    dismiss();
                }
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int i) {
                userScrolled = i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(final AbsListView absListView,
                                 final int firstVisibleItem,
                                 final int visibleItemCount,
                                 final int totalItemCount) {
                // listMetaData is null until the first page arrives, so scrolling cannot request
                // more before then.
                if (listMetaData != null) {
                    /* We have reached the bottom of our current list and the total number of records on the server
                     * is greater than our current number of records so we can show the progress bar at the bottom and
                     * load more records
                     */
                    if (totalItemCount < listMetaData.totalRecords
                            && firstVisibleItem + LIST_PAGINATION_THRESHOLD > totalItemCount
                            && listMetaData.actualEndIndex < listMetaData.totalRecords
                            && progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Asks for the record after the last one returned. Example: actualEndIndex
                        // 20 requests from 21.
                        query.retrieveModels(listMetaData.actualEndIndex + 1);
                    }
                }
            }
        });
    }

    private void toggleEmptyListViews(final boolean isViewEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isViewEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Client code calls this with each page. It assumes onCreateDialog has run, since adapter is
     * assigned there. A null list only hides the progress bar, so the next scroll can request the
     * page again.
     */
    public final void onBaseModelListAvailable(final BaseModelList baseModelList) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (baseModelList != null) {
            // mark records queried so far by passing to the Adapter to be available 
            // for filtering of queried records via UI
            listMetaData = baseModelList.getMetaData();
            // models and adapter are appended in the same order, so the displayed names stay in
            // step with getModelForName.
            models.addAll(baseModelList);
            adapter.addAll(modelsAsStringArray(baseModelList));
            adapter.notifyDataSetChanged();

            toggleEmptyListViews(adapter.isEmpty());
        }
    }

    /**
     * Lets client code retrieve the models to show, e.g. with a backend GET request, and pass
     * them back through {@link FFPickList#onBaseModelListAvailable(BaseModelList)}. Note you will have
     * to implement the
     * {@link com.valroto.dudesdk.views.FFPickList.FFPickListQuery#retrieveModels(int) retrieveModels}
     * method yourself.
     * <p/>
     */
    public interface FFPickListQuery {
        /**
         * Make a call to a server endpoint to retrieve data.
         *
         * @param startIndex the index of the first record to retrieve so that we can "load more" data
         *                   as the user scrolls to the bottom of the list
         */
        @SuppressWarnings({"UnusedReturnValue", "unused"})
        void retrieveModels(int startIndex);
    }

    /**
     * Used by {@link FFPickList} to pass selected item back to client code.
     */
    public interface FFPickListDialogListener {
        /**
         * Called when the user selects an item in the pick list.
         *
         * @param baseModel      the BaseModel that was selected by the user. This could be the
         *                       {@link BaseModel#EMPTY_BASE_MODEL} if the user selected the option for clearing
         *                       all values,
         * @param clearedAllInfo whether all information should be wiped from the UI. Only true when the user
         *                       selects a clear all option.
         */
        void onItemSelected(final BaseModel baseModel, final boolean clearedAllInfo);
    }

    /**
     * Interface to allow {@link FFPickList} to pass already calculated {@link BaseModel}
     * objects to the method that is handling UI.
     */
    @SuppressWarnings("unused")
    public interface FFPickListOnModelsReceivedListener {
        /**
         * Called when network call is done.
         *
         * @param baseModelList list of BaseModels
         */
        void onModelsReceived(final BaseModelList baseModelList);
    }
}
