/*
 * Groups work-order statuses into five display buckets, each with a title string, an icon and a
 * status set. Every static getter builds a new EnumSet on each call, so callers such as
 * StatusHeader can combine or change the result without affecting anything else. TEAM is the union
 * of open, on-hold and complete, and UNASSIGNED is the union of open and on-hold.
 * getStatusModelsForBucket turns a bucket's set into StatusModel filter entries.
 * getBucketForWorkOrder classifies an order by its assignee first and then by its status.
 */
package com.syrevel.valroto.workorders;

import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.StatusModel;
import com.syrevel.valroto.models.WorkOrderModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Defines the various buckets by which we organize work orders by status for display and interaction.
 */
public enum WorkOrderBucket {

  /**
   * Each constant stores its own set, built by the matching getter when the enum is initialized.
   */
  OPEN(R.string.open_work_orders, R.drawable.ic_open_work_order, getOpenStatusBucket()),
  ON_HOLD(R.string.on_hold_work_orders, R.drawable.ic_on_hold, getOnHoldStatusBucket()),
  COMPLETE(R.string.finished_work_orders, R.drawable.ic_finished_work_order, getCompleteStatusBucket()),
  TEAM(R.string.teams_work_orders, R.drawable.ic_team_work_orders, getTeamStatusBucket()),
  UNASSIGNED(R.string.unassigned_work_orders, R.drawable.ic_unassigned_work_order, getUnassignedStatusBucket());

  private final EnumSet<WorkOrderStatus> bucket;
  public final int bucketName, drawableId;

  WorkOrderBucket(int bucketName, int drawableId, EnumSet<WorkOrderStatus> statuses) {
    this.bucketName = bucketName;
    this.drawableId = drawableId;
    this.bucket = statuses;
  }

  /**
   * EnumSet.contains returns false for null, so a null status belongs to no bucket.
   */
  public boolean isInBucket(WorkOrderStatus status) {
    return bucket.contains(status);
  }

  public static EnumSet<WorkOrderStatus> getOpenStatusBucket() {
    return EnumSet.of(WorkOrderStatus.NEW_ORDER, WorkOrderStatus.IN_PROGRESS, WorkOrderStatus.PENDING,
        WorkOrderStatus.FORWARDED, WorkOrderStatus.OPEN_EXTENDED, WorkOrderStatus.DEFERRED);
  }

  public static EnumSet<WorkOrderStatus> getOnHoldStatusBucket() {
    return EnumSet.of(WorkOrderStatus.PART_ON_ORDER, WorkOrderStatus.ON_HOLD, WorkOrderStatus.WAITING_FUNDING,
        WorkOrderStatus.WAITING_FOR_INFO);
  }

  public static EnumSet<WorkOrderStatus> getCompleteStatusBucket() {
    return EnumSet.of(WorkOrderStatus.COMPLETE, WorkOrderStatus.DECLINED, WorkOrderStatus.DUPLICATE);
  }

  /**
   * Locally tracked and closed/void statuses are not part of the team set.
   */
  public static EnumSet<WorkOrderStatus> getTeamStatusBucket() {
    EnumSet<WorkOrderStatus> teamStatuses = EnumSet.noneOf(WorkOrderStatus.class);
    teamStatuses.addAll(getOpenStatusBucket());
    teamStatuses.addAll(getOnHoldStatusBucket());
    teamStatuses.addAll(getCompleteStatusBucket());
    return teamStatuses;
  }

  public static EnumSet<WorkOrderStatus> getUnassignedStatusBucket() {
    EnumSet<WorkOrderStatus> unassignedStatuses = EnumSet.noneOf(WorkOrderStatus.class);
    unassignedStatuses.addAll(getOpenStatusBucket());
    unassignedStatuses.addAll(getOnHoldStatusBucket());
    return unassignedStatuses;
  }

  /**
   * PAUSED and STARTED belong to none of the five buckets; StatusHeader and WorkOrderFormatter use
   * this set on its own.
   */
  public static EnumSet<WorkOrderStatus> getLocallyTrackedStatuses() {
    EnumSet<WorkOrderStatus> locallyTracked = EnumSet.noneOf(WorkOrderStatus.class);
    locallyTracked.add(WorkOrderStatus.PAUSED);
    locallyTracked.add(WorkOrderStatus.STARTED);

    return locallyTracked;
  }

  /**
   * CLOSED and VOID are also outside every bucket's set, yet getBucketForWorkOrder sorts them into
   * COMPLETE.
   */
  public static EnumSet<WorkOrderStatus> getClosedVoidStatuses() {
    EnumSet<WorkOrderStatus> closedVoidStatuses = EnumSet.noneOf(WorkOrderStatus.class);
    closedVoidStatuses.add(WorkOrderStatus.CLOSED);
    closedVoidStatuses.add(WorkOrderStatus.VOID);

    return closedVoidStatuses;
  }

  /**
   * Get the bucket of statuses for this filter.
   *
   * @param bucket the bucket whose statuses are wanted
   * @return the list of statuses, each with an empty status name and only the status ID set.
   */
  public static List<StatusModel> getStatusModelsForBucket(WorkOrderBucket bucket) {
    List<StatusModel> filterWorkOrderStatuses = new ArrayList<>();
    EnumSet<WorkOrderStatus> workOrderStatuses = null;
    // Every constant has a case here; a null bucket makes the switch throw NullPointerException.
    switch (bucket) {
      case OPEN:
        workOrderStatuses = getOpenStatusBucket();
        break;
      case ON_HOLD:
        workOrderStatuses = getOnHoldStatusBucket();
        break;
      case COMPLETE:
        workOrderStatuses = getCompleteStatusBucket();
        break;
      case TEAM:
        workOrderStatuses = getTeamStatusBucket();
        break;
      case UNASSIGNED:
        workOrderStatuses = getUnassignedStatusBucket();
        break;
    }
    if (workOrderStatuses != null) {
      // EnumSet iterates in WorkOrderStatus declaration order, so the returned list keeps that
      // order.
      for (WorkOrderStatus status : workOrderStatuses) {
        StatusModel model = new StatusModel(status.id, "");
        filterWorkOrderStatuses.add(model);
      }
    }
    return filterWorkOrderStatuses;
  }

  public static WorkOrderBucket getBucketForWorkOrder(WorkOrderModel workOrderModel) {
    // The assignee is checked before the status, so an unassigned order is UNASSIGNED even when
    // its status is complete.
    if (Assignee.UNASSIGNED.equals(workOrderModel.getAssignee())) {
      return WorkOrderBucket.UNASSIGNED;
    }
    WorkOrderStatus workOrderStatus = WorkOrderStatus.forId(workOrderModel.getStatusId());
    // The tests run in order: open, then on-hold, then complete or closed/void. A status in none
    // of these, such as PAUSED or STARTED, drops through to the final OPEN.
    if (getOpenStatusBucket().contains(workOrderStatus)) {
      return WorkOrderBucket.OPEN;
    } else if (getOnHoldStatusBucket().contains(workOrderStatus)) {
      return WorkOrderBucket.ON_HOLD;
    } else if (getCompleteStatusBucket().contains(workOrderStatus) || getClosedVoidStatuses().contains(workOrderStatus)) {
      return WorkOrderBucket.COMPLETE;
    } else if (getTeamStatusBucket().contains(workOrderStatus)) {
      return WorkOrderBucket.TEAM;
    }
    //Should never reach this point really.
    return WorkOrderBucket.OPEN;
  }
}
