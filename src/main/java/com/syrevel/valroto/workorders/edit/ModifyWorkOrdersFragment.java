/*
 * Runs the create and edit screen for one work order. It reads the order and two flags from the
 * arguments or from saved state, builds the form adapter, and adds a status header above the list.
 * It also builds a row of footer buttons chosen from the order's status. Footer clicks either send
 * the edited order to the server, record status changes in the shared WorkOrderStatusManager, or
 * open a transaction or more-actions screen. That screen is a side-panel fragment on tablets and
 * an activity on phones, and activity results come back through onActivityResult. The progress
 * bar's visibility acts as a busy flag that stops new create, update and assign requests.
 */
package com.syrevel.valroto.workorders.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.activities.FFListActivity;
import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.fragments.FFFormFragment;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.utils.CameraUtils;
import com.valroto.dudesdk.utils.KeyboardUtils;
import com.valroto.dudesdk.utils.NavigationUtils;
import com.valroto.dudesdk.views.FFFooterView;
import com.valroto.dudesdk.views.FFPickList;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.WorkOrderModel;
import com.syrevel.valroto.network.FullListGetter;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;
import com.syrevel.valroto.network.tracking.NewRelicTracking;
import com.syrevel.valroto.utils.DialogHelper;
import com.syrevel.valroto.utils.FooterContainerHelper;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.utils.ToastHelper;
import com.syrevel.valroto.views.StatusHeader;
import com.syrevel.valroto.workorders.WorkOrderBucket;
import com.syrevel.valroto.workorders.WorkOrderFormatter;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.WorkOrderStatusManager;
import com.syrevel.valroto.workorders.actions.MoreActionsActivity;
import com.syrevel.valroto.workorders.actions.MoreActionsFragment;
import com.syrevel.valroto.workorders.actions.StatusAction;
import com.syrevel.valroto.workorders.actions.TransactionActivity;
import com.syrevel.valroto.workorders.actions.TransactionFragment;
import com.syrevel.valroto.workorders.edit.adapters.ModifyWorkOrderFFForm;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A form fragment that also receives the adapter's callback once attachment uploads for a newly
 * created order have finished.
 */
public class ModifyWorkOrdersFragment extends FFFormFragment implements ModifyWorkOrderFFForm.OnAttachmentsUploadedListener {

    private static final String TAG = ModifyWorkOrdersFragment.class.getName();
    /**
     * These three keys are used both for the argument bundle built in newInstance and for the
     * saved-instance bundle, so onCreateView reads either source the same way.
     */
    private static final String EXTRA_CLICKED_WORK_ORDER = "com.syrevel.valroto.workorders.edit.EXTRA_CLICKED_WORK_ORDER";
    private static final String EXTRA_IS_NEW_WORK_ORDER = "com.syrevel.valroto.workorders.edit.EXTRA_IS_NEW_WORK_ORDER";
    private static final String EXTRA_IS_TABLET_VIEW = "com.syrevel.valroto.workorders.edit.EXTRA_IS_TABLET_VIEW";
    /**
     * Fragment tag for the dialog that warns another work order is already started. It is public
     * so other code can look that dialog up by tag.
     */
    public static final String TAG_FRAGMENT_ALREADY_STARTED = "com.syrevel.valroto.workorders.edit.TAG_FRAGMENT_ALREADY_STARTED";

    /**
     * Captured in onAttach, and only when the context is an Activity. Results are sent by casting
     * it to OnWorkOrderUpdatedListener.
     */
    private Activity activity;
    /**
     * The order being edited, read everywhere through getWorkOrderModel. A successful create
     * replaces it with the server's copy. It is written to saved state so edits survive
     * recreation.
     */
    private WorkOrderFull fullModel;
    private WorkOrderStatusManager statusManager;
    private StatusHeader header;
    /**
     * Decides whether the status header shows, which title is used, and whether updateWorkOrder
     * sends a request or only reports back to the host.
     */
    private boolean isNewWorkOrder;
    /**
     * On tablets, transaction and more-actions screens load as side fragments. On phones they open
     * as activities, and pending requests are cancelled in onStop.
     */
    private boolean isTabletView;
    private UserModel userModel;
    private ModifyWorkOrderFFForm mAdapter;
    /**
     * The order waiting to be started while another started order is paused first. It is set from
     * the start dialog, consumed in onActivityResult, and not written to the saved instance state.
     */
    private WorkOrderFull toStart;

    /**
     * The host activity implements this. A null order means the host should leave without a saved
     * result, as sent by discardChanges and by updateWorkOrder for an order whose id is 0.
     */
    public interface OnWorkOrderUpdatedListener {
        void onWorkOrderUpdated(WorkOrderFull updatedWorkOrder, boolean isNewWorkOrder);
    }

