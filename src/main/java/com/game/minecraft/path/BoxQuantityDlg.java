/*
 * Shows the given ImageListAdapter in a grid inside a dialog and tells the QuantityListener when
 * the user is done, either by pressing OK or through the adapter's item click callback. Callers
 * build it with newInstance, which stores the listener, context and adapter in plain fields.
 * Inside onConfirm, callers read the result back through getAdapter. Both confirm paths dismiss
 * first and then call the listener.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

public class BoxQuantityDlg extends DialogFragment implements ImageListAdapter.ItemClickListener {

    public interface QuantityListener {
        void onConfirm(BoxQuantityDlg dialog);
    }

    private QuantityListener listener;
    private Context context;
    /**
     * Shared with the caller: the grid displays it, and onConfirm handlers reach the same object
     * through getAdapter.
     */
    private ImageListAdapter adapter;

    public static BoxQuantityDlg newInstance(QuantityListener listener,
                                             ImageListAdapter adapter, Context context) {
        BoxQuantityDlg dlg = new BoxQuantityDlg();

        dlg.listener = listener;
        dlg.context = context;
        dlg.adapter = adapter;

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fields are set only by newInstance, so an instance rebuilt by the framework with the
        // no-argument constructor has a null context and gets no view.
        if (context == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.block_quantity_select_dlg, container, false);

        GridView gridView = (GridView)view.findViewById(R.id.blocksGrid);
        gridView.setAdapter(adapter);

        Button btnOk = (Button)view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after dismiss is requested; the adapter field stays set, so
                // onConfirm can still read it.
                BoxQuantityDlg.this.dismiss();
                if (listener != null) {
                    listener.onConfirm(BoxQuantityDlg.this);
                }
            }
        });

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
    public void onItemClick(ImageListAdapter imageListAdapter, int index) {
        // The index is not used: any tapped item confirms, with the same dismiss-then-notify order
        // as the OK button.
        dismiss();

        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        // Only the last setStyle call's style and theme are kept, so the dialog shows no frame and
        // uses WindowTitleBackground; this must run in onCreate, before the dialog window is
        // built.
        setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
    }

    public ImageListAdapter getAdapter() {
        return adapter;
    }
}
