/*
 * Opens whatever activity the package manager names as the launcher, then show prints every
 * visible text or hint in the window's view tree depth first and draws the decor view into a
 * bitmap written as a PNG. With a login property set, it types into the name and password fields,
 * taps login and waits until either an activity is started or a dialog appears, then shows
 * whichever came. Native graphics mode lets View.draw produce real pixels.
 */
package com.syrevel.valroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test (surefire's default includes leave it out): runs the app against the stand-in server
 * AppTestCase starts, prints what its launcher screen shows and saves it as a PNG. With -Dlogin and
 * -Dpassword it signs in and shows the next screen too.
 * mvn -B -q test -Dtest=StartApp [-Dlogin=tech -Dpassword=tech123]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this follows whatever activity the app
        // declares as its entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launcher);
        show(screen, screen.getWindow(), "target/screen.png");

        String login = System.getProperty("login");
        if (login != null) {
            ((EditText) screen.findViewById(R.id.login_name)).setText(login);
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_button).performClick();
            // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
            // that follows still returns it.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A null intent means the wait ended on a dialog instead, such as a login error.
            if (next != null) {
                Activity nextScreen = launch(next);
                show(nextScreen, nextScreen.getWindow(), "target/screen-2.png");
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                show(dialog, dialog.getWindow(), "target/screen-2.png");
            }
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component named in the intent is not an
        // Activity.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void show(Object shown, Window window, String path) throws Exception {
        System.out.println("---- " + shown.getClass().getSimpleName());
        View root = window.getDecorView();
        printText(root);
        // The decor view must already be laid out; Bitmap.createBitmap throws for a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }

    private static void printText(View view) {
        // Skips GONE and INVISIBLE views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint; for example, an empty login field shows its prompt
            // text.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
