/*
 * Stores a user's saved work order filters and the currently chosen filter in a shared preferences
 * file named after that user's id. Filters are kept as a set of strings, each the toString form of
 * a FilterModel, and are parsed back with the FilterModel string constructor. Two boolean flags
 * make getFilterModels seed the default filters once and, for supervisors, append admin supervisor
 * filters once. Every public method does nothing, or returns an empty result, when the constructor
 * found no cached user.
 */
package com.syrevel.valroto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class FilterPreferenceHelper {
    private static final String KEY_USER_FILTERS = "com.syrevel.valroto.utils.KEY_USER_FILTERS";
    private static final String KEY_CURRENT_FILTER = "com.syrevel.valroto.utils.KEY_CURRENT_FILTER";
    private static final String KEY_ADD_DEFAULT_FILTERS = "com.syrevel.valroto.utils.KEY_ADD_DEFAULT_FILTERS";
    private static final String KEY_ADD_ADMIN_SUPERVISOR_FILTERS = "com.syrevel.valroto.utils.KEY_ADD_ADMIN_SUPERVISOR_FILTERS";
    /**
     * Orders filters by ascending id, which addFilter takes from the clock, so older filters come
     * first. It compares the values instead of subtracting them, because a long difference cannot
     * be returned as an int.
     */
    private static final Comparator<FilterModel> filterModelComparator = new Comparator<FilterModel>() {
        @Override
        public int compare(final FilterModel filterModel, final FilterModel filterModel2) {
            final long first = filterModel.getId();
            final long second = filterModel2.getId();

            if (first < second) {
                return -1;
            } else if (first > second) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Null means the constructor found no logged-in user; each public method tests it before
     * touching filterPreferences.
     */
    private UserModel userModel;
    private SharedPreferences filterPreferences;
    private Context context;

    /**
     * If no user is cached, logout runs and every field here stays null; the methods below then
     * read no filters and save none.
     */
    public FilterPreferenceHelper(@NonNull final Context context) {
        try {
            userModel = LoginCache.getInstance(context).getUserModel();
            filterPreferences = context.getSharedPreferences(userModel.getUserId(), Context.MODE_PRIVATE);
            this.context = context;
        } catch (LoginCache.LogoutException e) {
            e.printStackTrace();
            e.logout(context);
        }
    }

    public void addFilter(@NonNull final FilterModel filterModel) {
        if (userModel == null) {
            return;
        }
        // Any id the model already had is replaced with the current time in milliseconds, which
        // later decides its sort position.
        filterModel.setId(System.currentTimeMillis());

        final Set<String> set = filterPreferences.getStringSet(KEY_USER_FILTERS, null);
        Set<String> filterList;
        // The set from getStringSet is copied before being changed, since SharedPreferences does
        // not allow changing the returned instance.
        if (set != null) {
            filterList = new HashSet<>(set);
        } else {
            filterList = new HashSet<>();
        }

        filterList.add(filterModel.toString());

        saveFilterList(filterList);
    }

    public void removeFilter(@NonNull final FilterModel filterModel) {
        if (userModel == null) {
            return;
        }
        final Set<String> set = filterPreferences.getStringSet(KEY_USER_FILTERS, null);
        if (set != null) {
            final Set<String> lessFilterList = new HashSet<>(set);
            String filterToRemove = null;
            // Removal matches on the exact toString text, so a model whose fields differ at all
            // from the saved one is not found, and the set is saved back unchanged.
            for (String filter : lessFilterList) {
                if (filter.equals(filterModel.toString())) {
                    filterToRemove = filter;
                    break;
                }
            }

            if (filterToRemove != null) {
                lessFilterList.remove(filterToRemove);
            }

            saveFilterList(lessFilterList);
        }
    }

    @NonNull
    public List<FilterModel> getFilterModels() {
        if (userModel == null) {
            return new ArrayList<>();
        }
        // The flag defaults to true, so the first call for a user takes this branch, replaces any
        // saved set with the defaults and clears both flags. Supervisor filters are not added on
        // this call, and the cleared flag keeps performSupervisorCheck from adding them later.
        if (filterPreferences.getBoolean(KEY_ADD_DEFAULT_FILTERS, true)) {
            //first instance of getting filters, save and return the default filters
            List<FilterModel> filterModels = FilterModel.getDefaultFilterModels(userModel, context);
            SharedPreferences.Editor editor = filterPreferences.edit();
            editor.putStringSet(KEY_USER_FILTERS, getFilterModelsAsStringSet(filterModels));
            editor.putBoolean(KEY_ADD_DEFAULT_FILTERS, false);
            editor.putBoolean(KEY_ADD_ADMIN_SUPERVISOR_FILTERS, false);
            editor.commit();
            return filterModels;
        } else {
            final List<FilterModel> filterModels = new ArrayList<>();

            final Set<String> set = filterPreferences.getStringSet(KEY_USER_FILTERS, null);

            if (set != null) {
                for (String filterString : new HashSet<>(set)) {
                    // A stored string that fails to parse is skipped; it stays in preferences
                    // unless the list is saved again below.
                    try {
                        filterModels.add(new FilterModel(filterString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //convert filter models to an assignee model
                final boolean convertedModel = FilterModel.convertToAssigneeModel(filterModels);

                //check if this is a supervisor and needs to add their admin filters
                if (!performSupervisorCheck(filterModels) && convertedModel) {
                    // Saves only when conversion changed something and the supervisor check did
                    // not already save, so this path writes at most once. The set is rebuilt from
                    // the parsed models, so unparsable strings are dropped.
                    saveFilterList(getFilterModelsAsStringSet(filterModels));
                }

                // Results are sorted by id, oldest first; the empty-set branch below does no sort.
                Collections.sort(filterModels, filterModelComparator);
            } else {
                //no saved filters, still check for supervisor admin filters
                performSupervisorCheck(filterModels);
            }

            return filterModels;
        }
    }

    /**
     * Returns true only when it appended and saved the admin supervisor filters, which happens
     * once per user because it clears its flag. The list is changed in place, so the caller
     * returns the added filters.
     */
    private boolean performSupervisorCheck(@NonNull final List<FilterModel> filterModels) {
        if (userModel.isSupervisor() && filterPreferences.getBoolean(KEY_ADD_ADMIN_SUPERVISOR_FILTERS, true)) {
            //this is a supervisor and they need to add admin supervisor filters
            filterModels.addAll(FilterModel.getAdminSupervisorFilterModels(context));
            SharedPreferences.Editor editor = filterPreferences.edit();
            editor.putStringSet(KEY_USER_FILTERS, getFilterModelsAsStringSet(filterModels));
            editor.putBoolean(KEY_ADD_ADMIN_SUPERVISOR_FILTERS, false);
            editor.commit();
            return true;
        }

        return false;
    }

    private Set<String> getFilterModelsAsStringSet(List<FilterModel> filterModels) {
        Set<String> set = new HashSet<>(filterModels.size());
        for (FilterModel filterModel : filterModels) {
            set.add(filterModel.toString());
        }
        return set;
    }

    /**
     * commit writes synchronously, so the set is stored before the caller continues.
     */
    private void saveFilterList(Set<String> filterSet) {
        SharedPreferences.Editor editor = filterPreferences.edit();
        editor.putStringSet(KEY_USER_FILTERS, filterSet);
        editor.commit();
    }

    /**
     * Returns EMPTY_FILTER_MODEL when there is no user, nothing has been saved, or the saved text
     * fails to parse.
     */
    @NonNull
    public FilterModel getCurrentFilter() {
        if (userModel == null) {
            return FilterModel.EMPTY_FILTER_MODEL;
        }
        String filterString = filterPreferences.getString(KEY_CURRENT_FILTER, null);

        if (filterString == null) {
            return FilterModel.EMPTY_FILTER_MODEL;
        }

        try {
            return new FilterModel(filterString);
        } catch (JSONException e) {
            e.printStackTrace();
            return FilterModel.EMPTY_FILTER_MODEL;
        }
    }

    public void saveCurrentFilter(@NonNull FilterModel filterModel) {
        if (userModel == null) {
            return;
        }
        SharedPreferences.Editor editor = filterPreferences.edit();
        editor.putString(KEY_CURRENT_FILTER, filterModel.toString());
        editor.commit();
    }
}
