package com.syrevel.valroto.workorders.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.activities.FFListActivity;
import com.valroto.dudesdk.adapters.FFListItemClickListener;
import com.valroto.dudesdk.fragments.FFListFragment;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.MetaData;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.StatusChange;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.models.WorkOrderPartial;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.utils.FilterPreferenceHelper;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.utils.ModelUtil;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.actions.MoreActionsActivity;
import com.syrevel.valroto.workorders.actions.StatusAction;
import com.syrevel.valroto.workorders.actions.TransactionActivity;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;

import java.util.List;

/**
 * Fragment that displays a paged list of work order models.
 */
public class WorkOrderListFragment extends FFListFragment implements Response.Listener<BaseModelList>, Response.ErrorListener {

	/**
	 * Implemented by the host activity to load the full work order for a tapped list item.
	 */
	public interface OnWorkOrderSelectedListener {
		void onWorkOrderSelected(long workOrderId, boolean isNewWorkOrder, Response.Listener<BaseModel> fullListener,
								 Response.ErrorListener errorListener);
	}

	/**
	 * Callback to the activity that the list has been updated.
	 */
	public interface OnListUpdatedListener {
		/**
		 * Method to call after the work order model list has been updated.
		 */
		void onListUpdated();
	}

	private WorkOrderListAdapter listAdapter;

	/**
	 * Holds the last page returned by the server. Its metadata decides where the next page starts.
	 */
	private BaseModelList previousRetrievedList = ModelUtil.EMPTY_ORDER_LIST;
	private FilterModel currentFilter = FilterModel.EMPTY_FILTER_MODEL;
	private WorkOrderListActivity listUpdateListener;
	private WorkOrderFull fullModel;

	private WorkOrderStatusManager statusManager;
	/**
	 * A work order waiting to be force-started once the transaction result arrives. Null when none
	 * is pending.
	 */
	private WorkOrderFull toStart;

