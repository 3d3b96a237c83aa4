/*
 * Base fragment for the edit screen. onCreateView inflates the layout, fills the list from
 * getEditMenuItems through FFEditMenuAdapter, and then builds the optional option button from
 * getOptionButtonItem. Both subclass hooks run during view creation. The option button is shown
 * only when an item is returned, and clicking it forwards to that item's selected listener. The
 * tablet header is looked up only in tablet view.
 */
package com.valroto.dudesdk.menu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.FFListActivity;

import java.util.List;

public abstract class FFEditMenuFragment extends Fragment {
    public static final String TAG = FFEditMenuFragment.class.getName();

    protected RecyclerView itemsList;
    protected RelativeLayout optionButton;
    protected TextView tabletHeader;

    protected FFEditMenuAdapter editAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ff_edit_menu, container, false);
        itemsList = view.findViewById(R.id.ff_edit_menu_list);
        editAdapter = new FFEditMenuAdapter(getActivity());
        // Items are loaded before the adapter is attached, so the list shows all of them on its
        // first layout.
        editAdapter.addAll(getEditMenuItems());
        itemsList.setAdapter(editAdapter);
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This has to be assigned before setUpOptionButton, which reaches it through
        // toggleOptionButtonVisibility and would otherwise dereference null.
        optionButton = view.findViewById(R.id.ff_edit_option_button);
        setUpOptionButton(view.findViewById(R.id.ff_edit_option_button));

        if (FFListActivity.isTabletView()) {
            // On phones tabletHeader stays null, so subclasses must check for null before using
            // it.
            tabletHeader = view.findViewById(R.id.ff_edit_menu_tablet_header);
        }

        return view;
    }

    private void setUpOptionButton(View view) {
        final FFMenuItem optionItem = getOptionButtonItem();
        // With no item the button is GONE, so it takes up no space in the layout.
        toggleOptionButtonVisibility(optionItem != null);

        if (optionItem != null) {
            view.setBackgroundResource(optionItem.getMenuButtonColorDrawable());
            ImageView iconView = view.findViewById(R.id.ff_menu_icon);
            iconView.setImageResource(optionItem.getIconId());
            TextView labelView = view.findViewById(R.id.ff_menu_item_label);
            labelView.setText(optionItem.getLabelText());
            labelView.setTextColor(ContextCompat.getColorStateList(getActivity(), optionItem.getTextColorId()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    optionItem.getSelectedListener().onMenuItemSelected();
                }
            });
        }
    }

    /**
     * Usable only after onCreateView has assigned optionButton.
     */
    protected final void toggleOptionButtonVisibility(boolean visible) {
        optionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable protected abstract FFMenuItem getOptionButtonItem();

    @NonNull
    protected abstract List<FFEditMenuItem> getEditMenuItems();
}
