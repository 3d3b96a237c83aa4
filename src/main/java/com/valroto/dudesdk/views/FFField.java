/*
 * A label and a content text view shown side by side, which switch to a stacked layout with the
 * content under the label when both don't fit in the measured width. In stacked mode a filler view
 * is shown and sized to the content's height. The constructor inflates nothing, so the subclass
 * must put children with the ids label_view, content_view and filler in place and then call
 * getAttributesAndSetUpViews before anything else. setUp wires the listeners afterwards, and
 * onMeasure keeps the layout rules in step with the measured widths.
 */
package com.valroto.dudesdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;

public class FFField extends RelativeLayout {
    protected TextView labelView;
    protected TextView contentView;
    protected FillerTextView filler;
    /**
     * Set by onMeasure when the content doesn't fit beside the label, and cleared when it fits
     * again.
     */
    protected boolean isMultiline = false;
    /**
     * When true, the stacked layout is kept and onMeasure skips the width comparison.
     */
    protected boolean lockFullWidth;
    /**
     * Shared by the content view and the filler, so a press on either one reaches both and they
     * show their pressed state together; it reports the touch as handled if either view handled
     * it.
     */
    protected final OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result1 = false;
            boolean result2 = false;
            // Down, up and cancel reach both views unchanged, so each can start or end its pressed
            // state.
            if (MotionEvent.ACTION_UP == event.getAction()
                    || event.getAction() == MotionEvent.ACTION_DOWN
                    || MotionEvent.ACTION_CANCEL == event.getAction()) {
                result1 = contentView.onTouchEvent(event);
                result2 = filler.onTouchEvent(event);
            } else {
                // Any other action is forwarded to both views as a press
                event.setAction(MotionEvent.ACTION_DOWN);
                result1 = filler.onTouchEvent(event);
                result2 = contentView.onTouchEvent(event);
            }
            return result1 || result2;
        }
    };

    public FFField(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The filler must be looked up before setUpContentView, because setLockFullWidth can reach
     * setMultilineProperties, which changes the filler's visibility. A minLines or maxLength of 0,
     * the defaults, leaves the content view unchanged.
     */
    protected final void getAttributesAndSetUpViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FFField);
        String labelText = typedArray.getString(R.styleable.FFField_ff_label_text);
        lockFullWidth = typedArray.getBoolean(R.styleable.FFField_ff_lock_full_width, false);
        String contentDescription = typedArray.getString(R.styleable.FFField_ff_content_view_description);
        int minLines = typedArray.getInt(R.styleable.FFField_ff_content_view_min_lines, 0);
        int maxLength = typedArray.getInt(R.styleable.FFField_ff_content_view_max_length, 0);
        typedArray.recycle();

        setUpLabelView(labelText);

        filler = findViewById(R.id.filler);

        setUpContentView(contentDescription, minLines, maxLength);

        initTouchDelegate();
    }

    /**
     * Makes the whole area of the content view's parent forward touches to the content view.
     */
    final void initTouchDelegate() {
        final View parent = (View) contentView.getParent();
        parent.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children first
            @Override
            public void run() {
                // The bounds for the delegate view (the content view)
                Rect delegateArea = new Rect();

                // The rect is in the parent's own coordinates, which is what TouchDelegate
                // compares touches against; it is taken once, when this runnable runs.
                parent.getDrawingRect(delegateArea);
                // Set the TouchDelegate on the parent view
                // such that touches within the touch bounds
                // are forwarded to the delegate view
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, contentView);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    private void setUpLabelView(String text) {
        labelView = findViewById(R.id.label_view);
        labelView.setText(text);
    }

    /**
     * A minLines above 1 forces the full-width layout. For example, minLines 3 sets lockFullWidth
     * to true, and setLockFullWidth then applies the stacked rules.
     */
    private void setUpContentView(String contentDescription, int minLines, int maxLength) {
        contentView = findViewById(R.id.content_view);

        setContentViewDescription(contentDescription);

        if (minLines > 1) {
            contentView.setMinLines(minLines);
            lockFullWidth = true;
        }

        setContentViewMaxLength(maxLength);
        setLockFullWidth(lockFullWidth);

        // Touches forwarded through onTouchListener can leave the filler selected or pressed, so
        // losing focus resets it.
        contentView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    filler.clearFocus();
                    filler.setSelected(false);
                    filler.setPressed(false);
                }
            }
        });
    }

    /**
     * A view-only field has no click listener, text watcher or validator, and it is disabled,
     * which also sets its min lines to 1. Null or empty content hides the content view as
     * INVISIBLE, so it still takes up space.
     */
    public final void setUpViewOnlyField(@Nullable String content) {
        setUp(content, null, null, null);
        setContentViewEnabled(false);

        if (TextUtils.isEmpty(content)) {
            setContentViewVisibility(INVISIBLE);
        }
    }

    /**
     * The content view is cast to PlusView here, so it must be one. The watcher is added before
     * setText, so it also sees the initial text.
     */
    protected final void setUp(@Nullable String content,
                               @Nullable final OnClickListener onClickListener,
                               @Nullable TextWatcher textWatcher,
                               @Nullable FFViewValidator viewValidator) {
        if (onClickListener != null) {
            // FFOnClickListener focuses the view and closes the keyboard around the given
            // listener's call.
            contentView.setOnClickListener(new FFOnClickListener() {
                @Override
                protected void performAction(View view) {
                    onClickListener.onClick(view);
                }
            });
        }

        if (textWatcher != null) {
            contentView.addTextChangedListener(textWatcher);
        }

        contentView.setOnTouchListener(onTouchListener);

        filler.setOnTouchListener(onTouchListener);
        // A clickable filler handles the down event, so it keeps receiving the rest of the
        // gesture.
        filler.setClickable(true);
        ((PlusView) contentView).setViewValidator(viewValidator);
        contentView.setText(content);
    }

    /**
     * Only acts in the stacked layout, the one place the filler is visible.
     */
    protected final void setFillerBackground(boolean isEditText, boolean isValid) {
        if (filler.getVisibility() == VISIBLE) {
            filler.setBackground(isEditText, isValid);
        }
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    private void setContentViewVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    /**
     * Disabling sets min lines to 1; enabling again does not restore the earlier value.
     */
    public void setContentViewEnabled(boolean isEnabled) {
        contentView.setEnabled(isEnabled);
        filler.setEnabled(isEnabled);

        if (!isEnabled) {
            contentView.setMinLines(1);
        }
    }

    /**
     * Values of 0 or below are ignored. Values above 1 also lock the full width, while 1 leaves
     * the lock as it is.
     */
    public final void setContentViewMinLines(int minLines) {
        if (minLines > 0) {
            contentView.setMinLines(minLines);

            if (minLines > 1) {
                setLockFullWidth(true);
            }
        }
    }

    /**
     * Passing false only clears the flag and leaves the current layout rules in place.
     */
    public final void setLockFullWidth(boolean isLocked) {
        // The view will lock on to the full width instead of dynamically
        // switching between single-line and multiline layouts.
        lockFullWidth = isLocked;

        if (lockFullWidth) {
            setMultilineProperties((LayoutParams) labelView.getLayoutParams(), (LayoutParams) contentView.getLayoutParams());
        }
    }

    public final void setContentViewDescription(String description) {
        contentView.setContentDescription(description);
    }

    public final void setContentViewMaxLength(int maxLength) {
        if (maxLength > 0) {
            contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * True when the field is stacked, whether by measuring or by the lock.
     */
    public final boolean isMultiline() {
        return isMultiline || lockFullWidth;
    }

    /**
     * A content view that isn't a PlusView always counts as valid.
     */
    public final boolean isValid() {
        return !(contentView instanceof PlusView) || ((PlusView) contentView).isValid();
    }

    /**
     * Measures once and compares the label width, plus this view's start padding and the label's
     * end padding, with the content width. For example, with a width of 300, a label of 120 and
     * content of 200, the sum is 320, which is above 300, so the field becomes stacked and is
     * measured again. It switches back only when the sum is strictly below the width; an equal sum
     * keeps the current mode.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!lockFullWidth) {
            int thisWidth = getMeasuredWidth();
            int labelWidth = labelView.getMeasuredWidth() + getPaddingStart()
                    + labelView.getPaddingEnd();
            int contentViewWidth = contentView.getMeasuredWidth();
            LayoutParams contentLayoutParams =
                    (LayoutParams) contentView
                            .getLayoutParams();
            LayoutParams labelLayoutParams =
                    (LayoutParams) labelView.getLayoutParams();

            if (!isMultiline && (contentViewWidth + labelWidth > thisWidth)) {
                isMultiline = true;

                setMultilineProperties(labelLayoutParams, contentLayoutParams);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (isMultiline && contentViewWidth + labelWidth < thisWidth) {
                isMultiline = false;

                setSingleLineProperties(labelLayoutParams, contentLayoutParams);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // The filler takes the content's measured height, and a further pass makes the layout
        // account for the new height.
        if (filler.getVisibility() == VISIBLE) {
            filler.setHeight(contentView.getMeasuredHeight());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Puts the content under the label, aligned to the start, and shows the filler.
     */
    private void setMultilineProperties(LayoutParams labelLayoutParams, LayoutParams contentLayoutParams) {
        labelLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.label_view);
        contentLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        filler.setVisibility(VISIBLE);
    }

    /**
     * Centers the label vertically, pins the content to the end and removes the filler from the
     * layout.
     */
    private void setSingleLineProperties(LayoutParams labelLayoutParams, LayoutParams contentLayoutParams) {
        labelLayoutParams
                .addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayoutParams.removeRule(RelativeLayout.BELOW);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        contentLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);

        filler.setVisibility(GONE);
    }
}
