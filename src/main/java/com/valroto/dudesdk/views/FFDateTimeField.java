package com.valroto.dudesdk.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.DateTimePicker;

import java.util.Date;

/**
 * FFField for displaying a date/time
 */
public final class FFDateTimeField extends FFField
{
    /**
     * Constructor.
     * @param context the {@link android.content.Context} to use.
     * @param attrs the {@link android.util.AttributeSet} containing the XML attributes.
     */
    public FFDateTimeField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ff_select_field, this);
        // Runs after inflation so that the ff_select_field children are already present when the
        // attributes are applied.
        super.getAttributesAndSetUpViews(context, attrs);
    }

    /**
     * Sets up the field with the given dateTime and listener. This will overwrite the previously set
     * date/time and listener.
     * @param dateTime     the date/time.
     * @param viewValidator to be used for field validation.
     * @param onPickedListener the listener to use.
     */
    public void setUp(@NonNull Date dateTime, @Nullable FFViewValidator viewValidator,
                      @NonNull DateTimePicker.DateTimePickedListener onPickedListener)
    {
        // If formatting throws, the field shows an empty label and the picker opens at the current
        // time instead of dateTime. The validator is kept in both paths.
        try
        {
            super.setUp(DateTimePicker.displayFormatter.format(dateTime),
                        getOnClickListener(dateTime, onPickedListener), null, viewValidator);
        }
        catch (Exception e)
        {
            // Fall back to an empty display and the current date/time.
            e.printStackTrace();
            super.setUp("", getOnClickListener(new Date(), onPickedListener), null, viewValidator);
        }
    }

    /**
     * Sets up the read-only field with the given dateTime.
     * @param dateTime the date/time.
     */
    public void setUpViewOnlyField(@NonNull Date dateTime)
    {
        // This path has no fallback, so a formatting exception reaches the caller.
        super.setUpViewOnlyField(DateTimePicker.displayFormatter.format(dateTime));
    }

    // Returns the OnClickListener to use for selecting the date/time.
    private View.OnClickListener getOnClickListener(final Date dateTime, final DateTimePicker.DateTimePickedListener
            onPickedListener)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // If the DateTimePicker constructor throws DateTimeParseException, the tap
                    // only logs it and no picker appears.
                    DateTimePicker dateTimePicker = new DateTimePicker(getContext(), dateTime, onPickedListener);
                    dateTimePicker.showPickDate();
                }
                catch (DateTimePicker.DateTimeParseException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }
}
