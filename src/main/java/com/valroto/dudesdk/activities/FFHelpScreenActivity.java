package com.valroto.dudesdk.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.fragments.FFHelpScreenFragment;
import com.valroto.dudesdk.menu.FFMenuItem;

import java.util.List;

/**
 * Where possible, use this Activity to instantiate
 * a {@link com.valroto.dudesdk.fragments.FFHelpScreenFragment}.
 * <p/>
 * A concrete Java class, e.g. <code>XHelpScreenActivity</code>, should use this FFHelpScreenActivity class
 * as its parent and pass all required parameters to the <code>FFHelpScreenFragment</code>.
 */
public abstract class FFHelpScreenActivity extends AppCompatActivity {

  /**
   * The panel of pre-configured FFMenuItems to include on the help screen
   *
   * @return A List of FFMenuItems
   */
  @NonNull
  protected abstract List<FFMenuItem> getHelpScreenItems();

  /**
   * Final so every help screen runs the same setup. Subclasses only supply the video id, the items
   * and the build number.
   */
  @Override
  protected final void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ff_help_screen);

    setTitle(R.string.ff_help);

    // Show the Up button in the action bar.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The fragment comes from the layout set above, so setContentView must run before this lookup.
    final FFHelpScreenFragment helpScreenFragment =
      (FFHelpScreenFragment) getSupportFragmentManager().findFragmentById(R.id
                                                                              .ff_help_screen_fragment);

    helpScreenFragment.setUp(getTutorialVideoId(), getHelpScreenItems(), getBuildNumber());
  }

  protected abstract int getTutorialVideoId();

  /**
   * Set this to pass the build number of the app to the FFHelpScreenFragment
   *
   * @return an optional build number String
   */
  @Nullable
  protected abstract String getBuildNumber();

  /**
   * The Up button acts exactly like the back button. Final, so subclasses cannot change this.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

}
