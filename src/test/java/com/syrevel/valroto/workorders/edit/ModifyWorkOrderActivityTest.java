/*
 * Robolectric tests that drive the work-order edit screen through real clicks, typing and
 * pick-list choices, then check both the views and the JSON the inherited test server stores. Most
 * tests sign in, reach a form from the list, search or drawer, change fields, and poll with
 * waitFor while background requests and replies finish on other threads. Latches from server.hold
 * pause one request so that a test can fix the order in which replies are handled. Tests that
 * change the default Locale or TimeZone restore them in finally blocks so later tests see the
 * defaults again. The private helpers at the end lay out the form's RecyclerView before looking up
 * a field, because its rows exist only once it is laid out.
 */
package com.syrevel.valroto.workorders.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrevel.valroto.AppTestCase;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.utils.DateTimeUtils;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.actions.TransactionActivity;
import com.syrevel.valroto.workorders.edit.adapters.ModifyWorkOrderFFForm;
import com.syrevel.valroto.workorders.list.SearchActivity;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.utils.DateTimePicker;
import com.valroto.dudesdk.views.FFPickList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * All state (the server, the signed-in user, the main looper) comes from AppTestCase and is shared
 * by the tests and helpers here.
 */
public class ModifyWorkOrderActivityTest extends AppTestCase {

    @Test
    public void anOpenedWorkOrderShowsItsFieldsFootersAndAttachments() {
        // The attachments request is held on this latch, so the field checks below run while that
        // request is still unanswered.
        CountDownLatch attachmentList = server.hold("GET", "/workorders/1019/attachments");
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1019);

