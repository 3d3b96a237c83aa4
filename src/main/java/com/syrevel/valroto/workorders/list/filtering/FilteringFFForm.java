/*
 * Adapter for the filter form, with three rows in order: name, assignee, statuses. It owns one
 * FilterModel, started as a deep copy of EMPTY_FILTER_MODEL with the current user set as assignee.
 * Each row's listeners write the user's edits straight into that model. getFilterModel hands the
 * same object to FilteringFragment when Create is pressed. Name and status validators carry their
 * row index so an error can point to the right row.
 */
package com.syrevel.valroto.workorders.list.filtering;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.multiselect.FFMultiSelectField;
import com.valroto.dudesdk.multiselect.FFMultiSelectValidator;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFViewValidator;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.StatusModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.utils.SimpleTextWatcher;
import com.syrevel.valroto.workorders.list.filtering.viewholders.FilterAssignedToViewHolder;
import com.syrevel.valroto.workorders.list.filtering.viewholders.FilterNameViewHolder;
import com.syrevel.valroto.workorders.list.filtering.viewholders.FilterStatusesViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FilteringFFForm extends FFForm {

    /**
     * These indices must match the order of layouts in VIEW_TYPES, because the validators and
     * notifyItemChanged use them as row positions.
     */
    private static final int NAME_INDEX = 0, ASSIGNED_TO_INDEX = 1, STATUSES_INDEX = 2;
    /**
     * Layout ids double as view types. Their order here fixes the row positions 0, 1 and 2 through
     * viewsForPositions.
     */
    private static final int[] VIEW_TYPES = new int[]{R.layout.filter_name, R.layout.filter_assigned_to, R.layout.filter_statuses};
    /**
     * A deep copy, so edits made through the form do not change the shared EMPTY_FILTER_MODEL.
     */
    private FilterModel filterModel = FilterModel.EMPTY_FILTER_MODEL.getDeepCopy();
    private Fragment fragment;

    public FilteringFFForm(Fragment fragment) {
        this.fragment = fragment;
        for (int type : VIEW_TYPES) {
            viewsForPositions.add(type);
        }
        // Set the default Assignee to the current user.
        try {
            UserModel currentUser = NetworkRequestManager.getUserModel();
            Assignee currentUserAssignee = new Assignee(currentUser.getRole().id, currentUser.getUserId(), "", "", currentUser.getFirstName() + " " + currentUser.getLastName());
            filterModel.setAssignedTo(currentUserAssignee);
        } catch (LoginCache.LogoutException e) {
            e.printStackTrace();
            e.logout(fragment.getActivity());
        }
    }

    @Override
    public FFViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is the layout id, so it is inflated directly. Any other type falls through
        // to the base class.
        switch (viewType) {
            case R.layout.filter_name:
                return new FilterNameViewHolder(inflater.inflate(viewType, parent, false));
            case R.layout.filter_assigned_to:
                return new FilterAssignedToViewHolder(inflater.inflate(viewType, parent, false), fragment);
            case R.layout.filter_statuses:
                return new FilterStatusesViewHolder(inflater.inflate(viewType, parent, false), fragment);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FFViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder makes the matching holder class for each
        // layout id.
        switch (getItemViewType(position)) {
            case R.layout.filter_name:
                setUpNameSection((FilterNameViewHolder) holder);
                break;
            case R.layout.filter_assigned_to:
                setUpAssignedToSection((FilterAssignedToViewHolder) holder);
                break;
            case R.layout.filter_statuses:
                setUpStatusesSection((FilterStatusesViewHolder) holder);
                break;
        }
    }

    private void setUpNameSection(FilterNameViewHolder holder) {
        // Every text change is copied into the model. The validator rejects an empty name and
        // reports it against row NAME_INDEX.
        holder.nameSection.setUp(filterModel.getName(), new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterModel.setName(s.toString());
            }
        }, new FFViewValidator(null, fragment.getString(R.string.filter_name_error), NAME_INDEX) {
            @Override
            protected boolean validate(@Nullable BaseModel model, String text) {
                return !TextUtils.isEmpty(text);
            }
        });
    }

    private void setUpAssignedToSection(final FilterAssignedToViewHolder holder) {
        // Show the unassigned label when the assignee has no name.
        String assignedToText = TextUtils.isEmpty(filterModel.getAssignedTo().getFullName()) ? fragment.getString(R.string.status_unassigned_technician) : filterModel.getAssignedTo().getFullName();
        holder.assignedToSection.setUpWithQuery(assignedToText, null,
                fragment.getString(R.string.select_assignee),
                "fullName", false, new FFPickList.FFPickListDialogListener() {
                    @Override
                    public void onItemSelected(BaseModel model, boolean isClearedByUser) {
                        // notifyItemChanged rebinds row 1, so the label is rebuilt from the newly
                        // chosen assignee.
                        filterModel.setAssignedTo(Assignee.fromBaseModel(model));
                        notifyItemChanged(ASSIGNED_TO_INDEX);
                    }
                }, holder.assignedToQuery);
    }

    private void setUpStatusesSection(final FilterStatusesViewHolder viewHolder) {
        // The statuses are copied into a List<BaseModel>, since that is the type the multi-select
        // field takes.
        List<BaseModel> baseModels = new ArrayList<>(filterModel.getStatuses().size());
        baseModels.addAll(filterModel.getStatuses());
        viewHolder.statusesSection.setUpWithQuery(baseModels, new FFMultiSelectField.OnItemDeletedListener() {
            @Override
            public void onItemDeleted(BaseModel baseModel) {
                // Both listeners re-read the field's whole selection and replace the model's
                // statuses, so after each add or delete the model matches what is shown.
                List<BaseModel> statuses = viewHolder.statusesSection.getSelectedItems();
                filterModel.setStatuses(StatusModel.fromBaseModelList(statuses));
            }
        }, new FFMultiSelectField.OnItemAddedListener() {
            @Override
            public void onItemAdded(BaseModel baseModel) {
                List<BaseModel> statuses = viewHolder.statusesSection.getSelectedItems();
                filterModel.setStatuses(StatusModel.fromBaseModelList(statuses));
            }
        }, fragment.getString(R.string.filter_statuses_title), "name", viewHolder.statusesQuery, new FFMultiSelectValidator(fragment.getString(R.string.filter_status_error), STATUSES_INDEX) {
            @Override
            protected boolean validate(@Nullable List<BaseModel> list) {
                // A null or empty selection fails, and the error is shown against row
                // STATUSES_INDEX.
                return list != null && !list.isEmpty();
            }
        });
    }

    /**
     * Returns the live model, not a copy, so later edits in the form still change the object
     * handed out.
     */
    public FilterModel getFilterModel() {
        return filterModel;
    }
}
