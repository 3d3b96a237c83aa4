/*
 * Keeps two device-local statuses on top of a work order's own status: at most one started order
 * with its start time, and a set of paused order ids. Each is loaded lazily from PreferenceHelper
 * on first access, cached in a field, and written back after every change. getStatusForWorkorder
 * checks paused first, then started, then falls back to the model's status id. Pausing stops a
 * started order and force-starting unpauses a paused one, so these two calls never leave an order
 * both paused and started. One shared instance comes from getInstance.
 */
package com.syrevel.valroto.workorders;

import android.content.Context;
import android.text.format.DateUtils;

import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.utils.PreferenceHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class WorkOrderStatusManager {

    private static WorkOrderStatusManager manager = null;
    private static final String KEY_PAUSED_WORK_ORDER = "com.syrevel.valroto.workorders.KEY_PAUSED_WORK_ORDER";
    private static final String KEY_STARTED_WORK_ORDER = "com.syrevel.valroto.workorders.KEY_STARTED_WORK_ORDER";
    private static final String KEY_STARTED_MODEL = "startedModel";
    private static final String KEY_STARTED_TS = "startedTs";
    private PreferenceHelper helper;
    private PausedWorkOrders pausedWorkOrders;
    private StartedWorkOrder startedWorkOrder;

    /**
     * The instance is created on the first call; every later call ignores its context argument.
     */
    public static WorkOrderStatusManager getInstance(Context context) {
        if (manager == null) {
            manager = new WorkOrderStatusManager(context);
        }
        return manager;
    }

    private WorkOrderStatusManager(Context context) {
        // Uses the application context, so the long-lived singleton does not keep the caller's
        // activity referenced.
        helper = new PreferenceHelper(context.getApplicationContext());
    }

    /**
     * Never returns null. If nothing is stored, it returns an empty work order stamped with the
     * current time, which is cached but not persisted.
     */
    public StartedWorkOrder getStartedWorkOrder() {
        if (startedWorkOrder == null) {
            startedWorkOrder = helper.getObject(KEY_STARTED_WORK_ORDER, StartedWorkOrder.class);
        }
        if (startedWorkOrder == null) {
            //nothing saved yet, fall back to an empty work order
            startedWorkOrder = new StartedWorkOrder();
            startedWorkOrder.setFields(WorkOrderFull.getEmptyWorkOrder(), System.currentTimeMillis());
        }
        return startedWorkOrder;
    }

    /**
     * Replaces whatever order was started before, without adding that order to the paused set, and
     * resets the start time to now.
     */
    public void forceStartWorkOrder(WorkOrderFull workOrder) {
        //if the work order is paused, unpause it first
        if (isPaused(workOrder)) {
            unPause(workOrder);
        }
        //now if the work order is started, we have nothing to do, return
        if (isStarted(workOrder)) {
            return;
        }

        //just force the work order to start.
        getStartedWorkOrder().setFields(workOrder, System.currentTimeMillis());
        // The getStartedWorkOrder call above guarantees the field is non-null before it is
        // persisted.
        saveStartedWorkOrder();
    }

    /**
     * if our started work order is the same as the work order we get, stop it.
     * Otherwise, return false.
     */
    public boolean stopWorkOrder(WorkOrderModel workOrder) {
        // Clearing the field makes the next getStartedWorkOrder find nothing stored and rebuild
        // the empty fallback.
        if (isStarted(workOrder)) {
            startedWorkOrder = null;
            helper.removeObjectForKey(KEY_STARTED_WORK_ORDER);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares ids only. If the cached model throws while being read, the stored data is re-parsed
     * in its older layout and the comparison runs once more.
     */
    public boolean isStarted(WorkOrderModel workOrderModel) {
        WorkOrderModel startedModel = getStartedWorkOrder().getStartedModel();
        try {
            //orphaned work orders will cause a runtime exception
            return startedModel.getId() == workOrderModel.getId();
        } catch (Exception e) {
            //immediately update the started work order
            updateStartedWorkOrderForNewVersion();
            // Runs after updateStartedWorkOrderForNewVersion has overwritten the cached started
            // order in place.
            return getStartedWorkOrder().getStartedModel().getId() == workOrderModel.getId();
        }
    }

    private void saveStartedWorkOrder() {
        helper.persistObject(KEY_STARTED_WORK_ORDER, startedWorkOrder);
    }

    public PausedWorkOrders getPausedWorkOrders() {
        if (pausedWorkOrders == null) {
            pausedWorkOrders = helper.getObject(KEY_PAUSED_WORK_ORDER, PausedWorkOrders.class);
        }
        if (pausedWorkOrders == null) {
            pausedWorkOrders = new PausedWorkOrders();
        }
        return pausedWorkOrders;
    }

    /**
     * Stops the order first so it cannot stay started while paused. Pausing an order that is
     * already paused returns without writing.
     */
    public void pauseWorkOrder(WorkOrderModel workOrderModel) {

        if (isStarted(workOrderModel)) {
            stopWorkOrder(workOrderModel);
        }

        if (isPaused(workOrderModel)) {
            return;
        }
        getPausedWorkOrders().add(workOrderModel.getId());
        savePausedWorkOrders();
    }

    /**
     * For example, an order started 90 minutes ago gives 5,400,000 / 3,600,000 = 1.5 hours. Any
     * order that is not the started one gives 0.
     */
    public double getStartedTimeEllapsedHours(WorkOrderModel workOrderModel) {
        if (!isStarted(workOrderModel)) {
            return 0;
        }
        return ((double) System.currentTimeMillis() - getStartedWorkOrder().startedTs) / DateUtils.HOUR_IN_MILLIS;
    }

    private void savePausedWorkOrders() {
        // Persists the field directly; every caller has gone through getPausedWorkOrders first, so
        // the field is non-null here.
        helper.persistObject(KEY_PAUSED_WORK_ORDER, pausedWorkOrders);
    }

    /**
     * Returns true only when the id was actually removed and the set was saved.
     */
    public boolean unPause(WorkOrderModel workOrderModel) {
        if (isPaused(workOrderModel)) {
            getPausedWorkOrders().remove(workOrderModel.getId());
            savePausedWorkOrders();
            return true;
        }
        return false;
    }

    public void clearAllLocalStatuses(WorkOrderModel workOrderModel) {
        unPause(workOrderModel);
        stopWorkOrder(workOrderModel);
    }

    public boolean isPaused(WorkOrderModel workOrderModel) {
        return getPausedWorkOrders().isPaused(workOrderModel.getId());
    }

    /**
     * A paused status takes priority over started, and both take priority over the model's own
     * status id.
     */
    public WorkOrderStatus getStatusForWorkorder(WorkOrderModel workOrderModel) {
        if (isPaused(workOrderModel)) {
            return WorkOrderStatus.PAUSED;
        }
        if (isStarted(workOrderModel)) {
            return WorkOrderStatus.STARTED;
        }
        return WorkOrderStatus.forId(workOrderModel.getStatusId());
    }

    /**
     * Drops both caches and both stored keys, so the next getters return fresh empty objects.
     */
    public void clearAllSavedStatuses() {
        pausedWorkOrders = null;
        startedWorkOrder = null;
        helper.removeObjectForKey(KEY_PAUSED_WORK_ORDER);
        helper.removeObjectForKey(KEY_STARTED_WORK_ORDER);
    }

    /**
     * Backed by a set, so pausing the same id twice keeps a single entry.
     */
    public class PausedWorkOrders {
        /*
         * Ids of the paused work orders.
         */
        Set<Long> pausedWorkOrders;

        PausedWorkOrders() {
            pausedWorkOrders = new HashSet<>();

        }

        boolean remove(Long workOrderId) {
            return pausedWorkOrders.remove(workOrderId);
        }

        boolean add(Long workOrderId) {
            return pausedWorkOrders.add(workOrderId);
        }

        boolean isPaused(Long workOrderId) {
            return pausedWorkOrders.contains(workOrderId);
        }

        public boolean isEmpty() {
            return pausedWorkOrders.isEmpty();
        }
    }

    /**
     * Its field names match KEY_STARTED_MODEL and KEY_STARTED_TS, which is what lets the raw
     * stored JSON be read back field by field.
     */
    public class StartedWorkOrder {
        WorkOrderFull startedModel;
        long startedTs;

        public void setFields(WorkOrderFull startedModel, long startedTs) {
            this.startedModel = startedModel;
            this.startedTs = startedTs;
        }

        public WorkOrderFull getStartedModel() {
            return startedModel;
        }
    }

    public interface StatusNotification<T> {
        void onStatusNotificationEvent(T workOrder);
    }

    /**
     * Reads the raw stored string, takes startedTs as a long and startedModel as a string, and
     * rebuilds a WorkOrderFull from that string. Any failure is printed and swallowed, leaving the
     * cache and the stored data as they were.
     */
    private void updateStartedWorkOrderForNewVersion(){
        try {
            String workOrderString = helper.getObjectAsString(KEY_STARTED_WORK_ORDER);
            JSONObject workOrderJson = new JSONObject(workOrderString);
            long startedTs = workOrderJson.getLong(KEY_STARTED_TS);
            String model = workOrderJson.getString(KEY_STARTED_MODEL);

            //now get a full work order
            WorkOrderFull oldFull = new WorkOrderFull(model);
            getStartedWorkOrder().setFields(oldFull, startedTs);
            saveStartedWorkOrder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
