/*
 * Displays any BaseAdapter in a grid dialog and reports the first tapped cell to an
 * ItemClickListener, then closes. The dialog is the grid's own item listener, so each tap goes
 * straight to onItemClick, which dismisses and forwards the position and the adapter's row id.
 * Instances must come from newInstance: without its fields no view is built, and the dialog closes
 * on attach.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class BoxSelectDlg extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface ItemClickListener {
        void onSelect(BoxSelectDlg dialog, int nIndex, int nSelected);
    }

    private ItemClickListener listener;
    private Context context;
    private BaseAdapter adapter;

    public static BoxSelectDlg newInstance(ItemClickListener listener,
                                           BaseAdapter adapter, Context context) {
        BoxSelectDlg dlg = new BoxSelectDlg();

        dlg.listener = listener;
        dlg.context = context;
        dlg.adapter = adapter;

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (context == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.block_select_dlg, container, false);

        GridView gridView = (GridView)view.findViewById(R.id.blocksGrid);
        gridView.setAdapter(adapter);
        // Registers this dialog so grid taps reach onItemClick below.
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // the listener is only set by newInstance; without it there is nothing to report to
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int nIndex, long lSelected) {
        // nIndex is the grid position and lSelected the id the adapter's getItemId gave for it,
        // cast to int; with a getItemId that returns the position, both values are equal.
        dismiss();

        if (listener != null) {
            listener.onSelect(this, nIndex, (int)lSelected);
        }
    }
}
