/*
 * Builds the display text for work-order rows: a location breadcrumb, and a details line holding
 * the status title, the priority and how long the order has been open. The constructor resolves
 * strings and the priority color map from resources once. formatDetails clears and refills one
 * SpannableStringBuilder held by the instance and returns that same object, so a caller must use
 * or copy the result before the next call. getLocationDrilldown likewise reuses one list.
 */
package com.syrevel.valroto.workorders;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This class will hold the raw strings and spans needed to format text appearing in work orders.
 */
public class WorkOrderFormatter {
  /**
   * The empty string, a real null and the literal text "null" all count as missing location parts.
   */
  private static final List<String> EMPTY_ITEMS = Arrays.asList("", null, "null");
  public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  /**
   * One shared, non-lenient parser; the pattern has no zone field, so server times are read in the
   * device's default zone.
   */
  private static final SimpleDateFormat PARSER = new TimeZoneFormat(SERVER_DATE_FORMAT);
  private static final long HOUR_IN_MILLIS = 3600000;
  private static final long MINUTE_IN_MILLIS = 60000;
  private static final long DAY_IN_MILLIS = 86400000;

  private static final String LOCATION_DIVIDER = " > ";

  private static final EnumSet<WorkOrderStatus> COMPLETE_STATUSES = WorkOrderBucket.getCompleteStatusBucket();
  private static final EnumSet<WorkOrderStatus> ON_HOLD_STATUSES = WorkOrderBucket.getOnHoldStatusBucket();
  private static final EnumSet<WorkOrderStatus> LOCAL_STATUSES = WorkOrderBucket.getLocallyTrackedStatuses();

  /**
   * With leniency off, out-of-range fields such as a month of 13 fail to parse instead of rolling
   * into the next year.
   */
  public static class TimeZoneFormat extends SimpleDateFormat {
    public TimeZoneFormat(String format) {
      super(format);
      setLenient(false);
      setTimeZone(TimeZone.getDefault());
    }
  }

  private Context context;
  private String locationDivider, noLocation, inTheFuture;
  private WorkOrderStatusManager manager;
  /**
   * The keys are the localized plain priority labels, so a model's priority matches only if it
   * equals that text exactly.
   */
  private Map<String, Spanned> prioritySpannableMap = new HashMap<>();
  private SpannableStringBuilder builder = new SpannableStringBuilder();
  private List<String> formatLocation = new ArrayList<>();
  private Spanned onHoldColored;

  public WorkOrderFormatter(Context context) {
    initColorMap(context);
    this.context = context.getApplicationContext();
    this.manager = WorkOrderStatusManager.getInstance(context);
    this.locationDivider = LOCATION_DIVIDER;
    this.noLocation = context.getString(R.string.no_location_provided);
    this.inTheFuture = context.getString(R.string.suffix_future_task);
    this.onHoldColored = Html.fromHtml(context.getString(WorkOrderStatus.ON_HOLD.statusTitleResIdWithHtmlColor));
  }

  private void initColorMap(Context context) {
    Resources resources = context.getResources();
    prioritySpannableMap.put(resources.getString(R.string.emergency), Html.fromHtml(resources.getString(R.string.emergency_colored)));
    prioritySpannableMap.put(resources.getString(R.string.safety), Html.fromHtml(resources.getString(R.string.safety_colored)));
    prioritySpannableMap.put(resources.getString(R.string.high), Html.fromHtml(resources.getString(R.string.high_colored)));
    prioritySpannableMap.put(resources.getString(R.string.medium), Html.fromHtml(resources.getString(R.string.medium)));
    prioritySpannableMap.put(resources.getString(R.string.low), Html.fromHtml(resources.getString(R.string.low_colored)));
    prioritySpannableMap.put(resources.getString(R.string.scheduled), Html.fromHtml(resources.getString(R.string.scheduled_colored)));
  }

  /**
   * Example: location "Main", building null, area "", area number "null" and equipment "Pump" give
   * "Main > Pump"; if all five parts are missing, the no-location string is returned.
   */
  public String getLocationDrilldown(WorkOrderModel model) {
    formatLocation.clear();
    formatLocation.add(model.getLocationName());
    formatLocation.add(model.getBuildingName());
    formatLocation.add(model.getAreaName());
    formatLocation.add(model.getAreaNumber());
    formatLocation.add(model.getEquipmentName());
    formatLocation.removeAll(EMPTY_ITEMS);

    return formatLocation.size() == 0 ? noLocation : TextUtils.join(locationDivider, formatLocation);
  }

