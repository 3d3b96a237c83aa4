package com.valroto.dudesdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.valroto.dudesdk.R;

/**
 * A FFTextField is a text edit view. Use
 * {@link #setUp(String label, TextWatcher textWatcher, FFViewValidator)} to
 * update the widget.
 * <p/>
 * Use this class when you want to display free-form data in an EditText field.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public class FFTextField extends FFField {
    private KeyListener contentViewKeyListener;
    private KeyListener fillerKeyListener;
    private int minLines;

    public FFTextField(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate our own field layout
        LayoutInflater.from(context).inflate(R.layout.ff_text_field, this);
        // -1 marks an inputType not set in XML; only an explicit value overrides the layout's.
        int inputType = -1;
        final TypedArray ff = context.obtainStyledAttributes(attrs, R.styleable.FFTextField);
        try {
            inputType = ff.getInt(R.styleable.FFTextField_android_inputType, -1);
        } finally {
            // The TypedArray is recycled even if reading it throws.
            ff.recycle();
        }

        // The input type is applied only after the superclass has set up contentView.
        super.getAttributesAndSetUpViews(context, attrs);

        if (inputType != -1) {
            setContentViewInputType(inputType);
        }
    }

    /**
     * Use this method to set up this widget
     *
     * @param label       text to display as label of this field
     * @param textWatcher text watcher for this edit text
     * @param validator   validator to be used
     */
    public final void setUp(@Nullable String label, @Nullable TextWatcher textWatcher, @Nullable FFViewValidator validator) {
        // After every edit, the line count is checked again to pick the touch listener.
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                // empty
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                // empty
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                handleOnTouchListener();
            }
        });
        super.setUp(label, null, textWatcher, validator);
        // These are kept so setContentViewEnabled(true) can restore what disabling nulled. Call
        // setUp before enabling or disabling, or re-enabling leaves no key listener.
        contentViewKeyListener = contentView.getKeyListener();
        fillerKeyListener = filler.getKeyListener();
        minLines = contentView.getMinLines();
    }

    private void handleOnTouchListener() {
        // Posted so getLineCount reflects the new text after layout.
        contentView.post(new Runnable() {
            public void run() {
                // More lines than the maximum means the text overflows, so the field must scroll
                // on its own.
                if (contentView.getLineCount() > contentView.getMaxLines()) {
                    // we should allow scrolling
                    contentView.setOnTouchListener(scrollingOnTouchListener);
                    filler.setOnTouchListener(scrollingOnTouchListener);
                } else {
                    contentView.setOnTouchListener(onTouchListener);
                    filler.setOnTouchListener(onTouchListener);
                }
            }
        });
    }

    private final View.OnTouchListener scrollingOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent motionEvent) {
            // Touches on the filler are forwarded so the content view scrolls from either area.
            if (view.getId() == R.id.filler) {
                // we clicked on the filler, pass it to the contentView
                contentView.dispatchTouchEvent(motionEvent);
                return true;
            } else {
                // we clicked directly on the contentView
                // Prevents the TextView from asking its parent(s) to intercept touch events, giving the
                // EditText a green light to scroll
                contentView.getParent().requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // EditText is done with the scrolling, reset the interception state to default
                    contentView.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false lets the content view handle the event itself, for scrolling and
            // cursor placement.
            return false;
        }

    };

    public final void setContentViewSingleLine(final boolean isSingleLine) {
        contentView.setSingleLine(isSingleLine);
    }

    public final void setContentViewInputType(final int inputType) {
        contentView.setInputType(inputType);
    }

    @Override
    public final void setContentViewEnabled(final boolean isEnabled) {
        setFocusable(isEnabled);
        contentView.setFocusable(isEnabled);
        filler.setFocusable(isEnabled);
        contentView.setKeyListener(isEnabled ? contentViewKeyListener : null);
        filler.setKeyListener(isEnabled ? fillerKeyListener : null);
        // A disabled field collapses to one line; enabling restores the minLines captured in
        // setUp.
        contentView.setMinLines(isEnabled ? minLines : 1);
        // This depends on the configured minLines, not on whether the field is enabled.
        lockFullWidth = minLines > 1;
        if (!isEnabled) {
            contentView.setBackgroundResource(R.drawable.ff_white_rounded_background);
            filler.setBackgroundResource(R.drawable.ff_white_rounded_background);
        } else {
            if (contentView instanceof PlusEditText) {
                // just update the styling
                ((PlusEditText) contentView).updateValidationStyling(false);
            }
        }
        // Min lines may have changed, so the scrolling touch listener is re-evaluated.
        handleOnTouchListener();
    }
}
