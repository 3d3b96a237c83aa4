/*
 * Runs the work order list screen end to end against the test server inherited from AppTestCase.
 * Each test signs in, then polls with waitFor until the list or pane shows what it expects,
 * because loading happens off the main thread. The private helpers drive the filter editor:
 * createFilter fills the form and deleteFilter confirms a removal. rightPaneTitle and
 * assertOnlySelected read back what the screen shows. Phone tests pass results between activities
 * with receiveResult. Tests marked sw600dp run with tablet resources, where the order, filter and
 * edit forms open in the list's right pane instead of a new activity.
 */
package com.syrevel.valroto.workorders.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.syrevel.valroto.LoginActivity;
import com.syrevel.valroto.AppTestCase;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;
import com.syrevel.valroto.workorders.list.filtering.EditMenuActivity;
import com.syrevel.valroto.workorders.list.filtering.FilteringActivity;
import com.valroto.dudesdk.activities.TutorialVideoActivity;
import com.valroto.dudesdk.adapters.FFListAdapter;
import com.valroto.dudesdk.models.BaseModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WorkOrderListActivityTest extends AppTestCase {

    /**
     * These are the open orders assigned to "tech" in the seeded server data. They are listed in
     * on-screen order, and tests compare them with equals, so the order matters.
     */
    private static final List<Long> OPEN_FOR_TECH = List.of(1002L, 1003L, 1013L, 1017L, 1018L, 1019L);

    @Test
    public void signedInTechnicianSeesTheOpenOrdersAssignedToHim() {
        WorkOrderListActivity list = signIn("tech", "tech123");

        // The list loads asynchronously, so the rows are polled until they match rather than read
        // once.
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));
        // The drawer opens by itself on the first launch; closed, the title is the filter's
        DrawerLayout drawer = list.findViewById(R.id.ff_drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START);
        // The close animation must settle before the title is read, since the title only switches
        // to the filter's name once the drawer is closed.
        settleDrawer(list);
        waitFor(() -> "Open Work Orders".equals(list.getSupportActionBar().getTitle()));
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));
        // Completed elsewhere in the meantime
        NetworkRequestManager.getInstance().putWorkOrderStatusChange(this, new WorkOrderFull(server.workOrder(1003).toString()),
                WorkOrderStatus.COMPLETE, response -> { }, error -> { });
        // Both callbacks above are empty, so the test learns that the change has landed only by
        // polling the server's copy of order 1003.
        waitFor(() -> server.workOrder(1003).get("status").getAsInt() == WorkOrderStatus.COMPLETE.id);

        // The pull gesture and its spinner are the support library's; the app's part is the
        // refresh listener the list sets on it
        SwipeRefreshLayout pull = list.findViewById(R.id.ff_list_swipe_refresh);
        // The listener is read from the private field by reflection, so onRefresh can be called
        // directly without faking the swipe gesture. If the field is ever renamed, this line
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Six open orders minus the newly completed 1003 leaves five.
        waitFor(() -> rows(list).size() == 5);
        assertFalse(rows(list).contains(1003L));
    }

    @Test
    public void choosingAFilterInTheDrawerReloadsTheList() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));

        chooseFilter(list, "On Hold Work Orders");

        // Under the On Hold filter the seed data holds only 1008 and 1011.
        waitFor(() -> rows(list).equals(List.of(1008L, 1011L)));
        waitFor(() -> "On Hold Work Orders".equals(list.getSupportActionBar().getTitle()));
    }

    @Test
    public void requestsLeftPendingOnLeavingAreDoneOnReturn() {
        ActivityController<WorkOrderListActivity> controller =
                Robolectric.buildActivity(WorkOrderListActivity.class, nextStartedActivity(submitLogin("tech", "tech123"))).setup();
        WorkOrderListActivity list = controller.get();
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));
        // The server keeps the page response for the filter change waiting until the latch is
        // counted down.
        CountDownLatch page = server.hold("GET", "/workorders");
        chooseFilter(list, "On Hold Work Orders");
        // The response is released while the activity is stopped. The list must apply it after the
        // restart, or the wait below times out.
        controller.pause().stop();
        page.countDown();
        controller.restart().start().resume();
        waitFor(() -> rows(list).equals(List.of(1008L, 1011L)));
        waitForList(list);

        // The same check is repeated for fetching one full order: the tap's request for 1008
        // completes only while the screen is stopped.
        CountDownLatch order = server.hold("GET", "/workorders/1008");
        tapRow(list, 1008);
        controller.pause().stop();
        order.countDown();
        controller.restart().start().resume();
        waitForList(list);
        tapRow(list, 1008);
        // The opened editor must carry order 1008, the row tapped after returning.
        WorkOrderFull opened = nextStartedActivity(list).getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        assertEquals(1008, opened.getId());
    }

    @Test
    public void tappingARowOpensItsWorkOrder() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));

        tapRow(list, 1003);

        // On a phone, tapping a row starts the editor activity with the full order parcelled in
        // the intent.
        Intent opened = nextStartedActivity(list);
        assertEquals(ModifyWorkOrderActivity.class.getName(), opened.getComponent().getClassName());
        WorkOrderFull order = opened.getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        assertNotNull(order);
        assertEquals(1003, order.getId());
    }

    @Test
    public void aNewWorkOrderFromTheDrawerJoinsTheList() throws Exception {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));

        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        Intent opened = nextStartedActivity(list);
        assertTrue(opened.getBooleanExtra(ModifyWorkOrderActivity.EXTRA_IS_NEW_WORK_ORDER, false));
        // The new order is a copy of 1002's JSON with id 1022. It never reaches the server, so a
        // row for it can only come from the returned result.
        JsonObject created = server.workOrder(1002);
        created.addProperty("id", 1022);
        Intent result = new Intent()
                .putExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER, new WorkOrderFull(created.toString()))
                .putExtra(ModifyWorkOrderActivity.EXTRA_IS_NEW_WORK_ORDER, true);
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, result);

        // This is checked without waitFor, so the row must be inserted while the result is being
        // handled, not by a later reload.
        assertTrue(rows(list).contains(1022L));
    }

    @Test
    public void searchFindsAWorkOrderByNumberAndOpensIt() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        list.findViewById(R.id.ff_menu_search_bar).performClick();
        // On a phone the search bar starts a separate SearchActivity. It is started here from the
        // intent the list fired.
        SearchActivity search = start(SearchActivity.class, nextStartedActivity(list));
        EditText box = search.findViewById(R.id.search_box);
        RecyclerView results = search.findViewById(R.id.recycler_view);

        box.setText("1004");
        // Typing "1004" narrows the results to exactly one order.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // Laying out makes the RecyclerView create its child views, so getChildAt(0) is not null.
        layOut(results);
        results.getChildAt(0).performClick();
        WorkOrderFull order = nextStartedActivity(search).getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        assertEquals(1004, order.getId());

        // A search with a non-digit finds nothing, and the empty message shows at once, with no
        // wait.
        box.setText("10a4");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_items).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAWorkOrderOpensBesideTheList() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));

        tapRow(list, 1003);
        // On a tablet the tapped order opens in the right pane, and no new activity is started.
        waitFor(() -> rightPaneTitle(list).equals("Work Order #1003"));

        // A search result opens the same way, and the search closes
        list.findViewById(R.id.ff_menu_search_bar).performClick();
        ((EditText) list.findViewById(R.id.search_box)).setText("1019");
        RecyclerView results = list.findViewById(R.id.recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        layOut(results);
        results.getChildAt(0).performClick();
        waitFor(() -> rightPaneTitle(list).equals("Work Order #1019"));
        // Picking a search result must also remove the search fragment.
        assertNull(list.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG));

        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        // The new-order form fills the pane straight away, so no waitFor is needed.
        assertEquals("New Work Order", rightPaneTitle(list));
    }

    /**
     * This returns "" when the pane has no header, so callers compare strings without null checks,
     * and an emptied pane reads as "".
     */
    private static String rightPaneTitle(WorkOrderListActivity list) {
        TextView header = list.findViewById(R.id.ff_list_right_section).findViewById(R.id.ff_form_tablet_header);
        return header == null ? "" : header.getText().toString();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAFilterIsCreatedAndDeletedBesideTheList() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        RecyclerView drawerItems = list.findViewById(R.id.ff_menu_items_list);
        // On a tablet the edit menu and the filter form appear inside the list activity, so their
        // views are found through list.
        shadowOf(list).clickMenuItem(R.id.edit_menu);
        list.findViewById(R.id.ff_edit_option_button).performClick();

        // Create is refused until the filter has a name and a status
        assertEquals("Please enter a filter name.", footerText(list));
        // The name is set and then a status is chosen, after which Create is accepted and the
        // filter appears in the drawer.
        createFilter(list, "Boilers", "Complete");

        layOut(drawerItems);
        assertTrue(hasText(drawerItems, "Boilers"));
        RecyclerView editRows = list.findViewById(R.id.ff_edit_menu_list);
        deleteFilter(editRows, "Boilers");
        layOut(drawerItems);
        assertFalse(hasText(drawerItems, "Boilers"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheHighlightStaysOnItsRowWhenARowAboveIsRemoved() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        waitFor(() -> rows(list).equals(OPEN_FOR_TECH));
        RecyclerView recycler = list.findViewById(R.id.ff_list_recycler_view);
        FFListAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(recycler.getAdapter(), FFListAdapter.class);
        // The third row (index 2) is chosen. Removing index 0 shifts it to index 1, so a highlight
        // tied to position would land on the wrong row.
        long chosen = adapter.getItemAt(2).getId();
        tapRow(list, chosen);
        waitFor(() -> rightPaneTitle(list).equals("Work Order #" + chosen));

        adapter.removeByIndex(0);
        adapter.notifySelectedChanged();
        layOut(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Each row's tag is its model. A row must be selected exactly when its id is the
            // chosen one.
            assertEquals(((BaseModel) row.getTag()).getId() == chosen, row.isSelected());
        }
    }

    @Test
    public void filtersEditedOnAPhoneReachTheDrawer() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        RecyclerView drawerItems = list.findViewById(R.id.ff_menu_items_list);
        chooseFilter(list, "On Hold Work Orders");
        shadowOf(list).clickMenuItem(R.id.edit_menu);
        Intent editIntent = nextStartedActivity(list);
        EditMenuActivity editMenu = start(EditMenuActivity.class, editIntent);

        editMenu.findViewById(R.id.ff_edit_option_button).performClick();
        Intent filteringIntent = nextStartedActivity(editMenu);
        FilteringActivity filtering = start(FilteringActivity.class, filteringIntent);
        createFilter(filtering, "Boilers", "Complete");
        // The form's result goes to the edit menu, which adds "Boilers" to its rows.
        shadowOf(editMenu).receiveResult(filteringIntent, Activity.RESULT_OK, shadowOf(filtering).getResultIntent());
        deleteFilter(editMenu.findViewById(R.id.ff_edit_menu_list), "On Hold Work Orders");
        // The edit menu is finished first, and its result intent is then handed to the list, as on
        // a real return.
        editMenu.finish();
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editMenu).getResultIntent());

        layOut(drawerItems);
        assertTrue(hasText(drawerItems, "Boilers"));
        assertFalse(hasText(drawerItems, "On Hold Work Orders"));

        // The chosen filter is gone: the first one stands in, and the next choice is the only one selected
        chooseFilter(list, "Finished Work Orders");
        assertOnlySelected(drawerItems, "Finished Work Orders");

        // A filter above the chosen one is deleted: the next choice is still the only one selected
        shadowOf(list).clickMenuItem(R.id.edit_menu);
        editIntent = nextStartedActivity(list);
        editMenu = start(EditMenuActivity.class, editIntent);
        // "Open Work Orders" sits above "Boilers" in the drawer, so deleting it shifts the later
        // rows up by one.
        deleteFilter(editMenu.findViewById(R.id.ff_edit_menu_list), "Open Work Orders");
        editMenu.finish();
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editMenu).getResultIntent());
        chooseFilter(list, "Boilers");
        assertOnlySelected(drawerItems, "Boilers");
    }

    @Test
    public void aRotatedFilterFormIsShownOnce() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        shadowOf(list).clickMenuItem(R.id.edit_menu);
        EditMenuActivity editMenu = start(EditMenuActivity.class, nextStartedActivity(list));
        editMenu.findViewById(R.id.ff_edit_option_button).performClick();
        FilteringActivity filtering =
                Robolectric.buildActivity(FilteringActivity.class, nextStartedActivity(editMenu)).setup().recreate().get();
        assertEquals(1, ((ViewGroup) filtering.findViewById(R.id.ff_form_fragment)).getChildCount());
        createFilter(filtering, "Boilers", "Complete");
        // A result intent is set only once Create has gone through.
        waitFor(() -> shadowOf(filtering).getResultIntent() != null);
    }

    /**
     * Every laid-out drawer row must be selected exactly when it contains the given name.
     */
    private static void assertOnlySelected(RecyclerView drawerItems, String name) {
        layOut(drawerItems);
        for (int i = 0; i < drawerItems.getChildCount(); i++) {
            assertEquals(hasText(drawerItems.getChildAt(i), name), drawerItems.getChildAt(i).isSelected());
        }
    }

    /** Fills in the filter form shown in the given activity and taps Create. */
    private static void createFilter(Activity host, String name, String status) {
        RecyclerView form = host.findViewById(R.id.ff_form_recycler_view);
        layOut(form);
        ((EditText) form.findViewById(R.id.name_section).findViewById(R.id.content_view)).setText(name);
        // With the name filled in, the footer moves on to asking for a status, which shows that
        // the name check passed.
        assertEquals("Please choose at least one status.", footerText(host));
        form.findViewById(R.id.statuses_section).findViewById(R.id.content_view).performClick();
        pick(host, status);
        tapFooter(host, "Create");
    }

    /** Taps a filter's delete icon in the edit menu and confirms. */
    private static void deleteFilter(RecyclerView editRows, String name) {
        // Rows are laid out first so the loop sees their child views. Every row containing the
        // name has its delete icon tapped before the dialog is confirmed.
        layOut(editRows);
        for (int i = 0; i < editRows.getChildCount(); i++) {
            if (hasText(editRows.getChildAt(i), name)) {
                editRows.getChildAt(i).findViewById(R.id.ff_edit_menu_delete).performClick();
            }
        }
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the confirmation runs before the caller
        // checks the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListPagesOnNearItsEnd() throws Exception {
        // 260 more open orders for tech make two pages of 250
        restartServer(seed -> {
            // The second seed order is copied 260 times with ids 2001 to 2260. That makes 6 + 260
            // = 266 open orders for tech, which is more than one page of 250.
            JsonArray orders = seed.getAsJsonArray("workOrders");
            for (int id = 2001; id <= 2260; id++) {
                JsonObject order = orders.get(1).getAsJsonObject().deepCopy();
                order.addProperty("id", id);
                orders.add(order);
            }
        });

        WorkOrderListActivity list = signIn("tech", "tech123");
        RecyclerView recycler = list.findViewById(R.id.ff_list_recycler_view);
        waitFor(() -> recycler.getAdapter().getItemCount() == 250);
        layOut(recycler);
        // Scrolling to the last loaded row (249) is what triggers the next page request. The
        // remaining 16 orders bring the count to 266.
        recycler.scrollToPosition(249);
        waitFor(() -> recycler.getAdapter().getItemCount() == 266);
    }

    @Test
    public void anEmptyFilterAndAServerErrorEachShowTheirMessage() {
        WorkOrderListActivity list = signIn("admin", "admin123");
        TextView message = list.findViewById(R.id.ff_list_no_items);
        // The admin's default filter matches nothing in the seed data, so the empty message shows.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No work orders", message.getText().toString());

        // With the server stopped, the next load fails, and the same view shows the error text in
        // place of the empty text.
        server.stop();
        chooseFilter(list, "Unassigned Work Orders");
        waitFor(() -> "Could not load work orders.".equals(message.getText().toString()));
    }

    @Test
    public void theDrawerShowsTheBuildPlaysTheTutorialAndLogsOut() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // The drawer adds the "Build " prefix to the build string.
        assertEquals("Build 2.4.1 (71)", ((TextView) list.findViewById(R.id.ff_menu_build_number)).getText().toString());

        list.findViewById(R.id.ff_menu_tutorial_video).performClick();
        Intent video = nextStartedActivity(list);
        assertEquals(TutorialVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(R.raw.tutorial_video, video.getIntExtra(TutorialVideoActivity.VIDEO_RESOURCE_KEY, 0));

        list.findViewById(R.id.ff_menu_logout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout starts the login screen with the logout action.
        Intent login = nextStartedActivity(list);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("com.syrevel.valroto.LOGOUT_ACTION", login.getAction());
    }

    @Test
    public void theFilterEditorOpenedWithNoSignedInUserGoesToTheLoginScreen() {
        // The edit menu is built without signing in first, and it redirects to login on its own.
        EditMenuActivity editMenu = Robolectric.buildActivity(EditMenuActivity.class).setup().get();

        Intent login = nextStartedActivity(editMenu);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("com.syrevel.valroto.LOGOUT_ACTION", login.getAction());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAFinishedFormUpdatesItsRowAndLeavesThePane() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        chooseFilter(list, "Finished Work Orders");
        waitFor(() -> rows(list).equals(List.of(1005L)));

        tapRow(list, 1005);
        waitFor(() -> rightPaneTitle(list).equals("Work Order #1005"));
        // Tapping Close in the footer saves status CLOSED for 1005 on the server, as checked
        // below.
        tapFooter(list, "Close");

        // Closed is not a finished status, so the row leaves this filter
        waitFor(() -> rows(list).isEmpty());
        // Once the row has left, the pane is emptied as well, and its header title reads "".
        assertEquals("", rightPaneTitle(list));
        assertEquals(WorkOrderStatus.CLOSED.id, server.workOrder(1005).get("status").getAsInt());
    }
}
