/*
 * Base class for Robolectric tests that run the app against a StubServer started before and
 * stopped after each test. Setup also clears the app's static fields and stops the previous Volley
 * queue, and restartServer swaps in a server built from an edited seed. The helpers drive screens
 * as a user would, and every wait runs the main looper through waitFor, since replies from
 * Volley's threads are only delivered when the looper runs.
 */
package com.syrevel.valroto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.models.rules.RoleRules;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.RequestHandler;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.views.FFPickList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server on 127.0.0.1, with the app pointed at it, and
 * with the app's process-wide singletons dropped so each test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests never collide over a fixed one.
        server = StubServer.start(0);
        System.setProperty("valroto.apiUrl", server.apiUrl());
        System.setProperty("valroto.tokenServiceUrl", server.tokenServiceUrl());
        // clearStatic returns the old value, so the previous test's queue is still reachable here;
        // in the first test of a process it is null.
        RequestQueue queue = (RequestQueue) clearStatic(NetworkRequestManager.class, "requestQueue");
        if (queue != null) {
            // A reply to an earlier test's request can still reach the main looper; cancelled, it is dropped
            queue.cancelAll(request -> true);
            // Stops the old queue's dispatcher threads, so they do not keep running into later
            // tests.
            queue.stop();
        }
        // These names must match the private static fields exactly; a renamed field makes
        // getDeclaredField throw NoSuchFieldException, failing every test in setup.
        clearStatic(NetworkRequestManager.class, "requestHandler");
        clearStatic(NetworkRequestManager.class, "loginCache");
        clearStatic(RequestHandler.class, "mRequestHandler");
        clearStatic(LoginCache.class, "mLoginCache");
        clearStatic(WorkOrderStatusManager.class, "manager");
        clearStatic(RoleRules.class, "roleRules");
        // Forms of earlier tests would stay registered for pictures and field errors
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    /** Starts the stand-in again from the default seed with the change made to it, and points the app at it. */
    protected void restartServer(Consumer<JsonObject> change) throws Exception {
        // The default seed is parsed fresh each time, so changes from one call never carry into
        // the next.
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(StubServer.DEFAULT_SEED))).getAsJsonObject();
        change.accept(seed);
        Path seedFile = Files.createTempFile("seed", ".json");
        Files.writeString(seedFile, seed.toString());
        // The old server is stopped before the new one starts; with port 0 the new one may get
        // another port, so both URL properties are set again below.
        server.stop();
        server = StubServer.start(0, seedFile.toString());
        System.setProperty("valroto.apiUrl", server.apiUrl());
        System.setProperty("valroto.tokenServiceUrl", server.tokenServiceUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the field's old value so callers can shut it down; only static fields work, since
     * the instance passed is null.
     */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /**
     * Runs the main looper until the condition holds. Replies arrive from Volley's threads and are
     * posted to the main looper, so this waits for them for up to ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time; a condition already true returns after
        // a single idle pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // Yields so Volley's threads get to post their replies before the next idle.
            Thread.yield();
        }
    }

    /**
     * Returns the next activity the given one starts, once it has started one.
     */
    protected static Intent nextStartedActivity(Activity activity) {
        // peek leaves the intent queued and get removes it, so a second call waits for another
        // start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // An absent intent fails here with a plain assertion instead of inside Robolectric.
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills in the login screen, taps Log In and sends the request.
     */
    protected static LoginActivity submitLogin(String loginName, String password) {
        // Returns as soon as the click is made; the reply is handled later, when a caller such as
        // nextStartedActivity runs the looper.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(loginName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Signs in through the login screen and opens the work order list it starts.
     */
    protected static WorkOrderListActivity signIn(String loginName, String password) {
        return start(WorkOrderListActivity.class, nextStartedActivity(submitLogin(loginName, password)));
    }

    /** Taps the work order's row once the list shows it, and opens the screen that starts. */
    protected static ModifyWorkOrderActivity openWorkOrder(WorkOrderListActivity list, long id) {
        // The list fills from the server asynchronously, so the row is waited for; rows also lays
        // the list out, which tapRow relies on.
        waitFor(() -> rows(list).contains(id));
        tapRow(list, id);
        return start(ModifyWorkOrderActivity.class, nextStartedActivity(list));
    }

    /** The work order ids the list shows, sorted. */
    protected static List<Long> rows(WorkOrderListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.ff_list_recycler_view);
        // Laid out first so the recycler has created child views for its rows.
        layOut(recycler);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row's tag is taken as a BaseModel, so a row without one fails here.
            ids.add(((BaseModel) recycler.getChildAt(i).getTag()).getId());
        }
        // A null comparator sorts by natural order, e.g. rows shown as 7, 3, 5 give [3, 5, 7].
        ids.sort(null);
        return ids;
    }

    /** The work order the list's row shows. */
    protected static WorkOrderModel row(WorkOrderListActivity list, long id) {
        layOut(list.findViewById(R.id.ff_list_recycler_view));
        return (WorkOrderModel) rowView(list, id).getTag();
    }

    protected static void layOut(View view) {
        // An exact 1000 by 100000 pixel size lays out every row that fits, e.g. up to 1000 rows of
        // 100 pixels; rows beyond it are not children and cannot be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100000);
    }

    protected static void tapRow(WorkOrderListActivity list, long id) {
        // rowView reads the current children without laying out, so the list must have been laid
        // out, as rows and row do.
        rowView(list, id).performClick();
    }

    /** The list's row of the work order, as the list is laid out now. */
    protected static View rowView(WorkOrderListActivity list, long id) {
        RecyclerView recycler = list.findViewById(R.id.ff_list_recycler_view);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((BaseModel) recycler.getChildAt(i).getTag()).getId() == id) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Taps the row of a list that shows the given text. */
    protected static void tapText(RecyclerView recycler, String text) {
        layOut(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares only the characters, so styled text still matches, but only
            // the whole text; a part of it does not.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the frames that slide the drawer in or out: Robolectric does not draw, and drawing is
     * what moves the drawer on.
     */
    protected static void settleDrawer(WorkOrderListActivity list) {
        DrawerLayout drawer = list.findViewById(R.id.ff_drawer_layout);
        // 60 frames of 16 ms advance the looper clock about 960 ms, and computeScroll moves the
        // drawer one step each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Waits for the list to have handled the replies to its requests: its spinner is gone. */
    protected static void waitForList(WorkOrderListActivity list) {
        // The spinner being anything but VISIBLE, whether GONE or INVISIBLE, ends the wait.
        waitFor(() -> list.findViewById(R.id.ff_list_progress_bar).getVisibility() != View.VISIBLE);
    }

    /** Chooses a saved filter in the drawer, once the list has loaded; the drawer then closes. */
    protected static void chooseFilter(WorkOrderListActivity list, String name) {
        // Waits first so the drawer's items are tapped only once the list's replies are handled.
        waitForList(list);
        tapText(list.findViewById(R.id.ff_menu_items_list), name);
        settleDrawer(list);
    }

    protected static String footerText(Activity host) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup footer = host.findViewById(R.id.ff_form_footer_view);
        for (int i = 0; i < footer.getChildCount(); i++) {
            // Only direct children that are visible Buttons count; the first one's text is
            // returned, and a footer without one gives the empty string.
            if (footer.getChildAt(i) instanceof Button && footer.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((Button) footer.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    protected static void tapFooter(Activity host, String text) {
        tapFooter(host.getWindow().getDecorView(), text);
    }

    /** As tapFooter(Activity, String), in a part of the screen such as one of a tablet's panes. */
    protected static void tapFooter(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup footer = root.findViewById(R.id.ff_form_footer_view);
        for (int i = 0; i < footer.getChildCount(); i++) {
            // Unlike footerText, any visible child whose views show the text matches, not only
            // Buttons.
            if (hasText(footer.getChildAt(i), text) && footer.getChildAt(i).getVisibility() == View.VISIBLE) {
                footer.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no footer " + text);
    }
    /** Picks the row with the given text from the open pick list, once the server's rows are in. */
    protected static void pick(Activity host, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The pick list is found through the platform fragment manager by FFPickList.TAG, so it
        // must be showing as a DialogFragment.
        ListView choices = ((DialogFragment) host.getFragmentManager().findFragmentByTag(FFPickList.TAG))
                .getDialog().findViewById(R.id.ff_pick_list_list);
        // Its rows come from the server, so the adapter is waited on until it has at least one
        // row.
        waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // The adapter builds a fresh view for the row, used both for matching and for the
            // click, whose id argument is the position.
            View choice = choices.getAdapter().getView(i, null, choices);
            if (hasText(choice, text)) {
                choices.performItemClick(choice, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }
}
