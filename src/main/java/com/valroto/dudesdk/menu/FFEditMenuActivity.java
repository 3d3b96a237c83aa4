/*
 * Hosts an edit-menu fragment that subclasses supply, inside a fixed layout. The fragment from
 * getEditFragment is added under FFEditMenuFragment.TAG only when the fragment manager holds none
 * with that tag, so a recreated activity reuses the restored fragment instead of stacking a second
 * copy.
 */
package com.valroto.dudesdk.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.NavigationUtils;

public abstract class FFEditMenuActivity extends AppCompatActivity {
    @Override protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ff_edit_menu);

        FFEditMenuFragment fragment =
                (FFEditMenuFragment) getSupportFragmentManager().findFragmentByTag(FFEditMenuFragment.TAG);
        if (fragment == null) {
            NavigationUtils.addFragment(getSupportFragmentManager(), getEditFragment(), R.id.ff_edit_menu_fragment,
                    FFEditMenuFragment.TAG, false);
        }
    }

    /**
     * Called only on first creation, when no tagged fragment exists, so it should return a new
     * instance.
     */
    protected abstract FFEditMenuFragment getEditFragment();
}
