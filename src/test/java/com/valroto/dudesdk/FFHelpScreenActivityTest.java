/*
 * Checks the shared help screen through a minimal subclass that supplies no extra items, a
 * tutorial video resource and a build string. With the item list empty, the only row is the video
 * entry the base screen adds. Tapping that row starts the tutorial activity with the resource id,
 * and the build string is shown with a "Build " prefix.
 */
package com.valroto.dudesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valroto.dudesdk.activities.FFHelpScreenActivity;
import com.valroto.dudesdk.activities.TutorialVideoActivity;
import com.valroto.dudesdk.menu.FFMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FFHelpScreenActivityTest {

    /** Stands in for the app's help screen. */
    public static class HelpScreen extends FFHelpScreenActivity {
        @Override
        protected List<FFMenuItem> getHelpScreenItems() {
            // With no app items, row 0 can only be the video entry the base screen adds itself.
            return Collections.emptyList();
        }

        @Override
        protected int getTutorialVideoId() {
            return R.raw.tutorial_video;
        }

        @Override
        protected String getBuildNumber() {
            return "2.4.1 (71)";
        }
    }

    @Test
    public void videoItemOpensTheTutorialAndBuildNumberShows() {
        HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();
        // The looper is idled so the list has laid out its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Build 2.4.1 (71)", ((TextView) help.findViewById(R.id.ff_help_build_number)).getText().toString());
        RecyclerView items = help.findViewById(R.id.ff_help_items_list);
        TextView video = items.getChildAt(0).findViewById(R.id.ff_menu_item_label);
        assertEquals("Video Tutorial", video.getText().toString());
        items.getChildAt(0).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(TutorialVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.raw.tutorial_video, intent.getIntExtra(TutorialVideoActivity.VIDEO_RESOURCE_KEY, 0));
    }
}
