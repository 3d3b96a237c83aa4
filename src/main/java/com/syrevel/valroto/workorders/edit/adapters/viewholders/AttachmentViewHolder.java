/*
 * Form row holder that looks up the attachment field in its layout and exposes it for binding; the
 * constructor does nothing else.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;

import com.valroto.dudesdk.adapters.FFForm;
import com.valroto.dudesdk.views.FFAttachmentField;
import com.syrevel.valroto.R;

public class AttachmentViewHolder extends FFForm.FFViewHolder {
    public FFAttachmentField attachmentSection;

    public AttachmentViewHolder(View itemView) {
        super(itemView);
        attachmentSection = itemView.findViewById(R.id.attachment_section);
    }
}
