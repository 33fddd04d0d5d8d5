/*
 * Shows the menu in a bottom sheet dialog, listing the items passed in the arguments bundle under
 * "_menu_items". onCreate builds and fills the adapter, and onCreateView later hands it to the
 * RecyclerView, which relies on Android calling onCreate first. Selections go to the attached
 * context if it implements ItemSelectionListener, or else to the target fragment if that one does.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.resources.Id;
import app.resources.Layout;
import app.callback.ItemSelectionListener;

import java.util.ArrayList;

public class MenuFragment extends BottomSheetDialogFragment {

    @BindView(Id.recycler_view)
    public RecyclerView recyclerView;

    public MenuAdapter adapter;

    public ItemSelectionListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the sheet dialog with the fragment's theme.
        return new BottomSheetDialog(
                        getActivity(), getTheme());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the interface is kept; otherwise listener stays null and
        // the adapter's callback tries the target fragment.
        if (context instanceof ItemSelectionListener) {
            this.listener = (ItemSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment_menu, container, false);
        ButterKnife.bind(this, v);
        // Hands over whatever adapter holds at this point; it is created in onCreate.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MenuAdapter(getActivity());
        adapter.listener = (position, item) -> {
            // falls back to getTargetFragment() when no listener came from the attached context
            if (listener != null) {
                listener.onItemSelected(position, item);
            } else if (getTargetFragment() != null && getTargetFragment() instanceof ItemSelectionListener) {
                ((ItemSelectionListener) getTargetFragment()).onItemSelected(position, item);
            }
        };

        Bundle args = getArguments();
        if (args != null) {
            // The list is raw, so its elements go into List<ResultItem> unchecked; each must be a
            // ResultItem or a ClassCastException follows when the adapter reads it.
            ArrayList items = args.getParcelableArrayList("_menu_items");
            if (items != null) {
                adapter.items.clear();
                adapter.items.addAll(items);
                // The RecyclerView is not created yet; the list is read once setAdapter runs in
                // onCreateView.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