	private Response.Listener<BaseModel> getWorkOrderFullListener(){
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				final WorkOrderFull workOrderModel = WorkOrderFull.fromBaseModel(response);
				toggleProgressBarVisibility(View.GONE);
				// Request code 1337 routes the edit result back to the 1337 case in
				// onActivityResult.
				ModifyWorkOrderActivity.openActivity(WorkOrderListFragment.this, workOrderModel, false, 1337);
			}
		};
	}

	private Response.ErrorListener getWorkOrderFullErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				toggleProgressBarVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.error_full_model, Toast.LENGTH_LONG).show();
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The saved filter must be loaded here because onViewCreated builds the adapter with it.
		currentFilter = new FilterPreferenceHelper(getActivity()).getCurrentFilter();
		statusManager = WorkOrderStatusManager.getInstance(getActivity());
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			UserModel user = LoginCache.getInstance(getActivity()).getUserModel();
			listAdapter = new WorkOrderListAdapter(this, this, currentFilter, user);
			listAdapter.setClickListener(new FFListItemClickListener(listAdapter) {
				@Override
				protected void onFFListItemClicked(View view, BaseModel baseModel) {
					// A visible progress bar means a request is in flight, so a second selection
					// is refused rather than queued.
					if (progressBar.getVisibility() == View.VISIBLE) {
						Toast.makeText(getActivity(), R.string.toast_network_in_progress, Toast.LENGTH_LONG).show();
					} else {
						long id = baseModel.getId();
						if (getActivity() instanceof OnWorkOrderSelectedListener) {
							((OnWorkOrderSelectedListener) getActivity())
									.onWorkOrderSelected(id, false, getWorkOrderFullListener(), getWorkOrderFullErrorListener());
						} else {
							// The hosting activity must implement OnWorkOrderSelectedListener. Any
							// other host fails on the first click.
							throw new RuntimeException(getActivity().getClass().getName()
								+ " must implement WorkOrderListFragment.OnWorkOrderSelectedListener");
						}
					}
				}
			});
		} catch (LoginCache.LogoutException lException) {
			lException.printStackTrace();
			// A logged-out user is sent through the logout flow instead of getting a list.
			lException.logout(getActivity());
		}
		setUpRecyclerView(listAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A page whose request onStop cancelled is asked for again.
		if (listAdapter != null && listAdapter.isRequestingItems()) {
			onNextPageRequested();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Requests tagged with this fragment are cancelled so their callbacks do not run after the
		// fragment stops. The bar they would hide is hidden here, so taps work again on return.
		NetworkRequestManager.getInstance().cancelAllForTag(this);
		toggleProgressBarVisibility(View.GONE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a WorkOrderListActivity, because it receives both list updates and
		// after-swipe actions.
		if (context instanceof WorkOrderListActivity) {
			listUpdateListener = (WorkOrderListActivity) context;
		} else {
			throw new RuntimeException(context.getClass().getName() + " must be an instance of WorkOrderListActivity");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listUpdateListener = null;
	}

	/**
	 * Change models based on the filter they've selected, and retrieve the new models
	 *
	 * @param filter The new filter selected
	 */
	public void onNewFilterSelected(FilterModel filter) {
		currentFilter = filter;
		// Resetting to the empty list makes the next request page from the start of the new
		// filter, so this must happen before onNextPageRequested.
		previousRetrievedList = ModelUtil.EMPTY_ORDER_LIST;
		listAdapter.clear();
		listAdapter.setFilterModel(filter);
		onNextPageRequested();
	}

	/**
	 * Get this fragment's adapter, which provides access to its data models
	 *
	 * @return The list's adapter
	 */
	public WorkOrderListAdapter getAdapter() {
		return listAdapter;
	}

	/**
	 * @param size        The size of the list
	 * @param serverError Whether or not this toggling is due to a network error response
	 */
	private void toggleErrorView(int size, boolean serverError) {
		// getString and the views need the fragment attached, so nothing changes while it is
		// detached.
		if (isAdded() && recyclerView != null) {
			if (serverError) {
				toggleEmptyViewVisibility(View.VISIBLE);
				setEmptyViewText(getString(R.string.server_error_list));
				recyclerView.setVisibility(View.GONE);
			} else if (size == 0) {
				// Empty server, no data
				toggleEmptyViewVisibility(View.VISIBLE);
				setEmptyViewText(getString(R.string.no_work_orders));
				recyclerView.setVisibility(View.GONE);
			} else {
				// We have data
				toggleEmptyViewVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Set the progress bar to the specified visibility
	 *
	 * @param visibility The new progress bar visibility
	 */
	public void toggleProgressBarVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	/**
	 * Get the visibility of the progress bar
	 *
	 * @return Whether the progress bar is shown or gone
	 */
	public int getProgressBarVisibility() {
		return progressBar.getVisibility();
	}

	@Override
	public void onNextPageRequested() {
		// During a pull-to-refresh the refresh indicator is already showing, so the progress bar
		// is left alone.
		if (!isRefreshing())
			toggleProgressBarVisibility(View.VISIBLE);
		listAdapter.setIsRequestingItems(true);

		// Actual end index of previous models
		int nextIndex = previousRetrievedList.getMetaData().actualEndIndex + 1;
		NetworkRequestManager.getInstance().getWorkOrdersForFilter(
				this, currentFilter, NetworkRequestManager.DEFAULT_PAGE_SIZE, nextIndex, this, this);
	}

	@Override
	public MetaData getPreviousRequestMetaData() {
		return previousRetrievedList.getMetaData();
	}

	@Override
	protected void refreshList() {
		// Same reset as a filter change: drop the paging position and the adapter rows before
		// asking for the first page again.
		previousRetrievedList = ModelUtil.EMPTY_ORDER_LIST;
		listAdapter.clear();
		onNextPageRequested();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The progress bar was only shown when not refreshing, so it is hidden under the same
		// condition.
		if (!isRefreshing())
			toggleProgressBarVisibility(View.GONE);
		setIsRefreshing(false);
		listAdapter.onPagingError();
		// The size is ignored when serverError is true, so this -1 never reaches the empty-list
		// check.
		toggleErrorView(-1, true);
	}

	@Override
	public void onResponse(BaseModelList response) {
		// The empty or error view is chosen from the server's total record count, not from the
		// size of this page.
		toggleErrorView(response.getMetaData().totalRecords, false);
		// The list's metadata drives the next page index, and this same object gets its contents
		// replaced below.
		previousRetrievedList = response;
		List<WorkOrderPartial> list = WorkOrderPartial.fromBaseModelList(response);
		// The raw models are swapped in place for WorkOrderPartial instances, so the adapter
		// receives the converted items in the same list.
		response.clear();
		response.addAll(list);
		listAdapter.onPagingSuccess(response);
		if (!isRefreshing())
			toggleProgressBarVisibility(View.GONE);
		setIsRefreshing(false);
		listUpdateListener.onListUpdated();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 1337:
					handleFilterChange(data.getParcelableExtra("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER"),
							data.getBooleanExtra("com.syrevel.valroto.workorders.edit.EXTRA_IS_NEW_WORK_ORDER", false));
					break;
				case TransactionActivity.REQUEST_CODE_TRANSACTION:
					final WorkOrderFull responseModel = data.getParcelableExtra("com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER");
					// Receive the local status & start tracking locally
					int localStatusId = data.getIntExtra("com.syrevel.valroto.workorders.actions.EXTRA_STATUS_ID", 0);
					handleLocalStatuses(WorkOrderStatus.forId(localStatusId), responseModel);
					// fullModel is set by the swipe listener before the transaction screen opens,
					// and this branch relies on it being non-null.
					if (responseModel.getId() == fullModel.getId()) // Same work order
						handleFilterChange(responseModel, false);
					else {
						// Update selected one in background with new info
						listAdapter.notifyItemChanged(listAdapter.getPositionForId(fullModel.getId()));
						// Update newly edited one in background
						listAdapter.notifyItemChanged(listAdapter.getPositionForId(responseModel.getId()));
					}
					// Force start the swiped work order, if any
					if (toStart != null) {
						statusManager.forceStartWorkOrder(toStart);
						changeOnHoldStatus(toStart);
						toStart = null;
					}
					break;
				case MoreActionsActivity.REQUEST_CODE_MORE_OPTIONS:
					// No starting view is available when opened from a result, so null is passed.
					handleTransactions(null,
							(WorkOrderStatus) data.getSerializableExtra("com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER_STATUS_SELECTION"),
							fullModel, statusManager.getStartedTimeEllapsedHours(fullModel));
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle filter changes changing models that have been clicked on
	 *
	 * @param clickedModel The models that was clicked
	 * @param isNewModel   Whether the model came from creation
	 */
	void handleFilterChange(WorkOrderModel clickedModel, boolean isNewModel) {
		// Both a missing result model and a missing filter leave the list unchanged.
		if (clickedModel != null && currentFilter != null) {
			// A model that no longer matches the filter is removed. A matching model is appended
			// if new, or put back at its id's position otherwise.
			if (!currentFilter.isInFilter(clickedModel))
				listAdapter.removeByModelId((BaseModel) clickedModel);
			else {
				if (isNewModel)
					listAdapter.add((BaseModel) clickedModel);
				else
					listAdapter.insertAtIdIndex((BaseModel) clickedModel);
			}
			if (!FFListActivity.isTabletView() // If phone view and the current model is started
					&& statusManager.isStarted(clickedModel)
					&& !statusManager.getPausedWorkOrders().isEmpty()) {  // And there are paused models
				listAdapter.notifyDataSetChanged(); // Make the entire list re-evaluate for common values
			}
			listUpdateListener.onListUpdated();
		}
	}

	/**
	 * @param startingView         The view at which started the activity
	 * @param localStatusSelection The user's local scenario selection
	 * @param modelClicked         The models the transaction is for
	 * @param timeElapsedInHours   The time the work order has been started, in hours
	 */
	private void handleTransactions(View startingView, WorkOrderStatus localStatusSelection, WorkOrderFull modelClicked, double timeElapsedInHours) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			// If already in network request, ensure we don't send another one
			Toast.makeText(getActivity(), R.string.toast_network_in_progress, Toast.LENGTH_LONG).show();
		} else {
			TransactionActivity.openActivity(this, startingView, localStatusSelection, modelClicked, timeElapsedInHours);
		}
	}

	/**
	 * Handle saving the local status of a "paused", "started" task
	 *
	 * @param localStatus  Status received from the transaction activity
	 * @param workOrderModel The model the status is for
	 */
	private void handleLocalStatuses(WorkOrderStatus localStatus, WorkOrderFull workOrderModel) {
		// Statuses that are not tracked locally wipe any local paused or started state for this
		// work order.
		if (!WorkOrderBucket.getLocallyTrackedStatuses().contains(localStatus)) {
			statusManager.clearAllLocalStatuses(workOrderModel);
		} else {
			if (localStatus == WorkOrderStatus.PAUSED) {
				statusManager.pauseWorkOrder(workOrderModel);
			} else if (localStatus == WorkOrderStatus.STARTED) statusManager.forceStartWorkOrder(workOrderModel);
		}
	}

	public void changeOnHoldStatus(final WorkOrderFull workOrderModel) {
		// The request is only sent when the server status is not already IN_PROGRESS.
		if (!WorkOrderStatus.IN_PROGRESS.equals(WorkOrderStatus.forId(workOrderModel.getStatusId()))) {
			updateWorkOrderStatus(workOrderModel, WorkOrderStatus.IN_PROGRESS);
		}
	}

	void updateWorkOrderStatus(final WorkOrderFull workOrderModel, final WorkOrderStatus status) {
		toggleProgressBarVisibility(View.VISIBLE);
		NetworkRequestManager.getInstance().putWorkOrderStatusChange(this, workOrderModel, status, new Response.Listener<StatusChange>() {
			@Override
			public void onResponse(StatusChange response) {
				toggleProgressBarVisibility(View.GONE);
				// The order the request was sent for gets the new status, even if another
				// swiped order has replaced fullModel since.
				workOrderModel.getWorkOrderEditor().setStatus(status);
				handleFilterChange(workOrderModel, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				toggleProgressBarVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.update_create_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void highlightSelectedWorkOrder(long workOrderId) {
		listAdapter.setSelectedPosition(listAdapter.getPositionForId(workOrderId));
	}

	public void getFullModelAfterSwipe(long modelId, StatusAction action, View startView){
		toggleProgressBarVisibility(View.VISIBLE);
		// Failures reuse the full-model error listener, which hides the progress bar and shows a
		// toast.
		NetworkRequestManager.getInstance().getWorkOrderById(this, modelId, getSwipeFullModelListener(action, startView), getWorkOrderFullErrorListener());
	}

	private Response.Listener<BaseModel> getSwipeFullModelListener(final StatusAction action, final View startView) {
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel model) {
				toggleProgressBarVisibility(View.GONE);
				fullModel = WorkOrderFull.fromBaseModel(model);
				// The model is kept so the forced start can happen after the transaction screen
				// returns under request code 1277.
				toStart = StatusAction.START.equals(action) ? fullModel : null;
				listUpdateListener.performAfterSwipeAction(fullModel, action, startView);
			}
		};
	}
}
