/*
 * Drives the recycler view that edits one work order, one section per row. The constructor picks
 * the row layouts, onCreateViewHolder builds a holder for each layout, and onBindViewHolder
 * records each row's position before filling it from the current WorkOrderFull. Every edit goes
 * through the model's editor, and updateWorkOrderInBackground then sends the whole order, one save
 * at a time, swapping in the server's parsed copy only when no later edit is pending. Picking a
 * location, building or equipment starts list requests that clear or back-fill the dependent
 * fields, each followed by another save. Attachments of a new order stay in attachmentModels until
 * uploadAllAttachments sends them; for an existing order each photo or deletion goes to the server
 * at once and the list is reloaded.
 */
package com.syrevel.valroto.workorders.edit.adapters;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.FFAttachmentModel;
import com.valroto.dudesdk.models.FFAttachmentModelList;
import com.valroto.dudesdk.models.MetaData;
import com.valroto.dudesdk.utils.CameraUtils;
import com.valroto.dudesdk.utils.DateTimePicker;
import com.valroto.dudesdk.views.FFAttachmentField;
import com.valroto.dudesdk.views.FFField;
import com.valroto.dudesdk.views.FFMultiValueField;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFViewValidator;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Area;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.Building;
import com.syrevel.valroto.models.Craft;
import com.syrevel.valroto.models.Equipment;
import com.syrevel.valroto.models.Location;
import com.syrevel.valroto.models.Priority;
import com.syrevel.valroto.models.Purpose;
import com.syrevel.valroto.models.Requester;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.models.rules.RoleRules;
import com.syrevel.valroto.models.rules.WorkOrderRules;
import com.syrevel.valroto.network.FullListGetter;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.network.UrlGenerator;
import com.syrevel.valroto.network.parsing.PMTask;
import com.syrevel.valroto.network.parsing.PMTaskList;
import com.syrevel.valroto.utils.DateTimeUtils;
import com.syrevel.valroto.utils.DialogHelper;
import com.syrevel.valroto.utils.TimedTextWatcher;
import com.syrevel.valroto.workorders.WorkOrderFormatter;
import com.syrevel.valroto.workorders.WorkOrderStatus;
import com.syrevel.valroto.workorders.edit.EditPMTaskActivity;
import com.syrevel.valroto.workorders.edit.ModifyWorkOrdersFragment;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ActionTakenViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.AssignmentsViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.AttachmentViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.BaseModelListener;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.EquipmentModelListener;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingLocationTechViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingLocationViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ExpandingViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.PMSectionViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.PriorityViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.ProblemDescriptionViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.RequestedDateViewHolder;
import com.syrevel.valroto.workorders.edit.adapters.viewholders.RequesterViewHolder;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * getInstance returns ViewOnlyWorkOrderFFForm and TechnicianWorkOrderFFForm as this type, so both
 * extend it and reuse its sections, listeners and save logic.
 */
public class ModifyWorkOrderFFForm extends FFForm {

    /**
     * Once attachmentModels holds this many entries, setUpAttachmentsSection disables the
     * attachment field's content view, so no further picture can be added until one is removed.
     */
    private static final int MAX_ATTACHMENTS = 8;
    private static final String IMAGE_MIME_TYPE = "image/jpeg";
    /**
     * A budget for all attachments together, not for each file, counted in 1000-byte kilobytes;
     * checkPictureFileSize subtracts each existing attachment's rounded-up size from it before
     * testing the new picture.
     */
    private static final int MAX_ATTACHMENT_KILOBYTES = 3000;

    /**
     * Number of uploads still awaiting a reply during uploadAllAttachments. It is set to the list
     * size before any request goes out and drops by one on each success or error.
     */
    private int attachmentCounter = 0;

    /**
     * Interface definition for a callback to be invoked when all attachments finish uploading.
     */
    public interface OnAttachmentsUploadedListener {
        /**
         * Called when all new attachments have been uploaded.
         *
         * @param runnable the runnable to be run.
         */
        void onAttachmentsUploaded(@Nullable Runnable runnable);
    }

    protected ModifyWorkOrdersFragment fragment;
    /**
     * The model that every section reads and every editor call changes. The constructor sets it,
     * and a save's reply handler may replace it with the server's parsed copy.
     */
    protected WorkOrderFull updatedWorkOrder;
    protected UserModel userModel;
    /**
     * Starts as an empty list so the size checks and the attachment adapter work before
     * getAttachmentList replies. For a new order it is the only place picked photos are kept until
     * they are uploaded.
     */
    protected FFAttachmentModelList attachmentModels = new FFAttachmentModelList(null, new ArrayList<FFAttachmentModel>(), MetaData.EMPTY_META_DATA);
    /**
     * Starts empty; getPMTasks replaces it, and showPMTask indexes into it with the clicked row
     * position.
     */
    protected PMTaskList pmTaskList = new PMTaskList();
    /**
     * The create or edit rule set for the user's role. Each section passes one rule string from it
     * to setFieldEnabled and getDefaultValidator.
     */
    protected WorkOrderRules rules;
    protected boolean isNewWorkOrder;

    /**
     * Every TimedTextWatcher gets this same runnable as its step after typing, so all text edits
     * end in the same serialized save.
     */
    private Runnable afterTextChangedRunnable = new Runnable() {
        @Override
        public void run() {
            updateWorkOrderInBackground();
        }
    };

    // Full model of the equipment currently selected on the work order.
    protected Equipment fullEquipmentModel = Equipment.EMPTY_EQUIPMENT;

    /**
     * Keeps checkRequesterForNewWorkOrder from filling in the current user a second time, so a
     * requester the user cleared is not put back when the row binds again.
     */
    private boolean checkedRequester = false;

    /**
     * Background saves go one at a time: each carries the whole order and the server keeps the last
     * one it takes. An edit made while one is on its way (the location cascade's) sets saveAgain.
     */
    private boolean saving;
    /**
     * Stays set until the reply of the save in flight arrives; that reply is then dropped and a
     * save of the current model starts instead.
     */
    private boolean saveAgain;

    protected WorkOrderFormatter formatter;

    /**
     * The most recently created expanding holder; shouldExpand copies its open state into the next
     * one that is created.
     */
    protected ExpandingViewHolder previous;

    /**
     * Adapter positions recorded when each row is bound. notifyItemChanged calls and validators
     * use them, and each one stays 0 until its row has been bound once.
     */
    protected int ACTION_TAKEN_INDEX;
    protected int LOCATION_INDEX;
    protected int DESCRIPTION_INDEX;
    protected int ATTACHMENTS_INDEX;
    protected int REQUESTER_INDEX;
    protected int REQUESTED_DATE_INDEX;
    protected int ASSIGNMENTS_INDEX;
    protected int PRIORITY_INDEX;
    protected int PM_TASKS_INDEX;
    /**
     * Layout ids in display order; each becomes one row, and onCreateViewHolder and
     * onBindViewHolder switch on these same ids as view types.
     */
    private int[] VIEW_TYPES;

