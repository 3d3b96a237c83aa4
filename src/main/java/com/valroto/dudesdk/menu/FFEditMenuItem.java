/*
 * Row model for the edit list that carries a delete callback in place of selection. Its selection
 * listener is a shared no-op and its divider flag is always false. fromFFMenuItem copies the
 * label, colour and icon, but not the count, divider or selected listener.
 */
package com.valroto.dudesdk.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class FFEditMenuItem extends FFMenuItem {
    /**
     * One stateless no-op instance is shared by all edit items, which satisfies the superclass's
     * non-null listener requirement.
     */
    private static final OnMenuItemSelectedListener emptyListener = new OnMenuItemSelectedListener() {
        @Override public void onMenuItemSelected() {}
    };

    public interface OnMenuItemDeletedListener { void onMenuItemDeleted(int position); }

    private OnMenuItemDeletedListener deletedListener;

    public FFEditMenuItem(String labelText, int menuButtonColor, @DrawableRes int iconId,
                          @NonNull OnMenuItemDeletedListener deletedListener) {
        super(labelText, menuButtonColor, iconId, emptyListener, false);
        this.deletedListener = deletedListener;
    }

    /**
     * Package-private; the adapter reads this when a row's delete button is clicked.
     */
    @NonNull OnMenuItemDeletedListener getDeletedListener() {
        return deletedListener;
    }

    public static FFEditMenuItem fromFFMenuItem(@NonNull FFMenuItem item, @NonNull OnMenuItemDeletedListener listener) {
        return new FFEditMenuItem(item.getLabelText(), item.getMenuButtonColor(), item.getIconId(), listener);
    }
}
