/*
 * Maps each numeric work order status id to two string resources: a title marked with a colour and
 * a plain title. forId scans the constants in declaration order and returns the first one whose id
 * matches. When nothing matches it falls back to UNDEFINED. The last two constants have no server
 * counterpart and are chosen locally by the status manager.
 */
package com.syrevel.valroto.workorders;

import com.syrevel.valroto.R;

public enum WorkOrderStatus {

    UNDEFINED(0, R.string.undefined_color, R.string.undefined),

    NEW_ORDER(1, R.string.new_request_color, R.string.new_request),
    IN_PROGRESS(2, R.string.in_progress_color, R.string.in_progress),
    COMPLETE(3, R.string.complete_color, R.string.complete),
    CLOSED(4, R.string.closed_color, R.string.closed),
    DECLINED(5, R.string.declined_color, R.string.declined),
    PART_ON_ORDER(6, R.string.part_on_order_color, R.string.part_on_order),
    DUPLICATE(7, R.string.duplicate_color, R.string.duplicate),
    VOID(8, R.string.void_string_color, R.string.void_string),
    ON_HOLD(9, R.string.on_hold_color, R.string.on_hold),
    WAITING_FOR_INFO(10, R.string.waiting_for_info_color, R.string.waiting_for_info),
    OPEN_EXTENDED(11, R.string.open_extended_color, R.string.open_extended),

    PENDING(12, R.string.pending_color, R.string.pending),
    WAITING_FUNDING(13, R.string.waiting_funding_color, R.string.waiting_funding),
    DEFERRED(14, R.string.deferred_color, R.string.deferred),
    FORWARDED(15, R.string.forwarded_color, R.string.forwarded),

    //Local statuses:
    PAUSED(16, R.string.paused_color, R.string.paused),
    /**
     * STARTED reuses the IN_PROGRESS resources, so a started order looks the same as IN_PROGRESS
     * on screen while keeping its own id, 17.
     */
    STARTED(17, R.string.in_progress_color, R.string.in_progress);

    public final int id;
    public final int statusTitleResIdWithHtmlColor;
    public final int statusTitle;

    WorkOrderStatus(int id, int statusTitleResIdWithHtmlColor, int statusTitle) {
        this.id = id;
        this.statusTitleResIdWithHtmlColor = statusTitleResIdWithHtmlColor;
        this.statusTitle = statusTitle;
    }

    /**
     * The long argument is compared against the int id by widening. For example, forId(5) gives
     * DECLINED, while forId(0), forId(99) and forId(-1) all give UNDEFINED.
     */
    public static WorkOrderStatus forId(long id) {
        for (WorkOrderStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        return UNDEFINED;
    }
}
