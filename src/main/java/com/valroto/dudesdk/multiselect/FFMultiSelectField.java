package com.valroto.dudesdk.multiselect;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.utils.KeyboardUtils;
import com.valroto.dudesdk.views.FFOnClickListener;
import com.valroto.dudesdk.views.FFPickList;
import com.valroto.dudesdk.views.FFSelectField;
import com.valroto.dudesdk.views.PlusTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A View implementation that represents a fixed data set which may have any number of selected
 * items. Selected items will be included in a flow layout and should not be modified directly.
 * <br/>
 * All API callbacks for a multi select field may return lists of library defined {@link BaseModel}
 * classes.
 * <br/>
 * <p/>
 * To add a values to a multi select field a developer can choose between two options:
 * 	1. Using a fixed list, use the {@link #setUpWithCustomList(List, OnItemDeletedListener, OnItemAddedListener,
 * 	String, List, String, FFMultiSelectValidator)} method which requires a list of models that you want to
 * 	offer in the pick list. Items which are already selected are left out of the pick list.
 * 	2. Using an API call, the method {@link #setUpWithQuery(List, OnItemDeletedListener, OnItemAddedListener,
 * 	String, String, FFPickList.FFPickListQuery, FFMultiSelectValidator)} passes a query to the pick list
 * 	which is used to fetch the records offered to the user.
 * <p/>
 * Items returned from the API call which are already selected are removed before being displayed.
 *
 * @see FFFlowLayout
 */
