/*
 * Each public method builds an intent with a URI of the matching scheme and hands it to start,
 * which launches it and logs instead of failing when no app can take it.
 */
package com.valroto.dudesdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the dialer, the SMS app or the e-mail app for a contact. Nothing is started or thrown when
 * no app handles the intent.
 */
public class ContactIntentHelper
{
    private static final String TAG = ContactIntentHelper.class.getSimpleName();

    /**
     * Opens the dialer with the number filled in, so no CALL_PHONE permission is needed.
     */
    public void makePhoneCall(Context context, String phone)
    {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    public void sendSms(Context context, String phone)
    {
        // SENDTO with an smsto URI offers only apps that handle that scheme, with the number
        // filled in.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null)));
    }

    public void sendEmail(Context context, String email)
    {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)));
    }

    private void start(Context context, Intent intent)
    {
        // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
        // the caller.
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.w(TAG, "No app for " + intent.getData());
        }
    }
}
