/*
 * Shows levels from a LevelListAdapter in a grid dialog with a custom-font title and reports
 * either a chosen level or a cancel to a LevelSelectListener. The dialog handles grid taps itself
 * and accepts only positions below the adapter's unlocked count. A pick calls dismiss, which does
 * not trigger onCancel. The listener therefore hears onLevelSelected for a pick, and onCancelled
 * only when the user backs out or touches outside.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

public class LevelSelectDlg extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface LevelSelectListener {
        void onCancelled();
        void onLevelSelected(LevelSelectDlg dialog, int level);
    }

    private LevelSelectListener listener;
    private Context context;
    private LevelListAdapter adapter;

    public static LevelSelectDlg newInstance(LevelSelectListener listener,
                                             LevelListAdapter adapter, Context context) {
        LevelSelectDlg dlg = new LevelSelectDlg();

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

        View view = inflater.inflate(R.layout.level_select_dlg, container, false);

        GridView gridView = (GridView)view.findViewById(R.id.blocksGrid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        TextView title = (TextView)view.findViewById(R.id.tvTitle);
        // The font is loaded from the app's assets on every view creation; the path is relative to
        // the assets folder.
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/minecraftia.ttf"));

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
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int nIndex, long lSelected) {
        // only unlocked levels clickable
        if (nIndex >= adapter.getUnlockedCount()) {
            return;
        }

        dismiss();

        if (listener != null) {
            listener.onLevelSelected(this, nIndex);
        }
    }
}
