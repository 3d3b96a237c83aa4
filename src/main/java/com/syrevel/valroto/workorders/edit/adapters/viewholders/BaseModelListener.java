/*
 * Volley success callback that hands a received page of models to a pick-list receiver, so a
 * select field can take query results without touching the network.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import com.android.volley.Response;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.views.FFPickList;

public class BaseModelListener implements Response.Listener<BaseModelList> {

    private FFPickList.FFPickListOnModelsReceivedListener modelsReceivedListener;

    public BaseModelListener(FFPickList.FFPickListOnModelsReceivedListener modelsReceivedListener) {
        this.modelsReceivedListener = modelsReceivedListener;
    }

    /**
     * Forwards the list unchanged; subclasses can alter it before calling this.
     */
    @Override
    public void onResponse(BaseModelList response) {
        modelsReceivedListener.onModelsReceived(response);
    }
}