    public ModifyWorkOrderFFForm(ModifyWorkOrdersFragment fragment, WorkOrderFull workOrderFull,
                                 boolean isCreate, UserModel userModel) {
        // The PM tasks row appears only when the order has a non-empty PM title. It sits third,
        // between problem description and attachments, giving nine rows with it and eight without.
        if (workOrderFull.getPMTitle() != null && workOrderFull.getPMTitle().length() > 0) {
            VIEW_TYPES = new int[]{
                R.layout.modify_location_expanding,
                R.layout.modify_problem_description,
                R.layout.modify_pm_tasks,
                R.layout.modify_attachments,
                R.layout.modify_action_taken_wo,
                R.layout.modify_priority,
                R.layout.modify_requester,
                R.layout.modify_requested_date,
                R.layout.modify_assignments};
        } else {
            VIEW_TYPES = new int[]{
                R.layout.modify_location_expanding,
                R.layout.modify_problem_description,
                R.layout.modify_attachments,
                R.layout.modify_action_taken_wo,
                R.layout.modify_priority,
                R.layout.modify_requester,
                R.layout.modify_requested_date,
                R.layout.modify_assignments};
        }
        this.fragment = fragment;
        // The formatter builds the location drilldown text shown in the header of the expanding
        // location section.
        this.formatter = new WorkOrderFormatter(fragment.getActivity());
        this.isNewWorkOrder = isCreate;
        this.userModel = userModel;
        // The model must be in place before getFullEquipmentModel reads its equipment, location
        // and building ids two steps later.
        setWorkOrderModel(workOrderFull);
        // Fills viewsForPositions from the VIEW_TYPES array chosen above, so that choice has to
        // come first.
        setUpDisplayedViewsList();

        // Asynchronous: the matching equipment arrives later, replaces the order's equipment and
        // rebinds the location row.
        getFullEquipmentModel();

        // Rules come from the user's role, and only the create set or the edit set is kept,
        // depending on isCreate.
        RoleRules roleRules = RoleRules.getRoleRules(fragment.getActivity(), userModel.getRole());
        if (isCreate) {
            rules = roleRules.getCreate();
        } else {
            rules = roleRules.getEdit();
        }

        // Only an existing order loads its attachments and PM tasks from the server; a new order
        // starts with the empty lists set at their declarations.
        if (!isCreate) {
            getAttachmentList();
            getPMTasks();
        }
    }

    public static ModifyWorkOrderFFForm getInstance(UserModel userModel,
                                                    ModifyWorkOrdersFragment fragment,
                                                    WorkOrderFull workOrderFull,
                                                    boolean isCreate) {
        // Status is checked before role: a void or closed order gets the view-only form whatever
        // the role; otherwise technicians get their own form and every other role gets this one.
        WorkOrderStatus workOrderStatus = WorkOrderStatus.forId(workOrderFull.getStatusId());
        if (WorkOrderStatus.VOID.equals(workOrderStatus) || WorkOrderStatus.CLOSED.equals(workOrderStatus)) {
            return new ViewOnlyWorkOrderFFForm(fragment, workOrderFull, isCreate, userModel);
        } else {
            switch (userModel.getRole()) {
                case TECHNICIAN:
                    return new TechnicianWorkOrderFFForm(fragment, workOrderFull, isCreate, userModel);
                default:
                    return new ModifyWorkOrderFFForm(fragment, workOrderFull, isCreate, userModel);
            }
        }
    }

    /**
     * Calling this method would grab the latest PM Tasks for the currently loaded Work Order
     * model and display them in the appropriate view holder.
     */
    public void updatePMTasks() {
        getPMTasks();
    }

    protected void setUpDisplayedViewsList() {
        // Each layout is appended in VIEW_TYPES order, so a row's position is the index of its
        // layout in this list.
        for (int layout : VIEW_TYPES) {
            viewsForPositions.add(layout);
        }
    }

    public void setWorkOrderModel(WorkOrderFull workOrderModel) {
        this.updatedWorkOrder = workOrderModel;
    }

    public WorkOrderFull getWorkOrderModel() {
        return updatedWorkOrder;
    }

