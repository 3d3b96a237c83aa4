package com.valroto.dudesdk.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import com.valroto.dudesdk.activities.FFGalleryActivity;
import com.valroto.dudesdk.adapters.FFAttachmentAdapter;
import com.valroto.dudesdk.utils.KeyboardUtils;

/**
 * {@link com.valroto.dudesdk.views.FFMultiValueField} representing one or more image attachments
 */
public class FFAttachmentField extends FFMultiValueField
{
    /**
     * Delivered on the main thread, because LocalBroadcastManager dispatches to registered
     * receivers there.
     */
    public interface OnPictureReceivedListener
    {
        void onPhotoReceived(@NonNull Uri pictureUri);
    }

    /**
     * Stays null until setUp supplies a listener. Pictures that arrive before then are dropped.
     */
    private OnPictureReceivedListener onPictureReceivedListener;

    /**
     * Constructor.
     * @param context the {@link android.content.Context} to use.
     * @param attrs the {@link android.util.AttributeSet} containing the XML attributes.
     */
    public FFAttachmentField(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // The delete view takes focus so that any focused input loses it and the keyboard closes
        // before the overlay toggles. Touch-mode focusability is switched off again afterwards so
        // later taps register as clicks instead of only taking focus.
        deleteView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /*
                Clearing focus and closing the keyboard before toggling the delete overlay
                 */
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                KeyboardUtils.closeKeyboard(v);
                ((FFAttachmentAdapter) getGridRecyclerViewAdapter()).toggleDeleteOverlay();
                v.setFocusableInTouchMode(false);
            }
        });

        contentView.setOnClickListener(new FFOnClickListener()
        {
            @Override
            protected void performAction(View v)
            {
                // startActivity requests no result. This field receives pictures only through
                // photoReceiver.
                Intent intent = new Intent(getContext(), FFGalleryActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets up the field with the given adapter and the listener for receiving input.
     * @param adapter the adapter to use.
     * @param pictureReceivedListener the listener to set.
     * @param itemDeletedListener the listener to set.
     */
    public final void setUp(@NonNull FFAttachmentAdapter adapter,
                            @Nullable OnPictureReceivedListener pictureReceivedListener,
                            @Nullable OnItemDeletedListener itemDeletedListener)
    {
        super.setUp(adapter, itemDeletedListener);
        onPictureReceivedListener = pictureReceivedListener;

        // Any focus change on the delete view, gained or lost, hides the overlay. The click
        // handler requests focus before toggling, so this hide runs first and the toggle then
        // decides the final state.
        deleteView.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                ((FFAttachmentAdapter) getGridRecyclerViewAdapter()).hideDeleteOverlay();
            }
        });
    }

    /**
     * Sets up the read-only field with the given adapter.
     * @param adapter the adapter to use.
     */
    public final void setUpViewOnlyField(@NonNull FFAttachmentAdapter adapter)
    {
        super.setUpViewOnlyField(adapter);
    }

    /**
     * Ignores broadcasts that carry no picture URI extra, as well as any broadcast that arrives
     * while no listener is set.
     */
    private final BroadcastReceiver photoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The key must match the sender's extra key exactly. A mismatch yields null, and the
            // broadcast is ignored.
            Uri pictureUri = intent.getParcelableExtra("com.valroto.dudesdk.fragments.EXTRA_PICTURE_URI");

            if (onPictureReceivedListener != null && pictureUri != null)
            {
                onPictureReceivedListener.onPhotoReceived(pictureUri);
            }
        }
    };

    private void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoReceiver);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached and paired with the unregister in onDetachedFromWindow.
        // This keeps the process-wide LocalBroadcastManager from holding a detached view.
        LocalBroadcastManager.getInstance(getContext())
                             .registerReceiver(photoReceiver,
                                               new IntentFilter("com.valroto.dudesdk.fragments.PICTURE_BROADCAST"));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }
}