        // The title is built from the order number, so order 1019 shows "Work Order #1019".
        assertEquals("Work Order #1019", form.getSupportActionBar().getTitle());
        assertEquals("Water stain on ceiling", text(form, R.id.problem_description_section));
        assertEquals("Medium", text(form, R.id.priority_section));
        assertEquals("Tina Tech", text(form, R.id.assignee_section));
        assertEquals("More", footerText(form));
        assertTrue(hasText(form.findViewById(R.id.ff_form_footer_view), "Start"));
        // A new request has no status header; a technician's location row holds only the equipment
        assertEquals(View.GONE, form.findViewById(R.id.status_header).getVisibility());
        assertNull(form.findViewById(R.id.building_section));
        // Releasing the latch lets the attachments reply through; the grid is then expected to
        // fill with the single attachment.
        attachmentList.countDown();
        waitFor(() -> ((RecyclerView) content(form, R.id.ff_grid_layout)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aNewWorkOrderFromTheDrawerIsCreatedAndJoinsTheList() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        // The drawer starts the form through an Intent; keeping it lets the list later receive the
        // form's result for that same request.
        Intent opened = nextStartedActivity(list);
        ModifyWorkOrderActivity form = start(ModifyWorkOrderActivity.class, opened);

        assertEquals("New Work Order", form.getSupportActionBar().getTitle());
        assertEquals("Tina Tech", text(form, R.id.requester_section));
        assertEquals("Medium", text(form, R.id.priority_section));
        // Only checks that a requested date was filled in, so the test does not depend on the
        // clock.
        assertFalse(text(form, R.id.requested_date_section).isEmpty());
        // The call button is disabled on a new order.
        assertFalse(form.findViewById(R.id.ff_phone_call).isEnabled());
        // The footer reports the first missing required field instead of offering Create.
        assertEquals("Please fill in the problem description.", footerText(form));
        ((EditText) content(form, R.id.problem_description_section)).setText("  Door sticks ");
        content(form, R.id.assignee_section).performClick();
        pick(form, "Tina Tech");
        tapFooter(form, "Create");
        // Reads the progress dialog while the create request is still running in the background.
        assertEquals("Creating work order…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        waitFor(() -> shadowOf(form).getResultIntent() != null);
        // Reads the stored order under the number the test expects the server to give the new
        // order.
        JsonObject created = server.workOrder(1022);
        assertEquals("Door sticks", created.get("description").getAsString());
        assertEquals("tech", created.getAsJsonObject("assignedTo").get("userName").getAsString());
        assertEquals("Tina Tech", created.getAsJsonObject("requester").get("fullName").getAsString());
        // Hands the form's result back to the list by hand, as the system would after the form
        // finishes, so the list can add the new row.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(rows(list).contains(1022L));
    }

    @Test
    public void onADeviceWithOtherDigitsANewOrderSendsItsRequestedTimeInLatinDigits() {
        Locale locale = Locale.getDefault();
        // Sets a default locale whose digits are not Latin, so any formatting that uses the
        // default locale would produce other digits.
        Locale.setDefault(new Locale("fa"));
        try {
            WorkOrderListActivity list = signIn("tech", "tech123");
            tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
            ModifyWorkOrderActivity form = start(ModifyWorkOrderActivity.class, nextStartedActivity(list));
            ((EditText) content(form, R.id.problem_description_section)).setText("Door sticks");
            tapFooter(form, "Create");

            waitFor(() -> shadowOf(form).getResultIntent() != null);
            String requested = server.workOrder(1022).get("requestedDateTime").getAsString();
            // The regex accepts only ASCII digits in a yyyy-MM-ddTHH:mm:ss shape and has no zone
            // suffix; the message argument prints the sent value on failure.
            assertTrue(requested, requested.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}"));
        } finally {
            // Restores the previous default so the following tests format dates in their usual
            // locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRequestedTimeMarkedUtcShowsInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Uses a zone that is not UTC, so a time shown without converting from UTC would differ
        // from the expected text.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The server formatter takes the zone the app starts in, here the device's
        DateTimeUtils.serverFormatter.setTimeZone(TimeZone.getDefault());
        try {
            WorkOrderListActivity list = signIn("tech", "tech123");
            // Writes a UTC-marked requested time straight to the server before the form loads, as
            // if another device had edited the order.
            putOnServer("workorders/1003", "{\"requestedDateTime\":\"2024-05-01T14:03:22Z\"}");
            ModifyWorkOrderActivity form = openWorkOrder(list, 1003);

            // The expected text is built with the app's own display formatter from the same
            // instant, so the test does not hard-code the zone offset.
            assertEquals(DateTimePicker.displayFormatter.format(Date.from(Instant.parse("2024-05-01T14:03:22Z"))),
                    text(form, R.id.requested_date_section));
        } finally {
            // Both the JVM default and the shared formatter are reset, because the formatter holds
            // its own zone once it is set.
            TimeZone.setDefault(zone);
            DateTimeUtils.serverFormatter.setTimeZone(zone);
        }
    }

    @Test
    public void createAndCompleteAssignsTheOrderToMeAndOpensItsCompletion() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        ModifyWorkOrderActivity form = start(ModifyWorkOrderActivity.class, nextStartedActivity(list));
        ((EditText) content(form, R.id.problem_description_section)).setText("Door sticks");
        // No assignee is picked, yet the server is expected to record the signed-in user as the
        // assignee.
        tapFooter(form, "Create & Complete");

        Intent completion = nextStartedActivity(form);
        assertEquals(TransactionActivity.class.getName(), completion.getComponent().getClassName());
        // The completion screen is opened with the COMPLETE status id; the default of 0 appears
        // only if the extra is missing.
        assertEquals(WorkOrderStatus.COMPLETE.id, completion.getIntExtra(TransactionActivity.EXTRA_STATUS_ID, 0));
        assertEquals("tech", server.workOrder(1022).getAsJsonObject("assignedTo").get("userName").getAsString());
        // The form finishes itself once it has opened the completion screen.
        assertTrue(form.isFinishing());
    }

    @Test
    public void aBlankRequiredDescriptionShowsTheErrorFooterAndBlocksLeaving() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1003);
        EditText description = (EditText) content(form, R.id.problem_description_section);
        // Whitespace alone counts as blank for the required-field check.
        description.setText("   ");
        // Advances the main looper clock two seconds, so delayed work started by typing runs
        // before the footer is read.
        idleFor(2000);
        assertEquals("Please fill in the problem description.", footerText(form));

        // The red footer jumps to the field, and the screen's own scroll listeners still hear the list
        RecyclerView fields = form.findViewById(R.id.ff_form_recycler_view);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but needs to record a result.
        boolean[] heard = {false};
        fields.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                heard[0] |= dy != 0;
            }
        });
        // Focus is put on another field first, so that description focus afterwards can only come
        // from tapping the footer.
        content(form, R.id.action_taken_section).requestFocus();
        tapFooter(form, "Please fill in the problem description.");
        assertTrue(description.hasFocus());
        // Gives the list a fixed 1000 by 300 viewport, smaller than its content, so scrolling 100
        // pixels down actually moves it and calls onScrolled with a nonzero dy.
        fields.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        fields.layout(0, 0, 1000, 300);
        fields.scrollBy(0, 100);
        assertTrue(heard[0]);

        // Leaving is refused: Fix This stays, Cancel Editing leaves without the order
        form.onBackPressed();
        // The leave-confirmation dialog is a support-library AlertDialog, unlike the framework
        // dialog used by pick lists.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), "Some fields are missing or invalid."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks post their work to the main looper; it is drained before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // The result is set but carries no order extra, so the caller gets nothing to merge.
        assertNull(shadowOf(form).getResultIntent().getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER));
        // The server still has the description the order had before editing, so no save went out.
        assertEquals("Boiler pressure low", server.workOrder(1003).get("description").getAsString());
    }

    @Test
    public void pickListsLoadFromTheServerFilterAndSaveEachPickInTheBackground() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1003);
        content(form, R.id.priority_section).performClick();
        AlertDialog priorities = pickList(form);
        ListView rows = priorities.findViewById(R.id.ff_pick_list_list);
        // The pick list loads its rows from the server in the background, so the test waits for
        // all six priorities to arrive.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        // Priority has no Clear button; the search box filters the names
        assertEquals(View.GONE, priorities.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ((SearchView) priorities.findViewById(R.id.ff_pick_list_search)).setQuery("Lo", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        pick(form, "Low");
        assertEquals("Low", text(form, R.id.priority_section));
        // The pick is saved without pressing any save button; the test polls until the server's
        // priority id changes to the one it expects for Low.
        waitFor(() -> server.workOrder(1003).getAsJsonObject("priority").get("id").getAsInt() == 5);

        content(form, R.id.craft_section).performClick();
        AlertDialog crafts = pickList(form);
        waitFor(() -> ((ListView) crafts.findViewById(R.id.ff_pick_list_list)).getAdapter().getCount() == 5);
        // On the craft list the positive button clears the field: the text becomes empty and the
        // server stores id 0.
        crafts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(form, R.id.craft_section));
        waitFor(() -> server.workOrder(1003).getAsJsonObject("craft").get("id").getAsInt() == 0);

        // Saved already, so leaving just closes with the order
        form.onBackPressed();
        // No dialog is expected here; the back press alone finishes the form because nothing is
        // left unsaved.
        waitFor(form::isFinishing);
        WorkOrderFull result = shadowOf(form).getResultIntent().getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        assertEquals("Low", result.getPriority());
    }

    @Test
    public void aPickListOfAFixedListThatIsNoArrayListShowsItsChoices() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1003);
        List<BaseModel> picked = new ArrayList<>();
        // Collections.singletonList gives a fixed-size list that is not an ArrayList, to check
        // that the pick list accepts any List of choices.
        FFPickList reasons = FFPickList.getInstance("Reason", "name", false,
                Collections.singletonList(new BaseModel(7, "Waiting for parts")));
        // The listener's second argument, whether the pick was a clear, is not used; only the
        // chosen model is recorded.
        reasons.setFFPickListDialogListener((model, cleared) -> picked.add(model));
        reasons.show(form.getFragmentManager());
        pick(form, "Waiting for parts");
        assertEquals(7, picked.get(0).getId());
    }

    @Test
    public void typingWhileABackgroundSaveIsAnsweredIsSavedToo() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1003);
        // The PUT for order 1003 is held, so the priority save stays unanswered while the
        // description is typed.
        CountDownLatch save = server.hold("PUT", "/workorders/1003");
        content(form, R.id.priority_section).performClick();
        pick(form, "Low");
        ((EditText) content(form, R.id.action_taken_section)).setText("Valve reset");

        // The priority's save is answered and its reply parsed before typing's own save is due
        ThreadPoolExecutor parser = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A snapshot taken before the release; a higher count later shows that at least one
        // background task finished after the reply came back.
        long parsed = parser.getCompletedTaskCount();
        save.countDown();
        waitFor(() -> parser.getCompletedTaskCount() > parsed);
        // The reply, then typing's save a second after the last key
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        waitFor(() -> server.workOrder(1003).get("actionTaken").toString().contains("Valve reset"));
        // Both edits must survive: the typed text and the priority saved by the earlier, delayed
        // request.
        assertEquals(5, server.workOrder(1003).getAsJsonObject("priority").get("id").getAsInt());
    }

    @Test
    public void leavingSavesAChangedOrderOrOffersTheChoicesOnAServerError() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = openWorkOrder(list, 1003);
        ((EditText) content(form, R.id.action_taken_section)).setText("Valve reset");
        // The toolbar's home item is expected to take the same save-then-leave path as the back
        // button.
        shadowOf(form).clickMenuItem(android.R.id.home);
        waitFor(form::isFinishing);
        assertEquals("Valve reset", server.workOrder(1003).get("actionTaken").getAsString());
        WorkOrderFull result = shadowOf(form).getResultIntent().getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        assertEquals("Valve reset", result.getActionTaken());

        ModifyWorkOrderActivity again = openWorkOrder(list, 1002);
        ((EditText) content(again, R.id.action_taken_section)).setText("Bulb ordered");
        // With the server down, the save on leaving fails, which brings up the error dialog
        // instead of finishing.
        server.stop();
        again.onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), "Could not save the work order."));
        assertEquals("Fix This", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel Editing", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The form stays open until the user picks one of the two buttons.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aRotatedFormKeepsItsEditsAndSavesThemOnLeaving() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).contains(1003L));
        // Opened through a list row, so the started Intent carries the order the way the list
        // sends it.
        tapRow(list, 1003);
        ActivityController<ModifyWorkOrderActivity> controller =
                Robolectric.buildActivity(ModifyWorkOrderActivity.class, nextStartedActivity(list)).setup();
        ((EditText) content(controller.get(), R.id.action_taken_section)).setText("Valve reset");

        // recreate rebuilds the activity as a configuration change does; the new instance must
        // keep the typed text.
        ModifyWorkOrderActivity form = controller.recreate().get();
        // One child means recreation reattached the form fragment instead of adding a second copy.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.ff_form_fragment)).getChildCount());
        assertEquals("Valve reset", text(form, R.id.action_taken_section));
        form.onBackPressed();
        waitFor(form::isFinishing);
        assertEquals("Valve reset", server.workOrder(1003).get("actionTaken").getAsString());
    }

    @Test
    public void aNewLocationClearsABuildingOutsideItAndEquipmentBackFillsThem() {
        WorkOrderListActivity list = signIn("super", "super123");
        // The supervisor is shown a different filter, and order 1001 is reached through the
        // unassigned list.
        chooseFilter(list, "Unassigned Work Orders");
        ModifyWorkOrderActivity form = openWorkOrder(list, 1001);
        assertTrue(hasText(form.findViewById(R.id.ff_form_footer_view), "Assign"));
        // Clicking the expanding field reveals the location, building, area and equipment rows,
        // which the technician's form in the first test does not show.
        content(form, R.id.expanding_field).performClick();

        // Library is on Main Campus, so moving the order to North Campus clears it
        content(form, R.id.location_section).performClick();
        pick(form, "North Campus");
        // The building is cleared on the server (id 0) by the location change alone, with no
        // separate building pick.
        waitFor(() -> server.workOrder(1001).getAsJsonObject("building").get("id").getAsInt() == 0);
        assertEquals(2, server.workOrder(1001).getAsJsonObject("location").get("id").getAsInt());
        assertEquals("", text(form, R.id.building_section));

        // The chiller stands in the Gymnasium's roof area
        content(form, R.id.equipment_section).performClick();
        pick(form, "CH-2 - Chiller");
        // Picking equipment fills in its building and area; the test waits until both ids are
        // saved together.
        waitFor(() -> server.workOrder(1001).getAsJsonObject("building").get("id").getAsInt() == 21
                && server.workOrder(1001).getAsJsonObject("area").get("id").getAsInt() == 5);
        assertEquals("Gymnasium", text(form, R.id.building_section));
        assertEquals("Roof", text(form, R.id.area_section));
        assertEquals("102", server.workOrder(1001).getAsJsonObject("area").get("number").getAsString());

        // Back to Main Campus clears the building and the chiller; the building check's list is
        // answered after the location's save has been handled
        CountDownLatch save = server.hold("PUT", "/workorders/1001");
        CountDownLatch buildings = server.hold("GET", "/locations/1/buildings");
        content(form, R.id.location_section).performClick();
        pick(form, "Main Campus");
        // Keeps a reference to the current model; the form replaces the object when a save reply
        // is handled, so an identity check shows when that happened.
        WorkOrderFull picked = model(form);
        save.countDown();
        waitFor(() -> model(form) != picked);
        // The building list is released only after the save reply has replaced the model, so the
        // clearing based on it is applied to the new model and not lost.
        buildings.countDown();
        waitFor(() -> server.workOrder(1001).getAsJsonObject("building").get("id").getAsInt() == 0
                && server.workOrder(1001).getAsJsonObject("equipment").get("id").getAsInt() == 0);
        // Local state must agree with the server: both ids are back to 0 in the form's model too.
        waitFor(() -> model(form).getEquipmentId() == 0 && model(form).getBuildingId() == 0);
        assertEquals("", text(form, R.id.building_section));
        assertEquals("", text(form, R.id.equipment_section));
    }

    @Test
    public void equipmentInNoBuildingStaysWhenABuildingIsChosen() throws Exception {
        // Seeds an extra piece of equipment with buildingId 0, meaning it belongs to no building,
        // before the test signs in.
        restartServer(seed -> seed.getAsJsonArray("equipment").add(JsonParser.parseString(
                "{\"id\": 7, \"itemNumber\": \"GN-1\", \"name\": \"Generator\", \"locationId\": 1, \"buildingId\": 0, \"areaId\": 2}")));

        WorkOrderListActivity list = signIn("super", "super123");
        chooseFilter(list, "Unassigned Work Orders");
        ModifyWorkOrderActivity form = openWorkOrder(list, 1001);
        content(form, R.id.expanding_field).performClick();
        content(form, R.id.building_section).performClick();
        // The building list's positive button clears the building, giving a start with no building
        // chosen.
        pickList(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.workOrder(1001).getAsJsonObject("building").get("id").getAsInt() == 0);
        content(form, R.id.equipment_section).performClick();
        pick(form, "GN-1 - Generator");
        waitFor(() -> server.workOrder(1001).getAsJsonObject("equipment").get("id").getAsInt() == 7);

        content(form, R.id.building_section).performClick();
        pick(form, "Admin Building");
        // Checked at once, before any save is answered: choosing a building keeps the equipment
        // that has no building.
        assertEquals(7, model(form).getEquipmentId());
        waitFor(() -> server.workOrder(1001).getAsJsonObject("building").get("id").getAsInt() == 11);
        assertEquals(7, server.workOrder(1001).getAsJsonObject("equipment").get("id").getAsInt());
    }

    /** The order the form holds: a save's handled reply replaces it. */
    private static WorkOrderFull model(Activity form) {
        // The adapter is cast to the form's own type to reach the order it holds.
        return ((ModifyWorkOrderFFForm) ((RecyclerView) form.findViewById(R.id.ff_form_recycler_view)).getAdapter()).getWorkOrderModel();
    }

    @Test
    public void aPMTaskMarkedDoneIsSavedAndTheTasksReload() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1018);
        assertEquals("Quarterly Boiler PM", ((TextView) form.findViewById(R.id.pm_task_title)).getText().toString());
        // The task rows load in the background; the test waits for all three.
        waitFor(() -> tasks(form).getChildCount() == 3);
        // Taps the second task row (index 1) with raw touch events rather than performClick, so
        // the list's own touch handling decides what a tap does.
        tap(tasks(form), tasks(form).getChildAt(1));

        Intent opened = nextStartedActivity(form);
        EditPMTaskActivity task = start(EditPMTaskActivity.class, opened);
        assertEquals("PM: 1018", task.getSupportActionBar().getTitle());
        assertEquals("Inspect burner flame", ((TextView) task.findViewById(R.id.pm_task_title)).getText().toString());
        ((EditText) task.findViewById(R.id.action_taken_section).findViewById(R.id.content_view)).setText("Flame blue");
        task.findViewById(R.id.done_button).performClick();
        waitFor(task::isFinishing);
        // Task index 1 on the server is the row that was tapped, now marked completed with the
        // typed comment.
        JsonObject saved = server.pmTasks(1018).get(1);
        assertTrue(saved.get("completed").getAsBoolean());
        assertEquals("Flame blue", saved.get("comments").getAsString());

        // Delivers RESULT_OK with no data, as the task screen returns; the form reacts by
        // reloading its tasks.
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, null);
        // The comments icon on the same row shows only after the reload brings back the saved
        // comment.
        waitFor(() -> tasks(form).getChildAt(1).findViewById(R.id.task_comments_icon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPMTaskRowSwipesInsteadOfOpening() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1018);
        waitFor(() -> tasks(form).getChildCount() == 3);
        RecyclerView tasks = tasks(form);
        View row = tasks.getChildAt(1);
        // The drag starts a tenth of the way across the list, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = tasks.getWidth() / 10f;
        long down = SystemClock.uptimeMillis();
        tasks.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, each a tenth of the width apart and about one 16 ms frame later, drag the
        // finger from 10% to 50% of the width.
        for (int step = 1; step <= 4; step++) {
            idleFor(16);
            x += tasks.getWidth() / 10f;
            tasks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The row slides, showing its right-swipe action
        assertEquals(View.VISIBLE, row.findViewById(R.id.task_right_swipe_action).getVisibility());
        // The finger lifts where the drag ended, so the gesture ends as a swipe and not a tap.
        tasks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A swipe must not open the task screen, so no activity was started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aClosedWorkOrderOpensReadOnly() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        list.findViewById(R.id.ff_menu_search_bar).performClick();
        SearchActivity search = start(SearchActivity.class, nextStartedActivity(list));
        ((EditText) search.findViewById(R.id.search_box)).setText("1006");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Search results arrive in the background; exactly one match is expected for "1006".
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // The result row exists as a child view only after the list has been laid out.
        layOut(results);
        results.getChildAt(0).performClick();
        ModifyWorkOrderActivity form = start(ModifyWorkOrderActivity.class, nextStartedActivity(search));

        assertEquals("Closed", ((TextView) form.findViewById(R.id.status_header)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.ff_form_footer_view).getVisibility());
        // The location breadcrumb joins location, building and area with " > ".
        assertEquals("Main Campus > Science Hall > Classroom", text(form, R.id.expanding_field));
        // onCheckIsTextEditor is false, so the description cannot be typed into on a closed order.
        assertFalse(content(form, R.id.problem_description_section).onCheckIsTextEditor());
        assertFalse(content(form, R.id.priority_section).isEnabled());
        assertFalse(content(form, R.id.assignee_section).isEnabled());
    }

    @Test
    public void theRequesterIsCalledTextedAndEmailed() {
        ModifyWorkOrderActivity form = openWorkOrder(signIn("tech", "tech123"), 1003);
        // Called only to lay out the form, so the call, text and email buttons exist before they
        // are clicked.
        content(form, R.id.contact_section);

        form.findViewById(R.id.ff_phone_call).performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());
        form.findViewById(R.id.ff_text_message).performClick();
        assertEquals("smsto:555-0100", shadowOf(form).getNextStartedActivity().getDataString());
        form.findViewById(R.id.ff_email).performClick();
        // The email Intent's recipient is read from the data URI's scheme-specific part.
        assertEquals("admin@example.com", shadowOf(form).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletEditsSaveInTheBackgroundAndTheFormStaysBesideTheList() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).contains(1002L));
        tapRow(list, 1002);
        // Waits until the form has appeared beside the list; until then the list activity has no
        // form recycler view.
        waitFor(() -> list.findViewById(R.id.ff_form_recycler_view) != null);

        // content and pick take the list activity as host because on a tablet the form's views
        // live there.
        content(list, R.id.priority_section).performClick();
        pick(list, "Emergency");
        // The saved order's reply reaches the list's row
        waitFor(() -> "Emergency".equals(row(list, 1002).getPriority()));
        assertEquals(1, server.workOrder(1002).getAsJsonObject("priority").get("id").getAsInt());
        assertEquals("Work Order #1002", ((TextView) list.findViewById(R.id.ff_form_tablet_header)).getText().toString());

        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        ((EditText) content(list, R.id.problem_description_section)).setText("Tablet door");
        content(list, R.id.assignee_section).performClick();
        pick(list, "Tina Tech");
        tapFooter(list, "Create");
        // The created order joins the list, and the form is then removed from the screen.
        waitFor(() -> rows(list).contains(1022L));
        assertNull(list.findViewById(R.id.ff_form_recycler_view));
    }

    /** Changes a record on the server as the signed-in user, as another device would. */
    private void putOnServer(String path, String body) throws Exception {
        // The path is appended to the server's API URL, so callers pass it without a leading
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        connection.setRequestMethod("PUT");
        // Reuses the signed-in user's cached access token, so this must be called after signIn.
        connection.setRequestProperty("Authorization",
                "Bearer " + LoginCache.getInstance(RuntimeEnvironment.getApplication()).getLoginModel().accessToken);
        connection.setRequestProperty("Content-Type", "text/json");
        connection.setDoOutput(true);
        // try-with-resources closes the body stream before the response code is read, which
        // completes the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test at once if the server rejects the change.
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
    }

    /** The content view of a form field, with the form laid out. */
    private static View content(Activity host, int fieldId) {
        RecyclerView form = host.findViewById(R.id.ff_form_recycler_view);
        // A RecyclerView creates row views only for laid-out positions; without this, findViewById
        // below could return null.
        layOut(form);
        View field = form.findViewById(fieldId);
        View content = field.findViewById(R.id.content_view);
        // Fields without a content_view child, such as the PM task list, are returned as they are.
        return content != null ? content : field;
    }

    /** The PM task rows; a changed form row is redrawn in a new view once its animation ends. */
    private static RecyclerView tasks(Activity form) {
        // Half a second of main looper time lets pending row animations finish before the rows are
        // looked up.
        idleFor(500);
        content(form, R.id.task_recycler_view);
        // Looked up fresh on each call, so callers get the current view and not one replaced after
        // an animation.
        return form.findViewById(R.id.task_recycler_view);
    }

    private static String text(Activity host, int fieldId) {
        // Works for any field whose content view is a TextView, including EditText.
        return ((TextView) content(host, fieldId)).getText().toString();
    }

    private static AlertDialog pickList(Activity host) {
        // Drains the main looper so that the dialog fragment shown by the preceding click is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the one pick list by its tag; the cast is to the framework AlertDialog that this
        // fragment creates.
        return (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag(FFPickList.TAG)).getDialog();
    }

    /** A finger's tap on a row: down, a slight move, up. */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // Both events hit the centre of the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        for (int action : List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN and UP share the same down time and event time, so the gesture has no duration
            // and no movement.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Click handling is posted to the main looper, so it runs here before the caller checks
        // what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by the given time and runs each task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
