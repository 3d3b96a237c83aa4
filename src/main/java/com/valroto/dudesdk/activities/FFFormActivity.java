package com.valroto.dudesdk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.valroto.dudesdk.utils.NavigationUtils;

/**
 * An FFFormActivity should be used to wrap any FFForms that do not appear in a FFListActivity.
 */
public abstract class FFFormActivity extends AppCompatActivity {

  protected FFFormFragment ffFormFragment;

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ff_form);

    // Pan rather than resize, so the focused form field stays in view above the soft keyboard.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // The subclass supplies the fragment. It is kept in ffFormFragment and added under the
    // subclass's tag, unless it is the one the fragment manager restored on recreation.
    ffFormFragment = getFormFragment();

    if (!ffFormFragment.isAdded()) {
      NavigationUtils.addFragment(this.getSupportFragmentManager(), ffFormFragment, R.id
          .ff_form_fragment, getFFFormFragmentTag(), false);
    }
  }

  protected abstract FFFormFragment getFormFragment();

  protected abstract String getFFFormFragmentTag();
}
