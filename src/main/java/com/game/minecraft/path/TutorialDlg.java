/*
 * Shows a dialog inflated from a caller-given layout, applies a font from assets to its text and
 * buttons, and reports the OK press to a listener. newInstance stores the listener, context and
 * layout in plain fields rather than arguments. A TutorialDlg created any other way therefore has
 * them null, and onCreateView returns no view for it.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TutorialDlg extends DialogFragment
{
    private TutorialListener listener;
    private Context context;
    private int layoutRes;

    public static TutorialDlg newInstance(TutorialListener listener, Context context, int layout)
    {
        TutorialDlg dlg = new TutorialDlg();
        dlg.listener = listener;
        dlg.context = context;
        dlg.layoutRes = layout;
        return dlg;
    }

    /**
     * Walks the tree depth-first but only changes children, never the view passed in. A Button is
     * also a TextView, so a button gets the font twice.
     */
    private void applyTypeface(View view, Typeface font)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View child = vg.getChildAt(i);
                if (child instanceof Button)
                {
                    ((Button) child).setTypeface(font);
                }
                if (child instanceof TextView)
                    ((TextView)child).setTypeface(font);
                if (child instanceof ViewGroup)
                {
                    applyTypeface(child, font);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (context == null)
            return null;

        Typeface font = Typeface.createFromAsset(
                context.getAssets(),
                "fonts/minecraftia.ttf");

        // The layout must contain a Button with id btnOk, or the lines below fail on the cast or
        // the null lookup.
        View v = inflater.inflate(layoutRes, container, false);
        applyTypeface(v, font);

        Button ok = (Button) v.findViewById(R.id.btnOk);
        ok.setTypeface(font);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closing.
                dismiss();
                if (listener != null)
                {
                    listener.onOkClicked(TutorialDlg.this);
                }
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // With no listener, dismiss() is called as soon as the fragment attaches.
        if (listener == null)
        {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second setStyle replaces the first, so the effective style is STYLE_NO_FRAME with
        // the WindowTitleBackground theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0); //dialog
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground); //transparent background
    }

    public interface TutorialListener
    {
        public void onOkClicked(TutorialDlg dialog);
    }
}