public class FFMultiSelectField extends RelativeLayout
		implements FFPickList.FFPickListOnModelsReceivedListener {

	protected PlusTextView contentView;
	protected TextView labelView;
	protected ImageView deleteView;
	protected FFFlowLayout flowLayout;

	protected FFPickList pickList;
	/**
	 * Adds every picked item. clearedAllInfo is ignored.
	 */
	protected FFPickList.FFPickListDialogListener listener
			= new FFPickList.FFPickListDialogListener() {
		// TODO: Check selection value in the future?
		@Override
		public void onItemSelected(BaseModel baseModel, boolean clearedAllInfo) {
			addValueToFlowLayout(baseModel);
		}
	};

	public FFMultiSelectField(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.ff_multi_select_field, this);

		labelView = findViewById(R.id.label_view);
		contentView = findViewById(R.id.content_view);
		deleteView = findViewById(R.id.ff_delete_view);
		flowLayout = findViewById(R.id.ff_flow_layout);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FFMultiSelectField);
		setLabelText(a.getString(R.styleable.FFMultiSelectField_ff_label_text));
		setContentViewDescription(a.getString(R.styleable.FFMultiSelectField_ff_content_view_description));
		a.recycle();

		deleteView.setOnClickListener(new OnClickListener() {
			/**
			 * Temporarily makes the delete view focusable so it can take focus while the soft
			 * keyboard is closed, then toggles the delete overlays.
			 */
			@Override
			public void onClick(View v) {
				// A view must be focusable in touch mode for requestFocus to take effect during
				// touch interaction.
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				KeyboardUtils.closeKeyboard(v);
				// The focus listener may hide the overlays when focus is requested, so the toggle
				// must come after requestFocus.
				flowLayout.toggleDeleteOverlay();
				v.setFocusableInTouchMode(false);
			}
		});

		deleteView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, and hides the overlays either way.
				flowLayout.toggleDeleteOverlay(false);
			}
		});

		contentView.setText("");
	}

	/**
	 * Configures this view with data from an API query using the provided callbacks and initial
	 * data set.
	 */
	public final void setUpWithQuery(@NonNull List<BaseModel> initialBaseModels,
									 @Nullable OnItemDeletedListener deletedListener,
									 @Nullable OnItemAddedListener addedListener,
									 @NonNull final String title,
									 @NonNull final String pickListKey,
									 @NonNull final FFPickList.FFPickListQuery query,
									 @Nullable FFMultiSelectValidator validator) {
		// One notifier serves as both listeners. It updates the validator before forwarding to the
		// caller's listeners.
		ContentViewNotifier notifier =
				new ContentViewNotifier(addedListener, deletedListener, validator);
		// Adding the initial models fires onItemAdded once for each of them, including the
		// caller's addedListener.
		flowLayout.setUp(notifier, notifier, initialBaseModels);

		contentView.setOnClickListener(new FFOnClickListener() {
			@Override
			protected void performAction(View v) {
				FragmentManager fragmentManager = getFragmentManager();

				// When the context is not an Activity there is no FragmentManager, and the click
				// does nothing.
				if (fragmentManager != null) {
					pickList = FFPickList.getInstance(title, pickListKey, false);
					pickList.setFFPickListDialogListener(listener);
					pickList.setFFPickListQuery(query);
					pickList.show(fragmentManager);
				}
			}
		});

		if (validator != null) {
			validator.setBaseModels(initialBaseModels);
			contentView.setViewValidator(validator);
			contentView.setText("");
		}
	}

	/**
	 * Configures this view with data from an static data set using the provided callbacks and initial
	 * data set.
	 */
	public final void setUpWithCustomList(@NonNull List<BaseModel> initialBaseModels,
										  @Nullable OnItemDeletedListener deletedListener,
										  @Nullable OnItemAddedListener addedListener,
										  @NonNull final String title,
										  @NonNull final List<BaseModel> items,
										  @NonNull final String pickListKey,
										  @Nullable FFMultiSelectValidator validator) {
		ContentViewNotifier notifier =
				new ContentViewNotifier(addedListener, deletedListener, validator);
		flowLayout.setUp(notifier, notifier, initialBaseModels);

		contentView.setOnClickListener(new FFOnClickListener() {
			@Override
			protected void performAction(View v) {
				// The copy keeps removeAll from changing the caller's items list.
				List<BaseModel> availableItems = new ArrayList<>(items.size());
				for (BaseModel item : items) {
					availableItems.add(item);
				}

				// Don't include items which have already been selected
				availableItems.removeAll(getSelectedItems());

				pickList = FFPickList.getInstance(title, pickListKey, false, availableItems);
				pickList.setFFPickListDialogListener(listener);
				pickList.show(getFragmentManager());
			}
		});

		if (validator != null) {
			validator.setBaseModels(initialBaseModels);
			contentView.setViewValidator(validator);
			contentView.setText("");
		}
	}

	/**
	 * No listeners or validator are set here, so adding values notifies nobody.
	 */
	public final void setUpViewOnlyField(@NonNull List<BaseModel> initialBaseModels) {
		setContentViewEnabled(false);
		setDeleteViewEnabled(false);

		addValuesToFlowLayout(initialBaseModels);
	}

	/**
	 * Each value goes through FFFlowLayout.addValue, which fires the added listener if one was set
	 * up.
	 */
	public final void addValuesToFlowLayout(List<BaseModel> values) {
		for (BaseModel value : values) {
			flowLayout.addValue(value);
		}
	}

	public final void addValueToFlowLayout(BaseModel value) {
		flowLayout.addValue(value);
	}

	public final List<BaseModel> getSelectedItems() {
		return flowLayout.getBaseModelList();
	}

	public final void setLabelText(String label) {
		labelView.setText(label);
	}

	public final void setContentViewDescription(String description) {
		contentView.setContentDescription(description);
	}

	/**
	 * Disabling hides the content view with GONE and moves the delete view to the parent end with
	 * no margin.
	 */
	public final void setContentViewEnabled(boolean enabled) {
		contentView.setEnabled(enabled);
		contentView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams layoutParams
				= (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
		if (enabled) {
			int margin = getContext().getResources()
					.getDimensionPixelOffset(R.dimen.ff_mp_med);
			layoutParams.setMargins(0, 0, margin, 0);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			layoutParams.setMargins(0, 0, 0, 0);
		}
	}

	public final void setDeleteViewEnabled(boolean enabled) {
		deleteView.setEnabled(enabled);
		// INVISIBLE keeps the delete view's space in the layout.
		deleteView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public final FFFlowLayout getFlowLayout() {
		return flowLayout;
	}

	/**
	 * Returns null when the context is not an Activity.
	 */
	private FragmentManager getFragmentManager() {
		try {
			return ((Activity) this.getContext()).getFragmentManager();
		} catch (ClassCastException classCastException) {
			Log.e(FFSelectField.class.getName(), "Cannot get FragmentManager from Context");
			return null;
		}
	}

	/**
	 * Removes already selected items from the received list before handing it to the pick list.
	 */
	@Override
	public final void onModelsReceived(BaseModelList baseModelList) {
		if (pickList != null) {
			baseModelList.removeAll(getSelectedItems());
			pickList.onBaseModelListAvailable(baseModelList);
		}
	}

	private final class ContentViewNotifier
			implements OnItemAddedListener, OnItemDeletedListener {
		private FFMultiSelectValidator validator;
		private OnItemAddedListener onItemAddedListener;
		private OnItemDeletedListener onItemDeletedListener;

		ContentViewNotifier(@Nullable OnItemAddedListener addedListener,
							@Nullable OnItemDeletedListener deletedListener,
							@Nullable FFMultiSelectValidator validator) {
			this.onItemAddedListener = addedListener;
			this.onItemDeletedListener = deletedListener;
			this.validator = validator;
		}

		@Override
		public void onItemAdded(BaseModel baseModel) {
			// The validator always receives a fresh list of the current selection before the
			// caller's listener runs.
			if (validator != null) {
				validator.setBaseModels(getSelectedItems());
				contentView.setText("");
			}

			if (onItemAddedListener != null) {
				onItemAddedListener.onItemAdded(baseModel);
			}
		}

		@Override
		public void onItemDeleted(BaseModel baseModel) {
			if (validator != null) {
				validator.setBaseModels(getSelectedItems());
				contentView.setText("");
			}

			if (onItemDeletedListener != null) {
				onItemDeletedListener.onItemDeleted(baseModel);
			}
		}
	}

	public interface OnItemAddedListener {
		void onItemAdded(BaseModel baseModel);
	}

	public interface OnItemDeletedListener {
		void onItemDeleted(BaseModel baseModel);
	}
}
