/*
 * A vertical LinearLayout with a FFSingleValueField header inflated from ff_expanding_field; its
 * loops treat child 0 as that header and act only on later children. After setUp, clicking the
 * header toggles those children with a staggered slide-and-fade animation. isExpanded starts true
 * and is flipped by expandCollapseViews, which also chooses the validation styling: while expanded
 * the header shows valid styling, and while collapsed it shows the combined validity of the
 * FFField children from updateValidationStyling. Label, description, min-lines and max-length
 * settings, from XML or from setters, are forwarded to the header.
 */
package com.valroto.dudesdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valroto.dudesdk.R;

/**
 * There are two kinds of Views in this ViewGroup. The top view is a FFSingleValueField that can
 * be clicked to expand children. All other views are children. The contained children are
 * only displayed if this FFExpandingField is expanded.
 */

public final class FFExpandingField extends LinearLayout
{
    /**
     * This is the base step per child: child i animates for i times this, so child 1 takes 150 ms,
     * child 2 takes 300 ms, and later children finish last.
     */
    private static final long animationDuration = 150L;
    private static final float fadeIn = 1.0f;
    private static final float fadeOut = 0.0f;

    private FFSingleValueField topView;
    /**
     * Field initializers run after the LinearLayout constructor, so getResources is usable here.
     * These values are the header's bottom margin when collapsed (xsmall) and when expanded
     * (large).
     */
    private int xsmallPadding = getResources().getDimensionPixelOffset(R.dimen.ff_mp_xsmall);
    private int largePadding = getResources().getDimensionPixelOffset(R.dimen.ff_mp_large);

    // This will hold the state of the children views. By default the views will be expanded.
    private boolean isExpanded = true;
    /**
     * Holds the cached result of the last updateValidationStyling pass; it stays true until one
     * runs.
     */
    private boolean isValid = true;

    public FFExpandingField(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Called on super because this class's override ignores its argument; either way the
        // layout ends up vertical.
        super.setOrientation(VERTICAL);

        inflater.inflate(R.layout.ff_expanding_field, this);
        topView = findViewById(R.id.ff_top_view);

        setUpAttributes(context, attrs);
    }

    private void setUpAttributes(Context context, AttributeSet attrs)
    {
        // Reads the styleable attributes, then recycles the TypedArray, so every value must be
        // read before recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FFExpandingField);
        String labelText = a.getString(R.styleable.FFExpandingField_ff_label_text);
        String contentDescription = a.getString(R.styleable.FFExpandingField_ff_content_view_description);
        // The defaults of 1 line and length 0 mean "not set"; the checks below forward only values
        // beyond them.
        int minLines = a.getInt(R.styleable.FFExpandingField_ff_content_view_min_lines, 1);
        int maxLength = a.getInt(R.styleable.FFExpandingField_ff_content_view_max_length, 0);
        a.recycle();

        setLabelText(labelText);
        setContentViewDescription(contentDescription);

        if (minLines > 1)
        {
            setContentViewMinLines(minLines);
        }

        if (maxLength > 0)
        {
            setContentViewMaxLength(maxLength);
        }
    }

