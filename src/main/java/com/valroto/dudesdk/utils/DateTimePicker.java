/*
 * Shows dialogs for picking either a date and then a time, or a duration in hours. The constructor
 * chooses the mode. The Date constructor sets calendar and a DateTimePickedListener, so
 * showPickDate must be used with it. The double constructor leaves calendar null and sets a
 * TimePickedListener, for showPickTimeForDuration. onTimeChanged uses whether calendar is null to
 * decide which state to update. Durations are fractional hours: 1:30 is 1.5.
 */
package com.valroto.dudesdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valroto.dudesdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateTimePicker implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * These constants are doubles, so dividing by them keeps the fraction of an hour.
     */
    public static final double SEC_IN_MIN = 60.0;
    public static final double MIN_MILLIS = SEC_IN_MIN * 1000;
    public static final double HOUR_MILLIS = MIN_MILLIS * 60;
    public static final String DISPLAY_FORMAT = "EEEE, MMMM d, yyyy h:mm a";
    public static final SimpleDateFormat displayFormatter = new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault());
    private Context context;
    /**
     * The value 0.01 is replaced by the duration constructor and is never read in date mode.
     */
    private double hoursAndMinutes = 0.01;
    private DateTimePickedListener dateTimePickedListener;
    private TimePickedListener timePickedListener;
    /**
     * Null in duration mode. onTimeChanged relies on that to tell the two modes apart.
     */
    private Calendar calendar;

    public DateTimePicker(@NonNull Context context, double hoursAndMinutes, @NonNull TimePickedListener timePickedListener) {
        this.context = context;
        this.hoursAndMinutes = hoursAndMinutes;
        this.timePickedListener = timePickedListener;
    }

    public DateTimePicker(@NonNull Context context, @NonNull Date date, @NonNull DateTimePickedListener dateTimePickedListener) throws DateTimeParseException {
        this.context = context;
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
        this.dateTimePickedListener = dateTimePickedListener;
    }

    public void showPickDate() {
        final DatePicker datePicker = new DatePicker(context);
        // Passing this as the listener updates calendar while the user scrolls. DatePicker months
        // are zero-based, as Calendar.MONTH is.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        showDialog(datePicker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Applies the picker values again on Done, then opens the time dialog. Cancel only
                // dismisses the dialog, so calendar keeps any changes the listener had already
                // made.
                onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                showPickTime();
            }
        });
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    private void showPickTime() {
        final TimePicker timePicker = new TimePicker(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setHour and setMinute exist only from API 23. Older releases use the deprecated
            // setters.
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            //noinspection deprecation
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        timePicker.setOnTimeChangedListener(this);
        showDialog(timePicker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hour;
                int minute;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    //noinspection deprecation
                    hour = timePicker.getCurrentHour();
                    //noinspection deprecation
                    minute = timePicker.getCurrentMinute();
                }
                onTimeChanged(timePicker, hour, minute);

                // The listener is told only when Done is pressed in the time dialog. Cancelling
                // either dialog reports nothing.
                notifyDateTimePicked();
            }
        });
    }

    public final void showPickTimeForDuration() {
        final TimePicker timePicker = new TimePicker(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For 1.5, getHour gives 1 and getMinutes gives round(0.5 * 60) = 30.
            timePicker.setHour(getHour(hoursAndMinutes));
            timePicker.setMinute(getMinutes(hoursAndMinutes));
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(getHour(hoursAndMinutes));
            //noinspection deprecation
            timePicker.setCurrentMinute(getMinutes(hoursAndMinutes));
        }
        timePicker.setOnTimeChangedListener(this);
        // The 24-hour view lets the hour field show durations from 0 up to 23:59.
        timePicker.setIs24HourView(true);
        showDialog(timePicker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    //onTimeChanged already called on KitKat and prior, so this is only needed for android L
                    //only needed for last listener because it sets the hoursAndMinutes to value in timePicker on init,
                    // which will fall through to button click for android L
                    //noinspection deprecation
                    onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                timePickedListener.onTimePicked(hoursAndMinutes);
            }
        });
    }

    @Override
    public void onTimeChanged(TimePicker view, int hoursOfDay, int minute) {
        if (calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, hoursOfDay);
            calendar.set(Calendar.MINUTE, minute);
        } else {
            // Converts to fractional hours. For 2 h 15 min: (2 * 3600000 + 15 * 60000) / 3600000 =
            // 2.25.
            hoursAndMinutes = (hoursOfDay * HOUR_MILLIS + minute * MIN_MILLIS) / HOUR_MILLIS;
        }
    }

    private void showDialog(View view, DialogInterface.OnClickListener positiveButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Back or a touch outside does not close the dialog. Only its two buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.done, positiveButtonListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void notifyDateTimePicked() {
        dateTimePickedListener.onDateTimePicked(calendar.getTime());
    }

    public static int getMinutes(double hoursAndMinutes) {
        // Takes the fractional part as minutes, rounded. For 2.25 that is 0.25 * 60 = 15.
        return (int) Math.round((hoursAndMinutes - Math.floor(hoursAndMinutes)) * SEC_IN_MIN);
    }

    public static int getHour(double hoursAndMinutes) {
        // The cast truncates toward zero, which equals floor for non-negative durations.
        return (int) hoursAndMinutes;
    }

    public interface DateTimePickedListener {
        void onDateTimePicked(Date date);
    }

    public interface TimePickedListener {
        void onTimePicked(double hours);
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing DateTimePicker
     * instance.
     */
    public class DateTimeParseException extends Exception {
        public DateTimeParseException(Throwable cause) {
            super(cause);
        }
    }
}
