/*
 * Signs in a technician or supervisor and drives the work-order status actions by tapping form
 * footers, swiping list rows, and using the labour (TransactionActivity) and More actions screens.
 * Each test then checks the server's stored status, the labour hours and the list's rows. Child
 * screens are started by the test from the intent the parent recorded, and finishInto hands their
 * results back in the order the app would see them. server.hold latches pause a given server
 * reply, so a test can leave and return to a screen, or overlap two replies, while that reply is
 * in flight. The sw600dp tests use the tablet layout, where the form, labour and More screens are
 * fragments inside the list activity, found through pane by the tags below.
 */
package com.syrevel.valroto.workorders.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonPrimitive;
import com.syrevel.valroto.AppTestCase;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrdersFragment;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StatusActionsTest extends AppTestCase {

    /**
     * The form, labour and More fragment tags that pane looks up in the tablet layout.
     */
    private static final String FORM = "com.valroto.dudesdk.fragments.TAG_FF_FORM_FRAGMENT";
    private static final String TRANSACTION = "com.syrevel.valroto.TAG_TRANSACTION_FRAGMENT";
    private static final String MORE = "com.syrevel.valroto.TAG_MORE_ACTIONS_FRAGMENT";

    @Test
    public void startThenPauseLogsTheTimeOnTask() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1003);
        // Start then Pause in the form's footer; Pause opens the labour screen for the started
        // order.
        tapFooter(form, "Start");
        tapFooter(form, "Pause");

        Intent pause = nextStartedActivity(form);
        TransactionActivity transaction = start(TransactionActivity.class, pause);
        assertEquals("Pause Work Order", transaction.getTitle().toString());
        // Just started: the elapsed time is clamped up to the least time on task
        assertEquals("00:01", ((TextView) field(screen(transaction), R.id.time_on_task_section)).getText().toString());
        // Enters 1 hour 30 minutes, replacing the clamped value.
        pickTime(screen(transaction), 1, 30);
        tapFooter(transaction, "Pause");
        // The labour screen's result goes back to the form through the same intent that opened it.
        finishInto(form, pause, transaction);

        // 1 hour 30 minutes is sent as a single labour transaction of 1.5 hours.
        assertEquals(List.of(1.5), hours(1003));
        WorkOrderFull order = order(1003);
        assertTrue(manager(list).isPaused(order));
        assertFalse(manager(list).isStarted(order));
        // Pausing records labour and a local paused state; the server status stays In progress.
        assertEquals(WorkOrderStatus.IN_PROGRESS.id, server.workOrder(1003).get("status").getAsInt());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRotatedLabourScreenKeepsItsTimeOnTask() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1003);
        tapFooter(form, "Start");
        tapFooter(form, "Pause");
        Intent pause = nextStartedActivity(form);
        // The controller is kept so the screen can be recreated as it would be on a rotation.
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class, pause).setup();
        pickTime(screen(controller.get()), 1, 30);

        TransactionActivity transaction = controller.recreate().get();
        // The restored screen is the only one shown, with the time entered before
        assertEquals(1, ((ViewGroup) transaction.findViewById(R.id.ff_form_fragment)).getChildCount());
        assertEquals("01:30", ((TextView) field(screen(transaction), R.id.time_on_task_section)).getText().toString());
        tapFooter(transaction, "Pause");
        finishInto(form, pause, transaction);
        assertEquals(List.of(1.5), hours(1003));
    }

    @Test
    public void aLabourSaveLeftPendingCanBeSentAgainOnReturn() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1003);
        tapFooter(form, "Complete");
        ActivityController<TransactionActivity> controller =
                Robolectric.buildActivity(TransactionActivity.class, nextStartedActivity(form)).setup();
        // Holds the labour save that the Complete tap sends.
        CountDownLatch labour = server.hold("PUT", "/workorders/1003/transactions/labor");
        tapFooter(controller.get(), "Complete");

        // The user leaves while the reply is on its way, then comes back and taps again
        controller.pause().stop();
        // The reply is released while the screen is stopped.
        labour.countDown();
        controller.restart().start().resume();
        // The second tap has to finish the save that the first left pending.
        tapFooter(controller.get(), "Complete");
        // A result intent shows the screen completed its save and finished.
        waitFor(() -> shadowOf(controller.get()).getResultIntent() != null);
        assertEquals(WorkOrderStatus.COMPLETE.id, server.workOrder(1003).get("status").getAsInt());
    }

    @Test
    public void aStartLeftWhileTheStartedOrderIsCheckedHidesItsSpinnerOnReturn() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // A right swipe on 1019 starts it, so starting 1002 later has to deal with an order
        // already started.
        swipe(list, 1019, true);
        tapRow(list, 1002);
        ActivityController<ModifyWorkOrderActivity> controller =
                Robolectric.buildActivity(ModifyWorkOrderActivity.class, nextStartedActivity(list)).setup();
        // Holds the check of the started order that the Start tap sends.
        CountDownLatch check = server.hold("GET", "/workorders/1019");
        tapFooter(controller.get(), "Start");

        // The user leaves while the started order is checked, then comes back and starts again
        controller.pause().stop();
        check.countDown();
        controller.restart().start().resume();
        // The spinner shown for that check must be hidden once the user is back, even though its
        // reply arrived while the screen was stopped.
        assertEquals(View.GONE, controller.get().findViewById(R.id.ff_form_progress_bar).getVisibility());
        tapFooter(controller.get(), "Start");
        // The new tap gets as far as the pause dialog, which names the order being started.
        assertTrue(hasText(pauseDialog(controller.get()).findViewById(R.id.starting_work_order), "Replace hallway light"));
    }

    @Test
    public void completingFromTheFooterLeavesTheOpenFilter() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1003);
        tapFooter(form, "Start");
        tapFooter(form, "Complete");

        Intent complete = nextStartedActivity(form);
        TransactionActivity transaction = start(TransactionActivity.class, complete);
        assertEquals("Complete Work Order", transaction.getTitle().toString());
        ((EditText) field(screen(transaction), R.id.action_taken_section)).setText("Bled the radiators");
        tapFooter(transaction, "Complete");
        finishInto(form, complete, transaction);
        // The form's result is handed back to the list through the intent recorded by open.
        finishInto(list, opened, form);

        assertEquals(WorkOrderStatus.COMPLETE.id, server.workOrder(1003).get("status").getAsInt());
        assertEquals("Bled the radiators", server.workOrder(1003).get("actionTaken").getAsString());
        // An order started and completed right away still logs 0.01 hours.
        assertEquals(List.of(0.01), hours(1003));
        assertFalse(manager(list).isStarted(order(1003)));
        // The finished order leaves the Open filter once the list has handled the form's result.
        assertFalse(rows(list).contains(1003L));
    }

    @Test
    public void placingOnHoldTakesAReasonAndShowsTheContacts() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1003);
        tapFooter(form, "More");

        Intent more = nextStartedActivity(form);
        MoreActionsActivity actions = start(MoreActionsActivity.class, more);
        RecyclerView rows = actions.findViewById(R.id.recycler_view);
        // The rows have to be laid out before their text and buttons can be found.
        layOut(rows);
        // The requester of 1003 and the technician's supervisor
        assertTrue(hasText(rows, "Ada Admin"));
        assertTrue(hasText(rows, "Sam Boss"));
        actions.findViewById(R.id.action_place_on_hold).performClick();
        // Choosing Place on Hold returns to the form, which then opens the labour screen.
        finishInto(form, more, actions);

        Intent hold = nextStartedActivity(form);
        TransactionActivity transaction = start(TransactionActivity.class, hold);
        // The reason starts as a plain On Hold until one is picked.
        assertEquals("On Hold", ((TextView) field(screen(transaction), R.id.on_hold)).getText().toString());
        field(screen(transaction), R.id.on_hold).performClick();
        pick(transaction, "Part on Order");
        // 2 hours 15 minutes is logged as 2.25 hours.
        pickTime(screen(transaction), 2, 15);
        tapFooter(transaction, "Place on Hold");
        finishInto(form, hold, transaction);

        // The picked reason becomes the server status instead of a plain on-hold status.
        assertEquals(WorkOrderStatus.PART_ON_ORDER.id, server.workOrder(1003).get("status").getAsInt());
        assertEquals(List.of(2.25), hours(1003));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRotatedMoreActionsScreenListsItsActionsOnce() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1013);
        tapFooter(form, "More");
        MoreActionsActivity actions = Robolectric.buildActivity(MoreActionsActivity.class, nextStartedActivity(form))
                .setup().recreate().get();

        // A single child means the restored screen did not add its actions fragment a second time.
        assertEquals(1, ((ViewGroup) actions.findViewById(R.id.more_actions_recycler_view)).getChildCount());
        layOut(actions.findViewById(R.id.recycler_view));
        actions.findViewById(R.id.action_decline_work_order).performClick();
        // The chosen action comes back as a WorkOrderStatus in the result extras.
        assertEquals(WorkOrderStatus.DECLINED, shadowOf(actions).getResultIntent()
                .getSerializableExtra(MoreActionsActivity.EXTRA_WORK_ORDER_STATUS_SELECTION));
    }

    @Test
    public void decliningLogsNoTime() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1013);
        tapFooter(form, "More");
        Intent decline = chooseMoreAction(form, R.id.action_decline_work_order);
        TransactionActivity transaction = start(TransactionActivity.class, decline);
        assertEquals("Decline", transaction.getTitle().toString());
        tapFooter(transaction, "Decline");
        finishInto(form, decline, transaction);

        assertEquals(WorkOrderStatus.DECLINED.id, server.workOrder(1013).get("status").getAsInt());
        // No labour transaction is sent for a decline.
        assertTrue(hours(1013).isEmpty());
    }

    @Test
    public void aFailedSaveKeepsTheActionScreenOpen() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = open(list, 1013);
        tapFooter(form, "More");
        TransactionActivity transaction = start(TransactionActivity.class, chooseMoreAction(form, R.id.action_mark_as_duplicate));
        // With the server stopped, the save has to fail.
        server.stop();
        tapFooter(transaction, "Mark as Duplicate");

        waitFor(() -> "Could not save the work order.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no result is set and the screen stays open, so the user can try again.
        assertNull(shadowOf(transaction).getResultIntent());
        assertFalse(transaction.isFinishing());
    }

    @Test
    public void reopeningAFinishedOrderPutsItBackInProgress() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        chooseFilter(list, "Finished Work Orders");
        ModifyWorkOrderActivity form = open(list, 1005);
        // Reopen acts straight from the footer with no labour screen.
        tapFooter(form, "Reopen");

        waitFor(() -> server.workOrder(1005).get("status").getAsInt() == WorkOrderStatus.IN_PROGRESS.id);
        finishInto(list, opened, form);
        // The reopened order drops out of the Finished filter.
        assertFalse(rows(list).contains(1005L));
    }

    @Test
    public void assigningAnUnassignedOrder() {
        WorkOrderListActivity list = signIn("super", "super123");
        chooseFilter(list, "Unassigned Work Orders");
        ModifyWorkOrderActivity form = open(list, 1012);
        tapFooter(form, "Assign");
        // Picking a user from the list that Assign shows assigns the order, with no further
        // screen.
        pick(form, "Tina Tech");

        waitFor(() -> new JsonPrimitive("tech").equals(server.workOrder(1012).getAsJsonObject("assignedTo").get("userName")));
        finishInto(list, opened, form);
        // The assigned order leaves the Unassigned filter.
        assertFalse(rows(list).contains(1012L));
    }

    @Test
    public void swipingStartPausesTheStartedOrderFirst() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // The first order's In progress reply is handled only after the second swiped order arrived
        CountDownLatch firstStart = server.hold("PUT", "/workorders/1019/status");
        // drag rather than swipe, because swipe waits for the list to handle the swipe's replies
        // and this reply is held.
        assertEquals("Start", drag(list, 1019, true));
        // The order counts as started on the device before the server has answered.
        waitFor(() -> manager(list).isStarted(order(1019)));

        swipe(list, 1002, true);
        // Swiping Start on a second order while one is started brings up the pause dialog.
        View dialog = pauseDialog(list);
        firstStart.countDown();
        // The list updates 1019 only once its held reply is released.
        waitFor(() -> row(list, 1019).getStatusId() == WorkOrderStatus.IN_PROGRESS.id);
        // The second order's row has not changed yet while the dialog is still open.
        assertEquals(WorkOrderStatus.NEW_ORDER.id, row(list, 1002).getStatusId());
        // Confirming opens the labour screen for pausing the first order.
        dialog.findViewById(R.id.pause_start_confirmation_button).performClick();
        Intent pause = nextStartedActivity(list);
        TransactionActivity transaction = start(TransactionActivity.class, pause);
        tapFooter(transaction, "Pause");
        finishInto(list, pause, transaction);

        assertTrue(manager(list).isPaused(order(1019)));
        // After the pause the swiped order is the one started.
        assertTrue(manager(list).isStarted(order(1002)));
        waitFor(() -> server.workOrder(1002).get("status").getAsInt() == WorkOrderStatus.IN_PROGRESS.id);
    }

    @Test
    public void swipingAssignPicksTheAssignee() {
        WorkOrderListActivity list = signIn("super", "super123");
        chooseFilter(list, "Unassigned Work Orders");
        // Rows in the Unassigned filter offer Assign on a right swipe.
        assertEquals("Assign", swipe(list, 1001, true));
        pick(list, "Tina Tech");

        waitFor(() -> new JsonPrimitive("tech").equals(server.workOrder(1001).getAsJsonObject("assignedTo").get("userName")));
        waitFor(() -> !rows(list).contains(1001L));
    }

    @Test
    public void swipingAStartedOrderSinceUnassignedAssignsItAsItsLabelSays() {
        WorkOrderListActivity list = signIn("super", "super123");
        chooseFilter(list, "Unassigned Work Orders");
        // Started on this device before it was unassigned
        manager(list).forceStartWorkOrder(order(1001));
        assertEquals("Assign", swipe(list, 1001, true));
        pick(list, "Tina Tech");

        waitFor(() -> new JsonPrimitive("tech").equals(server.workOrder(1001).getAsJsonObject("assignedTo").get("userName")));
    }

    @Test
    public void swipingMoreMarksADuplicate() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // The left swipe offers More.
        assertEquals("More", swipe(list, 1002, false));

        Intent duplicate = chooseMoreAction(list, R.id.action_mark_as_duplicate);
        TransactionActivity transaction = start(TransactionActivity.class, duplicate);
        tapFooter(transaction, "Mark as Duplicate");
        finishInto(list, duplicate, transaction);

        assertEquals(WorkOrderStatus.DUPLICATE.id, server.workOrder(1002).get("status").getAsInt());
        assertFalse(rows(list).contains(1002L));
    }

    @Test
    public void swipingAFinishedRowClosesIt() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        chooseFilter(list, "Finished Work Orders");
        assertEquals("Close", swipe(list, 1005, true));

        waitFor(() -> server.workOrder(1005).get("status").getAsInt() == WorkOrderStatus.CLOSED.id);
        // An empty list shows the closed order was the only row in this filter.
        waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void startingASecondOrderOffersToPauseTheFirst() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        swipe(list, 1019, true);
        ModifyWorkOrderActivity form = open(list, 1002);
        tapFooter(form, "Start");

        View dialog = pauseDialog(form);
        // The dialog names the order being stopped, the one started by the swipe, and the order
        // about to start.
        assertTrue(hasText(dialog.findViewById(R.id.stopping_work_order), "Water stain on ceiling"));
        assertTrue(hasText(dialog.findViewById(R.id.starting_work_order), "Replace hallway light"));
        dialog.findViewById(R.id.pause_start_confirmation_button).performClick();

        Intent pause = nextStartedActivity(form);
        TransactionActivity transaction = start(TransactionActivity.class, pause);
        tapFooter(transaction, "Pause");
        finishInto(form, pause, transaction);

        assertTrue(manager(list).isPaused(order(1019)));
        assertTrue(manager(list).isStarted(order(1002)));
        // The phone sends the new order's In progress when the form is left
        form.onBackPressed();
        waitFor(() -> server.workOrder(1002).get("status").getAsInt() == WorkOrderStatus.IN_PROGRESS.id);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheLabourPaneSwitchesTheStartedOrder() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // On a tablet the list stays in view, so the row is tapped there and the form opens in a
        // pane beside it.
        waitFor(() -> rows(list).contains(1002L));
        tapRow(list, 1002);
        waitFor(() -> pane(list, FORM) != null);
        // The footer is reached through the list activity, since the form pane is part of its
        // window.
        tapFooter(list, "Start");
        // The new order goes In progress on the server, and its form stays open
        waitFor(() -> server.workOrder(1002).get("status").getAsInt() == WorkOrderStatus.IN_PROGRESS.id);
        // The form stays open after a start, with Pause now in its footer.
        assertTrue(hasText(pane(list, FORM), "Pause"));
        assertTrue(manager(list).isStarted(order(1002)));

        tapRow(list, 1019);
        // Waits until the form pane has switched to the second order.
        waitFor(() -> pane(list, FORM) != null && hasText(pane(list, FORM), "Work Order #1019"));
        tapFooter(list, "Start");
        pauseDialog(list).findViewById(R.id.pause_start_confirmation_button).performClick();
        // Starting the second order opens the labour pane for pausing the first.
        assertTrue(hasText(pane(list, TRANSACTION), "Pause Work Order"));
        tapFooter(pane(list, TRANSACTION), "Pause");

        waitFor(() -> manager(list).isPaused(order(1002)));
        // The first order's pause logs 0.01 hours.
        assertEquals(List.of(0.01), hours(1002));
        waitFor(() -> server.workOrder(1019).get("status").getAsInt() == WorkOrderStatus.IN_PROGRESS.id);
        assertTrue(manager(list).isStarted(order(1019)));
        // The labour pane is removed once its save is done.
        assertNull(pane(list, TRANSACTION));

        // Pausing the form's own order closes the form
        tapFooter(pane(list, FORM), "Pause");
        tapFooter(pane(list, TRANSACTION), "Pause");
        waitFor(() -> manager(list).isPaused(order(1019)));
        assertNull(pane(list, FORM));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletMoreActionsOpenBesideTheListAndKeepAGivenReason() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        chooseFilter(list, "On Hold Work Orders");
        // The row must be loaded before it can be tapped.
        waitFor(() -> rows(list).contains(1008L));
        tapRow(list, 1008);
        waitFor(() -> pane(list, FORM) != null);
        tapFooter(list, "More");
        layOut(pane(list, MORE));
        pane(list, MORE).findViewById(R.id.action_place_on_hold).performClick();
        // Choosing an action removes the More pane and opens the labour pane in its place.
        assertNull(pane(list, MORE));
        // The order's own reason is kept: a plain On hold does not overwrite it
        assertEquals("Part on Order", ((TextView) field(pane(list, TRANSACTION), R.id.on_hold)).getText().toString());
        tapFooter(pane(list, TRANSACTION), "Place on Hold");

        // Placing the form's order on hold closes the form pane.
        waitFor(() -> pane(list, FORM) == null);
        assertEquals(List.of(0.01), hours(1008));
        assertEquals(WorkOrderStatus.PART_ON_ORDER.id, server.workOrder(1008).get("status").getAsInt());
        // The order stays in the On Hold filter.
        assertTrue(rows(list).contains(1008L));
    }

    // ---- helpers ----

    /** The intent of the last work order opened from the list. */
    private Intent opened;

    private ModifyWorkOrderActivity open(WorkOrderListActivity list, long id) {
        waitFor(() -> rows(list).contains(id));
        tapRow(list, id);
        // Recorded for later finishInto calls that return the form's result to the list; each call
        // to open replaces it.
        opened = nextStartedActivity(list);
        return start(ModifyWorkOrderActivity.class, opened);
    }

    /** As drag, then waits for the list to have handled the replies to the swipe. */
    private static String swipe(WorkOrderListActivity list, long id, boolean right) {
        // The label is read during the drag, before waitForList handles any replies.
        String label = drag(list, id, right);
        waitForList(list);
        return label;
    }

    /**
     * Drags a row of the list most of the way across, as a finger does, lets the row slide back
     * and returns the action label the row showed. Only the rows the phone's screen shows can be
     * swiped.
     */
    private static String drag(WorkOrderListActivity list, long id, boolean right) {
        RecyclerView recycler = list.findViewById(R.id.ff_list_recycler_view);
        waitFor(() -> rows(list).contains(id));
        // rows() lays the list out on a long page: back to the screen's own layout
        recycler.requestLayout();
        // Lets the relayout run before row positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rowView(list, id);
        // The touch starts at the row's vertical centre, 10% of the width from the left for a
        // right swipe or 90% for a left swipe. Eight moves of a tenth of the width end it 80%
        // across; for example, with width 1000 a right swipe goes from 100 to 900.
        float width = recycler.getWidth(), y = row.getTop() + row.getHeight() / 2f, x = right ? width / 10 : width * 9 / 10;
        long down = SystemClock.uptimeMillis();
        // Every event shares this down time, as one gesture's events must.
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            // Each move is 16 ms after the last, so the events carry growing event times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            x += (right ? width : -width) / 10;
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The label is read while the row is still pulled aside and the action it shows is
        // uncovered.
        String label = ((TextView) row.findViewById(right ? R.id.ff_right_swipe_action : R.id.ff_left_swipe_action)).getText().toString();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The row's slide back and the app's delayed redraw of it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return label;
    }

    /** Taps a button of the More actions screen the host has opened; returns the labour screen's intent. */
    private static Intent chooseMoreAction(Activity host, int button) {
        Intent more = nextStartedActivity(host);
        MoreActionsActivity actions = start(MoreActionsActivity.class, more);
        layOut(actions.findViewById(R.id.recycler_view));
        actions.findViewById(button).performClick();
        // Returning the choice makes the host start the labour screen, whose intent is then read.
        finishInto(host, more, actions);
        return nextStartedActivity(host);
    }

    /** The dialog that offers to pause the started order, once the app shows it. */
    private static View pauseDialog(Activity host) {
        // The dialog is a platform DialogFragment, so it is looked up in the platform fragment
        // manager, not the support one.
        waitFor(() -> host.getFragmentManager().findFragmentByTag(ModifyWorkOrdersFragment.TAG_FRAGMENT_ALREADY_STARTED) != null);
        return ((DialogFragment) host.getFragmentManager().findFragmentByTag(ModifyWorkOrdersFragment.TAG_FRAGMENT_ALREADY_STARTED))
                .getDialog().getWindow().getDecorView();
    }

    /** Waits for the child screen's result and hands it to the screen that opened it. */
    private static void finishInto(Activity parent, Intent opened, Activity child) {
        waitFor(() -> shadowOf(child).getResultIntent() != null);
        shadowOf(parent).receiveResult(opened, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        // Runs the parent's result handling before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View field(View screen, int id) {
        RecyclerView form = screen.findViewById(R.id.ff_form_recycler_view);
        // Laying out the form creates the section rows, so findViewById can reach them.
        layOut(form);
        // Each section row holds its editable or clickable view under content_view.
        return form.findViewById(id).findViewById(R.id.content_view);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A tablet's right-pane fragment's view by its tag, or null. */
    private static View pane(WorkOrderListActivity list, String tag) {
        // Commits pending fragment transactions before the lookup, so a pane just added or removed
        // is seen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pane = list.getSupportFragmentManager().findFragmentByTag(tag);
        return pane == null ? null : pane.getView();
    }

    /** Sets the time on task through its picker. */
    private static void pickTime(View screen, int hours, int minutes) {
        field(screen, R.id.time_on_task_section).performClick();
        // The dialog that the time field's click opens is the most recent one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is the only child of the dialog's custom-view frame.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        picker.setHour(hours);
        picker.setMinute(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the field update from the picked time before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hours of the work order's labour transactions on the server. */
    private List<Double> hours(long id) {
        // The hours come back in the order the server lists the transactions.
        return server.laborTransactions(id).stream().map(t -> t.get("actualHours").getAsDouble()).toList();
    }

    /** The work order as the server has it. */
    private WorkOrderFull order(long id) {
        try {
            return new WorkOrderFull(server.workOrder(id).toString());
        } catch (JSONException e) {
            // Rethrown unchecked so that callers, including lambdas passed to waitFor, need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private static WorkOrderStatusManager manager(Activity activity) {
        // The manager is fetched for each call through the given activity.
        return WorkOrderStatusManager.getInstance(activity);
    }
}
