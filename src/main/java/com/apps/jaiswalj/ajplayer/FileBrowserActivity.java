/*
 * Walks the file system as a ListActivity. openFolder rebuilds two lists in step: files holds the
 * File objects and names holds the text shown, so a tapped position indexes both. Opening a folder
 * replaces both lists in place, and tapping the first file ends the activity with that file's
 * path.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the folders and then the files of a folder, each by name, starting at the external
 * storage root. A first ".." row goes up to the parent folder and tapping a folder opens it.
 * Tapping a file returns its path as the result extra "filePath" and finishes.
 */
public class FileBrowserActivity extends ListActivity {

    ArrayList<File> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFolder(Environment.getExternalStorageDirectory());
    }

    private void openFolder(File folder) {
        setTitle(folder.getAbsolutePath());
        files = new ArrayList<File>();
        // listFiles returns null for a folder that can't be read, which leaves the list empty
        // apart from the ".." row.
        File[] children = folder.listFiles();
        if (children != null) {
            files.addAll(Arrays.asList(children));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files, and names compare ignoring case. For example, c.txt,
                // folder b and A.txt come out as "b/", "A.txt", "c.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        ArrayList<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        // Added after sorting so ".." stays at index 0 in both lists. At the root getParentFile is
        // null, so no ".." row appears.
        if (folder.getParentFile() != null) {
            files.add(0, folder.getParentFile());
            names.add(0, "..");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            openFolder(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
            finish();
        }
    }
}
