/*
 * Supplies work order rows to a swipeable list, choosing a partial or full layout for each row and
 * deriving each row's swipe actions from its assignment and status. A right swipe offers assign
 * for unassigned orders, complete for started ones and otherwise an action based on status. A left
 * swipe offers more for unassigned orders and otherwise an action based on status. The swipe
 * label, background colour and performed action each apply these rules separately, so they must be
 * changed together. Performing a swipe records a tracking event and, when the owning fragment is a
 * WorkOrderListFragment, passes it the work order id, the action and the row view.
 */
package com.syrevel.valroto.workorders.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.valroto.dudesdk.adapters.FFListAdapter;
import com.valroto.dudesdk.adapters.FFListItemClickListener;
import com.valroto.dudesdk.adapters.viewholders.FFListViewHolder;
import com.valroto.dudesdk.utils.FFColorUtils;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.tracking.NewRelicTracking;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderFormatter;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.actions.StatusAction;

public class WorkOrderListAdapter extends FFListAdapter {
	private Fragment fragment;
	private WorkOrderStatusManager statusManager;
	private FFListItemClickListener clickListener;
	private WorkOrderFormatter formatter;
	private FilterModel filterModel;
	private UserModel userModel;

	/**
	 * The status manager and formatter are built from fragment.getActivity(), so the fragment
	 * needs a host activity when the adapter is created. The filter and the user may both be null.
	 */
	public WorkOrderListAdapter(Fragment fragment, PagingListener pagingListener, @Nullable FilterModel filterModel, @Nullable UserModel userModel) {
		super(pagingListener);
		this.fragment = fragment;
		this.statusManager = WorkOrderStatusManager.getInstance(fragment.getActivity());
		this.formatter = new WorkOrderFormatter(fragment.getActivity());
		this.filterModel = filterModel;
		this.userModel = userModel;
	}

