package com.valroto.dudesdk.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.TutorialVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Template Fragment that presents the Field Follow menu interface.
 *
 * To use this fragment, provide implementations for the abstract methods
 * and register an instance using the FragmentManager in order to initialize
 * the menu button.
 */
@SuppressWarnings("All")
public abstract class FFMenuFragment extends Fragment {
	public static final String TAG_FF_MENU_FRAGMENT = "com.valroto.dudesdk.fragments.TAG_FF_MENU_FRAGMENT";

	public interface OnMenuOpenedListener { void onMenuOpened(); }
	public interface OnMenuClosedListener { void onMenuClosed(); }
	public interface OnLogoutSelectedListener { void onLogoutSelected(); }
	public interface OnSearchBarClickedListener { void onSearchBarClicked(); }

	private FrameLayout searchBar;
	private View tutorialVideoButton;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ActionBarDrawerToggle mDrawerToggle;
	protected TextView messageView;
	protected FFMenuItemAdapter menuItemAdapter;

	private List<SectionedRecyclerViewAdapter.Section> sectionList = new ArrayList<>();
	private SectionedRecyclerViewAdapter sectionAdapter;

	@Nullable protected abstract String getMenuTitle();
	@Nullable protected abstract OnMenuOpenedListener getMenuOpenedListener();
	@Nullable protected abstract OnMenuClosedListener getMenuClosedListener();
	@Nullable protected abstract OnSearchBarClickedListener getOnSearchBarClickedListener();
	@Nullable protected abstract OnLogoutSelectedListener getLogoutListener();
	@Nullable protected abstract String getBuildNumber();
	@Nullable protected abstract String getSearchHintText();
	/**
	 * Read each time the tutorial button is clicked, not when the view is built.
	 */
	protected abstract int getTutorialVideoId();

