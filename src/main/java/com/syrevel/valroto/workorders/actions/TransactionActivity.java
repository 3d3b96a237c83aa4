/*
 * Launches a screen that applies one status transaction to a work order and returns the outcome to
 * the calling fragment. openActivity packs the work order, the target status id, the starting
 * hours and the editor's changed flag into the intent. getFormFragment unpacks them into a
 * TransactionFragment, or reuses the one already restored under the fragment tag. When that
 * fragment reports completion through the listener interface, the activity sets RESULT_OK with the
 * updated work order and status id, then finishes.
 */
package com.syrevel.valroto.workorders.actions;

import android.app.ActivityOptions;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.valroto.dudesdk.activities.FFFormActivity;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.workorders.WorkOrderStatus;

public class TransactionActivity extends FFFormActivity implements TransactionFragment.TransactionCompletedListener {
//---------------
//  Constants
//---------------

    public static final int REQUEST_CODE_TRANSACTION  = 1277;

    public static final String EXTRA_WORK_ORDER       = "com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER";
    public static final String EXTRA_STATUS_ID        = "com.syrevel.valroto.workorders.actions.EXTRA_STATUS_ID";
    public static final String EXTRA_INITIAL_DURATION = "com.syrevel.valroto.workorders.actions.EXTRA_INITIAL_DURATION";
    public static final String EXTRA_IS_TABLET_VIEW   = "com.syrevel.valroto.workorders.actions.EXTRA_IS_TABLET_VIEW";
    public static final String EXTRA_ALREADY_MODIFIED = "com.syrevel.valroto.workorders.actions.EXTRA_ALREADY_MODIFIED";

//---------------
//  Member Data
//---------------

    private TransactionFragment transactionFragment;

//--------------------
//  Lifecycle Methods
//--------------------

    public static void openActivity(Fragment fragment, @Nullable View viewToAnimateFrom, WorkOrderStatus action, WorkOrderFull workOrderFull, double actualHours) {
        Intent transactionActivityIntent = new Intent(fragment.getActivity(), TransactionActivity.class);
        transactionActivityIntent.putExtra(EXTRA_WORK_ORDER, workOrderFull);
        transactionActivityIntent.putExtra(EXTRA_STATUS_ID, action.id);
        transactionActivityIntent.putExtra(EXTRA_INITIAL_DURATION, actualHours);
        // Records whether the work order was already edited before this screen opened, so the
        // fragment saves the full work order even if nothing changes here.
        transactionActivityIntent.putExtra(EXTRA_ALREADY_MODIFIED, workOrderFull.getWorkOrderEditor().hasChanged());
        // This path always opens the phone layout, so the fragment sets the activity title rather
        // than a tablet header.
        transactionActivityIntent.putExtra(EXTRA_IS_TABLET_VIEW, false);

        if (viewToAnimateFrom != null) {
            // The scale-up starts from the view itself: the offsets are relative to the view.
            fragment.startActivityForResult(transactionActivityIntent, REQUEST_CODE_TRANSACTION,
                    ActivityOptions.makeScaleUpAnimation(
                            viewToAnimateFrom,
                            0,
                            0,
                            viewToAnimateFrom.getWidth(),
                            viewToAnimateFrom.getHeight()
                    ).toBundle());
        } else {
            fragment.startActivityForResult(transactionActivityIntent, REQUEST_CODE_TRANSACTION);
        }
    }

    @Override
    protected FFFormFragment getFormFragment() {
        // A fragment restored by tag after recreation is reused instead of being replaced. The
        // base class asks for it in super.onCreate, once the fragment manager has restored it.
        transactionFragment = (TransactionFragment) getSupportFragmentManager().findFragmentByTag(getFFFormFragmentTag());
        if (transactionFragment == null) {
            Intent intent = getIntent();
            // Missing extras fall back to status id 0, zero hours and an already-modified flag of
            // true, which makes the fragment send a full work order update on completion.
            transactionFragment = TransactionFragment.newInstance(intent.<WorkOrderFull>getParcelableExtra(EXTRA_WORK_ORDER),
                                                                  intent.getIntExtra(EXTRA_STATUS_ID, 0),
                                                                  intent.getDoubleExtra(EXTRA_INITIAL_DURATION, 0d),
                                                                  intent.getBooleanExtra(EXTRA_ALREADY_MODIFIED, true),
                                                                  intent.getBooleanExtra(EXTRA_IS_TABLET_VIEW, false));
        }
        return transactionFragment;
    }

    @Override
    protected String getFFFormFragmentTag() {
        // Must stay the same across recreation, since getFormFragment looks up the restored
        // fragment by it.
        return "com.syrevel.valroto.TAG_TRANSACTION_FRAGMENT";
    }

//---------------------
//  Event Call Methods
//---------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// Back button on Action Bar
            // Up navigation leaves without calling setResult, so the caller receives
            // RESULT_CANCELED and no work order.
            NavUtils.navigateUpFromSameTask(this);
           return true;
        }
        return super.onOptionsItemSelected(item);
    }

//------------------------
//  Private Helper Methods
//------------------------

    private void finishActivity(WorkOrderFull updatedWorkOrder, WorkOrderStatus newStatus) {
        Intent finishIntent = new Intent();
        // Reuses the launch extra keys, so the caller reads the result with the same constants it
        // sent.
        finishIntent.putExtra(EXTRA_WORK_ORDER, updatedWorkOrder);
        finishIntent.putExtra(EXTRA_STATUS_ID, newStatus.id);
        setResult(RESULT_OK, finishIntent);
        finish();
    }

//-----------------
//  Listener Calls
//-----------------

    @Override
    public void onTransactionCompleted(WorkOrderFull updatedWorkOrder, WorkOrderStatus newStatus) {
        // Called by the fragment once no save was needed or the full update returned; newStatus is
        // the status this screen was opened for, not an on-hold reason picked in the form.
        finishActivity(updatedWorkOrder, newStatus);
    }
}