    /**
     * Packs the order and flags into arguments so the system can rebuild the fragment with the
     * same inputs.
     */
    public static ModifyWorkOrdersFragment newInstance(WorkOrderFull workOrderFull, boolean isNewWorkOrder, boolean isTabletView) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CLICKED_WORK_ORDER, workOrderFull);
        bundle.putBoolean(EXTRA_IS_NEW_WORK_ORDER, isNewWorkOrder);
        bundle.putBoolean(EXTRA_IS_TABLET_VIEW, isTabletView);

        ModifyWorkOrdersFragment mFragment = new ModifyWorkOrdersFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Contexts that are not Activities are ignored, which leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * The adapter is created before the base view is built, and getFForm hands out mAdapter. The
     * status header and footers need statusManager, which is why it is created before
     * updateStatusHeader and updateFooters run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create models
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments, so after recreation the form shows
            // the last edited model, or the server copy after a create, rather than the original
            // argument.
            fullModel = savedInstanceState.getParcelable(EXTRA_CLICKED_WORK_ORDER);
            isNewWorkOrder = savedInstanceState.getBoolean(EXTRA_IS_NEW_WORK_ORDER);
            isTabletView = savedInstanceState.getBoolean(EXTRA_IS_TABLET_VIEW);
        } else {
            fullModel = getArguments().getParcelable(EXTRA_CLICKED_WORK_ORDER);
            isNewWorkOrder = getArguments().getBoolean(EXTRA_IS_NEW_WORK_ORDER);
            isTabletView = getArguments().getBoolean(EXTRA_IS_TABLET_VIEW);
        }

        // If the login cache has no user, the user is logged out and mAdapter stays null.
        try {
            userModel = LoginCache.getInstance(getActivity()).getUserModel();
            mAdapter = ModifyWorkOrderFFForm.getInstance(userModel, this, getWorkOrderModel(), isNewWorkOrder());
        } catch (LoginCache.LogoutException e) {
            e.printStackTrace();
            e.logout(getActivity());
        }
        View viewToReturn = super.onCreateView(inflater, container, savedInstanceState);

        // Create statusManager
        statusManager = WorkOrderStatusManager.getInstance(getActivity());

        // Add header view
        View headerRoot = inflater.inflate(R.layout.status_header, (ViewGroup) viewToReturn, true);
        // With attachToRoot true, inflate returns the root it was given, so this lookup searches
        // the whole base view for the header that was just added.
        header = headerRoot.findViewById(R.id.status_header);
        updateStatusHeader(fullModel);
        updateFooters(fullModel);

        // Setup recycler view
        RelativeLayout.LayoutParams recParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Puts the list below the status header so the header does not overlap the first form
        // rows.
        recParams.addRule(RelativeLayout.BELOW, R.id.status_header);

        // Check if tablet
        if (isTabletView) {
            // A new order gets the new-order title. Otherwise modify_title is formatted with the
            // order id, so order 42 gets the modify title filled with 42.
            tabletHeader.setText(isNewWorkOrder ? getString(R.string.new_work_order_title) : getString(R.string.modify_title, fullModel.getId()));
            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
            // On tablets the status header sits below the tablet header, giving the stack tablet
            // header, status header, list.
            headParams.addRule(RelativeLayout.BELOW, R.id.ff_form_tablet_header);
        } else {
            getActivity().setTitle(isNewWorkOrder ? getString(R.string.new_work_order_title) : getString(R.string.modify_title, fullModel.getId()));
        }
        // Letting the list take focus before its children, and in touch mode, keeps the first
        // input field from grabbing focus and opening the keyboard when the form appears.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setFocusableInTouchMode(true);
        clearFocusAndCloseKeyboard(viewToReturn);

        return viewToReturn;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach and removes the pictures CameraUtils has stored for this activity.
        CameraUtils.deleteAllPictures(getActivity());
    }

    @Override
    protected FFForm getFForm() {
        // Null when login failed in onCreateView.
        return mAdapter;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel pending requests for this fragment, and hide the bar they would hide, so taps
        // work again on return.
        if (!isTabletView) {
            NetworkRequestManager.getInstance().cancelAllForTag(this);
            progressBar.setVisibility(View.GONE);
        } else {
            // Tablets keep their pending requests when stopped and only drop focus and the
            // keyboard.
            clearFocusAndCloseKeyboard(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores fullModel together with any unsaved editor changes it carries, plus both flags,
        // under the same keys newInstance uses.
        outState.putParcelable(EXTRA_CLICKED_WORK_ORDER, fullModel);
        outState.putBoolean(EXTRA_IS_NEW_WORK_ORDER, isNewWorkOrder);
        outState.putBoolean(EXTRA_IS_TABLET_VIEW, isTabletView);
        super.onSaveInstanceState(outState);
    }


    /**
     * New orders never show the header. Existing orders show it only when the header accepts the
     * status the manager reports, and it is hidden otherwise.
     */
    private void updateStatusHeader(WorkOrderModel workOrder) {
        if (!isNewWorkOrder) {
            WorkOrderStatus workOrderStatus = statusManager.getStatusForWorkorder(workOrder);
            boolean isValid = header.setWorkOrderStatus(workOrderStatus);
            header.setVisibility(isValid ? View.VISIBLE : View.GONE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Closed and void orders get no buttons and the container is hidden. Any other status gets one
     * footer per action from FooterContainerHelper, in the order the helper returns.
     */
    private void updateFooters(WorkOrderModel workOrder) {
        WorkOrderStatus status = WorkOrderStatus.forId(workOrder.getStatusId());
        if (WorkOrderStatus.CLOSED.equals(status) || WorkOrderStatus.VOID.equals(status)) {
            footerContainer.removeAllViews();
            footerContainer.setVisibility(View.GONE);
            return;
        }
        List<StatusAction> statusActions = FooterContainerHelper.getStatusActionsToDisplay(workOrder, isNewWorkOrder, statusManager.getStatusForWorkorder(workOrder));
        List<FFFooterView> footers = new ArrayList<>();
        for (StatusAction action : statusActions) {
            footers.add(getFooterViewForStatusAction(action));
        }
        footerContainer.setUp(recyclerView, footers);
    }

    /**
     * Each footer takes its click listener, background and label text from the StatusAction.
     */
    private FFFooterView getFooterViewForStatusAction(StatusAction action) {
        return new FFFooterView(getListenerForStatusAction(action),
                action.background,
                getString(action.buttonString));
    }

    /**
     * REOPEN, CLOSE and VOID share the generic status listener with IN_PROGRESS, CLOSED and VOID,
     * which saves at once. An action with no case still gets a button, but its click does nothing.
     */
    public FFFooterView.OnFooterClickedListener getListenerForStatusAction(StatusAction action) {
        switch (action) {
            case CREATE:
                return getCreateListener();
            case CREATE_AND_COMPLETE:
                return getCreateAndCompleteListener();
            case START:
                return getStartListener();
            case PAUSE:
                return getPauseListener();
            case MORE:
                return getMoreActionsListener();
            case COMPLETE:
                return getCompleteListener();
            case REOPEN:
                return getListenerForWorkOrderStatus(WorkOrderStatus.IN_PROGRESS);
            case CLOSE:
                return getListenerForWorkOrderStatus(WorkOrderStatus.CLOSED);
            case VOID:
                return getListenerForWorkOrderStatus(WorkOrderStatus.VOID);
            case ASSIGN:
                return getListenerForAssign();
            default:
                return new FFFooterView.OnFooterClickedListener() {
                    @Override
                    public void onFooterClicked() {
                        // No implementation
                    }
                };
        }
    }

    // Handle footer clicks
    private FFFooterView.OnFooterClickedListener getCreateListener() {
        // Posts the new order, and on success finishRunnable hands the created order to the host.
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "Create");
                createNewWorkOrder(finishRunnable);
            }
        };
    }

    /**
     * Assigns the order to the logged-in user before posting, then opens the completion
     * transaction for it.
     */
    private FFFooterView.OnFooterClickedListener getCreateAndCompleteListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "Create-Complete");
                // Set assigned to user as sending to completed
                getWorkOrderModel().getWorkOrderEditor().setAssignedTo(Assignee.fromUserModel(userModel));
                createNewWorkOrder(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the runnable, after the create listener replaced fullModel,
                        // so the transaction gets the server's copy with its new id.
                        WorkOrderFull workOrderModel = getWorkOrderModel();
                        // On tablets the back press first removes this form, then the completion
                        // transaction loads in the side panel. On phones the activity finishes
                        // after launching the transaction.
                        if (isTabletView) {
                            // For tablets, go back and load the complete transaction fragment
                            getActivity().onBackPressed();
                            loadTransactionFragment(WorkOrderStatus.COMPLETE, workOrderModel, statusManager.getStartedTimeEllapsedHours(workOrderModel));
                        } else {
                            toTransactionActivity(WorkOrderStatus.COMPLETE, workOrderModel, null, statusManager.getStartedTimeEllapsedHours(workOrderModel));
                            getActivity().finish();
                        }
                    }
                });
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getStartListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "Start");
                // Final so the dialog callback can pass it as the order to start.
                final WorkOrderFull updatedWorkOrder = getWorkOrderModel();
                verifyOpenStatusAndStart(updatedWorkOrder, new WorkOrderStatusManager.StatusNotification<WorkOrderStatusManager.StartedWorkOrder>() {
                    @Override
                    public void onStatusNotificationEvent(WorkOrderStatusManager.StartedWorkOrder startedWorkOrder) {
                        // Show the pause and start dialog
                        StartPauseListDialog dialog = StartPauseListDialog.getNotificationDialog(startedWorkOrder.getStartedModel(), updatedWorkOrder, userModel.getRole());
                        // Confirming the pause stores toStart and opens the pause transaction for
                        // the other order. onActivityResult starts toStart once that transaction
                        // returns OK.
                        dialog.setListener(new StartPauseListDialog.Listener() {
                            @Override
                            public void onPauseConfirmed(WorkOrderFull toStart, WorkOrderFull toPause) {
                                // Remember the work order to start once the pause has been handled
                                ModifyWorkOrdersFragment.this.toStart = toStart;
                                // Hours since the other order was started, so its pause
                                // transaction can record the elapsed time.
                                double hoursEllapsed = statusManager.getStartedTimeEllapsedHours(toPause);
                                if (isTabletView) {
                                    loadTransactionFragment(WorkOrderStatus.PAUSED, toPause, hoursEllapsed);
                                } else {
                                    toTransactionActivity(WorkOrderStatus.PAUSED, toPause, footerContainer, hoursEllapsed);
                                }
                            }
                        });
                        // Shown through the activity's platform fragment manager under
                        // TAG_FRAGMENT_ALREADY_STARTED.
                        dialog.show(getActivity().getFragmentManager(), TAG_FRAGMENT_ALREADY_STARTED);
                    }
                });
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getPauseListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "Pause");
                // The pause transaction receives the hours since this order was started.
                WorkOrderFull workOrderFull = getWorkOrderModel();
                if (isTabletView) {
                    loadTransactionFragment(WorkOrderStatus.PAUSED, workOrderFull, statusManager.getStartedTimeEllapsedHours(workOrderFull));
                } else {
                    toTransactionActivity(WorkOrderStatus.PAUSED, workOrderFull, footerContainer, statusManager.getStartedTimeEllapsedHours(workOrderFull));
                }
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getMoreActionsListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "More");
                // On phones the chosen status returns in onActivityResult under
                // REQUEST_CODE_MORE_OPTIONS, which then opens the transaction for it.
                if (isTabletView) {
                    loadMoreActionsFragment(getWorkOrderModel());
                } else {
                    MoreActionsActivity.openActivity(ModifyWorkOrdersFragment.this, footerContainer, getWorkOrderModel(), MoreActionsActivity.REQUEST_CODE_MORE_OPTIONS);
                }
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getCompleteListener() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                NewRelicTracking.recordEvent("Android-Tap", "Complete");
                WorkOrderFull workOrderFull = getWorkOrderModel();
                if (isTabletView) {
                    loadTransactionFragment(WorkOrderStatus.COMPLETE, workOrderFull, statusManager.getStartedTimeEllapsedHours(workOrderFull));
                } else {
                    // Unlike pause, the phone path passes a null root view.
                    toTransactionActivity(WorkOrderStatus.COMPLETE, workOrderFull, null, statusManager.getStartedTimeEllapsedHours(workOrderFull));
                }
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getListenerForWorkOrderStatus(final WorkOrderStatus workOrderStatus) {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                // For example, CLOSE sets CLOSED on the editor. Local tracking is updated before
                // the save request goes out, so the status manager changes even if the save is
                // later rejected.
                NewRelicTracking.recordEvent("Android-Tap", NewRelicTracking.getActionTrackingKeyForWOStatus(workOrderStatus));
                getWorkOrderModel().getWorkOrderEditor().setStatus(workOrderStatus);
                handleLocalStatuses(workOrderStatus, getWorkOrderModel());
                updateWorkOrder();
            }
        };
    }

    private FFFooterView.OnFooterClickedListener getListenerForAssign() {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                // The assignee choice itself triggers the save, through showChooseAssignee's
                // selection listener.
                NewRelicTracking.recordEvent("Android-Tap", "Assign");
                showChooseAssignee();
            }
        };
    }

    /**
     * An id of 0 means no order is recorded as started, so this one starts at once. Otherwise the
     * started order is fetched from the server. If it is still in the open bucket the callback
     * shows the conflict dialog; if not, its stale local record is cleared and this order starts.
     */
    private void verifyOpenStatusAndStart(final WorkOrderFull toStart, final WorkOrderStatusManager.StatusNotification<WorkOrderStatusManager.StartedWorkOrder> alreadyStartedNotification) {
        // Only notify the user if the already started work order is still open
        final WorkOrderFull startedWorkOrder = statusManager.getStartedWorkOrder().getStartedModel();
        if (startedWorkOrder.getId() == 0) {
            startWorkOrder(toStart);
        } else {
            // Showing the bar also blocks create, update and assign while the fetch runs.
            progressBar.setVisibility(View.VISIBLE);
            // Tagged with this fragment, so onStop on phones cancels it.
            NetworkRequestManager.getInstance().getWorkOrderById(this, startedWorkOrder.getId(), new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {
                    WorkOrderFull fromNetwork = WorkOrderFull.fromBaseModel(response);
                    progressBar.setVisibility(View.GONE);
                    if (WorkOrderBucket.getOpenStatusBucket().contains(WorkOrderStatus.forId(fromNetwork.getStatusId()))) {
                        alreadyStartedNotification.onStatusNotificationEvent(statusManager.getStartedWorkOrder());
                    } else {
                        // The started order was closed elsewhere, so its local record is dropped
                        // before this order becomes the started one.
                        statusManager.clearAllLocalStatuses(startedWorkOrder);
                        startWorkOrder(toStart);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // If the server cannot be reached, the locally recorded started order is
                    // trusted and the dialog is still shown.
                    progressBar.setVisibility(View.GONE);
                    // Fall back to local data and show the alert
                    alreadyStartedNotification.onStatusNotificationEvent(statusManager.getStartedWorkOrder());
                }
            });
        }
    }
    /**
     * Marks the order as started in the manager over any other, moves its editor status to
     * IN_PROGRESS, and redraws the header and footers from the new state.
     */
    public void startWorkOrder(WorkOrderFull toStart) {
        statusManager.forceStartWorkOrder(toStart);
        changeOnHoldStatus(toStart);
        updateHeaderAndFooter(toStart);
        // The list is refreshed only when the app is in tablet layout and the host is the list
        // activity.
        if (WorkOrderListActivity.isTabletView() && activity instanceof WorkOrderListActivity) {
            ((WorkOrderListActivity) activity).notifyList();
        }
    }

    public void updateHeaderAndFooter(WorkOrderFull workOrderFull) {
        updateStatusHeader(workOrderFull);
        updateFooters(workOrderFull);
    }


    /**
     * Does nothing while the progress bar is visible, for example during a save.
     */
    private void showChooseAssignee() {
        if (progressBar.getVisibility() != View.GONE) {
            return;
        }
        final FFPickList ffPickList = FFPickList.getInstance(getString(R.string.select_assignee), "fullName", true);
        // Assignees are fetched from the assignees URL, and each page goes to the pick list.
        // Failures toast through updateErrorListener.
        final FullListGetter assigneeListGetter = new FullListGetter(this, UrlGenerator.getAssignees(), new Response.Listener<BaseModelList>() {
            @Override
            public void onResponse(BaseModelList response) {
                ffPickList.onBaseModelListAvailable(response);
            }
        }, updateErrorListener);

        FFPickList.FFPickListQuery ffPickListQuery = new FFPickList.FFPickListQuery() {
            @Override
            public void retrieveModels(int startIndex) {
                // The pick list asks for models from startIndex, which lets it page through the
                // full list.
                assigneeListGetter.getFullGenericList(startIndex);
            }
        };

        FFPickList.FFPickListDialogListener ffPickListDialogListener = new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel selectedModel, boolean isUnassigned) {
                // The unassigned choice stores Assignee.UNASSIGNED instead of converting the
                // selected model.
                if (isUnassigned) {
                    getWorkOrderModel().getWorkOrderEditor().setAssignedTo(Assignee.UNASSIGNED);
                } else {
                    Assignee assignee = Assignee.fromBaseModel(selectedModel);
                    getWorkOrderModel().getWorkOrderEditor().setAssignedTo(assignee);
                }
                // For an existing order with changes this sends a PUT. For a new order it sends
                // nothing and only reports to the host.
                updateWorkOrder();
            }
        };

        ffPickList.setFFPickListQuery(ffPickListQuery);
        ffPickList.setFFPickListDialogListener(ffPickListDialogListener);
        ffPickList.show(getActivity().getFragmentManager());
    }

    private void toTransactionActivity(WorkOrderStatus newStatus, WorkOrderFull full, View root, double startedHours) {
        // Passes the root view through to TransactionActivity. Callers pass footerContainer or
        // null.
        TransactionActivity.openActivity(this, root, newStatus, full, startedHours);
    }

    private void clearFocusAndCloseKeyboard(View view) {
        // getView is null before the view exists and after it is destroyed, so callers such as
        // onStop can pass it without checking.
        if (view != null) {
            KeyboardUtils.closeKeyboard(view);
            view.clearFocus();
        }
    }

    /**
     * Looks up the transaction fragment by tag and creates one only when none exists. A fragment
     * found this way is reused as is, so it keeps the status and order it was created with. The
     * new fragment is told whether the editor has unsaved changes.
     */
    public void loadTransactionFragment(WorkOrderStatus newStatus, WorkOrderFull workOrderFull, double startedHours) {
        clearFocusAndCloseKeyboard(getView());
        TransactionFragment transactionFragment = (TransactionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("com.syrevel.valroto.TAG_TRANSACTION_FRAGMENT");
        if (transactionFragment == null) {
            transactionFragment = TransactionFragment.newInstance(workOrderFull, newStatus.id, startedHours, workOrderFull.getWorkOrderEditor().hasChanged(), isTabletView);
        }
        // Adding only fragments that are not yet added keeps repeated taps from stacking copies.
        // The host must be an FFListActivity.
        if (!transactionFragment.isAdded()) {
            NavigationUtils.addRightTabletFragmentWithCustomAnimations((FFListActivity) getActivity(), transactionFragment, "com.syrevel.valroto.TAG_TRANSACTION_FRAGMENT",
                    true, R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Same reuse-by-tag pattern as loadTransactionFragment, but with the order alone and slide-up
     * and slide-down animations.
     */
    private void loadMoreActionsFragment(WorkOrderFull workOrderFull) {
        clearFocusAndCloseKeyboard(getView());
        MoreActionsFragment moreActionsFragment = (MoreActionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("com.syrevel.valroto.TAG_MORE_ACTIONS_FRAGMENT");
        if (moreActionsFragment == null) {
            moreActionsFragment = MoreActionsFragment.newInstance(workOrderFull);
        }
        if (!moreActionsFragment.isAdded()) {
            NavigationUtils.addRightTabletFragmentWithCustomAnimations((FFListActivity) getActivity(), moreActionsFragment, "com.syrevel.valroto.TAG_MORE_ACTIONS_FRAGMENT",
                    true, R.anim.slide_up_bottom, R.anim.slide_down_bottom, R.anim.slide_up_bottom, R.anim.slide_down_bottom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling below and go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case EditPMTaskActivity.EDIT_PM_TASK:
                // A PM task was edited in EditPMTaskActivity, so the adapter reloads its PM task
                // rows.
                mAdapter.updatePMTasks();
                break;
            case TransactionActivity.REQUEST_CODE_TRANSACTION:
                if (data != null) {
                    WorkOrderFull updatedFull = data.getParcelableExtra("com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER");
                    int statusId = data.getIntExtra("com.syrevel.valroto.workorders.actions.EXTRA_STATUS_ID", 0);
                    // Applies local tracking for the status the transaction set, using the order
                    // it returned.
                    handleLocalStatuses(WorkOrderStatus.forId(statusId), updatedFull);
                    // In the start flow the transaction belongs to the paused order, not this one,
                    // so the host is told only when ids match.
                    if (updatedFull.getId() == fullModel.getId()) {
                        // Update the work order that backed the edit/ create page
                        ((OnWorkOrderUpdatedListener) activity).onWorkOrderUpdated(updatedFull, isNewWorkOrder);
                    }
                    // The pending start runs once the pause transaction has returned and is
                    // cleared, so a later transaction result cannot start it again.
                    if (toStart != null) {
                        startWorkOrder(toStart);
                        toStart = null;
                    }
                }
                break;
            case MoreActionsActivity.REQUEST_CODE_MORE_OPTIONS:
                if (data != null) {
                    WorkOrderStatus newStatus = (WorkOrderStatus) data.getSerializableExtra("com.syrevel.valroto.workorders.actions.EXTRA_WORK_ORDER_STATUS_SELECTION");
                    // Opens the transaction for the chosen status on this form's order, with the
                    // hours since it was started.
                    toTransactionActivity(newStatus, getWorkOrderModel(), null, statusManager.getStartedTimeEllapsedHours(getWorkOrderModel()));
                }
                break;
            default:
                break;
        }
        // Successful results also reach the base class after being handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public WorkOrderFull getToStart() {
        return toStart;
    }

    public void setToStart(WorkOrderFull toStart) {
        this.toStart = toStart;
    }

    /**
     * Statuses outside the locally tracked set clear every local record for the order. PAUSED and
     * STARTED update the record. Any other tracked status leaves it as it is.
     */
    private void handleLocalStatuses(WorkOrderStatus newStatus, WorkOrderFull updatedFull) {
        if (!WorkOrderBucket.getLocallyTrackedStatuses().contains(newStatus)) {
            statusManager.clearAllLocalStatuses(updatedFull);
        } else if (newStatus == WorkOrderStatus.PAUSED) {
            statusManager.pauseWorkOrder(updatedFull);
        } else if (newStatus == WorkOrderStatus.STARTED) {
            statusManager.forceStartWorkOrder(updatedFull);
        }
    }


    private void createNewWorkOrder(final Runnable endAction) {
        // A visible progress bar means a request is running, so the click is ignored.
        if (progressBar.getVisibility() != View.GONE) {
            return;
        }
        WorkOrderFull postWorkOrder = getWorkOrderModel();
        // The problem description is trimmed before posting.
        WorkOrderFormatter.trimProblemDescription(postWorkOrder);
        final ProgressDialog progressDialog = DialogHelper.getProgressDialog(R.string.creating_work_order, getActivity());
        progressDialog.show();
        // The modal dialog covers the request. Success and failure both dismiss it, and the
        // request is tagged with this fragment.
        NetworkRequestManager.getInstance().postNewWorkOrder(postWorkOrder, getCreateListener(endAction, progressDialog), getCreateErrorListener(progressDialog), this);
    }

    /**
     * Overload of the footer getCreateListener. It replaces fullModel with the created order, then
     * starts attachment uploads under the new id.
     */
    private Response.Listener<BaseModel> getCreateListener(final Runnable endAction, @NonNull final ProgressDialog progressDialog) {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                progressDialog.dismiss();

                fullModel = WorkOrderFull.fromBaseModel(response);

                // Start uploading attachments
                if (!mAdapter.uploadAllAttachments(endAction, response.getId())) {
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            }
        };
    }

    /**
     * Shows the server's error message when the response body is JSON containing the message key.
     * Any other failure falls back to a generic message.
     */
    private Response.ErrorListener getCreateErrorListener(@NonNull final ProgressDialog progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // Errors with no network response, such as a timeout, throw here, and the
                    // catch shows the generic message.
                    String errorString = new String(error.networkResponse.data);
                    JSONObject errorJson = new JSONObject(errorString);
                    String errorMessage = errorJson.getString(getString(R.string.key_error_message));
                    DialogHelper.showErrorDialog(getActivity(), errorMessage, null, discardChanges);
                } catch (Exception e) {
                    // The fallback dialog is shown only while the fragment is still attached.
                    if (getActivity() != null && isAdded()) {
                        DialogHelper.showErrorDialog(getActivity(), getString(R.string.update_create_error), null, discardChanges);
                        // Logs the generic text when the exception carries no message.
                        Log.e(TAG, e.getMessage() == null ? getString(R.string.update_create_error) : e.getMessage());
                    }
                }
            }
        };
    }

    @Override
    public void onAttachmentsUploaded(@Nullable final Runnable endAction) {
        // A null runnable means there is nothing left to do after the uploads.
        if (endAction != null) {
            endAction.run();
        }
    }


    /**
     * Checks run in order. An invalid form on an existing order shows the validation dialog, and a
     * running request shows a toast. An existing order with changes is sent to the server.
     * Anything else is reported to the host without a request: an unchanged order 42 comes back as
     * itself, and an order with id 0 comes back as null.
     */
    public void updateWorkOrder() {
        if (!isNewWorkOrder && !footerContainer.isFooterValid()) {
            DialogHelper.showErrorDialog(getActivity(), getString(R.string.validation_message), null, discardChanges);
            return;
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            ToastHelper.displayToast(getActivity(), R.string.update_in_progress);
            return;
        }

        WorkOrderFull workOrderModel = getWorkOrderModel();
        if (workOrderModel.getWorkOrderEditor().hasChanged() && !isNewWorkOrder) {
            // The bar stays visible until the update listener or editErrorListener hides it, so
            // other saves are blocked meanwhile.
            progressBar.setVisibility(View.VISIBLE);
            WorkOrderFormatter.trimProblemDescription(workOrderModel);
            putFullWorkOrderUpdate(workOrderModel);
        } else {
            ((OnWorkOrderUpdatedListener) activity).onWorkOrderUpdated(workOrderModel.getId() == 0 ? null : workOrderModel, isNewWorkOrder);
        }
    }

    private void putFullWorkOrderUpdate(WorkOrderFull workOrder) {
        // Success hands the order to the host through finishRunnable. Errors open a dialog through
        // editErrorListener.
        NetworkRequestManager.getInstance().putWorkOrderUpdate(workOrder, getUpdateWorkOrderListener(finishRunnable), editErrorListener, this);
    }

    /**
     * Any status other than IN_PROGRESS is switched to IN_PROGRESS on the editor. Only on tablets
     * is that change sent to the server right away, in the background: the row is updated and the
     * form stays open on the started order.
     */
    private void changeOnHoldStatus(WorkOrderFull workOrderFull) {
        if (! WorkOrderStatus.IN_PROGRESS.equals(WorkOrderStatus.forId(workOrderFull.getStatusId()))) {
            workOrderFull.getWorkOrderEditor().setStatus(WorkOrderStatus.IN_PROGRESS);
            if (isTabletView) {
                // This background save does not touch the progress bar. Its response updates the
                // list row, and failures only toast.
                NetworkRequestManager.getInstance().putWorkOrderUpdate(workOrderFull, new Response.Listener<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel response) {
                        updateItemInList(WorkOrderFull.fromBaseModel(response));
                    }
                }, updateErrorListener, this);
            }
        }
    }

    private Response.Listener<BaseModel> getUpdateWorkOrderListener(final Runnable finishRunnable) {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // Hidden first, so the busy flag clears before the host is told.
                progressBar.setVisibility(View.GONE);

                // If new work order, keep the returned model for further edits
                if (isNewWorkOrder) {
                    fullModel = WorkOrderFull.fromBaseModel(response);
                }
                // Runs after fullModel has been swapped for a new order, so the runnable reports
                // the server copy.
                if (finishRunnable != null) {
                    finishRunnable.run();
                }
            }
        };
    }

    /**
     * Reads getWorkOrderModel when it runs rather than when it is created, so after a create the
     * host receives the server's order with its id.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            ((OnWorkOrderUpdatedListener) activity).onWorkOrderUpdated(getWorkOrderModel(), isNewWorkOrder);
        }
    };

    /**
     * Toast-only error handling for the background status save and the assignee list. It clears
     * the progress bar first.
     */
    private final Response.ErrorListener updateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.GONE);
            try {
                String errorString = new String(error.networkResponse.data);
                JSONObject errorJson = new JSONObject(errorString);
                String errorMessage = errorJson.getString(getString(R.string.key_error_message));
                ToastHelper.displayToast(getActivity(), errorMessage);
            } catch (Exception e) {
                ToastHelper.displayToast(getActivity(), R.string.update_create_error);
            }
        }
    };

    /**
     * Error handling for form saves. It opens the dialog with the server message or the generic
     * one, the latter only while attached.
     */
    private final Response.ErrorListener editErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.GONE);
            try {
                String errorString = new String(error.networkResponse.data);
                JSONObject errorJson = new JSONObject(errorString);
                String errorMessage = errorJson.getString(getString(R.string.key_error_message));
                DialogHelper.showErrorDialog(getActivity(), errorMessage, null, discardChanges);
            } catch (Exception e) {
                if (getActivity() != null && isAdded()) {
                    DialogHelper.showErrorDialog(getActivity(), getString(R.string.update_create_error), null, discardChanges);
                }
            }
        }
    };

    /**
     * Checks the host type before casting, then sends null so the host leaves without a saved
     * order.
     */
    private final DialogInterface.OnClickListener discardChanges = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leave edits, dialog will dismiss
            if (activity instanceof OnWorkOrderUpdatedListener) {
                ((OnWorkOrderUpdatedListener) activity).onWorkOrderUpdated(null, isNewWorkOrder);
            }
        }
    };

    /*
            Getters and Setters
     */

    public WorkOrderFull getWorkOrderModel() {
        return fullModel;
    }

    /**
     * Replaces the model that every listener reads. Header and footers keep the old state until
     * updateHeaderAndFooter runs.
     */
    public void setWorkOrderModel(WorkOrderFull workOrder) {
        fullModel = workOrder;
    }

    public boolean isNewWorkOrder() {
        return isNewWorkOrder;
    }

    public boolean isWorkOrderValid() {
        // Uses the same footer validity check that updateWorkOrder applies to existing orders.
        return footerContainer.isFooterValid();
    }

    public void updateItemInList(BaseModel baseModel) {
        // Ignored unless the host is the list activity.
        if (activity instanceof WorkOrderListActivity) {
            ((WorkOrderListActivity) activity).updateItemInList(baseModel);
        }
    }

    public final void toggleProgressBar(boolean shouldShow) {
        // Because visibility is the busy flag, showing the bar also blocks create, update and
        // assign until it is hidden.
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
}
