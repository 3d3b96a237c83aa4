/*
 * A TextView header that shows a work order's status title and exposes the status as a custom
 * drawable state, so state-list drawables and colors can style it per status. setWorkOrderStatus
 * accepts only statuses from the union built in the static block. It stores the status, sets the
 * title text and calls refreshDrawableState, so onCreateDrawableState runs again and adds the
 * matching state attribute. onDraw adds a gray line along the bottom edge.
 */
package com.syrevel.valroto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrevel.valroto.R;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import java.util.EnumSet;

public class StatusHeader extends TextView {

    /**
     * Each array holds one custom attribute, which onCreateDrawableState merges into the view's
     * state.
     */
    public static final int[] STATE_ON_HOLD = {R.attr.state_on_hold};
    public static final int[] STATE_IN_PROGRESS = {R.attr.state_in_progress};
    public static final int[] STATE_PAUSED = {R.attr.state_paused};
    public static final int[] STATE_DECLINED = {R.attr.state_declined};
    public static final int[] STATE_DUPLICATE = {R.attr.state_duplicate};
    public static final int[] STATE_COMPLETED = {R.attr.state_completed};
    public static final int[] STATE_CLOSED = {R.attr.state_closed};
    public static final int[] STATE_VOID = {R.attr.state_void};
    private static final EnumSet<WorkOrderStatus> VALID_HEADER_STATUSES = EnumSet.noneOf(WorkOrderStatus.class);

    static {
        // Union of the on-hold, complete, locally tracked and closed/void sets; open-bucket
        // statuses such as NEW_ORDER are not included, so setWorkOrderStatus rejects them.
        VALID_HEADER_STATUSES.addAll(WorkOrderBucket.getOnHoldStatusBucket());
        VALID_HEADER_STATUSES.addAll(WorkOrderBucket.getCompleteStatusBucket());
        VALID_HEADER_STATUSES.addAll(WorkOrderBucket.getLocallyTrackedStatuses());
        VALID_HEADER_STATUSES.addAll(WorkOrderBucket.getClosedVoidStatuses());
    }

    /**
     * Stays UNDEFINED until a status is accepted, and until then the plain base drawable state is
     * used.
     */
    private WorkOrderStatus orderStatus = WorkOrderStatus.UNDEFINED;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatusHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public StatusHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke width equals the display density, which is one dp, for example 2 px on a
        // density-2.0 screen.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        paint.setColor(context.getResources().getColor(R.color.secondary_gray));
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (orderStatus != null && orderStatus != WorkOrderStatus.UNDEFINED) {
            // Six spare slots are reserved, more than the single extra attribute merged below
            // needs.
            final int[] baseState = super.onCreateDrawableState(extraSpace + 6);
            int[] extraState;
            switch (orderStatus) {
                case ON_HOLD:
                case WAITING_FOR_INFO:
                case WAITING_FUNDING:
                case PART_ON_ORDER:
                    extraState = STATE_ON_HOLD;
                    break;
                case IN_PROGRESS:
                case STARTED:
                    extraState = STATE_IN_PROGRESS;
                    break;
                case PAUSED:
                    extraState = STATE_PAUSED;
                    break;
                case DECLINED:
                    extraState = STATE_DECLINED;
                    break;
                case DUPLICATE:
                    extraState = STATE_DUPLICATE;
                    break;
                case COMPLETE:
                    extraState = STATE_COMPLETED;
                    break;
                case CLOSED:
                    extraState = STATE_CLOSED;
                    break;
                case VOID:
                    extraState = STATE_VOID;
                    break;
                // A status with no mapped attribute leaves the base state unchanged.
                default:
                    extraState = null;
            }
            if (extraState != null) {
                mergeDrawableStates(baseState, extraState);
            }
            return baseState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), paint);
    }

    /**
     * For anything outside the accepted set, including null because EnumSet.contains(null) is
     * false, it returns false and keeps the previous status and text.
     */
    public boolean setWorkOrderStatus(WorkOrderStatus workOrderStatus) {
        if (VALID_HEADER_STATUSES.contains(workOrderStatus)) {
            orderStatus = workOrderStatus;

            setText(getContext().getString(workOrderStatus.statusTitle));
            // Without this refresh, the drawable state would keep the old status attribute.
            refreshDrawableState();
            return true;
        }

        return false;
    }
}
