package com.valroto.dudesdk.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.ContactIntentHelper;

/**
 * View with an email, make phone call, and send text message button.
 */
public final class FFContactView extends LinearLayout
{
    //region Member Variables
    private ImageView ffPhoneCall;
    private ImageView ffTextMessage;
    private ImageView ffEmail;
    private ContactIntentHelper intentHelper;
    //endregion

    /**
     * Constructor.
     * @param context the {@link android.content.Context} to use.
     * @param attrs the {@link android.util.AttributeSet} containing the XML attributes.
     */
    public FFContactView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ff_contact_view, this);

        ffPhoneCall = findViewById(R.id.ff_phone_call);
        ffTextMessage = findViewById(R.id.ff_text_message);
        ffEmail = findViewById(R.id.ff_email);
        intentHelper = new ContactIntentHelper();
    }

    /**
     * Sets up the view with the given phone number and email address.
     * @param phone the phone number to use, possibly {@code null}
     * @param email the email address to use, possibly {@code null}
     */
    public void setUp(@Nullable final String phone, @Nullable final String email)
    {
        // An empty or null phone disables both the call and SMS buttons, since both need a number.
        // setUp never re-enables a button or clears a listener from an earlier call. A later setUp
        // with a number leaves them disabled until setContactViewsEnabled(true) is called.
        if (!TextUtils.isEmpty(phone))
        {
            ffPhoneCall.setOnClickListener(new FFOnClickListener()
            {
                @Override
                protected void performAction(View v)
                {
                    intentHelper.makePhoneCall(getContext(), phone);
                }
            });

            ffTextMessage.setOnClickListener(new FFOnClickListener()
            {
                @Override
                protected void performAction(View v)
                {
                    intentHelper.sendSms(getContext(), phone);
                }
            });
        }
        else
        {
            ffPhoneCall.setEnabled(false);
            ffTextMessage.setEnabled(false);
        }

        // An empty or null email disables only the email button. Phone handling above is
        // independent of it.
        if (!TextUtils.isEmpty(email))
        {
            ffEmail.setOnClickListener(new FFOnClickListener()
            {
                @Override
                protected void performAction(View v)
                {
                    intentHelper.sendEmail(getContext(), email);
                }
            });
        }
        else
        {
            ffEmail.setEnabled(false);
        }
    }

    /**
     * Set whether the contact views should be enabled.
     * @param enabled {@code true} if the views should be enabled.
     */
    public void setContactViewsEnabled(boolean enabled)
    {
        // Overrides the per-button state set by setUp. Enabling all of them can enable a button
        // whose value was empty, and that button has no listener from setUp.
        ffPhoneCall.setEnabled(enabled);
        ffTextMessage.setEnabled(enabled);
        ffEmail.setEnabled(enabled);
    }

    /**
     * Sets the content descriptions for the views.
     * @param callDesc description for the "call" icon.
     * @param messageDesc description for the "send message" icon.
     * @param emailDesc description for the "email" icon.
     */
    public void setContactViewsContentDescriptions(String callDesc, String messageDesc, String emailDesc)
    {
        // These are the texts accessibility services read for each icon.
        ffPhoneCall.setContentDescription(callDesc);
        ffTextMessage.setContentDescription(messageDesc);
        ffEmail.setContentDescription(emailDesc);
    }

}
