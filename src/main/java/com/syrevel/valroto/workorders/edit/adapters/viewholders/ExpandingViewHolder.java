/*
 * Base holder for collapsible form sections: it finds the expanding field and puts it in the
 * requested expanded or collapsed state as soon as the holder is built.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.views.FFExpandingField;
import com.syrevel.valroto.R;

public class ExpandingViewHolder extends ModifyViewHolder {
    public FFExpandingField expandingField;

    public ExpandingViewHolder(View itemView, boolean expanded) {
        super(itemView);
        expandingField = itemView.findViewById(R.id.expanding_field);
        expandingField.expandCollapseViewsImmediate(expanded);
    }
}
