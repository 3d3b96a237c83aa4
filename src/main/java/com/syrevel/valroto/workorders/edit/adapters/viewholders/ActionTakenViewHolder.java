/*
 * Form row holder that finds the action-taken text field in its layout and stores itself as the
 * view's tag, so code holding only the view can get the holder back.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;

public class ActionTakenViewHolder extends FFForm.FFViewHolder {
    public FFTextField actionTakenSection;

    public ActionTakenViewHolder(View itemView) {
        super(itemView);
        actionTakenSection = itemView.findViewById(R.id.action_taken_section);
        itemView.setTag(this);
    }
}
