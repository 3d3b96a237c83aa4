/*
 * Binds one work order to a list row's views. format fills the text views according to which row
 * layout is in use, and handleStatusBar colours or hides a separate status bar view from the
 * order's status. The context stored at construction builds content descriptions that embed the
 * work order id.
 */
package com.syrevel.valroto.workorders.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valroto.dudesdk.adapters.FFListItemClickListener;
import com.valroto.dudesdk.adapters.viewholders.FFListViewHolder;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.workorders.WorkOrderFormatter;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;

import java.util.HashMap;
import java.util.Map;

public class WorkOrderViewHolder extends FFListViewHolder {

    /**
     * Only PAUSED and STARTED have a background; any other status maps to null, which
     * handleStatusBar treats as "hide the bar".
     */
    private static Map<WorkOrderStatus, Integer> statusDrawableMap;
    static {
        statusDrawableMap = new HashMap<>();
        statusDrawableMap.put(WorkOrderStatus.PAUSED, R.drawable.footer_orange_selector);
        statusDrawableMap.put(WorkOrderStatus.STARTED, R.drawable.footer_green_selector);
    }

    public TextView location;
    public TextView description;
    public TextView details;
    public TextView assignedTo;
    private Context context;

    /**
     * The four text views are looked up once here, so format can be called repeatedly as the
     * holder is rebound to different work orders.
     */
    public WorkOrderViewHolder(View itemView, FFListItemClickListener listener, Context context) {
        super(itemView, listener);
        location = itemView.findViewById(R.id.work_order_list_location);
        description = itemView.findViewById(R.id.work_order_list_description);
        details = itemView.findViewById(R.id.work_order_list_details);
        assignedTo = itemView.findViewById(R.id.work_order_list_assigned_to);
        this.context = context;
    }

    /**
     * itemLayout must be one of the two row layout ids; any other value matches no case and leaves
     * every view unchanged.
     */
    public void format(int itemLayout, WorkOrderModel workOrder, WorkOrderFormatter formatter) {
        long id;
        switch(itemLayout){
            // The full layout also shows the assignee, then falls through to the shared fields
            case R.layout.work_order_list_item_full:
                assignedTo.setText(workOrder.getAssignee().getFullName());
            case R.layout.work_order_list_item_partial:
                // Each content description below formats this id into a string resource, so every
                // field of the row is announced with its work order number.
                id = workOrder.getId();
                location.setText(formatter.getLocationDrilldown(workOrder));
                location.setContentDescription(context.getString(R.string.wo_id_location , id));
                description.setText(workOrder.getDescription());
                description.setContentDescription(context.getString(R.string.wo_id_description , id));
                details.setText(formatter.formatDetails(workOrder));
                details.setContentDescription(context.getString(R.string.wo_id_priority , id));
                break;
        }
    }

    public void handleStatusBar(View statusBar, WorkOrderStatusManager statusManager, WorkOrderModel workOrder) {
        WorkOrderStatus status = statusManager.getStatusForWorkorder(workOrder);
        // A status absent from the map yields null here rather than throwing.
        Integer drawableRes = statusDrawableMap.get(status);
        int oldVisibility = statusBar.getVisibility();
        long id = workOrder.getId();
        statusBar.setContentDescription(context.getString(R.string.wo_id_status , id));
        // Visibility is changed only when it differs from the current value; the background is set
        // only when the bar is shown.
        if (drawableRes == null) {
            if (oldVisibility != View.GONE) {
                statusBar.setVisibility(View.GONE);
            }
        } else {
            if (oldVisibility != View.VISIBLE) {
                statusBar.setVisibility(View.VISIBLE);
            }
            statusBar.setBackgroundResource(drawableRes);
        }
    }
}
