/*
 * An editable field that shows a centered plus icon while it is empty and unfocused, and
 * left-aligned text otherwise. It can also restyle itself from an optional validator's verdict.
 * With a validator attached, each text change re-runs validation, swaps the grey or red
 * background, tints the icon or text, updates an FFField parent and an FFExpandingField
 * grandparent, and sends a local broadcast. The plus bitmap arrives asynchronously through the
 * Picasso Target callbacks at the end.
 */
package com.valroto.dudesdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.KeyboardUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class PlusEditText extends EditText implements PlusView, Target {

    private int xsmallPadding;
    private int mediumPadding;
    /**
     * Starts true and is overwritten only by a validator's result; every styling branch reads this
     * last verdict.
     */
    private boolean isValid;

    private FFViewValidator validator;

    public PlusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        xsmallPadding = getResources().getDimensionPixelOffset(R.dimen.ff_mp_xsmall);
        mediumPadding = getResources().getDimensionPixelOffset(R.dimen.ff_mp_med);
        isValid = true;
        // The superclass constructor styled the initial text before the fields above were set
        onTextChanged(getText(), 0, 0, length());
    }

    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (validator != null) {
            isValid = validator.initValidation(text.toString());
            updateValidationStyling(true);
        } else if (!hasFocus() && TextUtils.isEmpty(text)) {
            setUpPlusIcon(R.drawable.ff_gray_plus);
        } else {
            setUpRegularText();
        }
    }

    /**
     * Only stores the validator; the current text is not revalidated or restyled until the next
     * text change.
     */
    @Override public void setViewValidator(FFViewValidator validator) {
        this.validator = validator;
    }

    @Override public boolean isValid() {
        return isValid;
    }

    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // The context must be an Activity, or this cast throws.
            KeyboardUtils.openKeyboard((Activity) getContext(), this);
            // Gaining focus on an empty field drops the plus icon and restores left alignment, so
            // the cursor sits where typing starts.
            if (TextUtils.isEmpty(getText())) {
                setUpRegularText();
            }
        } else {
            // Losing focus restyles so an empty field gets its icon back, but sends no broadcast.
            updateValidationStyling(false);
        }
    }

    /**
     * shouldBroadcast only gates the broadcasts; the FFExpandingField grandparent, if any, is always
     * notified.
     */
    public void updateValidationStyling(boolean shouldBroadcast) {
        // Example: a validator rejecting "" sets isValid false, giving the red background here, a
        // white plus icon below and white text in setUpRegularText, so the foreground stays
        // visible on red.
        int backgroundId = isValid ? R.drawable.ff_grey_rounded_edit_text_background : R.drawable.ff_red_rounded_background;
        setBackground(ContextCompat.getDrawable(getContext(), backgroundId));
        if (getParent() instanceof FFField) {
            ((FFField) getParent()).setFillerBackground(true, isValid);
        }
        if (!hasFocus() && TextUtils.isEmpty(getText())) {
            int icon = isValid ? R.drawable.ff_gray_plus : R.drawable.ff_white_plus;
            setUpPlusIcon(icon);
        } else {
            setUpRegularText();
        }
        notifyParent();
        if (shouldBroadcast) {
            sendBroadcasts();
        }
    }
    private String getErrorMessage() {
        return validator != null
                ? validator.getErrorMessage()
                : "";
    }

    private int getAdapterPosition() {
        return validator != null
                ? validator.getAdapterPosition()
                : -1;
    }

    private void notifyParent() {
        FFExpandingField parent = getExpandingFieldParent();
        if (parent != null) {
            parent.updateValidationStyling();
        }
    }

    /**
     * The FFExpandingField is looked for two levels up, as the parent of this view's parent; null
     * when either level is missing or of another type.
     */
    private FFExpandingField getExpandingFieldParent() {
        FFExpandingField parent = null;
        ViewParent temp = getParent();
        if (temp != null &&
                temp.getParent() instanceof FFExpandingField) {
            parent = (FFExpandingField) temp.getParent();
        }
        return parent;
    }

    /**
     * Only the invalid broadcast carries the adapter position and the parent's id, and the parent
     * must be a View or the cast throws. The valid broadcast carries just the error message, which
     * is empty without a validator.
     */
    private void sendBroadcasts() {
        if (!isValid) {
            Intent intent = new Intent(INVALID_INTENT);
            intent.putExtra(KEY_ERROR_MESSAGE, getErrorMessage());
            intent.putExtra(KEY_ADAPTER_POSITION, getAdapterPosition());
            intent.putExtra(KEY_VIEW_ID, ((View) getParent()).getId());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else {
            Intent intent = new Intent(VALID_INTENT);
            intent.putExtra(KEY_ERROR_MESSAGE, getErrorMessage());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Picasso delivers the bitmap later through onBitmapLoaded, while padding and centering apply
     * at once.
     */
    private void setUpPlusIcon(int drawable) {
        Picasso.with(getContext()).load(drawable).into(this);
        setPadding(mediumPadding, xsmallPadding, mediumPadding, xsmallPadding);
        centerPlusIcon();
    }

    private void setUpRegularText() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setPadding(xsmallPadding, xsmallPadding, xsmallPadding, xsmallPadding);
        leftAlignText();
        setTextColor(ContextCompat.getColor(getContext(),
                isValid ? R.color.work_order_text_color : R.color.white));
    }

    private void centerPlusIcon() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only a field laid out below label_view is centered in its parent; otherwise gravity
        // alone centers the icon inside the field.
        if (params != null && isMultiline(params)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setGravity(Gravity.CENTER);
    }

    private boolean isMultiline(RelativeLayout.LayoutParams params) {
        // getRules() holds the anchor view id for each verb, so BELOW equals label_view exactly
        // when the field sits under its label.
        return params
                .getRules()[RelativeLayout.BELOW] == R.id.label_view;
    }

    private void leftAlignText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            // Undoes any centering rule added by centerPlusIcon, so typed text is not centered in
            // the parent.
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setGravity(Gravity.START);
    }

    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The load is asynchronous, so text typed in the meantime wins and the icon is discarded.
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
        }
    }

    @Override public void onBitmapFailed(Drawable errorDrawable) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
