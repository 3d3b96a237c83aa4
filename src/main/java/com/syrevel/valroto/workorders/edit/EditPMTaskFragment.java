/*
 * A form fragment whose getFForm returns null, so it provides no form.
 */
package com.syrevel.valroto.workorders.edit;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.fragments.FFFormFragment;

public class EditPMTaskFragment extends FFFormFragment {

    @Override
    protected FFForm getFForm() {
        return null;
    }
}
