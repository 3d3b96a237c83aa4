package com.valroto.dudesdk.activities;

import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.ViewGroup;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.valroto.dudesdk.fragments.FFListFragment;
import com.valroto.dudesdk.menu.FFMenuFragment;
import com.valroto.dudesdk.utils.NavigationUtils;

/**
 * An FFListActivity should be used for any list screens in the app, whether they are tablet-enabled or not.
 * <p/>
 * It will display the details for this list's items whenever an item is selected, which will either be to the
 * right of this list on a tablet or over this list on a phone.
 */
public abstract class FFListActivity extends AppCompatActivity {
  protected FFListFragment ffListFragment;
  protected FFFormFragment ffFormFragment;
  protected FFMenuFragment ffMenuFragment;

  protected DrawerLayout drawerLayout;

  protected ViewGroup rightSection;
  protected ViewGroup leftSection;

  /**
   * Static, so every instance shares the value set by the most recent onCreate. This lets
   * isTabletView() be read without an Activity reference.
   */
  private static boolean isTabletView;

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ff_list);

    // Read from a bool resource, so it follows the resource qualifiers of the current
    // configuration.
    isTabletView = getResources().getBoolean(R.bool.is_tablet);

    drawerLayout = findViewById(R.id.ff_drawer_layout);

    // The sections are looked up only in tablet view. On a phone both stay null.
    if (isTabletView) {
      rightSection = findViewById(R.id.ff_list_right_section);
      leftSection = findViewById(R.id.ff_list_left_section);
    }
  }

  @Nullable
  protected abstract String getFFListTitle();

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {

    // While the menu drawer is closed, the action bar shows this list's title and true is returned
    // without calling super.
    if (ffMenuFragment != null && !ffMenuFragment.isMenuOpen()) {
      restoreActionBar();
      return true;
    }

    return super.onCreateOptionsMenu(menu);
  }

  private void restoreActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(getFFListTitle());
    }
  }

  /**
   * Each add method stores the fragment in its field before adding it, so later code can reach it.
   */
  protected final void addListFragment(final FFListFragment listFragment) {
    this.ffListFragment = listFragment;
    NavigationUtils.addFragment(this.getSupportFragmentManager(), listFragment, R.id.ff_list_fragment, "com.valroto.dudesdk.fragments.TAG_FF_LIST_FRAGMENT", false);
  }

  protected final void addMenuFragment(final FFMenuFragment menuFragment) {
    this.ffMenuFragment = menuFragment;

    NavigationUtils.addFragment(this.getSupportFragmentManager(), menuFragment, R.id.ff_menu_fragment,
        "com.valroto.dudesdk.fragments.TAG_FF_MENU_FRAGMENT", false);
    // setUp runs after the fragment is added and uses drawerLayout, which onCreate must already
    // have set.
    ffMenuFragment.setUp(R.id.ff_menu_fragment, drawerLayout, R.string.open_ff_menu, R.string.close_ff_menu);
  }

  protected final void addFormFragment(final FFFormFragment formFragment, @AnimRes final int enterAnim, @AnimRes
    final int exitAnim, @AnimRes final int popEnterAnim, @AnimRes final int popExitAnim) {

    this.ffFormFragment = formFragment;

    // Replaces the form in the right section, using the four given animations.
    NavigationUtils.replaceRightTabletFragmentWithCustomAnimations(this, formFragment, "com.valroto.dudesdk.fragments.TAG_FF_FORM_FRAGMENT", true, enterAnim, exitAnim,
        popEnterAnim, popExitAnim);
  }

  /**
   * Return a boolean deciding whether this Activity is in tablet view.
   * <p/>
   * This is set in onCreate so it can be trusted whenever and wherever the objects and fragments of this Activity reside.
   */
  public static boolean isTabletView() {
    return isTabletView;
  }
}
