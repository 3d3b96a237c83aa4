/*
 * Runs the menu fragment's item list under Robolectric and checks what the RecyclerView actually
 * lays out after each change. showMenu attaches a fragment whose hooks give nothing, so every row
 * comes from the tests' own addMenuItems calls. The last two tests skip the fragment and join an
 * FFMenuItemAdapter to a SectionedRecyclerViewAdapter by hand. Child views exist only after
 * shown() forces a measure and layout, so rowOf and selected are valid only after a shown() call.
 */
package com.valroto.dudesdk.menu;

import static org.junit.Assert.assertEquals;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.FFColorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer menu's dividers and selection when a host refills it, removes an item or fills its
 * adapters directly: inputs the app's own drawer does not give.
 */
@RunWith(RobolectricTestRunner.class)
public class FFMenuFragmentTest {

    /**
     * Minimal concrete FFMenuFragment: each abstract hook answers null, 0 or an empty list,
     * leaving all items to the tests.
     */
    public static class Menu extends FFMenuFragment {
        @Nullable @Override protected String getMenuTitle() { return null; }
        @Nullable @Override protected OnMenuOpenedListener getMenuOpenedListener() { return null; }
        @Nullable @Override protected OnMenuClosedListener getMenuClosedListener() { return null; }
        @Nullable @Override protected OnSearchBarClickedListener getOnSearchBarClickedListener() { return null; }
        @Nullable @Override protected OnLogoutSelectedListener getLogoutListener() { return null; }
        @Nullable @Override protected String getBuildNumber() { return null; }
        @Nullable @Override protected String getSearchHintText() { return null; }
        @Override protected int getTutorialVideoId() { return 0; }
        @NonNull @Override protected List<FFMenuItem> setUpMenuItems() { return new ArrayList<>(); }
    }

    private AppCompatActivity host;
    private Menu menu;
    /**
     * The fragment's item list, looked up once its view exists; the fragment tests and rowOf and
     * selected all read it.
     */
    private RecyclerView rows;

    @Before
    public void showMenu() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        menu = new Menu();
        // commitNow runs the transaction at once, so getView() on the next line is already
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        rows = menu.getView().findViewById(R.id.ff_menu_items_list);
        // Rows are read right after each change, without the frames that would run animations
        rows.setItemAnimator(null);
    }

    @Test
    public void removingAnItemWithADividerTakesItsDividerAlong() {
        // A and C carry dividers, giving A|BC|D; removing position 0 must drop A's divider row as
        // well, not leave a leading |.
        menu.addMenuItems(Arrays.asList(item("A", true), item("B", false), item("C", true), item("D", false)));
        assertEquals("A|BC|D", shown(rows));

        menu.removeMenuItem(0);
        assertEquals("BC|D", shown(rows));
    }

    @Test
    public void refillingTheMenuLeavesOnlyTheNewItemsDividers() {
        // The first fill puts a divider after A; after the refill only D's divider may remain, so
        // CD|E.
        menu.addMenuItems(Arrays.asList(item("A", true), item("B", false)));
        menu.addMenuItems(Arrays.asList(item("C", false), item("D", true), item("E", false)));
        assertEquals("CD|E", shown(rows));
    }

    @Test
    public void aRefilledMenusChosenItemIsUnselectedByTheNextChoice() {
        // B starts selected; the refill makes C the chosen item instead.
        menu.addMenuItems(Arrays.asList(item("A", true), chosen("B"), item("C", false), item("D", false)));
        // Each bare shown() call lays the list out so the rows are bound before the next step.
        shown(rows);
        menu.addMenuItems(Arrays.asList(item("A", true), item("B", false), chosen("C"), item("D", false)));
        shown(rows);

        // The rows are A, |, B, C, D, so five flags, with the divider second; only D may stay
        // selected, meaning C's selection from the refill was cleared.
        rowOf("D").performClick();
        shown(rows);
        assertEquals(Arrays.asList(false, false, false, false, true), selected());
    }

    @Test
    public void itemsAddedBeforeTheDividersAdapterAreShown() {
        // The items are in the adapter before the sectioned adapter is built; Section(1) must
        // still put the divider between A and B.
        FFMenuItemAdapter items = new FFMenuItemAdapter(host);
        items.add(item("A", true));
        items.add(item("B", false));
        RecyclerView list = list(items);
        ((SectionedRecyclerViewAdapter) list.getAdapter()).setSections(new ArrayList<>(Arrays.asList(new SectionedRecyclerViewAdapter.Section(1))));

        assertEquals("A|B", shown(list));
    }

    @Test
    public void anItemAddedOrRemovedBelowADividerShowsInItsOwnRow() {
        FFMenuItemAdapter items = new FFMenuItemAdapter(host);
        // Here the list is built first, so every later add or remove goes through a sectioned
        // adapter that is already attached.
        RecyclerView list = list(items);
        items.add(item("A", true));
        items.add(item("B", false));
        ((SectionedRecyclerViewAdapter) list.getAdapter()).setSections(new ArrayList<>(Arrays.asList(new SectionedRecyclerViewAdapter.Section(1))));
        assertEquals("A|B", shown(list));

        // C lands at item position 2, below the divider, and must show in its own row after B.
        items.add(item("C", false));
        assertEquals("A|BC", shown(list));
        items.removeItemAtPosition(2);
        assertEquals("A|B", shown(list));
    }

    /** A list showing the items through the dividers' adapter, as the menu fragment builds it. */
    private RecyclerView list(FFMenuItemAdapter items) {
        // The sectioned adapter wraps items, and items is handed the sectioned adapter back; the
        // tests need both links.
        SectionedRecyclerViewAdapter sections = new SectionedRecyclerViewAdapter(host, items);
        items.setSectionedAdapter(sections);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // No animator, so each change is in place at the next layout rather than after animation
        // frames.
        list.setItemAnimator(null);
        list.setAdapter(sections);
        return list;
    }

    private static FFMenuItem item(String label, boolean divider) {
        // The listener does nothing; the tests look only at the label, the divider flag and the
        // selection.
        return new FFMenuItem(label, FFColorUtils.FF_GRAY_BUTTON, 0, new FFMenuItem.OnMenuItemSelectedListener() {
            @Override public void onMenuItemSelected() { }
        }, divider);
    }

    private static FFMenuItem chosen(String label) {
        FFMenuItem item = item(label, false);
        // The item is marked selected before it goes into any adapter.
        item.setSelected(true);
        return item;
    }

    /** The rows top to bottom: each item's label, and | for a divider. */
    private static String shown(RecyclerView list) {
        // No frames run in the test, so measure and layout are done by hand; a height of 100000 px
        // leaves room for every row of these short lists, so getChildCount covers them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Divider rows have no label view, which is how a row is told to be |.
            TextView label = list.getChildAt(i).findViewById(R.id.ff_menu_item_label);
            shown.append(label == null ? "|" : label.getText());
        }
        return shown.toString();
    }

    private View rowOf(String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.ff_menu_item_label);
            // getText gives a CharSequence, hence contentEquals rather than equals.
            if (text != null && label.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        // Also thrown when the list has not been laid out yet, since then it has no children.
        throw new AssertionError("no row " + label);
    }

    private List<Boolean> selected() {
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads every row view, divider rows included, so positions match shown().
            selected.add(rows.getChildAt(i).isSelected());
        }
        return selected;
    }
}
