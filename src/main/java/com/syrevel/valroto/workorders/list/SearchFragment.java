/*
 * Looks up one work order by the number typed into a search box and shows it as a one-row list.
 * Any edit that leaves non-empty text cancels the lookups tagged with this fragment and starts a
 * new one. The response listener replaces the list, while errors or non-numeric text empty it. The
 * adapter is built in onAttach and attached to the list in onCreateView, so attach must come
 * before view creation. Tapping the result either hands it to the hosting list activity in tablet
 * mode or opens the edit screen for a result, and the work order that comes back is fed through
 * the same response listener.
 */
package com.syrevel.valroto.workorders.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.adapters.FFListAdapter;
import com.valroto.dudesdk.adapters.FFListItemClickListener;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.MetaData;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.utils.ModelUtil;
import com.syrevel.valroto.views.DividerItemDecoration;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements FFListAdapter.PagingListener {
	public static final String TAG = SearchFragment.class.getName();

	/**
	 * Last work order found or returned from the edit screen. The click handler opens this one,
	 * and it is also the only entry of resultList.
	 */
	private WorkOrderFull result;
	private EditText searchBox;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private View noItems;
	private WorkOrderListAdapter adapter;
	private Activity mActivity;
	private boolean isTabletView;

	private List<WorkOrderModel> resultList = new ArrayList<>();

	/**
	 * Turns the response into a full work order and makes it the only entry in the list, so the
	 * list never holds more than one result.
	 */
	private Response.Listener<BaseModel> searchListener = new Response.Listener<BaseModel>() {
		@Override
		public void onResponse(BaseModel model) {
			WorkOrderFull fullModel = WorkOrderFull.fromBaseModel(model);

			resultList.clear();
			result = fullModel;
			resultList.add(result);
			setWorkOrderList(resultList);

			progressBar.setVisibility(View.GONE);
		}
	};

	private Response.ErrorListener searchErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setEmptyView();
		}
	};


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment SearchFragment.
	 */
	public static SearchFragment newInstance(boolean isTabletView) {
		Bundle args = new Bundle();
		args.putBoolean(SearchActivity.EXTRA_IS_TABLET_VIEW, isTabletView);
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public SearchFragment() {
		// Required empty public constructor
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		// Arguments take priority over saved state. Saved state is read only when the fragment was
		// created without arguments, such as through the public constructor.
		if(getArguments() != null){
			isTabletView = getArguments().getBoolean(SearchActivity.EXTRA_IS_TABLET_VIEW);
		} else if(savedInstanceState != null){
			isTabletView = savedInstanceState.getBoolean(SearchActivity.EXTRA_IS_TABLET_VIEW);
		}

		progressBar = view.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		searchBox = view.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /*unused*/ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { /*unused*/ }

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text starts no lookup, so clearing the box leaves the list as it was.
				// clearSearch empties the list itself before it clears the text.
				if (!TextUtils.isEmpty(s)) {
					searchForWorkOrder(s.toString());
				}
			}
		});


		recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

		// This runs while getView() is still null, so toggleNoItemsView changes nothing here,
		// which also keeps it from using noItems before that view is found.
		setWorkOrderList(resultList);

		noItems = view.findViewById(R.id.no_items);

		view.findViewById(R.id.swipe_refresh).setEnabled(false);
		toggleNoItemsView(0);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SearchActivity.EXTRA_IS_TABLET_VIEW, isTabletView);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels pending lookups tagged with this fragment, so their listeners don't update views
		// after stop, and hides the bar they would hide.
		NetworkRequestManager.getInstance().cancelAllForTag(SearchFragment.this);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The adapter needs the host activity, so it is created here, and only when the context is
		// an Activity. onCreateView then sets it on the list.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
			adapter = new WorkOrderListAdapter(this, this, null, null);
			adapter.setClickListener(new FFListItemClickListener(adapter) {
				@Override
				protected void onFFListItemClicked(View view, BaseModel model) {
					// In tablet mode the host must be a WorkOrderListActivity: it loads the edit
					// fragment with the current result, and a back press then closes the search.
					// Otherwise the edit activity is started for a result, which onActivityResult
					// handles.
					if(isTabletView){
						((WorkOrderListActivity)mActivity).loadModifyWorkOrderFragment(result, false);
						mActivity.onBackPressed();
					} else {
						ModifyWorkOrderActivity.openActivity(SearchFragment.this, result, false, 1337);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. Any OK result that carries a work order under this
		// extra key replaces the shown result by replaying it through searchListener, which also
		// hides the progress bar.
		WorkOrderFull updatedWorkOrder = data != null
				? data.getParcelableExtra("com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER")
				: null;
		if (resultCode == Activity.RESULT_OK && updatedWorkOrder != null) {
			searchListener.onResponse(updatedWorkOrder);
		}
	}

	public void setWorkOrderList(List<WorkOrderModel> workOrders) {
		// Shows the empty view for zero items and the list otherwise, then refills the adapter in
		// list order.
		toggleNoItemsView(workOrders.size());
		adapter.clear();
		for (WorkOrderModel workOrder : workOrders) {
			adapter.add((BaseModel) workOrder);
		}
	}

	public void toggleNoItemsView(int numItems){
		// Without a view, noItems and recyclerView may not have been found yet, so nothing
		// changes.
		if(getView() != null) {
			noItems.setVisibility((numItems == 0) ? View.VISIBLE : View.GONE);
			recyclerView.setVisibility((numItems == 0) ? View.GONE : View.VISIBLE);
		}
	}

	private void setEmptyView() {
		resultList.clear();
		setWorkOrderList(resultList);
		progressBar.setVisibility(View.GONE);
	}

	public void clearSearch() {
		setEmptyView();
		searchBox.setText("");
	}

	public void searchForWorkOrder(String ticketId) {
		// Cancelling first means that a response for older text, say "12" after "123" has been
		// typed, can no longer replace the newer result.
		NetworkRequestManager.getInstance().cancelAllForTag(SearchFragment.this);
		recyclerView.setVisibility(View.VISIBLE);
		noItems.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Text that is not a whole number, such as "12a", or that is too large for a long, throws
		// before any request is sent, and the list is emptied instead.
		try {
			NetworkRequestManager.getInstance().getWorkOrderById(SearchFragment.this, Long.parseLong(ticketId), searchListener, searchErrorListener);
		} catch (NumberFormatException e) {
			setEmptyView();
		}
	}

	@Override
	public MetaData getPreviousRequestMetaData() {
		// Search does not page, so the adapter gets the metadata of the shared empty order list.
		return ModelUtil.EMPTY_ORDER_LIST.getMetaData();
	}

	@Override
	public void onNextPageRequested() {
		// No paging
	}
}
