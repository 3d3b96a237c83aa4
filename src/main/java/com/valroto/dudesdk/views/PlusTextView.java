/*
 * A read-only counterpart of the editable plus field: it shows a centered plus icon whenever its
 * text is empty and left-aligned text otherwise, with no focus handling. With a validator
 * attached, each text change re-validates and switches between grey and red selector backgrounds.
 * It then updates an FFField parent and an FFExpandingField grandparent, and always sends a valid
 * or invalid local broadcast. The plus bitmap is loaded asynchronously, with this view as
 * Picasso's Target.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.valroto.dudesdk.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class PlusTextView extends AppCompatTextView implements PlusView, Target {

    private int xsmallPadding;

    private int mediumPadding;

    /**
     * Starts true and is overwritten only by a validator's result, so a view that never had a
     * validator reports valid.
     */
    private boolean isValid;

    private FFViewValidator validator;

    public PlusTextView(Context context, AttributeSet attrs) {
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
            updateValidationStyling();
        } else if (TextUtils.isEmpty(text)) {
            setUpPlusIcon(R.drawable.ff_gray_plus);
        } else {
            setUpRegularText();
        }
    }

    /**
     * Attaching a validator does not revalidate or restyle the current text; that happens on the
     * next text change.
     */
    @Override public void setViewValidator(@Nullable FFViewValidator validator) {
        this.validator = validator;
    }

    @Override public boolean isValid() {
        return isValid;
    }

    private void updateValidationStyling() {
        // Example: an invalid result gives the red selector plus either a white plus icon or white
        // text via setUpRegularText. A valid result gives grey with a gray plus or the work-order
        // text color.
        int backgroundId = isValid ? R.drawable.ff_grey_rounded_background_selector : R.drawable.ff_red_rounded_background_selector;
        setBackground(ContextCompat.getDrawable(getContext(), backgroundId));
        if (getParent() instanceof FFField) {
            ((FFField) getParent()).setFillerBackground(true, isValid);
        }
        if (TextUtils.isEmpty(getText())) {
            int icon = isValid ? R.drawable.ff_gray_plus : R.drawable.ff_white_plus;
            setUpPlusIcon(icon);
        } else {
            setUpRegularText();
        }
        notifyParent();
        // Every validated change broadcasts; there is no quiet path like the focus-loss restyle of
        // the editable field.
        sendBroadcasts();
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
     * Walks exactly two levels up; returns null when the parent is missing or the grandparent is
     * not an FFExpandingField.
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

    private void sendBroadcasts() {
        if (!isValid) {
            Intent intent = new Intent(INVALID_INTENT);
            intent.putExtra(KEY_ERROR_MESSAGE, getErrorMessage());
            intent.putExtra(KEY_ADAPTER_POSITION, getAdapterPosition());
            // The parent must be a View; its id, sent with the adapter position (-1 without a
            // validator), identifies which field failed.
            intent.putExtra(KEY_VIEW_ID, ((View) getParent()).getId());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else {
            Intent intent = new Intent(VALID_INTENT);
            intent.putExtra(KEY_ERROR_MESSAGE, getErrorMessage());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    private void setUpPlusIcon(int drawable) {
        // Padding and centering apply at once; the icon itself arrives later in onBitmapLoaded.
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
        // Centers in the parent only when the layout rules anchor this view below label_view.
        if (params != null && isMultiline(params)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setGravity(Gravity.CENTER);
    }

    private boolean isMultiline(RelativeLayout.LayoutParams params) {
        return params
                .getRules()[RelativeLayout.BELOW] == R.id.label_view;
    }

    private void leftAlignText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setGravity(Gravity.START);
    }

    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // If text was set while the load was pending, the icon is not added.
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
        }
    }

    @Override public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load leaves no icon, only the padding and gravity already applied.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
