/*
 * Runs a sign-in inside a WebView and hands its outcome back to the calling activity. The start
 * URL comes from the launching intent's redirect extra, or from saved state after recreation. It
 * is loaded with caching, form and password saving turned off and all cookies cleared. Each page
 * start posts a one-minute timer that loads a fixed error page unless a finish, error or auth
 * prompt clears it first. A finished page whose URL carries an access token, refresh token and
 * expiration becomes a LoginModel, and every ending path goes through finishActivity.
 */
package com.syrevel.valroto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrevel.valroto.models.LoginModel;

public class ConnectAuthActivity extends AppCompatActivity {
  public static final String EXTRA_LOGIN_MODEL = "com.syrevel.valroto.EXTRA_LOGIN_MODEL";
  public static final String EXTRA_PID = "com.syrevel.valroto.EXTRA_PID";
  public static final String EXTRA_REDIRECT_URL = "com.syrevel.valroto.EXTRA_REDIRECT_URL";

  /**
   * Loaded by the timer posted in onPageStarted once a page has gone a minute without finishing.
   */
  public static final String DUDE_ERROR_URL = "https://vendor.example/inapp/work-center/cauth-no-response";

  private ProgressBar loadingBar;
  private WebView caWebView;
  private String redirectUrl;
  /**
   * Shared by all callbacks of the inner client. onPageStarted posts the timeout to it, while the
   * finish, error and auth callbacks and onStop clear it with removeCallbacksAndMessages(null),
   * which drops every pending runnable at once.
   */
  private final Handler timeoutHandler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_basic_auth);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setTitle(R.string.button_label_login);

    // After recreation the intent extra is ignored in favour of the value onSaveInstanceState
    // stored under the same key.
    if (savedInstanceState == null) {
      redirectUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
    } else {
      redirectUrl = savedInstanceState.getString(EXTRA_REDIRECT_URL);
    }

    loadingBar = findViewById(R.id.loading_basic_auth);

    caWebView = findViewById(R.id.ca_web_view);

    // Disabling webview caching
    caWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    // Disabling webview form data saving
    caWebView.getSettings().setSaveFormData(false);

    // Disabling webview password saving
    //noinspection deprecation
    caWebView.getSettings().setSavePassword(false);

    // clearing any cookies
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // removeAllCookies runs asynchronously, and the null callback means the load below does not
      // wait for it to complete.
      CookieManager.getInstance().removeAllCookies(null);
    } else {
      //noinspection deprecation
      CookieManager.getInstance().removeAllCookie();
    }

    // The client is set before loadUrl so the very first page already goes through the timeout and
    // token checks.
    caWebView.setWebViewClient(new ConnectAuthenticateWebViewClient());
    caWebView.getSettings().setJavaScriptEnabled(true);

    // Loading intended URL
    caWebView.loadUrl(redirectUrl);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(EXTRA_REDIRECT_URL, redirectUrl);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Going up still returns RESULT_OK; the caller tells a cancel apart only by the null login
      // model extra.
      finishActivity(null);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // finishActivity has already called finish(), so super.onBackPressed runs on an activity that
    // is finishing.
    finishActivity(null);
    super.onBackPressed();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Dropping the timer here keeps the timeout from loading the error page while the activity is
    // not visible.
    caWebView.stopLoading();
    timeoutHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Every exit path ends here. The result code is always RESULT_OK, with loginModel null for
   * cancel, error and timeout, and the process id is sent along with it.
   */
  private void finishActivity(LoginModel loginModel) {
    caWebView.stopLoading();

    Intent resultIntent = new Intent();
    resultIntent.putExtra(EXTRA_LOGIN_MODEL, loginModel);
    resultIntent.putExtra(EXTRA_PID, android.os.Process.myPid());
    setResult(Activity.RESULT_OK, resultIntent);

    finish();
  }

  private void displayToast(String errorMessage) {
    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
  }

  private class ConnectAuthenticateWebViewClient extends WebViewClient {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRATION = "expiration";
    private static final String ERROR_MESSAGE = "error_message";

    /**
     * 60 * 1000 = 60000 ms, the per-page timeout used in onPageStarted.
     */
    private static final long MINUTE_IN_MILLIS = 60 * 1000;

    @Override
    public void onPageFinished(WebView view, String url) {
      loadingBar.setVisibility(View.INVISIBLE);
      timeoutHandler.removeCallbacksAndMessages(null);

      Uri responseUri = Uri.parse(url);

      // The isHierarchical check guards getQueryParameter, which throws on opaque URIs such as
      // mailto: ones.
      if (responseUri != null && responseUri.isHierarchical()) {

        String accessToken = responseUri.getQueryParameter(ACCESS_TOKEN);
        String refreshToken = responseUri.getQueryParameter(REFRESH_TOKEN);
        String expiration = responseUri.getQueryParameter(EXPIRATION);
        String errorMessage = responseUri.getQueryParameter(ERROR_MESSAGE);

        // All three values must be non-empty. A URL with access_token and refresh_token but no
        // expiration falls through to the error check. A URL with neither tokens nor error_message
        // leaves the WebView open, as for intermediate sign-in pages.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(expiration)) {
          // The expiration must be a decimal integer: "3600" gives 3600, while a non-numeric value
          // makes Long.valueOf throw.
          long expiresIn = Long.valueOf(expiration);
          // The two leading strings are passed empty, and the current time in milliseconds is
          // stored next to expiresIn.
          LoginModel loginModel = new LoginModel("", "", accessToken, refreshToken, expiresIn, System.currentTimeMillis());
          finishActivity(loginModel);
        } else if (!TextUtils.isEmpty(errorMessage)) {
          // Reached only when the token set is incomplete; the server-supplied message is shown
          // as-is before the activity ends without a model.
          displayToast(errorMessage);
          finishActivity(null);
        }
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // This older-API variant ends the sign-in on any error it receives, with no main-frame
      // check.
      timeoutHandler.removeCallbacksAndMessages(null);
      displayToast(description);
      finishActivity(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      // Only the page itself failing ends the sign-in; a failed image, script or icon leaves it
      // open. super is not called, as it would hand the same error to the method above again.
      if (!request.isForMainFrame()) {
        return;
      }
      timeoutHandler.removeCallbacksAndMessages(null);

      if (error.getDescription() != null) {
        displayToast(error.getDescription().toString());
      }

      finishActivity(null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // The base implementation cancels the load, so the page does not continue; the dialog only
      // explains what happened and offers a way back.
      super.onReceivedSslError(view, handler, error);

      showSslErrorDialog();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
      // The timer is cleared because filling in the credentials dialog may take the user longer
      // than a minute.
      timeoutHandler.removeCallbacksAndMessages(null);
      showDialog(handler, host);
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
      loadingBar.setVisibility(View.VISIBLE);
      // A new runnable is posted on every page start; pending ones are removed only by the finish,
      // error, auth and stop paths.
      timeoutHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          view.stopLoading();
          view.loadUrl(DUDE_ERROR_URL);
        }
      }, MINUTE_IN_MILLIS);
    }

    /**
     * The dialog cannot be cancelled, so the handler is always answered through one of its two
     * buttons: proceed with the typed username and password, or cancel and close the activity.
     */
    private void showDialog(final HttpAuthHandler handler, String host) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ConnectAuthActivity.this);

      final View dialogView = getLayoutInflater().inflate(R.layout.connect_authenticate_dialog, null);
      builder.setView(dialogView);

      builder.setTitle(getString(R.string.sign_in_to, host));
      builder.setCancelable(false);

      builder.setPositiveButton(getString(R.string.sign_in), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          EditText editTextUsername = dialogView.findViewById(R.id.ca_username);
          EditText editTextPassword = dialogView.findViewById(R.id.ca_password);
          // The timer stays cleared after proceeding; the next page start posts a new one.
          handler.proceed(editTextUsername.getText().toString(), editTextPassword.getText().toString());
        }
      });

      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handler.cancel();
          finishActivity(null);
        }
      });

      builder.show();
    }

    /**
     * Its single button closes the activity with no login model, and the dialog cannot be
     * dismissed any other way.
     */
    private void showSslErrorDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(ConnectAuthActivity.this);

      builder.setTitle(R.string.ssl_error_title)
          .setMessage(R.string.ssl_error_c_auth)
          .setPositiveButton(R.string.tutorial_video_error_go_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              finishActivity(null);
            }
          })
          .setCancelable(false)
          .show();
    }
  }
}
