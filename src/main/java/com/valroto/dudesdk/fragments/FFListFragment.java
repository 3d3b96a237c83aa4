package com.valroto.dudesdk.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.adapters.FFListAdapter;
import com.valroto.dudesdk.models.MetaData;
import com.valroto.dudesdk.views.DividerItemDecoration;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

/**
 * Abstract fragment to handle list loading, pagination and swiping.
 *
 */
public abstract class FFListFragment extends Fragment implements FFListAdapter.PagingListener {

    /**
     * Name to use if this fragment is needed in a fragment manager
     */
    public static final String TAG_FF_LIST_FRAGMENT = "com.valroto.dudesdk.fragments.TAG_FF_LIST_FRAGMENT";

    /**
     * Our recycler view
     */
    protected RecyclerView recyclerView;

    /**
     * Our swipe to refresh layout
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The progress bar
     */
    protected ProgressBar progressBar;

    /**
     * Adapter for our list
     */
    protected FFListAdapter ffListAdapter;

    /**
     * Empty list view when there are no items in the list
     */
    protected TextView emptyListView;

    /**
     * The layout manager
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The recycler view swipe manager
     */
    private RecyclerViewSwipeManager recyclerViewSwipeManager;

    /**
     * Touch action guard manager
     */
    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;

    /**
     * Wrapped adapter
     *
     * @see {@link #setUpRecyclerView(FFListAdapter)}
     */
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Override to do custom layout ie: add a divider view etc
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ff_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The swipe and touch-guard managers are created here, so subclasses must call
        // setUpRecyclerView only after this method and before onDestroyView.
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.ff_list_progress_bar);
        emptyListView = view.findViewById(R.id.ff_list_no_items);

        swipeRefreshLayout = view.findViewById(R.id.ff_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        //Setup the recyclerview
        recyclerView = view.findViewById(R.id.ff_list_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //Setup the decoration, this provides a divider between the items
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        //Setup swipe stuff
        recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        recyclerViewTouchActionGuardManager.setEnabled(true);
        recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are off so item updates are not cross-faded during swipe animations.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
    }

    /**
     * Sets up a {@link RecyclerView}
     *
     * @param ffListAdapter the {@link FFListAdapter} to set on the {@link RecyclerView}
     */
    protected final void setUpRecyclerView(@NonNull final FFListAdapter ffListAdapter) {
        this.ffListAdapter = ffListAdapter;
        // The RecyclerView receives the swipe wrapper, not ffListAdapter itself; positions and
        // notifications pass through the wrapper.
        wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(this.ffListAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        // Both managers attach only after the wrapped adapter is set. The touch guard is attached
        // before the swipe manager.
        recyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        recyclerViewSwipeManager.attachRecyclerView(recyclerView);
    }

    /**
     * Set the refreshing state of the list
     *
     * @param isRefreshing is the list refreshing
     */
    public final void setIsRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Is the list currently refreshing
     *
     * @return the refreshing state
     */
    public final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    /**
     * Sets the empty list message
     *
     * @param emptyListMessage the message to display
     */
    protected final void setEmptyViewText(String emptyListMessage) {
        emptyListView.setText(emptyListMessage);
    }

    /**
     * Sets the visibility of the empty view
     */
    protected final void toggleEmptyViewVisibility(int visibility) {
        // Only VISIBLE and GONE are applied; INVISIBLE or any other value is ignored.
        if (View.VISIBLE == visibility || View.GONE == visibility) {
            emptyListView.setVisibility(visibility);
        }
    }

    /**
     * Refresh the list and load the first page
     */
    protected abstract void refreshList();

    @Override
    public abstract void onNextPageRequested();

    @Override
    public abstract MetaData getPreviousRequestMetaData();

    @Override
    public void onDestroyView() {

        // The managers are released first, then the RecyclerView is detached from its animator and
        // adapter, and only then is the wrapper chain released. Each field is nulled so a repeated
        // call does nothing.
        if (recyclerViewSwipeManager != null) {
            recyclerViewSwipeManager.release();
            recyclerViewSwipeManager = null;
        }

        if (recyclerViewTouchActionGuardManager != null) {
            recyclerViewTouchActionGuardManager.release();
            recyclerViewTouchActionGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        // Dropped with the view; subclasses must call setUpRecyclerView again after the view is
        // recreated.
        ffListAdapter = null;
        layoutManager = null;

        super.onDestroyView();
    }
}
