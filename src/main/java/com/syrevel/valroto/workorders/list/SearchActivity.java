/*
 * Hosts the search screen: it shows the search layout, puts an Up arrow in the action bar and adds
 * a phone-mode search fragment under this class's name tag. Pressing Up goes back to the parent
 * activity declared for this one.
 */
package com.syrevel.valroto.workorders.list;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.valroto.dudesdk.utils.NavigationUtils;
import com.syrevel.valroto.R;

public class SearchActivity extends AppCompatActivity {
	private static final String TAG = SearchActivity.class.getName();

	public static final String EXTRA_IS_TABLET_VIEW = "com.syrevel.valroto.EXTRA_IS_TABLET_VIEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_by_id);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// After a configuration change the fragment manager restores the earlier fragment under
		// this tag, so a fragment is added here only on first creation and no duplicate is
		// stacked.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			NavigationUtils.addFragment(getSupportFragmentManager(), SearchFragment.newInstance(false), R.id.fragment_search, TAG, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
