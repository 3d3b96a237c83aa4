package com.valroto.dudesdk.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container view for adding {@link com.valroto.dudesdk.views.FFFooterView}'s to.
 * <p/>
 * On a validation failure broadcast, this container shows a red footer with the error message.
 * Clicking it scrolls to the view that has failed validation. Once all failures are
 * corrected, this container reverts to displaying the footers added in the
 * {@link #setUp(RecyclerView, List)} method.
 * <p/>
 * Use the {@link #setUp(RecyclerView, List)} method to set up this container.
 */
public final class FFFooterContainer extends LinearLayout {

    /**
     * Enforced in addFooterViews.
     */
    private static final int MAX_FOOTER_AMOUNT = 4;

    private RecyclerView recyclerView;
    private List<TextView> footers = new ArrayList<>();
    /**
     * Empty means no error footer is shown. New errors are only shown while it is empty.
     */
    private String currentError = "";
    /**
     * Insertion order lets the oldest remaining error be shown next. Keyed by message, so a repeat
     * of the same message keeps the first field's position and id.
     */
    private final Map<String, ValidationObject> allErrors = new LinkedHashMap<>();
    private boolean isFooterValid = true;
    private TextView errorFooter;

    /**
     * One error footer is reused for every error. It is attached only by showErrorFooter.
     */
    public FFFooterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ff_footer_container, this);

        errorFooter = (Button) inflater.inflate(R.layout.ff_footer_view, this, false);
        errorFooter.setBackground(ContextCompat.getDrawable(context, R.drawable.ff_footer_red_selector));
    }

    /**
     * Use this method to set up this container.
     * <p/>
     * If a {@link android.support.v7.widget.RecyclerView} is given, this container listens for
     * validation broadcasts so that error footers can lead the user to the views with
     * validation errors.
     * <p/>
     * If validation succeeds, the view returns to displaying the footers given in this method.
     *
     * @param recyclerView The list holding the validated views, or null.
     * @param footerViews  A list of {@link FFFooterView}'s to add to this view.
     */
    public void setUp(@Nullable RecyclerView recyclerView, @NonNull List<FFFooterView> footerViews) {
        // Clearing first prevents double registration on a repeated setUp. With a null list, the
        // receivers stay off and any earlier recyclerView is kept.
        cleanUp();
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
            registerReceivers();
        }
        addFooterViews(footerViews);
    }

    private void registerReceivers() {
        // Listen for validation errors and display them to the user
        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(invalidFieldReceiver,
                new IntentFilter("com.valroto.dudesdk.views.INVALID_INTENT"));

        // Listen for validation successes and adjust the view accordingly
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(validFieldReceiver,
                new IntentFilter("com.valroto.dudesdk.views.VALID_INTENT"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(invalidFieldReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(validFieldReceiver);
    }

    private BroadcastReceiver invalidFieldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the position and id extras, both become -1, and clicking the footer then
            // does nothing.
            String errorMessage = intent.getStringExtra("com.valroto.dudesdk.views.KEY_ERROR_MESSAGE");

            if (!allErrors.containsKey(errorMessage)) {
                final int adapterPosition = intent.getIntExtra("com.valroto.dudesdk.views.ADAPTER_POSITION",
                        -1);
                final int fieldId = intent.getIntExtra("com.valroto.dudesdk.views.KEY_ID", -1);
                allErrors.put(errorMessage, new ValidationObject(adapterPosition, fieldId));

                // Only the first error is shown; later ones wait in allErrors until it is
                // resolved.
                if (TextUtils.isEmpty(currentError)) {
                    currentError = errorMessage;
                    showErrorFooter(getErrorListener(adapterPosition, fieldId), errorMessage);
                }
            }
        }
    };

    private BroadcastReceiver validFieldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errorMessage = intent
                    .getStringExtra("com.valroto.dudesdk.views.KEY_ERROR_MESSAGE");

            // Resolving an error that is not on screen only shrinks the queue.
            allErrors.remove(errorMessage);
            if (currentError.equals(errorMessage)) {
                if (allErrors.isEmpty()) {
                    // With no regular footers this does nothing, and the error footer stays.
                    showRegularFooters();
                    currentError = "";
                } else {
                    // Show the oldest remaining error
                    Iterator<Map.Entry<String, ValidationObject>> iter = allErrors.entrySet().iterator();
                    Map.Entry<String, ValidationObject> entry = iter.next();
                    currentError = entry.getKey();
                    showErrorFooter(
                            getErrorListener(entry.getValue().getAdapterPosition(),
                                    entry.getValue().getFieldId()),
                            currentError);
                }
            }
        }
    };

    /**
     * Captures the position and id at the time of the error. The click is ignored without a
     * recyclerView or with a negative position. The scroll listener is added before scrolling
     * starts so it sees the idle state that ends the scroll, and then removes only itself.
     */
    private FFFooterView.OnFooterClickedListener getErrorListener(final int adapterPosition, final int fieldId) {
        return new FFFooterView.OnFooterClickedListener() {
            @Override
            public void onFooterClicked() {
                if (recyclerView != null && adapterPosition >= 0) {
                    View view = recyclerView.findViewById(fieldId);
                    if (view == null) {
                        // The field is not laid out yet; handle it once scrolling stops
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    recyclerView.removeOnScrollListener(this);
                                    handleFocusAndClick(null, fieldId);
                                }
                            }
                        });
                    } else {
                        handleFocusAndClick(view, fieldId);
                    }
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
            }
        };
    }

    /**
     * A text field only takes focus. Other fields have their content view clicked. A field still
     * not found after scrolling gives the NullPointerException that is caught and logged.
     */
    private void handleFocusAndClick(View view, int fieldId) {
        if (view == null) {
            view = recyclerView.findViewById(fieldId);
        }

        try {
            // Tested before FFField so a text field gets focus instead of a click.
            if (view instanceof FFTextField) {
                FFTextField ffTextField = (FFTextField) view;
                ffTextField.contentView.requestFocus();
            } else if (view instanceof FFField) {
                FFField ffField = (FFField) view;
                handleContentViewClick(ffField.contentView);
            } else {
                View contentView = view.findViewById(R.id.content_view);

                if (contentView != null) {
                    handleContentViewClick(contentView);
                }
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            Log.e(getClass().getName(), "handleFocusAndClick: The view with id: " + fieldId + " is null.");
        }
    }

    /**
     * Takes focus just long enough to close the keyboard. It then drops focus and focus in touch
     * mode before clicking.
     */
    private void handleContentViewClick(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        KeyboardUtils.closeKeyboard(view);

        view.clearFocus();
        view.setFocusableInTouchMode(false);

        view.performClick();
    }

    private void addFooterViews(@NonNull List<FFFooterView> footerViews) {
        // Thrown before any view is removed, so the current footers stay.
        if (footerViews.size() > MAX_FOOTER_AMOUNT) {
            throw new IndexOutOfBoundsException("There can be no more than four footer views per screen");
        }

        removeAllViews();
        footers.clear();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final FFFooterView footerView : footerViews) {
            Button footerButton = (Button) inflater.inflate(R.layout.ff_footer_view, this, false);
            // A drawable id of 0 means no background.
            setFooterProperties(footerView, footerButton, footerView.getDrawableId() == 0
                    ? null
                    : ContextCompat.getDrawable(getContext(), footerView.getDrawableId()));

            footers.add(footerButton);
            addView(footerButton);
        }

        // One unit of weight per child.
        setWeightSum(getChildCount());
    }

    private void setFooterProperties(final FFFooterView footerView,
                                     Button footerButton,
                                     Drawable drawable) {
        footerButton.setBackground(drawable);
        footerButton.setText(footerView.getFooterText());
        footerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerView.getListener().onFooterClicked();
            }
        });
    }

    /**
     * Replaces all children with the error footer. footers is kept so showRegularFooters can
     * restore them.
     */
    public void showErrorFooter(@NonNull final FFFooterView.OnFooterClickedListener listener, @NonNull String errorMessage) {
        removeAllViews();

        errorFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFooterClicked();
            }
        });
        errorFooter.setText(errorMessage);

        addView(errorFooter);
        setWeightSum(getChildCount());
        isFooterValid = false;
    }

    /**
     * index must be valid in both footers and the current children, which match only while the
     * regular footers are shown.
     */
    public void swapFFFooterView(int index, FFFooterView footerView) {
        removeViewAt(index);
        footers.remove(index);

        Button footerButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.ff_footer_view, this, false);
        setFooterProperties(footerView, footerButton, footerView.getDrawableId() == 0 ? null
                : ContextCompat.getDrawable(getContext(),
                        footerView.getDrawableId()));

        addView(footerButton, index);
        footers.add(index, footerButton);
    }

    public void showRegularFooters() {
        if (footers != null && !footers.isEmpty()) {
            removeAllViews();
            for (TextView footer : footers) {
                addView(footer);
            }
            setWeightSum(getChildCount());
            isFooterValid = true;
        }
    }

    public boolean isFooterValid() {
        return isFooterValid;
    }

    /**
     * Also runs on detach, so a reattached container needs setUp again to hear validation
     * broadcasts.
     */
    private void cleanUp() {
        allErrors.clear();
        currentError = "";
        unregisterReceivers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanUp();
    }

    /**
     * This helps the {@link #allErrors} map to hold both a position
     * and a field id for each validation error message.
     */
    private class ValidationObject {
        private int adapterPosition;
        private int fieldId;

        public ValidationObject(int adapterPosition, int fieldId) {
            this.adapterPosition = adapterPosition;
            this.fieldId = fieldId;
        }

        public int getAdapterPosition() {
            return adapterPosition;
        }

        public int getFieldId() {
            return fieldId;
        }
    }
}
