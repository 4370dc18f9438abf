/*
 * Shows one directory of the device file system as a list: a ".." row unless the path is the root,
 * then sorted subdirectories, then sorted files whose names end with the filter suffix.
 * currentPath and items are the shared state. loadEntries rebuilds items from currentPath, and the
 * row click handlers change currentPath through enterDirectory or goUp before rebuilding the list
 * and notifying it. Clicking a file row records its name and passes it to the FileSelectListener.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    private String currentPath;
    private String filterSuffix;
    private LayoutInflater inflater;
    /**
     * Name of the last file row clicked; only file clicks set it.
     */
    private String selectedName;
    private FileSelectListener listener;

    /**
     * The rows in display order; positions in this list are the indexes used by getView and passed
     * to the listener.
     */
    private ArrayList<FileItem> items = new ArrayList<>();

    public FileListAdapter(Context context, String initPath, String filter) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.currentPath = initPath;
        this.filterSuffix = filter;
        loadEntries();
    }

    private void loadEntries() {
        File currentDir = new File(this.currentPath);
        // listFiles returns null when the path is not a readable directory; the list then holds
        // only the ".." row, or nothing at the root.
        File[] entries = currentDir.listFiles();
        items.clear();
        // Added before the null check, so a folder that can't be read can still be left.
        if (!"/".equals(this.currentPath)) {
            items.add(new FileItem("..", true));
        }
        if (entries == null) {
            return;
        }
        ArrayList<String> folderNames = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();

        for (File entry : entries) {
            String name = entry.getName();
            if (entry.isDirectory()) {
                folderNames.add(name);
            } else {
                // A null filter accepts every file; directories are never filtered.
                boolean passesFilter = filterSuffix == null || name.endsWith(filterSuffix);
                if (passesFilter) {
                    files.add(name);
                }
            }
        }

        // Uses natural String order, which is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(folderNames);
        Collections.sort(files);

        for (String dirName : folderNames) {
            items.add(new FileItem(dirName, true));
        }
        for (String fileName : files) {
            items.add(new FileItem(fileName, false));
        }
    }

    private void enterDirectory(String dirName) {
        // Avoids a doubled slash when entering from the root: "/" plus "sdcard" gives "/sdcard".
        if(!currentPath.endsWith("/")) {
            currentPath += "/";
        }
        currentPath += dirName;
        loadEntries();
        notifyDataSetChanged();
    }

    private void goUp() {
        // Cuts at the last slash: "/sdcard/maps" becomes "/sdcard", and "/sdcard" gives index 0,
        // which is handled as the root. A trailing slash counts as the last separator, so
        // "/sdcard/" becomes "/sdcard".
        int slashIndex = currentPath.lastIndexOf('/');
        if (slashIndex == 0) {
            currentPath = "/";
        } else {
            currentPath = currentPath.substring(0, slashIndex);
        }
        loadEntries();
        notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setFileSelectListener(FileSelectListener l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = inflater.inflate(R.layout.file_dialog_list_item, viewGroup, false);
        // The row id holds its position, so the shared click handlers can find the item from the
        // clicked view.
        rowView.setId(i);
        FileItem item = items.get(i);
        TextView nameText = (TextView) rowView.findViewById(R.id.edItemText);
        nameText.setText(item.name);
        ImageView icon = (ImageView) rowView.findViewById(R.id.imgItemImage);
        View.OnClickListener clickHandler;
        if (item.isDirectory) {
            icon.setImageResource(R.drawable.ic_folder);
            clickHandler = new View.OnClickListener() {
                public void onClick(View v) {
                    int index = v.getId();
                    FileItem folder = items.get(index);
                    // Only the first row can be the parent entry, because loadEntries always puts
                    // ".." first.
                    if (index == 0 && folder.name.equals("..")) {
                        goUp();
                    } else {
                        enterDirectory(folder.name);
                    }
                }
            };
        } else {
            icon.setImageResource(R.drawable.ic_stw_file);
            clickHandler = new View.OnClickListener() {
                public void onClick(View v) {
                    int index = v.getId();
                    FileItem file = items.get(index);
                    selectedName = file.name;
                    if (listener != null) {
                        // index counts the ".." row and the folders, so it is a position in items,
                        // not a position among the files alone.
                        listener.onFileSelected(index, selectedName, false);
                    }
                }
            };
        }

        rowView.setOnClickListener(clickHandler);

        return rowView;
    }

    public interface FileSelectListener {
        void onFileSelected(int index, String name, boolean isFolder);
    }

    public class FileItem {
        public String name;
        public boolean isDirectory;
        public FileItem(String n, boolean dir) {
            name = n;
            isDirectory = dir;
        }
    }
}
