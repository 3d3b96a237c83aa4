/*
 * Form row holder that finds the problem-description text field and stores itself as the view's
 * tag, so code holding only the view can get the holder back.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.FFTextField;
import com.syrevel.valroto.R;

public class ProblemDescriptionViewHolder extends FFForm.FFViewHolder {
    public FFTextField problemDescSection;

    public ProblemDescriptionViewHolder(View itemView) {
        super(itemView);
        problemDescSection = itemView.findViewById(R.id.problem_description_section);
        itemView.setTag(this);
    }

}