    public void setUp(String contentViewText)
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles from the current state, so repeated clicks alternate between collapse
                // and expand, even while an animation is still running.
                expandCollapseViews(!isExpanded);
            }
        };
        topView.setUp(contentViewText, onClickListener, null);
    }

    public void setUpViewOnlyField(String contentViewText)
    {
        topView.setUpViewOnlyField(contentViewText);
    }

    public void setLabelText(String labelText)
    {
        topView.setLabelText(labelText);
    }

    public void setContentViewDescription(String contentDescription)
    {
        topView.setContentViewDescription(contentDescription);
    }

    public void setContentViewMinLines(int min)
    {
        if (min > 1)
        {
            topView.setContentViewMinLines(min);
        }
    }

    public void setContentViewMaxLength(int max)
    {
        if (max > 0)
        {
            topView.setContentViewMaxLength(max);
        }
    }

    @Override
    public void setOrientation(int orientation)
    {
        // Ignores the requested orientation, so neither an XML orientation attribute nor a caller
        // can make this layout horizontal.
        super.setOrientation(VERTICAL);
    }

    public void expandCollapseViews(boolean shouldExpand)
    {
        // No need to collapse/expand top view.
        final int numChildren = getChildCount();

        // Starts at 1 to leave the header in place. With no children beyond it, nothing animates,
        // but the state and styling still update.
        for (int i = 1; i < numChildren; i++)
        {
            final View child = getChildAt(i);
            final int currentIndex = i; // Set to final for use in inner class below.

            if (shouldExpand)
            {
                // Views that will be expanded must be set to visible before animation.
                child.setVisibility(View.VISIBLE);
                // Gives the header its large bottom margin as soon as an expand starts. On
                // collapse, it returns to the small margin only after the last animation ends.
                adjustBottomMargin(true);

                if (child instanceof FFField)
                {
                    ((FFField) child).initTouchDelegate();
                }
            }

            // Collapsing slides each child up by its own height while fading to 0; expanding
            // returns it to its resting position at full opacity.
            float endLocation = shouldExpand ? 0.0f : -child.getHeight();
            float animationAlpha = shouldExpand ? fadeIn : fadeOut;
            long duration = i * animationDuration;

            child.animate()
                 .translationY(endLocation)
                 .setDuration(duration)
                 .alpha(animationAlpha)
                 .setListener(new AnimatorListenerAdapter()
                 {
                     @Override
                     public void onAnimationEnd(Animator animation)
                     {
                         super.onAnimationEnd(animation);

                         // Set visibility to gone at the end of animation for views being collapsed.
                         if (!shouldExpand && currentIndex == (getChildCount() - 1))
                         {
                             // Only the last child's listener, which has the longest duration,
                             // hides all children and shrinks the margin. Earlier children
                             // therefore stay laid out until the whole staggered collapse
                             // finishes.
                             adjustBottomMargin(false);
                             setChildrenVisibility(View.GONE);
                         }
                     }
                 })
                 .start();
        }

        // Updated right away rather than when the animations end, so isExpanded and the next click
        // reflect the target state during the animation.
        isExpanded = shouldExpand;

        // Only display valid/invalid feedback when the children views are hidden.
        if (isExpanded)
        {
            topView.updateValidationStyling(true);
        }
        else
        {
            updateValidationStyling();
        }
    }

    public void expandCollapseViewsImmediate(boolean shouldExpand)
    {
        // Sets visibility up front so the children appear or vanish at once. The normal animated
        // path then still sets translation, alpha, margin and validation styling.
        setChildrenVisibility(shouldExpand ? View.VISIBLE : View.GONE);
        expandCollapseViews(shouldExpand);
    }

    // Adjusts the bottom margin of the top view when expanding/collapsing children.
    private void adjustBottomMargin(boolean expanding)
    {
        LayoutParams lp = (LayoutParams) topView.getLayoutParams();
        // Only the bottom margin is chosen here; the left, top and right margins are reset to 0.
        lp.setMargins(0, 0, 0, (expanding) ? largePadding : xsmallPadding);
        topView.setLayoutParams(lp);
    }

    private void setChildrenVisibility(int viewState)
    {
        final int numChildren = getChildCount();

        for (int i = 1; i < numChildren; i++)
        {
            getChildAt(i).setVisibility(viewState);
        }
    }

    void updateValidationStyling()
    {
        // Starts valid, so a field with no FFField children counts as valid. Children that are not
        // FFField are skipped, and the loop stops at the first invalid field, leaving false.
        isValid = true;
        //don't include the top view
        for (int i = 1; i < this.getChildCount(); i++)
        {
            View childView = this.getChildAt(i);
            if (childView instanceof FFField)
            {
                FFField field = (FFField) childView;
                isValid = field.isValid();
                if (!isValid)
                {
                    break;
                }
            }
        }

        // The result is stored either way, but the header shows it only while collapsed; while
        // expanded, expandCollapseViews forces valid styling.
        if (!isExpanded)
        {
            topView.updateValidationStyling(isValid);
        }
    }

    public boolean isValid()
    {
        // Returns the cached value without re-checking the children, so it is current only after
        // updateValidationStyling has run.
        return this.isValid;
    }

    public boolean isExpanded()
    {
        return this.isExpanded;
    }
}
