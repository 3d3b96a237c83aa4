/*
 * FilterModel is a JSON-backed BaseModel for a saved work-order filter: an id and name, an
 * assignee under "assignedTo" and a status list under "statuses". Static factories build three
 * default filters, plus team and unassigned ones for admins and supervisors, each with a fixed id
 * that getDrawableForFilter maps to an icon. isInFilter tests a work order against the assignee
 * and statuses, and convertToAssigneeModel rewrites filters that still hold a "directReports" flag
 * into the assignee form. The getters parse new objects from the JSON on each call, so edits to a
 * returned assignee or list are not stored back.
 */
package com.syrevel.valroto.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.valroto.dudesdk.models.BaseModel;
import com.syrevel.valroto.R;
import com.syrevel.valroto.workorders.WorkOrderBucket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterModel extends BaseModel
{
    /**
     * Fixed ids 1 to 5 mark the built-in filters; getDrawableForFilter relies on them, and any
     * other id gets the custom-filter icon.
     */
    private static final long FINISHED_WORK_ORDER_ID = 3L;
    private static final String NAME_DIRECT_REPORTS = "My Team";
    private static final String NAME_UNASSIGNED = "Unassigned";
    private static final long ON_HOLD_WORK_ORDER_ID = 2L;
    private static final long OPEN_WORK_ORDER_ID = 1L;
    private static final long TEAM_WORK_ORDER_ID = 4L;
    private static final long UNASSIGNED_WORK_ORDER_ID = 5L;
    /**
     * Both assignees have role 0 and null user, first and last names, so Assignee.equals tells
     * them apart only by full name; neither equals Assignee.UNASSIGNED, whose full name is null.
     */
    public static final Assignee UNASSIGNED_ASSIGNEE = new Assignee(0, null, null, null, NAME_UNASSIGNED);
    public static final Assignee DIRECT_REPORTS_ASSIGNEE = new Assignee(0, null, null, null, NAME_DIRECT_REPORTS);
    public static final FilterModel EMPTY_FILTER_MODEL = new FilterModel(0, "", UNASSIGNED_ASSIGNEE, new ArrayList());
    public static final Parcelable.Creator<FilterModel> CREATOR = new Parcelable.Creator<FilterModel>()
    {

        @Override
        public FilterModel createFromParcel(Parcel data)
        {
            try
            {
                return new FilterModel(data);
            }
            catch (JSONException e)
            {
                return EMPTY_FILTER_MODEL;
            }
        }

        @Override
        public FilterModel[] newArray(int size)
        {
            return new FilterModel[size];
        }
    };

    public FilterModel(String jsonFilter) throws JSONException
    {
        super(jsonFilter);
    }

    public FilterModel(long id, @Nullable String name, Assignee assignee, List<StatusModel> statuses)
    {
        super(id, name);
        setAssignedTo(assignee);
        setStatuses(statuses);
    }

    public FilterModel(Parcel data) throws JSONException
    {
        super(data);
    }

    /**
     * Acts only when "directReports" exists: an assignee equal to Assignee.UNASSIGNED with the
     * flag false becomes UNASSIGNED_ASSIGNEE, a true flag gives DIRECT_REPORTS_ASSIGNEE, any other
     * assignee is kept, and the key is removed in every case, so a second call returns false.
     */
    private static boolean convertToAssigneeModel(FilterModel filterModel)
    {
        if(filterModel.has("directReports"))
        {
            if(Assignee.UNASSIGNED.equals(filterModel.getAssignedTo()) && !filterModel.getBoolean("directReports"))
            {
                filterModel.setAssignedTo(UNASSIGNED_ASSIGNEE);
            }
            else if(filterModel.getBoolean("directReports"))
            {
                filterModel.setAssignedTo(DIRECT_REPORTS_ASSIGNEE);
            }

            filterModel.remove("directReports");
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one filter in the list was rewritten; filters without the key are
     * left untouched.
     */
    public static boolean convertToAssigneeModel(List<FilterModel> filterModels)
    {
        boolean wasConverted = false;
        for(FilterModel fm : filterModels)
        {
            if(fm.has("directReports"))
            {
                if(convertToAssigneeModel(fm) || wasConverted)
                {
                    wasConverted = true;
                }
            }
        }
        return wasConverted;
    }

    /**
     * Admins and supervisors get five filters in id order 1 to 5, other users only the first
     * three. The default assignee carries the user id as its user name with empty other names, so
     * matching relies on that user name alone.
     */
    public static List<FilterModel> getDefaultFilterModels(UserModel userModel, Context context)
    {
        List<FilterModel> defaultModels = new ArrayList<>(
                (userModel.isAdmin() || userModel.isSupervisor()) ? 5 : 3);
        Assignee assignedTo = new Assignee(0, userModel.getUserId(), "", "", "");

        defaultModels.add(new FilterModel(OPEN_WORK_ORDER_ID,
                context.getString(R.string.open_work_orders), assignedTo,
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.OPEN)));
        defaultModels.add(new FilterModel(ON_HOLD_WORK_ORDER_ID,
                context.getString(R.string.on_hold_work_orders), assignedTo,
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.ON_HOLD)));
        defaultModels.add(new FilterModel(FINISHED_WORK_ORDER_ID,
                context.getString(R.string.finished_work_orders), assignedTo,
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.COMPLETE)));

        if(userModel.isAdmin() || userModel.isSupervisor())
        {
            defaultModels.addAll(getAdminSupervisorFilterModels(context));
        }

        return defaultModels;
    }

    public static List<FilterModel> getAdminSupervisorFilterModels(Context context)
    {
        List<FilterModel> defaultModels = new ArrayList<>(2);
        defaultModels.add(new FilterModel(TEAM_WORK_ORDER_ID,
                context.getString(R.string.teams_work_orders), DIRECT_REPORTS_ASSIGNEE,
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.TEAM)));
        defaultModels.add(new FilterModel(UNASSIGNED_WORK_ORDER_ID,
                context.getString(R.string.unassigned_work_orders), UNASSIGNED_ASSIGNEE,
                WorkOrderBucket.getStatusModelsForBucket(WorkOrderBucket.UNASSIGNED)));
        return defaultModels;
    }

    /**
     * Rebuilds from newly parsed assignee and statuses, so the copy does not share those objects
     * with this filter.
     */
    public FilterModel getDeepCopy()
    {
        return new FilterModel(getId(), getName(), getAssignedTo(), getStatuses());
    }

    /**
     * A work order passes when the assignee matches and its status id equals any listed status id;
     * a filter equal to EMPTY_FILTER_MODEL accepts every order, while any other filter with no
     * statuses rejects all.
     */
    public boolean isInFilter(WorkOrderModel workOrderModel)
    {
        if(!EMPTY_FILTER_MODEL.equals(this))
        {
            if(!isAssigneeEqual(workOrderModel))
            {
                return false;
            }

            for(StatusModel statusModel : getStatuses())
            {
                if(statusModel.getId() == workOrderModel.getStatusId())
                {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * The direct-reports filter accepts any order whose assignee is not Assignee.UNASSIGNED;
     * otherwise user names must match, a null filter user name matching only a null one, which is
     * how UNASSIGNED_ASSIGNEE matches orders with no user.
     */
    private boolean isAssigneeEqual(WorkOrderModel workOrder)
    {
        if(DIRECT_REPORTS_ASSIGNEE.equals(getAssignedTo()) && !Assignee.UNASSIGNED.equals(workOrder.getAssignee()))
        {
            return true;
        }
        if (getAssignedTo().getUserName() == null)
        {
            if (workOrder.getAssignee().getUserName() != null)
            {
                return false;
            }
        }
        else if (!getAssignedTo().getUserName().equals(workOrder.getAssignee().getUserName()))
        {
            return false;
        }
        return true;
    }

    /**
     * Parses the stored assignee anew on each call; if reading or parsing fails, the shared
     * Assignee.UNASSIGNED is returned.
     */
    public Assignee getAssignedTo()
    {
        try
        {
            return new Assignee(get("assignedTo").toString());
        }
        catch (JSONException e)
        {
            return Assignee.UNASSIGNED;
        }
    }

    /**
     * On any JSON error the list read so far is returned, so an unreadable array gives an empty
     * list and a bad entry cuts the list short.
     */
    public List<StatusModel> getStatuses()
    {
        List<StatusModel> statuses = new ArrayList<>();
        try
        {
            JSONArray jsonStatuses = getJSONArray("statuses");
            int statusCount = jsonStatuses.length();
            for (int i = 0; i < statusCount; i++)
            {
                statuses.add(new StatusModel(jsonStatuses.get(i).toString()));
            }
            return statuses;
        }
        catch (JSONException e)
        {
            return statuses;
        }
    }

    public void setId(long filterId)
    {
        try
        {
            put("id", filterId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setName(String name)
    {
        try
        {
            put("name", name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setAssignedTo(Assignee assignedTo)
    {
        try
        {
            put("assignedTo", assignedTo);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setStatuses(List<StatusModel> statuses)
    {
        try
        {
            put("statuses", new JSONArray(statuses));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any JSONException from the base lookup becomes false, so convertToAssigneeModel can read the
     * flag without a try block.
     */
    @Override
    public boolean getBoolean(String name)
    {
        try
        {
            return super.getBoolean(name);
        }
        catch(JSONException e)
        {
            return false;
        }
    }

    @DrawableRes
    public static int getDrawableForFilter(long filterId)
    {
        if(filterId == OPEN_WORK_ORDER_ID) return R.drawable.ic_open_work_order;
        if(filterId == ON_HOLD_WORK_ORDER_ID) return R.drawable.ic_on_hold;
        if(filterId == FINISHED_WORK_ORDER_ID) return R.drawable.ic_finished_work_order;
        if(filterId == TEAM_WORK_ORDER_ID) return R.drawable.ic_team_work_orders;
        if(filterId == UNASSIGNED_WORK_ORDER_ID) return R.drawable.ic_unassigned_work_order;
        return R.drawable.ic_custom_filter;
    }
}
