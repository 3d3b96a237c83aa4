/*
 * An empty platform Fragment with no views or behaviour of its own.
 */
package com.syrevel.valroto.workorders.actions;

import android.app.Fragment;

public class AssignFragment extends Fragment {

}
