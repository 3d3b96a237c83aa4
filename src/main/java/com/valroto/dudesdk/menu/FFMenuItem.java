package com.valroto.dudesdk.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.FFColorUtils;

/**
 * Menu Item model containing the label, count, and icon that appear in the Field Follow menu.
 * Each menu item has a background color value that selects the background drawable of the
 * menu button.
 */
public class FFMenuItem {
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected();
	}

	private OnMenuItemSelectedListener selectedListener;

	private String labelText;

	/**
	 * Color value of the menu button's background.
	 */
	private int menuButtonColor;

	/**
	 * Drawable id associated with the menu item.
	 */
	private int iconId;

	/**
	 * Count displayed on top of the menu button.
	 */
	private int count = -1;

	private boolean hasDivider = false;
	private boolean isSelected = false;

	public FFMenuItem(String labelText, int menuButtonColor, @DrawableRes int iconId, int count,
					  @NonNull OnMenuItemSelectedListener selectedListener, boolean hasDivider) {
		this.labelText = labelText;
		this.menuButtonColor = menuButtonColor;
		this.iconId = iconId;
		this.count = count;
		this.selectedListener = selectedListener;
		this.hasDivider = hasDivider;
	}

	public FFMenuItem(String labelText, int menuButtonColor, @DrawableRes int iconId,
					  @NonNull OnMenuItemSelectedListener selectedListener, boolean hasDivider) {
		// Items built this way start with a count of -1.
		this(labelText, menuButtonColor, iconId, -1, selectedListener, hasDivider);
	}

	/**
	 * Returns the text associated with the menu item.
	 *
	 * @return Menu item's text.
	 */
	public final String getLabelText() {
		return labelText;
	}

	/**
	 * Returns the color value of the background of the menu item.
	 *
	 * @return The color of the background of the menu button.
	 */
	public final int getMenuButtonColor() {
		return menuButtonColor;
	}

	/**
	 * Returns the drawable for the background of the menu button that corresponds to the button's
	 * color value.
	 *
	 * @return The drawable for the background of the menu button.
	 */
	@DrawableRes
	public final int getMenuButtonColorDrawable() {
		// The colour value is mapped to a background drawable; the colour is never used directly
		// as a colour.
		return FFColorUtils.getButtonBackgroundResIdForColor(menuButtonColor);
	}

	/**
	 * Color of the text style to use for the button's text label.
	 *
	 * @return White for FF_GREEN_BUTTON, otherwise the gray text selector.
	 */
	public final int getTextColorId() {
		// Callers pass this id to ContextCompat.getColorStateList, so every id returned here must
		// resolve as a colour or colour-selector resource.
		return FFColorUtils.FF_GREEN_BUTTON == menuButtonColor ?
				R.color.white : R.drawable.ff_gray_menu_button_text_selector;
	}

	/**
	 * Returns drawable id associated with the menu item's icon.
	 *
	 * @return Resource id of the drawable.
	 */
	public final int getIconId() {
		return iconId;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final OnMenuItemSelectedListener getSelectedListener() {
		return selectedListener;
	}

	public final boolean hasDivider() {
		return hasDivider;
	}

	/**
	 * Returns the selected state of the menu button, used to differentiate between the button
	 * being touched or untouched.
	 *
	 * @return Whether the button is selected or not.
	 */
	public final boolean isSelected() {
		// The stored flag is masked by colour. setSelected(true) on an item that is not
		// FF_GRAY_BUTTON is kept but always reported as false, and no setter can change the colour
		// afterwards.
		return isSelectable() && isSelected;
	}

	/**
	 * Sets the button's selected state to true or false.
	 *
	 * @param b The value the button's selected state will be set to.
	 */
	public final void setSelected(boolean b) {
		isSelected = b;
	}

	/**
	 * Returns whether or not the menu item can be selected. Only items with button color
	 * FF_GRAY_BUTTON can be selected.
	 *
	 * @return Whether or not the menu item can be selected.
	 */
	public final boolean isSelectable() {
		return FFColorUtils.FF_GRAY_BUTTON == menuButtonColor;
	}
}
