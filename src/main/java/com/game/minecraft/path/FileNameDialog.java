/*
 * Asks for a file name in a text field prefilled from newInstance and hands the text to a
 * NameListener when OK is pressed. Cancel only closes the dialog, so the listener hears nothing.
 * The EditText is kept in a field because the OK handler reads its text at click time, after any
 * edits.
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
import android.widget.EditText;

public class FileNameDialog extends DialogFragment {

    public interface NameListener {
        void onNameEntered(String name);
    }

    private NameListener listener;
    private String name;
    private EditText nameInput;

    public static FileNameDialog newInstance(Context context, String initialName, NameListener listener) {
        FileNameDialog dialog = new FileNameDialog();

        dialog.name = initialName;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.filename_dialog, container, false);

        nameInput = (EditText)view.findViewById(R.id.edFileName);
        // A null initialName leaves the field empty, since newInstance stores the value as given.
        nameInput.setText(name);

        Button button = (Button)view.findViewById(R.id.btnCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        button = (Button)view.findViewById(R.id.btnOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    // The text is passed exactly as typed: an empty or whitespace-only name, or
                    // one containing an extension or path separators, reaches the listener
                    // unchanged.
                    listener.onNameEntered(nameInput.getText().toString());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        // Only the last setStyle call's style and theme are kept, so the dialog shows no frame and
        // uses WindowTitleBackground.
        setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
    }
}
