/*
 * Lets a user mark one PM task of a work order as done or not done, with an optional comment, and
 * sends that choice to the server. A caller starts it through openActivity with the task as a
 * string and the work order id. onCreate parses the string back into a PMTask, fills the title and
 * the comment field, and wires both buttons to commitTask. A text watcher keeps pmComment in step
 * with the field, and commitTask sends it with the done flag through NetworkRequestManager. Only a
 * successful response sets RESULT_OK and closes the screen; back and up close it with the default
 * cancelled result.
 */
package com.syrevel.valroto.workorders.edit;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.parsing.PMTask;
import com.syrevel.valroto.utils.SimpleTextWatcher;

public class EditPMTaskActivity extends AppCompatActivity {

    private static final String TAG = EditPMTaskActivity.class.getName();
    /**
     * The two extra keys are written by openActivity and read by onCreate, so both sides must use
     * these same constants.
     */
    private static final String PMTASK_EXTRA_KEY = "PMTask";
    private static final String WORKORDERID_EXTRA_KEY = "WORKORDERID";
    public static final int EDIT_PM_TASK = 2381;

    private ProgressBar loadingBar;
    private EditPMTaskFragment editPMTaskFragment;
    private Button doneButton;
    private Button notDoneButton;
    private TextView pmTaskTitleTextView;
    private FFTextField pmTaskCommentTextField;
    private PMTask pmTask;
    private long workOrderID;
    /**
     * Stays null until the text watcher first fires, and commitTask then sends an empty string in
     * its place.
     */
    private String pmComment;

    /**
     * Starts the activity from the fragment rather than its activity, so the result comes back to
     * that fragment's onActivityResult with the given request code.
     */
    public static void openActivity(Fragment parentFragment, int requestCode, String pmTask, long workOrderID) {
        Intent intent = new Intent(parentFragment.getActivity(), EditPMTaskActivity.class);
        Bundle bundle = ActivityOptions.makeCustomAnimation(parentFragment.getActivity(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
        intent.putExtra(PMTASK_EXTRA_KEY, pmTask);
        intent.putExtra(WORKORDERID_EXTRA_KEY, workOrderID);
        parentFragment.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The task travels as a string extra and is parsed back into a PMTask here.
        String pmTaskString = getIntent().getStringExtra(PMTASK_EXTRA_KEY);
        try {
            pmTask = new PMTask(pmTaskString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing id falls back to 0.
        workOrderID = getIntent().getLongExtra(WORKORDERID_EXTRA_KEY, 0);
        editPMTaskFragment = new EditPMTaskFragment();
        setContentView(R.layout.fragment_edit_pm_task);
        // Pan mode scrolls the window so the focused comment field stays visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows the work order id in the title, for example "PM: 4521" for id 4521.
            actionBar.setTitle("PM: " + workOrderID);
        }
        pmTaskTitleTextView = findViewById(R.id.pm_task_title);
        pmTaskTitleTextView.setText(pmTask.getTaskDescription());
        pmTaskCommentTextField = findViewById(R.id.action_taken_section);
        loadingBar = findViewById(R.id.loading_login);
        doneButton = findViewById(R.id.done_button);
        notDoneButton = findViewById(R.id.not_done_button);
        setupButtonActions();
        setUpCommentTextField();
    }

    private void setupButtonActions() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitTask(true);
            }
        });
        notDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitTask(false);
            }
        });
    }

    private void setUpCommentTextField() {
        final TextWatcher commentTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                pmComment = editable.toString();
            }
        };

        // Pre-fills the field with the task's existing comments and attaches the watcher that
        // keeps pmComment current.
        pmTaskCommentTextField.setUp(pmTask.getTaskComments(), commentTextWatcher, null);
    }

    private void commitTask(boolean done) {
        // Stays visible until one of the two callbacks below hides it.
        loadingBar.setVisibility(View.VISIBLE);

        NetworkRequestManager.getInstance().updatePMTask(
                pmTask,
                workOrderID,
                pmTask,
                done,
                pmComment == null ?  "" : pmComment,
                new Response.Listener<PMTask>() {
                    @Override
                    public void onResponse(PMTask response) {
                        loadingBar.setVisibility(View.GONE);
                        // The result is set only here, so the caller can refresh its list when it
                        // sees RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the screen stays open with the user's choice and comment, so
                        // they can press a button again.
                        loadingBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replaces the default exit transition with a slide to the right, mirroring the slide-in
        // used by openActivity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller gets the default cancelled result and
        // unsent changes are dropped.
        finish();
    }
}
