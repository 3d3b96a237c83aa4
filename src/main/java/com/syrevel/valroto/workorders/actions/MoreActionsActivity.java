/*
 * Hosts MoreActionsFragment so the user can pick a new status for one work order, and hands that
 * choice back as an activity result. openActivity puts the work order in an extra and starts this
 * activity for a result from a fragment. onCreate reads that extra and adds the fragment only if
 * none exists under its tag yet. When the fragment reports a button click, the selected status is
 * returned under EXTRA_WORK_ORDER_STATUS_SELECTION with RESULT_OK and the activity finishes.
 */
package com.syrevel.valroto.workorders.actions;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.valroto.dudesdk.utils.NavigationUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.workorders.WorkOrderStatus;

public class MoreActionsActivity extends AppCompatActivity implements MoreActionsFragment.MoreOptionButtonSelectedListener {
    private static final String TAG = "com.syrevel.valroto.workorders.actions.MoreActionsActivity";
    public static final String EXTRA_STATUS_ACTION = "com.syrevel.valroto.workorders.actions.EXTRA_STATUS_ACTION";
    public static final String EXTRA_WORK_ORDER_STATUS_SELECTION = "com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER_STATUS_SELECTION";
    public static final int REQUEST_CODE_MORE_OPTIONS = 1234;

    /**
     * The extra key must match the one read in onCreate and in MoreActionsFragment. The scale-up
     * animation grows from the clicked view itself, at its size. The result goes back to the
     * fragment under requestCode.
     */
    public static void openActivity(Fragment fragment, View view, WorkOrderFull workOrder, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MoreActionsActivity.class);
        intent.putExtra("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER", workOrder);
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view,
                0, 0,
                view.getWidth(), view.getHeight());
        fragment.startActivityForResult(intent, requestCode, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_actions);
        setTitle(getString(R.string.title_more_actions));

        //Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, whose click arrives in onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Look for existing fragments
        Intent intent = getIntent();
        WorkOrderFull workOrder = intent.getParcelableExtra("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER");
        // After a recreation such as rotation, the fragment manager restores the fragment under
        // this tag, so checking first avoids adding a second copy.
        MoreActionsFragment fragment = (MoreActionsFragment) getSupportFragmentManager()
                .findFragmentByTag("com.syrevel.valroto.TAG_MORE_ACTIONS_FRAGMENT");

        //If initial load, find the fragment to show
        if (fragment == null) {
            fragment = MoreActionsFragment.newInstance(workOrder);
            NavigationUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fragment_more_actions,
                    "com.syrevel.valroto.TAG_MORE_ACTIONS_FRAGMENT", false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to this activity's declared parent without setting a result, so the
                // caller receives RESULT_CANCELED. Returning true consumes the event.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMoreOptionButtonSelected(WorkOrderStatus selectedStatus, WorkOrderFull workOrder) {
        //Return the selected status to the caller.
        Intent intent = new Intent();
        // WorkOrderStatus is an enum and therefore Serializable, so it travels as a serializable
        // extra. The workOrder argument is not returned, so the caller must remember which order
        // it asked about.
        intent.putExtra(MoreActionsActivity.EXTRA_WORK_ORDER_STATUS_SELECTION, selectedStatus);
        setResult(RESULT_OK, intent);
        finish();
    }
}