  public SpannableStringBuilder formatDetails(WorkOrderModel model) {
    builder.clear();
    // The status comes from the status manager, while the bucket is derived from the model's
    // assignee and status id.
    WorkOrderStatus workOrderStatus = manager.getStatusForWorkorder(model);
    WorkOrderBucket workOrderBucket = WorkOrderBucket.getBucketForWorkOrder(model);
    //Lead with the status item.
    switch (workOrderBucket) {
      case OPEN:
        // In the open bucket, only a PAUSED or STARTED status gets a title; other open statuses
        // begin with the priority.
        if (LOCAL_STATUSES.contains(workOrderStatus)) {
          handleStatusTitle(Html.fromHtml(context.getString(workOrderStatus.statusTitleResIdWithHtmlColor)), builder);
        }
        handlePriorityAndOpenForString(model, builder);
        break;
      case ON_HOLD:
        handleStatusTitle(onHoldColored, builder);
        handlePriorityAndOpenForString(model, builder);
        break;
      // Complete, closed and void orders show only their colored title, with no priority or age.
      case COMPLETE:
        builder.append(Html.fromHtml(context.getString(workOrderStatus.statusTitleResIdWithHtmlColor)));
        break;
      case TEAM:
        // This break leaves the switch, so complete statuses skip the priority and the age.
        if (COMPLETE_STATUSES.contains(workOrderStatus)) {
          builder.append(Html.fromHtml(context.getString(workOrderStatus.statusTitleResIdWithHtmlColor)));
          break;
        }
        if (LOCAL_STATUSES.contains(workOrderStatus)) {
          handleStatusTitle(Html.fromHtml(context.getString(workOrderStatus.statusTitleResIdWithHtmlColor)), builder);
        } else if (ON_HOLD_STATUSES.contains(workOrderStatus)) {
          handleStatusTitle(onHoldColored, builder);
        }
        handlePriorityAndOpenForString(model, builder);
        break;
      case UNASSIGNED:
        if (ON_HOLD_STATUSES.contains(workOrderStatus)) {
          handleStatusTitle(onHoldColored, builder);
        }
        handlePriorityAndOpenForString(model, builder);
        break;
    }
    return builder;
  }

  private void handleStatusTitle(Spanned status, SpannableStringBuilder builder) {
    builder.append(status);
    builder.append(" | ");
  }

  private void handlePriorityAndOpenForString(WorkOrderModel model, SpannableStringBuilder builder) {
    // An unknown or null priority gets null from the map, which TextUtils.isEmpty treats as empty,
    // so nothing is appended.
    if (!TextUtils.isEmpty(prioritySpannableMap.get(model.getPriority()))) {
      builder.append(prioritySpannableMap.get(model.getPriority()));
    }
    Spanned openForString = getOpenForString(model);
    // This is null when the request date could not be parsed, and then the separator is left out
    // as well.
    if (!TextUtils.isEmpty(openForString)) {
      builder.append(" | ");
      builder.append(openForString);
    }
  }

  /**
   * Build the greyed 'Open X units' text, or null if the request date can't be parsed.
   */
  private Spanned getOpenForString(WorkOrderModel wo) {
    try {
      StringBuilder openFor = new StringBuilder("<font color='#999999'>Open ");
      // The diff is positive when the request lies in the past. Any exception, such as a
      // ParseException for a malformed date, is caught below and yields null.
      long diff = System.currentTimeMillis() - PARSER.parse(wo.getRequestedAt()).getTime();

      // For example, a diff of 90,000,000 ms exceeds a day and convert truncates it to 1, giving
      // "Open 1 days". Exactly 3,600,000 ms is not above an hour, so it shows "Open 60 minutes".
      TimeUnit unit = unitForLong(Math.abs(diff));
      openFor.append(unit.convert(Math.abs(diff), TimeUnit.MILLISECONDS));
      openFor.append(" ").append(unit.toString().toLowerCase());

      // A future request date gives a negative diff; its magnitude is shown, with the future
      // suffix appended.
      if (diff < 0) {
        openFor.append(" ").append(inTheFuture);
      }
      openFor.append("</font>");
      return Html.fromHtml(openFor.toString());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private TimeUnit unitForLong(long diffTime) {
    if (diffTime > DAY_IN_MILLIS) {
      return TimeUnit.DAYS;
    } else if (diffTime > HOUR_IN_MILLIS) {
      return TimeUnit.HOURS;
    } else if (diffTime > MINUTE_IN_MILLIS) {
      return TimeUnit.MINUTES;
    } else {
      return TimeUnit.SECONDS;
    }
  }

  /**
   * Copies the trimmed description into the editor; a null description makes trim() throw
   * NullPointerException.
   */
  public static void trimProblemDescription(WorkOrderFull fullWorkOrder) {
    fullWorkOrder.getWorkOrderEditor().setDescription(fullWorkOrder.getDescription().trim());
  }
}
