/*
 * Phone host for FilteringFragment. It is started for result from a fragment and shows the filter
 * form. When the fragment reports a created filter, it returns that filter under NEW_FILTER with
 * RESULT_OK and closes.
 */
package com.syrevel.valroto.workorders.list.filtering;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valroto.dudesdk.activities.FFFormActivity;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;

public class FilteringActivity extends FFFormActivity implements FilteringFragment.OnFilterCreatedListener {

    private FilteringFragment filteringFragment;
    /**
     * EditMenuFragment.onActivityResult checks for this code before reading NEW_FILTER.
     */
    public static final int REQUEST_CODE_FILTER = 1361;

    public static void openActivity(Fragment fragment){
        Intent intent = new Intent(fragment.getActivity(),FilteringActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(fragment.getActivity(),
                R.anim.slide_in_left,
                R.anim.slide_out_left);
        // Starting the activity through the fragment sends the result to that fragment's
        // onActivityResult, not only to its activity's.
        fragment.startActivityForResult(intent, REQUEST_CODE_FILTER, options.toBundle());
    }

    @Override
    protected FFFormFragment getFormFragment() {
        // Reuses a fragment already registered under the tag, or makes a new one. The base class
        // asks for it in super.onCreate, once the fragment manager has restored it.
        filteringFragment = (FilteringFragment) getSupportFragmentManager().findFragmentByTag(getFFFormFragmentTag());
        if (filteringFragment == null){
            filteringFragment = FilteringFragment.newInstance();
        }
        return filteringFragment;
    }

    @Override
    protected String getFFFormFragmentTag() {
        // The same tag is used for the lookup in getFormFragment, so a fragment restored after
        // recreation is found and reused instead of being duplicated.
        return FilteringFragment.FILTERING_FRAGMENT_TAG;
    }

    @Override
    public void onFilterCreated(FilterModel filterModel) {
        Intent resultData = new Intent();
        // FilterModel goes in as a Parcelable extra, and EditMenuFragment reads it back with
        // getParcelableExtra under this same key.
        resultData.putExtra(FilteringFragment.NEW_FILTER, filterModel);
        setResult(Activity.RESULT_OK, resultData);
        // finish follows setResult so the filter is delivered with the result.
        finish();
    }
}
