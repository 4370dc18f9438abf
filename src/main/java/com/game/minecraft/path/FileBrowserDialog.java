/*
 * Lets the user pick a file from a FileListAdapter list and passes its full path to a
 * FileSelectListener. newInstance builds the adapter with a root start path and a ".map" argument.
 * onCreateView attaches the adapter to the list and hooks its selection callback. A selection
 * builds the path from the adapter's current directory and the chosen name, closes the dialog and
 * then reports the path.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FileBrowserDialog extends DialogFragment {

    public interface FileSelectListener {
        void onFileSelected(String filePath);
    }

    public static FileBrowserDialog newInstance(Context context, String title, String extension, FileSelectListener listener) {
        FileBrowserDialog dlg = new FileBrowserDialog();

        dlg.browser = new FileListAdapter(context, "/", ".map");
        dlg.listener = listener;

        return dlg;
    }

    private FileListAdapter browser;
    private FileSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fileselect_dialog, container, false);

        // init the file list
        ListView fileList = (ListView)view.findViewById(R.id.lvFiles);
        fileList.setAdapter(browser);
        browser.setFileSelectListener(new FileListAdapter.FileSelectListener() {
            @Override
            public void onFileSelected(int position, String name, boolean directory) {
                // Example: current path "/sdcard/maps" and name "home.map" give
                // "/sdcard/maps/home.map".
                String path = browser.getCurrentPath() + "/" + name;

                dismiss();
                if (listener != null) {
                    listener.onFileSelected(path);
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
