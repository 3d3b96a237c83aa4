package com.syrevel.valroto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.parsing.LoginXmlParser;
import com.syrevel.valroto.utils.FontsCache;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.edit.RulesJsonParser;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

/**
 * The launcher. Signs the user in with a login name and password or through single sign-on,
 * recovers a forgotten login name from an e-mail, and opens the work order list. A user whose
 * login and user models are cached goes straight to the list.
 */
public class LoginActivity extends AppCompatActivity {
    private static final int REQUEST_CONNECT_AUTH = 1401;

    private EditText loginName;
    private EditText password;
    private EditText email;
    private View progressBar;
    private boolean requestInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request needs the queue, and the custom text views need the fonts.
        NetworkRequestManager.initQueue(this);
        FontsCache.initializeTypefaces(this);

        LoginCache loginCache = LoginCache.getInstance(this);
        if (loginCache.getLoginModel() != null) {
            try {
                loginCache.getUserModel();
                openWorkOrderList();
                return;
            } catch (LoginCache.LogoutException e) {
                // Signed in without a user model: sign in again.
            }
        }

        setContentView(R.layout.activity_login);
        loginName = findViewById(R.id.login_name);
        password = findViewById(R.id.login_password);
        email = findViewById(R.id.login_email);
        progressBar = findViewById(R.id.loading_login);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.login_sso_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoginName(false);
            }
        });
        findViewById(R.id.login_forgot_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoginName(true);
            }
        });
    }

    private void signIn() {
        String name = loginName.getText().toString().trim();
        String pass = password.getText().toString();
        if (requestInProgress) {
            return;
        }
        if (name.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        setRequestInProgress(true);
        NetworkRequestManager.getInstance().sendLoginRequest(this, name, pass, new Response.Listener<LoginModel>() {
            @Override
            public void onResponse(LoginModel loginModel) {
                onSignedIn(loginModel);
            }
        }, errorListener);
    }

    /**
     * The decider call gives the login name for single sign-on. With forgotLoginName the name is
     * only shown to the user.
     */
    private void requestLoginName(final boolean forgotLoginName) {
        String address = email.getText().toString().trim();
        if (requestInProgress) {
            return;
        }
        if (address.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_email, Toast.LENGTH_SHORT).show();
            return;
        }

        setRequestInProgress(true);
        NetworkRequestManager.getInstance().sendLoginNameRequest(this, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String name) {
                if (forgotLoginName) {
                    setRequestInProgress(false);
                    showMessage(getString(R.string.login_name_found, name));
                } else {
                    requestConnectAuthEndpoint(name);
                }
            }
        }, errorListener, forgotLoginName);
    }

    private void requestConnectAuthEndpoint(String name) {
        NetworkRequestManager.getInstance().sendConnectAuthEndpointRequest(this, name, new Response.Listener<String>() {
            @Override
            public void onResponse(String redirectUrl) {
                setRequestInProgress(false);
                Intent intent = new Intent(LoginActivity.this, ConnectAuthActivity.class);
                intent.putExtra(ConnectAuthActivity.EXTRA_REDIRECT_URL, redirectUrl);
                startActivityForResult(intent, REQUEST_CONNECT_AUTH);
            }
        }, errorListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT_AUTH && data != null) {
            // A null login model means the user did not sign in; the message was shown there.
            LoginModel loginModel = (LoginModel) data.getSerializableExtra(ConnectAuthActivity.EXTRA_LOGIN_MODEL);
            if (loginModel != null) {
                setRequestInProgress(true);
                onSignedIn(loginModel);
            }
        }
    }

    private void onSignedIn(LoginModel loginModel) {
        LoginCache.getInstance(this).saveLoginModel(loginModel);
        NetworkRequestManager.getInstance().sendUserInfoRequest(this, new Response.Listener<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                LoginCache.getInstance(LoginActivity.this).saveUserModel(userModel);
                // The rules stay cached for the process, so load the ones of this user's role.
                RulesJsonParser.loadRulesFromJson(LoginActivity.this, userModel.getRole());
                openWorkOrderList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginCache.getInstance(LoginActivity.this).clearLoginCredentials();
                errorListener.onErrorResponse(error);
            }
        });
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            setRequestInProgress(false);
            if (error instanceof LoginXmlParser.LoginError) {
                showMessage(getLoginErrorMessage((LoginXmlParser.LoginError) error));
            } else {
                showMessage(getString(R.string.login_error));
            }
        }
    };

    private String getLoginErrorMessage(LoginXmlParser.LoginError error) {
        if (error.isCredentialError()) {
            return getString(R.string.login_error_credentials);
        } else if (error.isErrorSubscription()) {
            return getString(R.string.login_error_subscription);
        } else if (error.isUserNotFoundError()) {
            return getString(R.string.login_error_user_not_found);
        } else if (error.isSSONotActivatedError()) {
            return getString(R.string.login_error_sso_not_activated);
        }
        return error.getDisplayMessage();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    private void setRequestInProgress(boolean inProgress) {
        requestInProgress = inProgress;
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    private void openWorkOrderList() {
        startActivity(new Intent(this, WorkOrderListActivity.class));
        finish();
    }
}
