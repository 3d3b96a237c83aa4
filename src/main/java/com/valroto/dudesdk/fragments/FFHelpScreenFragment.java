package com.valroto.dudesdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.TutorialVideoActivity;
import com.valroto.dudesdk.menu.FFMenuItem;
import com.valroto.dudesdk.menu.FFMenuItemAdapter;
import com.valroto.dudesdk.menu.SectionedRecyclerViewAdapter;
import com.valroto.dudesdk.utils.FFColorUtils;

import java.util.List;

/**
 * Fragment that displays a list of help items.
 */
public final class FFHelpScreenFragment extends Fragment {

    /**
     * Adapter that hols our list of help items
     */
    private FFMenuItemAdapter helpItemAdapter;

    /**
     * TextView to display the build number of the app
     */
    private TextView buildNumberView;

    /**
     * Creates this fragments layout
     *
     * @param inflater           the layout inflater
     * @param container          the container to be inflated into
     * @param savedInstanceState the saved state of this activity
     * @return the View of this fragment
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // setUp depends on the adapter and buildNumberView created here, so it must be called only
        // after onCreateView.
        View view = inflater.inflate(R.layout.fragment_ff_help_screen, container, false);
        RecyclerView helpItemsList = view.findViewById(R.id.ff_help_items_list);
        helpItemsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Create our sectioned recycler view adapter
        helpItemAdapter = new FFMenuItemAdapter(getActivity());
        helpItemAdapter.setSectionedAdapter(new SectionedRecyclerViewAdapter(getActivity(), helpItemAdapter));
        helpItemsList.setAdapter(helpItemAdapter);

        //Find the build number view
        buildNumberView = view.findViewById(R.id.ff_help_build_number);

        return view;
    }

    /**
     * Adds pre-defined items to the help screen menu
     *
     * @param helpVideoRes  the help video resource
     * @param menuItemsList the list of menu items to add
     * @param buildNumber   the app build number to display
     */
    public final void setUp(final int helpVideoRes, @NonNull final List<FFMenuItem> menuItemsList, @Nullable String buildNumber) {

        // The video entry is added before the caller's items, so it is always listed first.
        if (helpVideoRes >= 0) {
            // green button, no drawable
            final FFMenuItem helpVideoItem = new FFMenuItem(getString(R.string.help_screen_video_tutorial),
                    FFColorUtils.FF_GREEN_BUTTON, 0, new FFMenuItem.OnMenuItemSelectedListener() {
                @Override
                public void onMenuItemSelected() {
                    Intent videoTutorialIntent = new Intent(getActivity(), TutorialVideoActivity.class);
                    videoTutorialIntent.putExtra("com.valroto.dudesdk.activities.VIDEO_RESOURCE_KEY", helpVideoRes);
                    startActivity(videoTutorialIntent);
                }
            }, false);

            helpItemAdapter.add(helpVideoItem);
        }

        //Populate the menu items
        for (final FFMenuItem menuItem : menuItemsList) {
            helpItemAdapter.add(menuItem);
        }

        // A null or empty build number leaves the view's text unchanged.
        if (!TextUtils.isEmpty(buildNumber)) {
            buildNumberView.setText(getString(R.string.help_screen_build_number, buildNumber));
        }
    }
}
