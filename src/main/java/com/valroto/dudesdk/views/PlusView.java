/*
 * Shared contract of the plus fields: a settable, nullable validator, the last validity result,
 * and the broadcast actions and extra keys they send.
 */
package com.valroto.dudesdk.views;

import android.support.annotation.Nullable;

public interface PlusView {

    String KEY_ERROR_MESSAGE =  "com.valroto.dudesdk.views.KEY_ERROR_MESSAGE";
    String INVALID_INTENT = "com.valroto.dudesdk.views.INVALID_INTENT";
    String VALID_INTENT = "com.valroto.dudesdk.views.VALID_INTENT";
    String KEY_ADAPTER_POSITION = "com.valroto.dudesdk.views.ADAPTER_POSITION";
    String KEY_VIEW_ID = "com.valroto.dudesdk.views.KEY_ID";

    void setViewValidator(@Nullable FFViewValidator validator);

    boolean isValid();
}