	/**
	 * Each holder created after this call receives this listener, so it should be set before the
	 * list shows any rows.
	 */
	public void setClickListener(@NonNull FFListItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setFilterModel(@Nullable FilterModel filterModel){
		this.filterModel = filterModel;
	}

	@Override
	public FFListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindFFListViewHolder(FFListViewHolder holder, int position) {
		WorkOrderModel model = getModelAtPosition(position);
		WorkOrderViewHolder workOrderHolder = (WorkOrderViewHolder) holder;
		workOrderHolder.handleStatusBar(workOrderHolder.sideBar, statusManager, model);
		// The view type passed to format is the layout resource id chosen by getItemViewType.
		workOrderHolder.format(getItemViewType(position), model, formatter);
	}

	@Override
	public int getItemViewType(int position) {
		// The layout resource id is used as the view type, so partial and full rows are recycled
		// separately.
		return shouldDisplayPartial(getModelAtPosition(position))? R.layout.work_order_list_item_partial : R.layout.work_order_list_item_full;
	}

	/**
	 * An unassigned order always gets the partial layout, and a direct-reports filter otherwise
	 * forces the full one. Otherwise a row is partial only when a user is known and the assignee's
	 * user name equals that user's id: for example, id "u7" with assignee "u7" gives partial. With
	 * neither a filter nor a user, as in search, only unassigned rows are partial.
	 */
	private boolean shouldDisplayPartial(WorkOrderModel model){
		if(Assignee.UNASSIGNED.equals(model.getAssignee())){
			return true;
		}

		if(filterModel != null && FilterModel.DIRECT_REPORTS_ASSIGNEE.equals(filterModel.getAssignedTo())){
			return false;
		}

		if(userModel != null){
			return userModel.getUserId().equals(model.getAssignee().getUserName());
		}

		return false;
	}

	private boolean isUnassigned(int position) {
		WorkOrderModel model = getModelAtPosition(position);
		return Assignee.UNASSIGNED.equals(model.getAssignee());
	}

	@Override
	protected FFListViewHolder getViewHolderInstance(View view) {
		return new WorkOrderViewHolder(view, clickListener, fragment.getActivity());
	}

	@Override
	public int onGetSwipeReactionType(FFListViewHolder viewHolder, int position, int x, int y) {
		WorkOrderModel model = getModelAtPosition(position);
		WorkOrderStatus status = WorkOrderStatus.forId(model.getStatusId());

		// Closed and voided work orders can't be swiped
		if (WorkOrderBucket.getClosedVoidStatuses().contains(status)) {
			return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
		}

		return super.onGetSwipeReactionType(viewHolder, position, x, y);
	}

	@Override
	protected int getSwipeBackgroundColor(int position, int direction) {
		// Each direction constant maps to the background of the matching action; for example, a
		// right swipe on an unassigned row takes ASSIGN's background. Any other direction gets no
		// background.
		switch (direction) {
			case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
				return getRightSwipeStatusAction(position).background;

			case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
				return getLeftSwipeStatusAction(position).background;

			default:
				return FFColorUtils.FF_NO_BACKGROUND;
		}
	}

	private WorkOrderModel getModelAtPosition(int position){
		return (WorkOrderModel) getItemAt(position);
	}

	private StatusAction getLeftSwipeStatusAction(int position) {
		return isUnassigned(position)? StatusAction.MORE : getLeftStatusAction(WorkOrderStatus.forId(getModelAtPosition(position).getStatusId()));
	}

	/**
	 * Order matters: an order that is unassigned and also started still gets ASSIGN, and only
	 * assigned started orders get COMPLETE.
	 */
	private StatusAction getRightSwipeStatusAction(int position) {
		WorkOrderModel model = getModelAtPosition(position);

		if (isUnassigned(position)) {
			return StatusAction.ASSIGN;
		} else if (statusManager.isStarted(model)) {
			return StatusAction.COMPLETE;
		}

		return getRightStatusAction(WorkOrderStatus.forId(model.getStatusId()));
	}

	/**
	 * The twelve open statuses listed here offer MORE, and any other status falls through to
	 * REOPEN.
	 */
	private StatusAction getLeftStatusAction(WorkOrderStatus status) {
		switch (status) {
			case NEW_ORDER:
			case IN_PROGRESS:
			case PAUSED:
			case ON_HOLD:
			case PART_ON_ORDER:
			case WAITING_FOR_INFO:
			case WAITING_FUNDING:
			case STARTED:
			case PENDING:
			case FORWARDED:
			case OPEN_EXTENDED:
			case DEFERRED:
				return StatusAction.MORE;
			default:
				return StatusAction.REOPEN;
		}
	}

	/**
	 * The same twelve open statuses offer START, DUPLICATE and DECLINED offer VOID, and any other
	 * status offers CLOSE. For example, a PAUSED order that is assigned and not started swipes
	 * right to START.
	 */
	private StatusAction getRightStatusAction(WorkOrderStatus status) {
		switch (status) {
			case NEW_ORDER:
			case IN_PROGRESS:
			case PAUSED:
			case ON_HOLD:
			case PART_ON_ORDER:
			case WAITING_FOR_INFO:
			case WAITING_FUNDING:
			case STARTED:
			case PENDING:
			case FORWARDED:
			case OPEN_EXTENDED:
			case DEFERRED:
				return StatusAction.START;
			case DUPLICATE:
			case DECLINED:
				return StatusAction.VOID;
			default:
				return StatusAction.CLOSE;
		}
	}

	/**
	 * Repeats getLeftSwipeStatusAction's rule inline and returns the chosen action's button
	 * string.
	 */
	@Override
	protected String getLeftSwipeText(int position) {
		return isUnassigned(position) ? getString(StatusAction.MORE.buttonString) : getString(getLeftStatusAction(WorkOrderStatus.forId(getModelAtPosition(position).getStatusId())).buttonString);
	}

	/**
	 * Repeats getRightSwipeStatusAction's priority of unassigned, then started, then status, so
	 * the label matches the background and the performed action.
	 */
	@Override
	protected String getRightSwipeText(int position) {
		WorkOrderModel model = getModelAtPosition(position);

		if (isUnassigned(position)) {
			return getString(StatusAction.ASSIGN.buttonString);
		} else if (statusManager.isStarted(model)) {
			return getString(StatusAction.COMPLETE.buttonString);
		} else {
			return getString(getRightStatusAction(WorkOrderStatus.forId(model.getStatusId())).buttonString);
		}
	}

	/**
	 * Strings are resolved through the fragment, which only works while the fragment is attached.
	 */
	private String getString(int resourceId) {
		return fragment.getString(resourceId);
	}

	@Override
	protected SwipeRightResultAction getSwipeRightAction(FFListViewHolder holder, int position) {
		return new SwipeRightResultAction(this, holder, position) {
			@Override
			protected void onPerformAction() {
				WorkOrderModel model = getModelAtPosition(position);
				WorkOrderStatus status = WorkOrderStatus.forId(model.getStatusId());
				StatusAction statusAction = getRightStatusAction(status);

				// Unassigned is checked before started, as for the label and colour, and either
				// one overrides the status-based action.
				if (isUnassigned(position)) {
					statusAction = StatusAction.ASSIGN;
				} else if (statusManager.isStarted(model)) {
					statusAction = StatusAction.COMPLETE;
				}

				// Records the final action as a swipe event, not the action based on status alone.
				NewRelicTracking.recordEvent("Android-Swipe", NewRelicTracking.getActionTrackingKeyForStatusAction(statusAction));

				// Only a WorkOrderListFragment owner applies the action. With any other owner the
				// swipe just records the event.
				if (fragment instanceof WorkOrderListFragment) {
					((WorkOrderListFragment) fragment).getFullModelAfterSwipe(model.getId(),
							statusAction,
							holder.itemView);
				}
			}
		};
	}

	@Override
	protected SwipeLeftResultAction getSwipeLeftAction(FFListViewHolder holder, int position) {
		return new SwipeLeftResultAction(this, holder, position) {
			@Override
			protected void onPerformAction() {
				WorkOrderModel model = getModelAtPosition(position);
				WorkOrderStatus status = WorkOrderStatus.forId(model.getStatusId());
				// Unassigned orders offer MORE, as their label and colour show.
				StatusAction statusAction = isUnassigned(position) ? StatusAction.MORE : getLeftStatusAction(status);

				NewRelicTracking.recordEvent("Android-Swipe", NewRelicTracking.getActionTrackingKeyForStatusAction(statusAction));

				if (fragment instanceof WorkOrderListFragment) {
					((WorkOrderListFragment) fragment).getFullModelAfterSwipe(model.getId(),
							statusAction,
							holder.itemView);
				}
			}
		};
	}
}
