/*
 * Hosts the screen for editing the saved filter menu and collects what its fragment reports: the
 * position of each removed row and each newly added FilterModel. openActivity starts it for result
 * under REQUEST_CODE_EDIT_MENU. When it finishes after any change, it returns RESULT_OK with those
 * lists as extras. If nothing changed, no result is set here.
 */
package com.syrevel.valroto.workorders.list.filtering;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.MenuItem;

import com.valroto.dudesdk.menu.FFEditMenuActivity;
import com.valroto.dudesdk.menu.FFEditMenuFragment;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;

import java.util.ArrayList;

public class EditMenuActivity extends FFEditMenuActivity implements
        EditMenuFragment.OnMenuItemRemovedListener,
        EditMenuFragment.OnFilterModelAddedListener {
    /**
     * The request code given to startActivityForResult, so the starting activity can tell this
     * result apart from its other requests.
     */
    public static final int REQUEST_CODE_EDIT_MENU = 1367;
    public static final String EXTRA_DELETED_POSITIONS = "com.syrevel.valroto.workorders.list.filtering.EXTRA_DELETED_POSITIONS";
    public static final String EXTRA_ADDED_FILTERS = "com.syrevel.valroto.workorders.list.filtering.EXTRA_ADDED_FILTERS";

    /**
     * Positions are kept in the order they were reported. Each one is the row's index at the
     * moment it was deleted, so deleting row 2 twice from rows A, B, C, D records 2 then 2, first
     * removing C and then D.
     */
    private ArrayList<Integer> deletedPositions = new ArrayList<>();
    private ArrayList<FilterModel> addedFilters = new ArrayList<>();

    /**
     * Set by either callback. While it is false, finish leaves the result untouched.
     */
    private boolean menuUpdated = false;

    public static void openActivity(Activity context){
        Intent intent = new Intent(context,EditMenuActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context,
                R.anim.slide_in_left,
                R.anim.slide_out_left);
        context.startActivityForResult(intent, REQUEST_CODE_EDIT_MENU, options.toBundle());
    }
    @Override
    protected FFEditMenuFragment getEditFragment() {
        return EditMenuFragment.newInstance();
    }

    @Override
    public void onMenuItemRemoved(int position) {
        deletedPositions.add(position);
        menuUpdated = true;
    }

    @Override
    public void onFilterModelAdded(FilterModel filterModel) {
        addedFilters.add(filterModel);
        menuUpdated = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // An extra is added only when its list is non-empty, so the receiver must treat a missing
        // key as nothing deleted or nothing added.
        if (menuUpdated) {
            Intent resultIntent = new Intent();
            if (!deletedPositions.isEmpty()){
                resultIntent.putIntegerArrayListExtra(EXTRA_DELETED_POSITIONS,deletedPositions);
            }
            if (!addedFilters.isEmpty()){
                resultIntent.putParcelableArrayListExtra(EXTRA_ADDED_FILTERS, addedFilters);
            }
            setResult(Activity.RESULT_OK, resultIntent);
        }
        // super.finish must run after setResult for the result to reach the starting activity.
        super.finish();
    }
}