    @Override
    public FFViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id itself, so each case can inflate viewType directly.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case R.layout.modify_location_expanding:
                // The right side, including shouldExpand, is evaluated before the assignment, so
                // the new holder copies the older holder's state and then becomes previous for the
                // next one.
                return previous = new ExpandingLocationViewHolder(inflater.inflate(viewType, parent, false), shouldExpand(), fragment);
            case R.layout.modify_location_tech_expanding:
                // This layout is in neither VIEW_TYPES array here; the case serves forms whose row
                // list includes it, and it also updates previous.
                return previous = new ExpandingLocationTechViewHolder(inflater.inflate(viewType, parent, false), shouldExpand());
            case R.layout.modify_problem_description:
                return new ProblemDescriptionViewHolder(inflater.inflate(viewType, parent, false));
            case R.layout.modify_action_taken_wo:
                return new ActionTakenViewHolder(inflater.inflate(viewType, parent, false));
            case R.layout.modify_priority:
                return new PriorityViewHolder(inflater.inflate(viewType, parent, false), fragment);
            case R.layout.modify_requester:
                return new RequesterViewHolder(inflater.inflate(viewType, parent, false), fragment);
            case R.layout.modify_requested_date:
                return new RequestedDateViewHolder(inflater.inflate(viewType, parent, false));
            case R.layout.modify_assignments:
                return new AssignmentsViewHolder(inflater.inflate(viewType, parent, false), fragment);
            case R.layout.modify_pm_tasks:
                // The PM holder receives the model when it is created. setUpRecyclerView runs once
                // per creation, while binding only hands it the latest task list.
                PMSectionViewHolder holder = new PMSectionViewHolder(inflater.inflate(viewType, parent, false), getWorkOrderModel());
                holder.setUpRecyclerView(fragment);
                // A click on a task row passes that row's position to showPMTask, which looks it
                // up in pmTaskList.
                holder.setOnItemClickListener(new PMSectionViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        showPMTask(position);
                    }
                });
                return holder;
            case R.layout.modify_attachments:
                return new AttachmentViewHolder(inflater.inflate(viewType, parent, false));
            // Any layout not handled here falls back to FFForm's own holders.
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    void showPMTask(int position) {
        // position must lie inside the current pmTaskList, which getPMTasks may have replaced
        // since the rows were drawn.
        PMTask pmTask = pmTaskList.get(position);
        // The task is handed to the editor as its toString form, together with the order id.
        EditPMTaskActivity.openActivity(fragment, EditPMTaskActivity.EDIT_PM_TASK, pmTask.toString(), getWorkOrderModel().getId());
    }

    private boolean shouldExpand() {
        // An older expanding holder passes on its open state; with no older one, the section
        // starts open for a new order and closed for an existing one.
        return previous != null ? previous.expandingField.isExpanded() :
                isNewWorkOrder;
    }

    @Override
    public void onBindViewHolder(FFViewHolder holder, int position) {
        // Each case stores the row's position before calling its setUp method, because those
        // methods build validators and listeners from the index fields just set.
        switch (getItemViewType(position)) {
            case R.layout.modify_location_expanding:
            case R.layout.modify_location_tech_expanding:
                LOCATION_INDEX = holder.getAdapterPosition();
                setUpExpandingSection((ExpandingViewHolder) holder);
                break;
            case R.layout.modify_problem_description:
                DESCRIPTION_INDEX = holder.getAdapterPosition();
                setUpProblemDescriptionSection((ProblemDescriptionViewHolder) holder);
                break;
            case R.layout.modify_action_taken_wo:
                ACTION_TAKEN_INDEX = holder.getAdapterPosition();
                setUpActionTakenSection((ActionTakenViewHolder) holder);
                break;
            case R.layout.modify_priority:
                PRIORITY_INDEX = holder.getAdapterPosition();
                setUpPrioritySection((PriorityViewHolder) holder);
                break;
            case R.layout.modify_requester:
                REQUESTER_INDEX = holder.getAdapterPosition();
                setUpRequesterSection((RequesterViewHolder) holder);
                break;
            case R.layout.modify_requested_date:
                REQUESTED_DATE_INDEX = holder.getAdapterPosition();
                setUpRequestedDateSection((RequestedDateViewHolder) holder);
                break;
            case R.layout.modify_assignments:
                ASSIGNMENTS_INDEX = holder.getAdapterPosition();
                setUpAssignedToSection((AssignmentsViewHolder) holder);
                break;
            case R.layout.modify_pm_tasks:
                PM_TASKS_INDEX = holder.getAdapterPosition();
                setUpPMTasksSection((PMSectionViewHolder) holder);
                break;
            case R.layout.modify_attachments:
                ATTACHMENTS_INDEX = holder.getAdapterPosition();
                setUpAttachmentsSection((AttachmentViewHolder) holder);
                break;
        }
    }

    protected void setUpExpandingSection(ExpandingViewHolder holder) {
        final ExpandingLocationViewHolder viewHolder = (ExpandingLocationViewHolder) holder;
        // The header summary comes from the formatter and the current model; the area-number
        // watcher rebuilds it as the user types.
        viewHolder.expandingField.setUp(formatter.getLocationDrilldown(getWorkOrderModel()));

        // Each picker below gets its current name, a validator tied to LOCATION_INDEX, a title,
        // the model field to display and a listener; the building and equipment queries read the
        // order's ids when the picker loads, not when bound.
        viewHolder.locationSection.setUpWithQuery(getWorkOrderModel().getLocationName(),
                getDefaultValidator(rules.getLocation(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_location)), LOCATION_INDEX),
                fragment.getString(R.string.select_location),
                "name",
                true,
                getLocationListDialogListener(),
                viewHolder.locationQuery
        );
        setFieldEnabled(rules.getLocation(), viewHolder.locationSection);

        viewHolder.buildingSection.setUpWithQuery(getWorkOrderModel().getBuildingName(),
                getDefaultValidator(rules.getBuilding(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_building)), LOCATION_INDEX),
                fragment.getString(R.string.select_building),
                "name",
                true,
                getBuildingListDialogListener(),
                new FFPickList.FFPickListQuery() {
                    @Override
                    public void retrieveModels(int startIndex) {
                        // Buildings are listed for the location on the order at the moment the
                        // picker loads, from startIndex onward, so a new location selection is
                        // followed.
                        dispatchListRequest(UrlGenerator.getBuildingsForLocation(getWorkOrderModel().getLocationId()), new BaseModelListener(viewHolder.buildingSection), getListErrorListener(), startIndex);
                    }
                }
        );
        setFieldEnabled(rules.getBuilding(), viewHolder.buildingSection);

        viewHolder.areaSection.setUpWithQuery(getWorkOrderModel().getAreaName(),
                getDefaultValidator(rules.getArea(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_area)), LOCATION_INDEX),
                fragment.getString(R.string.select_area),
                "name",
                true,
                getAreaListDialogListener(),
                viewHolder.areaQuery
        );
        setFieldEnabled(rules.getArea(), viewHolder.areaSection);

        viewHolder.areaNumberSection.setUp(getWorkOrderModel().getAreaNumber(),
                new TimedTextWatcher(afterTextChangedRunnable, new TimedTextWatcher.OnTextChangedAction() {
                    @Override
                    public void performAction(String s) {
                        // Writes the typed number into the model and refreshes the header summary;
                        // the save itself comes from afterTextChangedRunnable.
                        getWorkOrderModel().getWorkOrderEditor().setAreaNumber(s);
                        viewHolder.expandingField.setUp(formatter.getLocationDrilldown(getWorkOrderModel()));
                    }
                }) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        // The area number is one line. The first newline is deleted, and since
                        // changing the Editable calls the watchers again, each further newline
                        // goes on a later pass: pasting "12\n3\n" becomes "123\n" and then "123".
                        int pos = TextUtils.indexOf(s, '\n');
                        if (pos >= 0) {
                            s.delete(pos, pos + 1);
                        }
                    }
                },
                getDefaultValidator(rules.getAreaNumber(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_area_number)), LOCATION_INDEX));
        setFieldEnabled(rules.getAreaNumber(), viewHolder.areaNumberSection);

        // Equipment shows each item's full name, and its list is filtered by both the location and
        // the building on the order when the picker loads.
        viewHolder.equipmentSection.setUpWithQuery(getWorkOrderModel().getEquipmentName(), getDefaultValidator(rules.getEquipment(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_equipment)), LOCATION_INDEX),
                fragment.getString(R.string.select_equipment),
                "fullName",
                true,
                getEquipmentListDialogListener(),
                new FFPickList.FFPickListQuery() {
                    @Override
                    public void retrieveModels(int startIndex) {
                        dispatchListRequest(UrlGenerator.getEquipment(getWorkOrderModel().getLocationId(), getWorkOrderModel().getBuildingId()),
                                new EquipmentModelListener(viewHolder.equipmentSection),
                                getListErrorListener(),
                                startIndex);
                    }
                }
        );
        setFieldEnabled(rules.getEquipment(), viewHolder.equipmentSection);
    }

    protected void setUpProblemDescriptionSection(final ProblemDescriptionViewHolder viewHolder) {
        // Unlike getDefaultValidator, this check trims the text, so a description made only of
        // spaces fails when the rule marks the field required.
        FFViewValidator validator = new FFViewValidator(null,
                fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_problem_description)),
                DESCRIPTION_INDEX) {
            @Override
            protected boolean validate(@Nullable BaseModel model, String text) {
                return !WorkOrderRules.isRequired(rules.getProblemDescription()) || !TextUtils.isEmpty(text.trim());
            }
        };

        viewHolder.problemDescSection.setUp(getWorkOrderModel().getDescription(),
                new TimedTextWatcher(afterTextChangedRunnable, new TimedTextWatcher.OnTextChangedAction() {
                    @Override
                    public void performAction(String s) {
                        getWorkOrderModel().getWorkOrderEditor().setDescription(s);
                    }
                }),
                validator);
        setFieldEnabled(rules.getProblemDescription(), viewHolder.problemDescSection);
    }

    protected void setUpActionTakenSection(final ActionTakenViewHolder viewHolder) {
        // Action taken is never validated.
        FFViewValidator validator = null;
        // No setFieldEnabled call follows, so the enabled state of this field is left as the view
        // holder sets it.
        viewHolder.actionTakenSection.setUp(getWorkOrderModel().getActionTaken(),
                new TimedTextWatcher(afterTextChangedRunnable, new TimedTextWatcher.OnTextChangedAction() {
                    @Override
                    public void performAction(String s) {
                        getWorkOrderModel().getWorkOrderEditor().setActionTaken(s);
                    }
                }),
                validator);
    }

    protected void setUpPrioritySection(final PriorityViewHolder viewHolder) {
        // Priority is the only picker set up with false in this position, and its listener does
        // not consult isClearedByUser.
        viewHolder.prioritySection.setUpWithQuery(getWorkOrderModel().getPriority(),
                getDefaultValidator(rules.getPriority(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_priority)), PRIORITY_INDEX),
                fragment.getString(R.string.select_priority),
                "name",
                false,
                getPriorityListDialogListener(),
                viewHolder.query
        );
        setFieldEnabled(rules.getPriority(), viewHolder.prioritySection);
    }

    protected void setUpRequesterSection(final RequesterViewHolder viewHolder) {
        // Must run before the requester is read below, so a new order shows the current user
        // rather than the no-requester label.
        checkRequesterForNewWorkOrder();

        final Requester requester = getWorkOrderModel().getRequester();
        // Because getRequesterName trims, a name of only spaces also shows the no-requester label;
        // otherwise the untrimmed full name is shown.
        String valueText = TextUtils.isEmpty(getRequesterName()) ?
                fragment.getString(R.string.status_no_requester) :
                requester.getFullName();

        viewHolder.requesterSection.setUpWithQuery(valueText,
                getDefaultValidator(rules.getRequester(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_requester)), REQUESTER_INDEX),
                fragment.getString(R.string.select_requester),
                "fullName",
                true,
                getRequesterListDialogListener(),
                viewHolder.requesterQuery
        );
        // Same test setFieldEnabled applies, written out for the requester picker.
        boolean validForEdit = WorkOrderRules.isEditable(rules.getRequester());
        viewHolder.requesterSection.setContentViewEnabled(validForEdit);

        // A new order's contact views stay disabled; an existing order shows the requester's phone
        // number and email address.
        if (isNewWorkOrder) {
            viewHolder.contactSection.setContactViewsEnabled(false);
        } else {
            viewHolder.contactSection.setUp(requester.getPhoneNumber(), requester.getEmailAddress());
        }
    }

    private String getRequesterName() {
        // Returns null when the requester has no full name, otherwise the name without surrounding
        // spaces.
        String fullName = getWorkOrderModel().getRequester().getFullName();
        return fullName == null ? null : fullName.trim();
    }

    private void checkRequesterForNewWorkOrder() {
        Requester requester = getWorkOrderModel().getRequester();
        // Only on a new order, only once per form, and only when the requester is missing or the
        // empty requester; the replacement is built from the signed-in user's email, names and id,
        // with the full name as first and last name joined by a space.
        if (!checkedRequester
                && (requester == null || requester.equals(Requester.EMPTY_REQUESTER))
                && isNewWorkOrder) {
            requester = new Requester(userModel.getEmailAddress(), userModel.getFirstName(),
                    userModel.getFirstName() + " " + userModel.getLastName(), userModel.getLastName(),
                    "", userModel.getUserId());
            getWorkOrderModel().getWorkOrderEditor().setRequester(requester);
            checkedRequester = true;
        }
    }

    protected void setUpRequestedDateSection(final RequestedDateViewHolder viewHolder) {
        // Only a new order with no requested time gets the current timestamp; an existing order
        // with a blank date is left blank.
        if (isNewWorkOrder && TextUtils.isEmpty(getWorkOrderModel().getRequestedAt())) {
            getWorkOrderModel().getWorkOrderEditor().setRequestedDateTime(DateTimeUtils
                    .generateCurrentTimeStamp());
        }
        viewHolder.requestedDateSection.setUp(
                DateTimeUtils.getDateForTimestamp(getWorkOrderModel().getRequestedAt()),
                getDefaultValidator(rules.getRequestDate(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_requested_date)), REQUESTED_DATE_INDEX),
                new DateTimePicker.DateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Date date) {
                        // The picked date is stored as a timestamp, the row is rebound to show it,
                        // and the order is saved.
                        getWorkOrderModel().getWorkOrderEditor().setRequestedDateTime(DateTimeUtils.getTimestampForDate(date));
                        notifyItemChanged(REQUESTED_DATE_INDEX);
                        updateWorkOrderInBackground();
                    }
                });
        setFieldEnabled(rules.getRequestDate(), viewHolder.requestedDateSection);
    }

    protected void setUpAssignedToSection(final AssignmentsViewHolder viewHolder) {
        // An empty assignee name shows the unassigned label; craft and purpose below show their
        // names as they are. All three validators use ASSIGNMENTS_INDEX because they share this
        // row.
        String valueText = TextUtils.isEmpty(getWorkOrderModel().getAssignedTo().getFullName()) ?
                fragment.getString(R.string.status_unassigned_technician) :
                getWorkOrderModel().getAssignedTo().getFullName();
        viewHolder.assigneeSection.setUpWithQuery(valueText,
                getDefaultValidator(rules.getAssignee(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_assignee)), ASSIGNMENTS_INDEX),
                fragment.getString(R.string.select_assignee),
                "fullName",
                true,
                getAssigneeListDialogListener(),
                viewHolder.assigneeQuery);
        setFieldEnabled(rules.getAssignee(), viewHolder.assigneeSection);

        viewHolder.craftSection.setUpWithQuery(getWorkOrderModel().getCraftName(),
                getDefaultValidator(rules.getCraft(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_craft)), ASSIGNMENTS_INDEX),
                fragment.getString(R.string.select_craft),
                "name",
                true,
                getCraftListDialogListener(),
                viewHolder.craftQuery);
        setFieldEnabled(rules.getCraft(), viewHolder.craftSection);

        viewHolder.purposeSection.setUpWithQuery(getWorkOrderModel().getPurposeName(),
                getDefaultValidator(rules.getPurpose(), fragment.getString(R.string.error_fill_in, fragment.getString(R.string.lc_purpose)), ASSIGNMENTS_INDEX),
                fragment.getString(R.string.select_purpose),
                "name",
                true,
                getPurposeListDialogListener(),
                viewHolder.purposeQuery);
        setFieldEnabled(rules.getPurpose(), viewHolder.purposeSection);
    }

    protected void setUpAttachmentsSection(AttachmentViewHolder viewHolder) {
        // A new adapter is built on each bind from the current attachmentModels, so replacing or
        // changing that list and calling notifyItemChanged(ATTACHMENTS_INDEX) refreshes the row.
        AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(fragment.getActivity());
        attachmentsAdapter.addAll(attachmentModels);
        viewHolder.attachmentSection.setUp(attachmentsAdapter,
                onPictureReceivedListener, onItemDeletedListener);
        // With eight attachments adding is disabled, and with none deleting is disabled.
        viewHolder.attachmentSection.setContentViewEnabled(attachmentModels.size() < MAX_ATTACHMENTS);
        viewHolder.attachmentSection.setDeleteViewEnabled(attachmentModels.size() > 0);
    }

    private void setUpPMTasksSection(PMSectionViewHolder holder) {
        // The holder gets whatever list getPMTasks stored last, which is empty until the first
        // reply.
        holder.setUp(pmTaskList);
    }

    private boolean checkPictureFileSize(Uri uri) {
        // Example: existing attachments of 2,000,000 and 500 bytes count as 2000 and 1 kilobytes,
        // leaving 999. A new picture of 999,001 bytes counts as 1000 and is refused, while 999,000
        // bytes counts as 999 and fits exactly.
        File attachment = new File(uri.getPath());
        long attachmentSize = attachment.length();
        double kiloBytes = getAttachmentKiloBytes(attachmentSize);

        double availableKiloBytes = MAX_ATTACHMENT_KILOBYTES;
        for (FFAttachmentModel existingAttachment : attachmentModels) {
            availableKiloBytes -= getAttachmentKiloBytes(existingAttachment.getSize());
        }
        return availableKiloBytes >= kiloBytes;
    }

    private double getAttachmentKiloBytes(long bytes) {
        // Rounds up to whole 1000-byte units: 0 bytes count as 0, 1 and 1000 bytes as 1, and 1001
        // bytes as 2.
        return Math.ceil((double) bytes / 1000);
    }

    private void showAttachmentErrorDialog(final Uri pictureUri) {
        // Cancel is the only button, and it both closes the dialog and deletes the rejected
        // picture's file.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.attachment_dialog_title)
                .setMessage(R.string.error_attachment_size)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // Remove the file from the image folder.
                        File file = new File(pictureUri.getPath());
                        file.delete();
                    }
                })
                .show();
    }

    private void handleNewWorkOrderAttachment(@NonNull Uri pictureUri) {
        File attachment = new File(pictureUri.getPath());
        // Rebuilding the Uri from the File gives a file-scheme uri of the path; its string is
        // stored as the filename that uploadAllAttachments and local deletion later parse back.
        pictureUri = Uri.fromFile(attachment);

        long attachmentSize = attachment.length();
        String emptyStringForInfo = "";
        // The local record id follows the last one, so it stays unique after a deletion.
        // onItemDeleted later matches against that id to find the picture file to delete.
        long id = attachmentModels.isEmpty() ? 0 : attachmentModels.get(attachmentModels.size() - 1).getId() + 1;
        // The int cast holds because checkPictureFileSize has already limited the picture to at
        // most 3,000,000 bytes. Example of the id rule above: ids 0, 1 and 2 with 1 deleted leave
        // 0 and 2, and the next picture gets 3.
        FFAttachmentModel model = new FFAttachmentModel(id, 0, emptyStringForInfo,
                pictureUri.toString(), emptyStringForInfo, IMAGE_MIME_TYPE, (int) attachmentSize, emptyStringForInfo);
        attachmentModels.add(model);
        // Rebinding the attachments row rebuilds its adapter, which also updates the add and
        // delete enabled states.
        notifyItemChanged(ATTACHMENTS_INDEX);
    }

    private void handleExistingWorkOrderAttachments(@NonNull Uri pictureUri) {
        // Add attachment to an existing Work Order.
        final ProgressDialog dialog = DialogHelper.getProgressDialog(R.string.uploading_attachment,
                fragment.getActivity());
        // The picture goes to the server right away under a progress dialog; on success the list
        // is fetched again rather than adding a local model, so ids and sizes come from the
        // server.
        dialog.show();

        NetworkRequestManager.getInstance().addAttachment(fragment,
                getWorkOrderModel().getId(),
                pictureUri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        getAttachmentList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // On failure the dialog closes, a toast shows the server's message or the
                        // default text, and attachmentModels stays as it was.
                        showAttachmentErrorMessage(error, fragment.getString(R.string.attachment_upload_error));
                    }
                });
    }

    private void handleNewWorkOrderAttachmentDeletion(long recordId) {
        // Works only on the local list: the picture file is deleted and its model dropped. The
        // loop stops right after the removal, so it never continues over the list it just changed;
        // an unknown id changes nothing.
        for (FFAttachmentModel model : attachmentModels) {
            if (model.getId() == recordId) {
                CameraUtils.deletePicture(Uri.parse(model.getFilename()));
                attachmentModels.remove(model);
                notifyItemChanged(ATTACHMENTS_INDEX);
                break;
            }
        }
    }

    private void handleExistingWorkOrderAttachmentDeletion(long recordId) {
        // Delete attachment.
        final ProgressDialog dialog = DialogHelper.getProgressDialog(R.string.deleting_attachment,
                fragment.getActivity());
        dialog.show();

        // The server deletes by order id and record id; the list is reloaded on success, and on
        // failure it is left as it was with a toast.
        NetworkRequestManager.getInstance().deleteAttachment(fragment,
                getWorkOrderModel().getId(),
                recordId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        getAttachmentList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        showAttachmentErrorMessage(error,
                                fragment.getString(R.string.error_delete_attachment));
                    }
                });
    }

    public boolean uploadAllAttachments(@Nullable final Runnable whenFinishedRunnable, long workOrderId) {
        // Returns false without any request when there is nothing to send, and in that case the
        // fragment's onAttachmentsUploaded is not called by this method. Otherwise one upload per
        // attachment starts for workOrderId and true is returned at once.
        if (attachmentModels.isEmpty()) {
            return false;
        }

        // Show progress dialog while uploading.
        final ProgressDialog dialog = DialogHelper.getProgressDialog(R.string.uploading_all_attachments,
                fragment.getActivity());
        dialog.show();

        // Set before the first request so no early reply can reach zero. Example: with three
        // attachments and one failing, the counter goes from 3 to 2, 1 and 0 in whatever order the
        // replies come, and only the third reply closes the dialog and notifies the fragment.
        attachmentCounter = attachmentModels.size();
        for (FFAttachmentModel attachmentModel : attachmentModels) {
            NetworkRequestManager.getInstance().addAttachment(fragment,
                    workOrderId,
                    Uri.parse(attachmentModel.getFilename()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            updateAndCheckCounter(dialog, whenFinishedRunnable);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showAttachmentErrorMessage(error,
                                    fragment.getString(R.string.attachment_upload_error));
                            // A failure still counts toward the total, so one failed upload does
                            // not leave the dialog open or keep the fragment from being told.
                            updateAndCheckCounter(dialog, whenFinishedRunnable);
                        }
                    });
        }
        return true;
    }

    /**
     * Runs on each upload's reply; whenFinishedRunnable is passed on to the fragment, not run
     * here.
     */
    private void updateAndCheckCounter(ProgressDialog dialog, final Runnable whenFinishedRunnable) {
        // Notify the fragment once the last upload has finished.
        attachmentCounter--;
        if (attachmentCounter == 0) {
            dialog.dismiss();
            fragment.onAttachmentsUploaded(whenFinishedRunnable);
        }
    }

    private final FFAttachmentField.OnPictureReceivedListener onPictureReceivedListener = new FFAttachmentField.OnPictureReceivedListener() {
        @Override
        public void onPhotoReceived(@NonNull Uri uri) {
            // Every new photo is first checked against the remaining budget: a new order keeps it
            // locally, an existing order uploads it, and one over the budget gets the error dialog
            // instead.
            if (checkPictureFileSize(uri)) {
                if (isNewWorkOrder) {
                    handleNewWorkOrderAttachment(uri);
                } else {
                    handleExistingWorkOrderAttachments(uri);
                }
            } else {
                showAttachmentErrorDialog(uri);
            }
        }
    };

    private final FFMultiValueField.OnItemDeletedListener onItemDeletedListener = new FFMultiValueField.OnItemDeletedListener() {
        @Override
        public void onItemDeleted(long recordId) {
            // Routes a deletion by record id: local removal for a new order, server deletion for
            // an existing one.
            if (isNewWorkOrder) {
                handleNewWorkOrderAttachmentDeletion(recordId);
            } else {
                handleExistingWorkOrderAttachmentDeletion(recordId);
            }
        }
    };

    // ---------------------------------- Helper Methods -------------------------------------------

    /** For the sake of code readability, set up the field. */
    protected final void setFieldEnabled(String rule, FFField field) {
        // The enabled state depends only on WorkOrderRules.isEditable for the given rule string.
        field.setContentViewEnabled(WorkOrderRules.isEditable(rule));
    }

    /** Returns a {@link FFViewValidator} with a predefined validate method. */
    protected final FFViewValidator getDefaultValidator(final String ruleValue, String errorMessage, int position) {
        return new FFViewValidator(null, errorMessage, position) {
            @Override
            public boolean validate(BaseModel model, String enteredValue) {
                // Passes when the rule does not mark the field required, or when the entered text
                // is not empty; the text is not trimmed here, so a single space passes.
                return !WorkOrderRules.isRequired(ruleValue) || !TextUtils.isEmpty(enteredValue);
            }
        };
    }

    protected void updateWorkOrderInBackground() {
        // Only an existing order that the fragment reports as valid and whose editor reports a
        // change is sent; a new order is never sent from here.
        if (!isNewWorkOrder && fragment.isWorkOrderValid() &&
                getWorkOrderModel().getWorkOrderEditor().hasChanged()) {
            // While a reply is pending, a further edit is only flagged, and the reply handler
            // starts the next save.
            if (saving) {
                saveAgain = true;
                return;
            }
            saving = true;
            // What this save sends: an edit made after it leaves the model different from it.
            final WorkOrderFull sent = WorkOrderFull.getDeepCopy(updatedWorkOrder);
            // The live model is what gets sent, and sent is the copy that onPostExecute compares
            // against to tell whether anything changed since.
            NetworkRequestManager.getInstance().putWorkOrderUpdate(updatedWorkOrder,
                    new Response.Listener<BaseModel>() {
                        @Override
                        public void onResponse(BaseModel response) {
                            saving = false;
                            if (saveAgain) {
                                // The model holds the edits made meanwhile: they go next, and that
                                // save's reply replaces the model.
                                saveAgain = false;
                                updateWorkOrderInBackground();
                                return;
                            }
                            // Parse the response in the background.
                            new AsyncTask<BaseModel, Void, WorkOrderFull>() {
                                @Override
                                protected WorkOrderFull doInBackground(BaseModel... baseModel) {
                                    // Parsing runs on a background thread; onPostExecute then runs
                                    // on the main thread, where the model and the views may be
                                    // touched.
                                    return WorkOrderFull.fromBaseModel(baseModel[0]);
                                }

                                @Override
                                protected void onPostExecute(WorkOrderFull updatedWorkOrderModel) {
                                    // This replaces the form's and the fragment's model with the
                                    // parsed server copy, on the main thread where the edits are
                                    // made, unless an edit made since is being saved or is still
                                    // to be saved (typing saves a second after the last key).
                                    if (!saving && sent.equals(getWorkOrderModel())) {
                                        setWorkOrderModel(updatedWorkOrderModel);
                                        // Update the latest Work Order model.
                                        fragment.setWorkOrderModel(updatedWorkOrderModel);
                                        // The server copy carries the equipment id; when it
                                        // matches fullEquipmentModel, that full model is put back
                                        // on the order so its details stay available.
                                        if (fullEquipmentModel.getId() == updatedWorkOrderModel.getEquipmentId()) {
                                            getWorkOrderModel().getWorkOrderEditor().setEquipment(fullEquipmentModel);
                                        }
                                    }
                                    // On tablets the list row is refreshed with the server copy
                                    // even when the form kept its own newer model.
                                    if (WorkOrderListActivity.isTabletView()) {
                                        // Update the work order item in the list.
                                        fragment.updateItemInList(updatedWorkOrderModel);
                                    }
                                }
                            }.execute(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Silent: the next edit saves again.
                            saving = false;
                        }
                    },
                    fragment
            );
        }
    }

    //
    // START OF DialogListeners.
    //

    private FFPickList.FFPickListDialogListener getLocationListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    // Clearing stores the empty location; either way the building is then checked
                    // against the new location, and that check goes on to the equipment.
                    getWorkOrderModel().getWorkOrderEditor().setLocation(Location.EMPTY_LOCATION);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setLocation(Location.fromBaseModel(model));
                }
                // checkForValidBuilding replies later, so the save below goes first with only the
                // location changed; any building or equipment clearing follows in later saves.
                checkForValidBuilding();
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getBuildingListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setBuilding(Building.EMPTY_BUILDING);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setBuilding(Building.fromBaseModel(model));
                }
                // The new building is checked against fullEquipmentModel right away, with no
                // request, before the save.
                checkForValidEquipment();
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getAreaListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    // The area number typed in the location section is kept on the empty area when
                    // cleared, and copied onto the new area when one is picked.
                    getWorkOrderModel().getWorkOrderEditor().setArea(Area.getEmptyArea(getWorkOrderModel().getAreaNumber()));
                } else {
                    Area areaModel = Area.fromBaseModel(model);
                    areaModel.setNumber(getWorkOrderModel().getAreaNumber());
                    getWorkOrderModel().getWorkOrderEditor().setArea(areaModel);
                }
                notifyItemChanged(LOCATION_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    protected FFPickList.FFPickListDialogListener getEquipmentListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setEquipment(Equipment.EMPTY_EQUIPMENT);
                } else {
                    // The picked equipment also becomes fullEquipmentModel, and location, building
                    // and area are back-filled from it.
                    Equipment equipment = Equipment.fromBaseModel(model);
                    getWorkOrderModel().getWorkOrderEditor().setEquipment(equipment);
                    fullEquipmentModel = equipment;
                    backFillLocationAreaAndBuilding(equipment);
                }
                // This save sends the equipment; back-filled location, building and area follow in
                // later saves as their list requests reply.
                notifyItemChanged(LOCATION_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getPriorityListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // Priority NEVER allows users to clear the field.
                getWorkOrderModel().getWorkOrderEditor().setPriority(Priority.fromBaseModel(model));
                // The priority row is rebound so the new selection shows.
                notifyItemChanged(PRIORITY_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getRequesterListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setRequester(Requester.EMPTY_REQUESTER);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setRequester(Requester.fromBaseModel(model));
                }
                // The requester row is rebound, which also refreshes the contact views for an
                // existing order.
                notifyItemChanged(REQUESTER_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    protected FFPickList.FFPickListDialogListener getAssigneeListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setAssignedTo(Assignee.UNASSIGNED);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setAssignedTo(Assignee.fromBaseModel(model));
                }
                // Assignee, craft and purpose share one row, so each of their listeners rebinds
                // ASSIGNMENTS_INDEX.
                notifyItemChanged(ASSIGNMENTS_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getCraftListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setCraft(Craft.EMPTY_CRAFT);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setCraft(Craft.fromBaseModel(model));
                }
                notifyItemChanged(ASSIGNMENTS_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    private FFPickList.FFPickListDialogListener getPurposeListDialogListener() {
        return new FFPickList.FFPickListDialogListener() {
            @Override
            public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                // if user cleared the field, indicate that this call to onItemSelected is
                // to be treated as a clear-field request
                if (isClearedByUser) {
                    getWorkOrderModel().getWorkOrderEditor().setPurpose(Purpose.EMPTY_PURPOSE);
                } else {
                    getWorkOrderModel().getWorkOrderEditor().setPurpose(Purpose.fromBaseModel(model));
                }
                notifyItemChanged(ASSIGNMENTS_INDEX);
                updateWorkOrderInBackground();
            }
        };
    }

    //
    // END OF DialogListeners.
    //

    // ------------------------- Methods for Network Requests ---------------------------------

    // Get the full list of models from network, starting at the given record index.
    protected void dispatchListRequest(String url,
                                    Response.Listener<BaseModelList> onSuccessListener,
                                    Response.ErrorListener onErrorListener,
                                    int startIndex) {
        // FullListGetter keeps loading from startIndex, so every page from there reaches
        // onSuccessListener.
        FullListGetter getter = new FullListGetter(fragment, url, onSuccessListener, onErrorListener);
        // startIndex lets a picker continue from the record where it left off.
        getter.getFullGenericList(startIndex);
    }

    // Get the full list of models from network, starting at the first record. Errors are ignored.
    private void dispatchListRequest(String url, Response.Listener<BaseModelList> listener) {
        // Starts at record 1, and errors are passed to the listener that does nothing.
        dispatchListRequest(url, listener, getDefaultErrorListener(), 1);
    }

    /** Clears the building field if it does not belong to the selected location. */
    private void checkForValidBuilding() {
        // The buildings of the order's current location are loaded from record 1; if the order's
        // building id is not among them, the building is cleared and saved. Example: location 5
        // lists buildings 10 and 11 while the order has building 12, so the building is emptied.
        dispatchListRequest(UrlGenerator.getBuildingsForLocation(getWorkOrderModel().getLocationId()), new Response.Listener<BaseModelList>() {
            @Override
            public void onResponse(BaseModelList response) {
                boolean isExistingBuilding = false;
                Iterator<BaseModel> iterator = response.iterator();
                while (iterator.hasNext()) {
                    BaseModel building = iterator.next();
                    if (building.getId() == getWorkOrderModel().getBuildingId()) {
                        isExistingBuilding = true;
                        break;
                    }
                }

                if (!isExistingBuilding) {
                    // We know we need to clean building.
                    getWorkOrderModel().getWorkOrderEditor().setBuilding(Building.EMPTY_BUILDING);
                    updateWorkOrderInBackground();
                }
                // Equipment is checked whether or not the building was cleared, and after any
                // clearing, so equipment tied to a removed building goes too. A failed request
                // reaches the do-nothing listener, so neither check runs then.
                checkForValidEquipment();
            }
        });
    }

    /** Clears and saves the equipment field if it does not belong to the selected location and building. */
    private void checkForValidEquipment() {
        // Check the work order's equipment is valid. If it is invalid, clear out the equipment.
        // There are two cases for equipment validation:
        // 1. equipment is attached to a location and the equip location is != wo location
        // 2. equipment is attached to a building and that building != wo building
        final WorkOrderFull workOrderFull = getWorkOrderModel();
        // Example: equipment at location 3 with no building, on an order now at location 4, is
        // cleared; equipment in building 7 with location 0, on an order in building 7, is kept.
        Equipment equipment = this.fullEquipmentModel;
        // An id of 0 means no equipment, location or building. A mismatch in the location id or
        // the building id the equipment is attached to clears the equipment.
        if (equipment != null &&
                equipment.getId() != 0 &&
                ((equipment.getLocationId() != 0 && equipment.getLocationId() != workOrderFull.getLocationId()) ||
                        (equipment.getBuildingId() != 0 && equipment.getBuildingId() != workOrderFull.getBuildingId()))) {
            // The equipment does NOT belong to the wo anymore so we need to clear it out.
            getWorkOrderModel().getWorkOrderEditor().setEquipment(Equipment.EMPTY_EQUIPMENT);
            updateWorkOrderInBackground();
        }
        // The location row is rebound whether or not anything was cleared.
        notifyItemChanged(LOCATION_INDEX);
    }

    /** Backfills location, area, and building from the chosen piece of equipment. */
    private void backFillLocationAreaAndBuilding(final Equipment equipment) {
        // Location, building and area are handled separately; the list requests reply in no fixed
        // order, and each match saves on its own.
        if (equipment.getLocationId() != 0 &&
                equipment.getLocationId() != getWorkOrderModel().getLocationId()) {
            dispatchListRequest(UrlGenerator.getLocations(), new Response.Listener<BaseModelList>() {
                @Override
                public void onResponse(BaseModelList response) {
                    List<Location> locationList = Location.fromBaseModelList(response);
                    for (Location location : locationList) {
                        if (location.getId() == equipment.getLocationId()) {
                            getWorkOrderModel().getWorkOrderEditor().setLocation(location);
                            notifyItemChanged(LOCATION_INDEX);
                            updateWorkOrderInBackground();
                            break;
                        }
                    }
                }
            });
        }

        if (equipment.getBuildingId() != 0 &&
                equipment.getBuildingId() != getWorkOrderModel().getBuildingId()) {
            // Buildings are listed for the equipment's location rather than the order's, because
            // the order's location may not have been back-filled yet.
            dispatchListRequest(UrlGenerator.getBuildingsForLocation(equipment.getLocationId()),
                    new Response.Listener<BaseModelList>() {
                        @Override
                        public void onResponse(BaseModelList response) {
                            List<Building> buildingList = Building.fromBaseModelList(response);
                            for (Building building : buildingList) {
                                if (building.getId() == equipment.getBuildingId()) {
                                    getWorkOrderModel().getWorkOrderEditor().setBuilding(building);
                                    notifyItemChanged(LOCATION_INDEX);
                                    updateWorkOrderInBackground();
                                    break;
                                }
                            }
                        }
                    });
        }

        // Equipment with no area clears the order's area but keeps the typed area number;
        // equipment whose area equals the order's leaves the area untouched.
        if (equipment.getAreaId() == 0) {
            getWorkOrderModel().getWorkOrderEditor().setArea(Area.getEmptyArea(getWorkOrderModel().getAreaNumber()));
            notifyItemChanged(LOCATION_INDEX);
            updateWorkOrderInBackground();
        } else if (equipment.getAreaId() != getWorkOrderModel().getAreaId()) {
            dispatchListRequest(UrlGenerator.getAreas(), new Response.Listener<BaseModelList>() {
                @Override
                public void onResponse(BaseModelList modelList) {
                    List<Area> areaList = Area.fromBaseModelList(modelList);
                    for (Area area : areaList) {
                        if (area.getId() == equipment.getAreaId()) {
                            // The area from the list gets the order's area number before it is
                            // stored, as in the area picker.
                            area.setNumber(getWorkOrderModel().getAreaNumber());
                            getWorkOrderModel().getWorkOrderEditor().setArea(area);
                            notifyItemChanged(LOCATION_INDEX);
                            updateWorkOrderInBackground();
                            break;
                        }
                    }
                }
            });
        }
    }

    /** Retrieves a {@link Equipment} model based on the equipment in the {@link WorkOrderFull} */
    private void getFullEquipmentModel() {
        // Runs only for equipment with a positive id. The list for the order's location and
        // building is searched with indexOf, so the match uses Equipment's equals.
        if (getWorkOrderModel().getEquipment().getId() > 0) {
            dispatchListRequest(UrlGenerator.getEquipment(getWorkOrderModel().getLocationId(), getWorkOrderModel().getBuildingId()),
                    new Response.Listener<BaseModelList>() {
                        @Override
                        public void onResponse(BaseModelList baseModelList) {
                            List<Equipment> equipmentList = Equipment.fromBaseModelList(baseModelList);
                            int indexOfTarget = equipmentList.indexOf(getWorkOrderModel().getEquipment());

                            if (indexOfTarget != -1) {
                                // The listed entry replaces the order's equipment and becomes
                                // fullEquipmentModel, whose location and building ids
                                // checkForValidEquipment compares; when no entry matches, nothing
                                // changes.
                                getWorkOrderModel().getWorkOrderEditor().setEquipment(equipmentList.get(indexOfTarget));
                                fullEquipmentModel = equipmentList.get(indexOfTarget);
                                notifyItemChanged(LOCATION_INDEX);
                            }
                        }
                    });
        }
    }

    private void getAttachmentList() {
        NetworkRequestManager.getInstance().getAttachmentsList(fragment,
                getWorkOrderModel().getId(),
                new Response.Listener<FFAttachmentModelList>() {
                    @Override
                    public void onResponse(FFAttachmentModelList response) {
                        // The whole list is replaced by the server's reply, and the attachments
                        // row rebuilds its adapter from it.
                        attachmentModels = response;
                        notifyItemChanged(ATTACHMENTS_INDEX);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAttachmentErrorMessage(error,
                                fragment.getString(R.string.error_retrieving_attachments));
                    }
                });
    }

    private void getPMTasks() {
        NetworkRequestManager.getInstance().getPMTaskList(fragment, getWorkOrderModel().getId(),
                new Response.Listener<PMTaskList>() {
                    @Override
                    public void onResponse(PMTaskList pmTaskList) {
                        // Replaces the task list and rebinds the PM row; on failure the error is
                        // only logged and the previous list stays.
                        ModifyWorkOrderFFForm.this.pmTaskList = pmTaskList;
                        notifyItemChanged(PM_TASKS_INDEX);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("1", "error: " + volleyError);
                    }
                });
    }

    /** Returns the default Error Listener that does nothing. */
    protected Response.ErrorListener getDefaultErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // do nothing
            }
        };
    }

    /** Returns the default Error Listener for list requests that shows a toast message. */
    protected Response.ErrorListener getListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Checking isAdded first avoids calling getString on a fragment that was detached
                // before the reply arrived.
                if (fragment.isAdded()) {
                    showVolleyErrorMessage(volleyError, fragment.getString(R.string.error_list));
                }
            }
        };
    }

    /**
     * Shows the error message from the server. If no server error message was found, the passed in
     * default error message is displayed instead.
     *
     * @param volleyError         Error.
     * @param defaultErrorMessage Custom error message that is shown if no error message from server
     *                            is found.
     */
    private void showVolleyErrorMessage(VolleyError volleyError, String defaultErrorMessage) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // The server's response body is shown as is when present, decoded with the platform
            // default charset, even when it is empty.
            displayToast(new String(volleyError.networkResponse.data));
        } else {
            displayToast(defaultErrorMessage);
        }
    }

    private void showAttachmentErrorMessage(VolleyError volleyError, String defaultErrorMessage) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            String errorMessage = new String(volleyError.networkResponse.data);
            // Unlike showVolleyErrorMessage, an empty response body falls back to the default
            // text.
            displayToast(!TextUtils.isEmpty(errorMessage) ? errorMessage : defaultErrorMessage);
        } else {
            displayToast(defaultErrorMessage);
        }
    }

    protected void displayToast(String message) {
        // Uses the fragment's activity as the context and the long toast duration.
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
