/*
 * Base holder for editable form rows that load options over the network. It gives subclasses one
 * shared Volley error listener that shows a long toast with the list-error message.
 */
package com.syrevel.valroto.workorders.edit.adapters.viewholders;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valroto.dudesdk.adapters.FFForm;
import com.syrevel.valroto.R;

public class ModifyViewHolder extends FFForm.FFViewHolder {

    protected Response.ErrorListener errorListener;

    public ModifyViewHolder(final View itemView) {
        super(itemView);
        // Built here so it already exists when subclass constructors create queries that capture
        // it.
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(itemView.getContext(),
                        itemView.getContext().getString(R.string.error_list),
                        Toast.LENGTH_LONG).show();
            }
        };
    }
}
