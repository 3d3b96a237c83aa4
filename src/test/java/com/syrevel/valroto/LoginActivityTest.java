/*
 * Drives LoginActivity and ConnectAuthActivity as a user would, by filling fields and clicking
 * buttons, then checks the dialog, toast, started intent and LoginCache contents that follow. Both
 * the password path and the single-sign-on path must end with the user cached and
 * WorkOrderListActivity started. Failures must leave the sign-in screen open, hide the loading
 * view and cache nothing. Robolectric only records started intents, so the SSO test starts
 * ConnectAuthActivity from the recorded intent, plays the web page's part itself, and passes the
 * result back with receiveResult.
 */
package com.syrevel.valroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class LoginActivityTest extends AppTestCase {
    /**
     * Used to resolve the expected string resources and to reach the LoginCache singleton.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInCachesTheUserAndOpensTheList() throws Exception {
        signIn("tech", "tech123");

        // A successful sign-in leaves a UserModel in the cache whose id is the login name that was
        // typed.
        assertEquals("tech", LoginCache.getInstance(app).getUserModel().getUserId());
    }

    @Test
    public void wrongPasswordShowsTheCredentialMessageAndStays() {
        LoginActivity login = submitLogin("tech", "wrong");

        assertEquals(app.getString(R.string.login_error_credentials), nextDialogMessage());
        // Nothing started means the list never opened.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The loading view has to be hidden again once the error reply arrives, not only before
        // the request.
        assertEquals(View.GONE, login.findViewById(R.id.loading_login).getVisibility());
        // A null LoginModel shows the failed attempt saved no tokens.
        assertNull(LoginCache.getInstance(app).getLoginModel());
    }

    @Test
    public void otherLoginErrorsShowTheirMessages() {
        // Each check below waits for a new dialog, because nextDialogMessage resets ShadowDialog
        // after reading one.
        submitLogin("nosub", "nosub123");
        assertEquals(app.getString(R.string.login_error_subscription), nextDialogMessage());
        // An SSO email the server does not know gives the user-not-found message.
        tapWithEmail(R.id.login_sso_button, "nobody@example.com");
        assertEquals(app.getString(R.string.login_error_user_not_found), nextDialogMessage());
        // A known email whose account cannot use SSO gives the not-activated message instead.
        tapWithEmail(R.id.login_sso_button, "tina.tech@example.com");
        assertEquals(app.getString(R.string.login_error_sso_not_activated), nextDialogMessage());
    }

    @Test
    public void emptyPasswordIsRefusedWithoutARequest() {
        LoginActivity login = submitLogin("tech", "");

        // An empty field is reported by a toast, not a dialog.
        assertEquals(app.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
        // The loading view never becomes visible, which is how this test tells that no request
        // went out.
        assertEquals(View.GONE, login.findViewById(R.id.loading_login).getVisibility());
    }

    @Test
    public void singleSignOnSignsInThroughTheWebPage() throws Exception {
        LoginActivity login = tapWithEmail(R.id.login_sso_button, "sso@example.com");
        // The SSO button starts ConnectAuthActivity, and the intent carries the URL of the sign-in
        // page.
        Intent request = nextStartedActivity(login);
        String redirectUrl = request.getStringExtra(ConnectAuthActivity.EXTRA_REDIRECT_URL);
        assertEquals(ConnectAuthActivity.class.getName(), request.getComponent().getClassName());

        ConnectAuthActivity connectAuth = start(ConnectAuthActivity.class, request);
        WebView webView = connectAuth.findViewById(R.id.ca_web_view);
        // The test posts the form itself and reports the redirect target as the page the WebView
        // finished on, so the client sees the same URL the real page flow would end at.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, postSignInForm(redirectUrl, "sso@example.com", "sso123"));
        // RESULT_OK shows the client accepted that finished URL as a completed sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(connectAuth).getResultCode());
        // The result is delivered against the same request intent, as onActivityResult would see
        // it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(connectAuth).getResultIntent());

        assertEquals(WorkOrderListActivity.class.getName(), nextStartedActivity(login).getComponent().getClassName());
        assertEquals("sso", LoginCache.getInstance(app).getUserModel().getUserId());
    }

    @Test
    public void theSignInPageOutlivesAFailedImageAndEndsOnceWhenThePageFails() {
        ConnectAuthActivity connectAuth = start(ConnectAuthActivity.class,
                nextStartedActivity(tapWithEmail(R.id.login_sso_button, "sso@example.com")));
        WebView webView = connectAuth.findViewById(R.id.ca_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The toast count is taken as a baseline, so the later check counts only toasts shown by
        // the errors below.
        int toasts = ShadowToast.shownToastCount();

        // A failed image load is not a failed page, so the screen must stay open.
        client.onReceivedError(webView, pageRequest(false), loadError(WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND"));
        assertFalse(connectAuth.isFinishing());

        // A main-frame error ends the screen.
        client.onReceivedError(webView, pageRequest(true), loadError(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED"));
        assertTrue(connectAuth.isFinishing());
        // Exactly one toast is shown for the failure.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The screen returns a result intent, but it carries no login model.
        assertNull(shadowOf(connectAuth).getResultIntent().getParcelableExtra(ConnectAuthActivity.EXTRA_LOGIN_MODEL));
    }

    @Test
    public void forgottenLoginNameIsShown() {
        tapWithEmail(R.id.login_forgot_button, "tina.tech@example.com");

        // The login name found for the email is formatted into the login_name_found string.
        assertEquals(app.getString(R.string.login_name_found, "tech"), nextDialogMessage());
    }

    @Test
    public void cachedSignInOpensTheListUntilLogout() throws Exception {
        // Consumes the list intent started by this sign-in, so the next started intent read comes
        // from the relaunch.
        nextStartedActivity(submitLogin("tech", "tech123"));
        // A fresh LoginActivity with a cached login forwards straight to the list without showing
        // the form.
        LoginActivity relaunched = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WorkOrderListActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());

        LoginCache.logout(app);
        // Logout starts its intent through the application, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.syrevel.valroto.LOGOUT_ACTION", intent.getAction());
        // Started with the logout intent, the sign-in screen stays up, shows its form, forwards
        // nowhere and finds the cache empty.
        LoginActivity login = start(LoginActivity.class, intent);

        assertNotNull(login.findViewById(R.id.login_button));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(LoginCache.getInstance(app).getLoginModel());
    }

    private static WebResourceError loadError(int code, String description) {
        // Only the error code and description are implemented; the client under test reads nothing
        // else from it.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /** A load of the sign-in page itself, or of one of its images. */
    private static WebResourceRequest pageRequest(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                // Neither URL is fetched, and between the two calls the test varies only
                // mainFrame.
                return Uri.parse(mainFrame ? "http://127.0.0.1:1/cauth/login" : "http://127.0.0.1:1/cauth/logo.png");
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static LoginActivity tapWithEmail(int buttonId, String email) {
        // Each call builds a new LoginActivity, so taps in one test never share a screen's state.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        login.findViewById(buttonId).performClick();
        return login;
    }

    /**
     * Waits for a dialog, returns its message and forgets it, so the next call waits for a new one.
     */
    private static String nextDialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog reference is kept before the reset, so its text can still be read afterwards.
        ShadowDialog.reset();
        // android.R.id.message is the message view of a platform alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Does what the user does on the sign-in page: posts its form and returns the URL it redirects
     * to, which is the page the WebView finishes on.
     */
    private static String postSignInForm(String pageUrl, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 303 and its Location header can be read rather than
        // the page it points to.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Writes a form body with an email field and a password field.
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // A successful sign-in answers 303 See Other.
        assertEquals(HttpURLConnection.HTTP_SEE_OTHER, connection.getResponseCode());
        return new URL(new URL(pageUrl), connection.getHeaderField("Location")).toString();
    }
}