	@NonNull
	protected abstract List<FFMenuItem> setUpMenuItems();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ff_menu_fragment, container, false);

		tutorialVideoButton = view.findViewById(R.id.ff_menu_tutorial_video);
		tutorialVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent videoIntent = new Intent(getActivity(), TutorialVideoActivity.class);
				// The id is fetched on click, so a subclass may change the video after the view is
				// created.
				videoIntent.putExtra("com.valroto.dudesdk.activities.VIDEO_RESOURCE_KEY", getTutorialVideoId());
				startActivity(videoIntent);
			}
		});

		view.findViewById(R.id.ff_menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is fetched on each tap. A null listener still shows the dialog, but
                // confirming only dismisses it.
                showLogoutDialog(getLogoutListener());
            }
        });

		TextView buildNumberView = view.findViewById(R.id.ff_menu_build_number);
		// With a null or empty build number the view keeps its layout text. getBuildNumber is
		// called twice and should return the same value both times.
		if (!TextUtils.isEmpty(getBuildNumber()))
			buildNumberView.setText(getString(R.string.ff_menu_build_number, getBuildNumber()));
		searchBar = view.findViewById(R.id.ff_menu_search_bar);
		TextView searchBox = view.findViewById(R.id.ff_menu_search_box);
		searchBox.setHint(getSearchHintText());
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null listener makes the tap a no-op. The getter is called twice and must not
				// switch to null in between.
				if (getOnSearchBarClickedListener() != null)
					getOnSearchBarClickedListener().onSearchBarClicked();
			}
		});

		messageView = view.findViewById(R.id.ff_menu_message_view);

		RecyclerView itemsList = view.findViewById(R.id.ff_menu_items_list);
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		menuItemAdapter = new FFMenuItemAdapter(getActivity());
		// The RecyclerView gets the sectioned adapter, which wraps menuItemAdapter. Item positions
		// and on-screen positions therefore differ once dividers exist.
		sectionAdapter = new SectionedRecyclerViewAdapter(getActivity(), menuItemAdapter);
		// The back-reference must be set before addMenuItems runs below.
		menuItemAdapter.setSectionedAdapter(sectionAdapter);
		itemsList.setAdapter(sectionAdapter);
		addMenuItems(setUpMenuItems());

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Callback necessary for rotating the device.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle exists only after setUp, so a rotation before then skips it.
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While the drawer is open, the action bar shows the menu title instead of the current
		// screen's title.
		if (mDrawerLayout != null && isMenuOpen()) {
			showGlobalContextActionBar();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Updates the action bar to show the menu title rather than what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(getMenuTitle());
		}
	}

	private ActionBar getActionBar() {
		// Throws ClassCastException if the host activity is not an AppCompatActivity.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mDrawerToggle is assigned only in setUp, so an options item selected before setUp throws
		// NullPointerException. The toggle consumes the home button that opens and closes the
		// drawer.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Needs to be called in order to establish the click listener for the menu button
	 * and variables that need to be set up.
	 *
	 * @param fragmentId     The android:id of this fragment in its activity's layout.
	 * @param drawerLayout   The DrawerLayout containing this fragment's UI.
	 * @param openDrawerId	 Resource ID for opening the menu drawer
	 * @param closeDrawerId  Resource ID for closing the menu drawer
	 */
	public final void setUp(int fragmentId, @NonNull DrawerLayout drawerLayout, @StringRes int openDrawerId, @StringRes int closeDrawerId) {
		// Requires the fragment to be attached, since getActivity is used directly. isMenuOpen,
		// openMenu and closeMenu act on this view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

        // Set up the drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.ff_drawer_shadow, Gravity.START);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, openDrawerId, closeDrawerId) {
			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				// Drawer callbacks can arrive after the fragment is detached, when getActivity
				// would return null.
				if (!isAdded()) {
					return;
				}

				if (getMenuOpenedListener() != null)
					getMenuOpenedListener().onMenuOpened();
				// Calls onPrepareOptionsMenu()
				getActivity().invalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				if (!isAdded()) {
					return;
				}

				if (getMenuClosedListener() != null)
					getMenuClosedListener().onMenuClosed();
				// Calls onPrepareOptionsMenu()
				getActivity().invalidateOptionsMenu();
			}
		};
		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override public void run() {
				// syncState sets the drawer indicator to match whether the drawer is open or
				// closed.
				mDrawerToggle.syncState();
			}
		});
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	/**
	 * Toggles the visibility of the video tutorial button. If the button is being made invisible, the
	 * visibility state will use View.INVISIBLE, otherwise if visible then View.VISIBLE.
	 *
	 * @param visible The boolean indicating either visible == true or invisible == false.
	 */
	protected final void toggleVideoTutorialButtonVisibility(boolean visible) {
		// INVISIBLE keeps the button's layout space, so neighbouring views do not shift when it is
		// hidden.
		tutorialVideoButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Sets the visibility of the search bar at the top of the menu.
	 *
	 * @param visibility Either View.VISIBLE (0x00000000), View.INVISIBLE (0x00000004), or
	 *                   View.GONE (0x00000008)
	 */
	protected final void setSearchBarVisibility(int visibility) {
		searchBar.setVisibility(visibility);
	}

	/**
	 * Replaces the menu contents with a group of menu items.
	 *
	 * @param items A list of FFMenuItem objects.
	 */
	protected final void addMenuItems(@NonNull List<FFMenuItem> items) {
		clearMenu();
		int position = 0;
		for (FFMenuItem item : items) {
			// The position is incremented before use, so a divider is recorded at the 1-based
			// count of items so far. For A, B (divider), C the section is 2.
			position++;
			menuItemAdapter.add(item);
			if (item.hasDivider())
				sectionList.add(new SectionedRecyclerViewAdapter.Section(position));
		}
		sectionAdapter.setSections(sectionList);
	}

	/**
	 * Adds a single menu item to the menu list.
	 *
	 * @param item A FFMenuItem object.
	 */
	protected final void addMenuItem(@NonNull FFMenuItem item) {
		// Same 1-based rule: with 3 items present, a new item with a divider records section 4.
		int position = menuItemAdapter.getItemCount() + 1;
		menuItemAdapter.add(item);
		if (item.hasDivider())
			sectionList.add(new SectionedRecyclerViewAdapter.Section(position));
		sectionAdapter.setSections(sectionList);
	}

	/**
	 * Removes a menu item at a given position.
	 *
	 * @param position The position of the menu item to remove.
	 */
	protected final void removeMenuItem(int position) {
		// Out-of-range positions are ignored silently.
		if (position >= 0 && position < menuItemAdapter.getItemCount()) {
			// The item is read before removal, because afterwards the same position holds the next
			// item.
			FFMenuItem menuItem = menuItemAdapter.getMenuItemAtPosition(position);
			menuItemAdapter.removeItemAtPosition(position);
			// If there was a divider on the menu item, remove the divider too; the dividers below it
			// move up one item with the items they follow
			for (int i = sectionList.size() - 1; i >= 0; i--) {
				if (menuItem != null && menuItem.hasDivider() && sectionList.get(i).firstPosition == position + 1)
					sectionList.remove(i);
				else if (sectionList.get(i).firstPosition > position)
					sectionList.get(i).firstPosition--;
			}
			sectionAdapter.setSections(sectionList);
		}
	}

	/**
	 * Removes all the menu items from the menu.
	 */
	protected final void clearMenu() {
		sectionList.clear();
		sectionAdapter.clearDividers();
		menuItemAdapter.clearMenuItems();
	}

	/**
	 * Changes the count displayed in the menu button at the given position, if there is a menu
	 * item there.
	 *
	 * @param menuItemPosition The position of the menu item to update the count in.
	 * @param count The count value.
	 */
	protected final void updateCount(int menuItemPosition, int count) {
		FFMenuItem item = menuItemAdapter.getMenuItemAtPosition(menuItemPosition);
		// Do nothing if there is no menu item at the position
		if (item != null) {
			item.setCount(count);
			// menuItemPosition counts items only. The notify needs the position including
			// dividers, hence the conversion.
			menuItemAdapter.notifyItemChanged(sectionAdapter.positionToSectionedPosition(menuItemPosition));
		}
	}

	/**
	 * Shows an AlertDialog containing a prompt for the user to log out of the app.
	 * The 'Logout' button notifies the given listener.
	 */
	private void showLogoutDialog(final OnLogoutSelectedListener logoutListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ff_menu_logout);
		builder.setMessage(R.string.ff_logout_message);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ff_menu_logout, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// A null listener makes the Logout button only close the dialog.
				if (logoutListener != null)
					logoutListener.onLogoutSelected();
			}
		});
		builder.show();
	}

	public final boolean isMenuOpen() {
		// Always false before setUp, because the drawer layout is still null.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * No-op before setUp.
	 */
	public final void closeMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * No-op before setUp.
	 */
	public final void openMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}
}
