/*
 * Hosts the work order edit form inside an FFFormActivity. openActivity passes the work order and
 * a flag telling whether it is new, and getFormFragment builds a ModifyWorkOrdersFragment from
 * them or reuses the one already restored. Back and up never close the screen directly: both ask
 * the fragment to updateWorkOrder, and the fragment answers through onWorkOrderUpdated, which
 * returns the order and flag with RESULT_OK and finishes. The screen therefore closes only once
 * the fragment reports back.
 */
package com.syrevel.valroto.workorders.edit;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.valroto.dudesdk.activities.FFFormActivity;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;

public class ModifyWorkOrderActivity extends FFFormActivity implements
        ModifyWorkOrdersFragment.OnWorkOrderUpdatedListener {

    /**
     * These extras serve both directions: they carry the input in openActivity and the updated
     * order in the result intent of finishActivity.
     */
    public static final String EXTRA_CLICKED_WORK_ORDER = "com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER";
    public static final String EXTRA_IS_NEW_WORK_ORDER = "com.syrevel.valroto.workorders.edit.EXTRA_IS_NEW_WORK_ORDER";
    public static final String EXTRA_IS_TABLET_VIEW = "com.syrevel.valroto.workorders.edit.EXTRA_IS_TABLET_VIEW";
    public static final String TAG_FRAGMENT_ALREADY_STARTED = "com.syrevel.valroto.workorders.edit.TAG_FRAGMENT_ALREADY_STARTED";

    /**
     * Set in getFormFragment and used by back and up, so getFormFragment has to run before either
     * can be pressed.
     */
    private ModifyWorkOrdersFragment modifyWorkOrdersFragment;

    public static void openActivity(Fragment parentFragment, WorkOrderFull clickedWorkOrder, boolean isNewWorkOrder, int requestCode) {
        Intent intent = new Intent(parentFragment.getActivity(), ModifyWorkOrderActivity.class);
        intent.putExtra(EXTRA_CLICKED_WORK_ORDER, clickedWorkOrder);
        intent.putExtra(EXTRA_IS_NEW_WORK_ORDER, isNewWorkOrder);
        Bundle bundle =
                ActivityOptions.makeCustomAnimation(parentFragment.getActivity(), R.anim.slide_in_left, R.anim.slide_out_left)
                        .toBundle();
        parentFragment.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected FFFormFragment getFormFragment() {
        WorkOrderFull clickedWorkOrder = getIntent().getParcelableExtra(EXTRA_CLICKED_WORK_ORDER);
        // Defaults to false, treating the order as an existing one when the extra is absent.
        boolean isNewWorkOrder = getIntent().getBooleanExtra(EXTRA_IS_NEW_WORK_ORDER, false);
        // This tag must match getFFFormFragmentTag. After re-creation the existing fragment is
        // reused, so its edits survive instead of being replaced by a new instance. The base class
        // asks for it in super.onCreate, once the fragment manager has restored it.
        Fragment modifyWorkOrdersFragment = getSupportFragmentManager().findFragmentByTag("com.syrevel.valroto.TAG_MODIFY_FRAGMENT");

        if (modifyWorkOrdersFragment == null) {
            modifyWorkOrdersFragment = ModifyWorkOrdersFragment.newInstance(clickedWorkOrder, isNewWorkOrder, false);
        }

        this.modifyWorkOrdersFragment = (ModifyWorkOrdersFragment) modifyWorkOrdersFragment;
        return this.modifyWorkOrdersFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same save path as back instead of finishing.
            modifyWorkOrdersFragment.updateWorkOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the one after a successful update, so the screen
        // always leaves with a slide to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Packs the updated order and the new-order flag into the result so the caller can tell an
     * edit from a creation.
     */
    private void finishActivity(WorkOrderFull clickedWorkOrder, boolean isNewWorkOrder) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CLICKED_WORK_ORDER, clickedWorkOrder);
        intent.putExtra(EXTRA_IS_NEW_WORK_ORDER, isNewWorkOrder);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen stays open until the fragment calls
        // onWorkOrderUpdated.
        modifyWorkOrdersFragment.updateWorkOrder();
    }

    @Override
    public void onWorkOrderUpdated(WorkOrderFull workOrder, boolean isNewWorkOrder) {
        finishActivity(workOrder, isNewWorkOrder);
    }

    @Override
    protected String getFFFormFragmentTag() {
        return "com.syrevel.valroto.TAG_MODIFY_FRAGMENT";
    }
}
