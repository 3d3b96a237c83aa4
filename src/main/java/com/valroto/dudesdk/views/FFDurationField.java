/*
 * A select-style field that shows a duration as zero-padded hours and minutes. On click, it opens
 * a DateTimePicker duration time dialog seeded with the same value. setUp hands the formatted text
 * and the click listener to FFField.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.DateTimePicker;

import java.util.Locale;

public class FFDurationField extends FFField
{
    public FFDurationField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflates the shared select-field layout into this view first, then lets the superclass
        // apply the XML attributes and set up its views.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ff_select_field, this);
        super.getAttributesAndSetUpViews(context, attrs);
    }

    public final void setUp(double hoursAndMins, DateTimePicker.TimePickedListener timePickedListener)
    {
        super.setUp(getDisplayString(hoursAndMins), getOnClickListener(hoursAndMins, timePickedListener), null, null);
    }

    /*
     * Returns an onClickListener to set for the duration field.
     */
    private View.OnClickListener getOnClickListener(final double hoursAndMins,
                                                    final DateTimePicker.TimePickedListener timePickedListener)
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A new picker is built on each click from the value captured at setUp, so the
                // dialog reopens at that value until setUp is called again with a new one.
                DateTimePicker dateTimePicker = new DateTimePicker(getContext(),
                                                                   hoursAndMins,
                                                                   timePickedListener);
                dateTimePicker.showPickTimeForDuration();
            }
        };
    }

    private String getDisplayString(double hoursAndMins)
    {
        String hour   = String.format(Locale.getDefault(), "%02d", DateTimePicker.getHour(hoursAndMins));
        String minute = String.format(Locale.getDefault(), "%02d", DateTimePicker.getMinutes(hoursAndMins));
        // Both parts are zero-padded to two digits: if getHour gives 7 and getMinutes gives 5, the
        // result is 07:05.
        return String.format(Locale.getDefault(), "%s:%s", hour, minute);
    }
}
