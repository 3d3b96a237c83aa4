/*
 * Keeps the logged-in LoginModel and UserModel in a process-wide singleton, caching each in memory
 * and persisting it as JSON through PreferenceHelper. Reads fall back from memory to stored
 * preferences. A missing user model raises LogoutException, whose logout method clears the
 * credentials and saved statuses and sends the user back to LoginActivity.
 */
package com.syrevel.valroto.utils;

import android.content.Context;
import android.content.Intent;

import com.syrevel.valroto.LoginActivity;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;

public class LoginCache {
    private static final String TAG = "com.syrevel.valroto.utils.LoginCache";
    private static final String KEY_LOGGED_IN_MODEL = "com.syrevel.valroto.KEY_LOGGED_IN_USER";
    private static final String KEY_USER_MODEL = "com.syrevel.valroto.KEY_USER_MODEL";

    private LoginModel loginModel;
    private UserModel userModel;
    private PreferenceHelper mCacheHelper;
    private static LoginCache mLoginCache;

    /**
     * Synchronized so that concurrent first calls create one instance; the context from the first
     * call builds the PreferenceHelper.
     */
    public static synchronized LoginCache getInstance(Context context) {
        if (mLoginCache == null) {
            mLoginCache = new LoginCache(context);
        }

        return mLoginCache;
    }

    private LoginCache(Context context) {
        mCacheHelper = new PreferenceHelper(context);
    }

    //LoginModel getters and setters
    public void saveLoginModel(LoginModel loginModel) {
        // persistObject uses apply, so the write finishes in the background while the in-memory
        // copy is available at once.
        mCacheHelper.persistObject(KEY_LOGGED_IN_MODEL, loginModel);
        this.loginModel = loginModel;
    }

    public LoginModel getLoginModel() {
        // A null result is not an error here and is returned as is, so a later call tries storage
        // again.
        if (loginModel == null) {
            loginModel = mCacheHelper.getObject(KEY_LOGGED_IN_MODEL, LoginModel.class);
        }

        return loginModel;
    }

    //UserModel getters and setters
    public void saveUserModel(UserModel userModel) {
        mCacheHelper.persistObject(KEY_USER_MODEL, userModel);
        this.userModel = userModel;
    }

    public UserModel getUserModel() throws LogoutException {
        if (userModel == null) {
            userModel = mCacheHelper.getObject(KEY_USER_MODEL, UserModel.class);
            if (userModel == null) {
                throw new LogoutException("User model is null");
            }
        }

        return userModel;
    }

    public void clearLoginCredentials() {
        userModel = null;
        loginModel = null;
        mCacheHelper.removeObjectForKey(KEY_LOGGED_IN_MODEL);
        mCacheHelper.removeObjectForKey(KEY_USER_MODEL);
    }

    public static void logout(Context context) {
        LoginCache.getInstance(context).clearLoginCredentials();

        WorkOrderStatusManager.getInstance(context).clearAllSavedStatuses();

        final Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK removes the
        // existing activity stack so back does not return to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.syrevel.valroto.LOGOUT_ACTION");

        context.startActivity(intent);
    }

    /**
     * An inner class, so it must be created through a LoginCache instance, as getUserModel does.
     */
    public class LogoutException extends NetworkRequestManager.NetworkExecutionException {
        public LogoutException(String message) {
            super(message);
        }

        public void logout(Context context) {
            LoginCache.logout(context);
        }
    }
}
