/*
 * Collects settings for a new map: a size choice, a smoothing iteration count, two 0 to 100
 * sliders and a numeric height margin. onCreateView fills the spinners, sets defaults and keeps
 * each widget in a field. OK dismisses and then passes the dialog itself to onMapCreate, so the
 * listener can read the values through the getters. Those getters work only after onCreateView has
 * run, since they dereference the widget fields.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

public class NewMapDlg extends DialogFragment {

    public interface NewMapListener {
        void onMapCreate(NewMapDlg dialog);
    }

    private NewMapListener listener;
    private Context context;
    private Spinner sizeSpinner;
    private EditText maxHeightMarginInput;
    private Spinner iterationsSpinner;
    private SeekBar waterLevelBar;
    private SeekBar heightDifferenceBar;

    public static NewMapDlg newInstance(NewMapListener listener, Context context) {
        NewMapDlg dlg = new NewMapDlg();

        dlg.listener = listener;
        dlg.context = context;

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (context == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.new_world_dlg, container, false);

        // size setup
        ArrayAdapter<String> sizes = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        sizes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizes.add(getString(R.string.small));
        sizes.add(getString(R.string.normal));
        sizes.add(getString(R.string.big));

        sizeSpinner = (Spinner)view.findViewById(R.id.spinMapSize);
        sizeSpinner.setAdapter(sizes);
        // Defaults to the middle entry, so getMapSize returns 1 unless the user changes it.
        sizeSpinner.setSelection(1);

        // iterations setup
        ArrayAdapter<String> smoothLevel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        smoothLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The labels are numbers because getIterations parses the selected label back into an int;
        // a non-numeric entry here would make it throw NumberFormatException.
        smoothLevel.add("1");
        smoothLevel.add("10");
        smoothLevel.add("20");
        smoothLevel.add("40");
        smoothLevel.add("60");
        smoothLevel.add("100");
        smoothLevel.add("200");

        iterationsSpinner = (Spinner)view.findViewById(R.id.spinIterations);
        iterationsSpinner.setAdapter(smoothLevel);
        // Position 2 is the "20" entry, the default iteration count.
        iterationsSpinner.setSelection(2);

        // water level setup
        waterLevelBar = (SeekBar)view.findViewById(R.id.sbWaterLevel);
        // Progress runs from 0 to 100; no starting progress is set here.
        waterLevelBar.setMax(100);

        // setup the height difference
        heightDifferenceBar = (SeekBar)view.findViewById(R.id.sbHeightDifference);
        heightDifferenceBar.setMax(100);
        heightDifferenceBar.setProgress(60);

        maxHeightMarginInput = (EditText)view.findViewById(R.id.edMaxHeightMargin);
        // Default margin of 2; the text is parsed only when getMaxHeightMargin is called.
        maxHeightMarginInput.setText("2");

        // buttons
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
                // Dismissing first does not affect the getters: the widget fields keep their
                // references, so onMapCreate still reads the chosen values.
                dismiss();

                if (listener != null) {
                    listener.onMapCreate(NewMapDlg.this);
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
        setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
    }

    public int getHeightDifference() {
        return heightDifferenceBar.getProgress();
    }

    public int getMapSize() {
        // Returns the spinner position, not the label: 0 small, 1 normal, 2 big, in the order the
        // entries were added.
        return sizeSpinner.getSelectedItemPosition();
    }

    public int getMaxHeightMargin() {
        // Integer.parseInt throws NumberFormatException if the user cleared the field or typed
        // something that is not a whole number, e.g. "" or "2.5".
        return Integer.parseInt(maxHeightMarginInput.getText().toString());
    }

    public int getIterations() {
        // Converts the selected label back to a number; for example, the default position 2 yields
        // "20" and so returns 20.
        return Integer.parseInt(iterationsSpinner.getSelectedItem().toString());
    }

    public int getWaterLevel() {
        return waterLevelBar.getProgress();
    }
}
