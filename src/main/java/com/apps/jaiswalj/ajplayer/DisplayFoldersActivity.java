/*
 * Lists each MediaStore video album once, in album order, and opens the tapped one in
 * DisplayVideosActivity, also storing its name as lastFolderName. loadFolders fills folderDetails,
 * the list FolderListAdapter shows. It runs at start when READ_EXTERNAL_STORAGE is already held,
 * after that permission is granted, on a swipe and on the refresh action. The toolbar's SearchView
 * suggests video names containing the typed text and sends submitted queries to
 * SearchResultsActivity, and a menu action opens DisplayFavouritesActivity. Every screen started
 * from here gets "DFA" as parentActivityName.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * The screen the app starts on: lists the folders (MediaStore ALBUM values) that hold videos, each
 * once and sorted. Tapping a folder opens its videos in DisplayVideosActivity.
 */
public class DisplayFoldersActivity extends AppCompatActivity {

    ListView folderList;
    /**
     * Both the folder query and the name suggestions read this table of videos on shared external
     * storage.
     */
    Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * FolderListAdapter wraps this very list, so it is emptied and refilled in place; giving the
     * field a new list would leave the adapter showing the old rows.
     */
    ArrayList<FolderDetails> folderDetails;
    FolderListAdapter folderListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar myToolbar;
    Menu menu;
    SharedPreferences pref;
    /**
     * Taken afresh from pref before each write, and each write is committed at once.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_folders);

        // SearchResultsActivity and the favourites screen come back here when they read "DFA".
        pref = getSharedPreferences("AJPlayer", MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("lastParentName", "DFA");
        // commit writes synchronously, so the value is stored before any screen started from here
        // can read it.
        editor.commit();

        folderList = (ListView) findViewById(R.id.lvFolderList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        folderDetails = new ArrayList<FolderDetails>();
        folderListAdapter = new FolderListAdapter();
        folderList.setAdapter(folderListAdapter);
        folderList.setOnItemClickListener(folderListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolders();
            }
        });

        // Without the permission the folders are listed once the user grants it, in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            // The request code is DisplayVideosActivity's constant, the same one
            // onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE},
                    DisplayVideosActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading element 0; a denial loads nothing and leaves the list empty.
        if (requestCode == DisplayVideosActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        }
    }

    /**
     * Rebuilds folderDetails from a single query and redraws the list. For example, albums Camera,
     * Movies, Movies arrive in that order and give two rows, Camera and Movies. A failure is
     * logged, and the list keeps whatever was added before it.
     */
    private void loadFolders() {
        try {
            folderDetails.clear();
            String[] projection = {MediaStore.Video.Media.ALBUM};
            String sortOrder = MediaStore.Video.Media.ALBUM;
            // Sorting by album puts equal albums next to each other, which the duplicate check
            // below depends on.
            Cursor cursor = getContentResolver().query(externalContentUri, projection, null, null, sortOrder);
            if (cursor != null) {
                // The rows come sorted by album, so each album is added at its first row only.
                String lastFolderName = null;
                while (cursor.moveToNext()) {
                    String folderName = cursor.getString(0);
                    // Videos with no album are skipped, and comparing only with the previous name
                    // is enough because equal names are adjacent.
                    if (folderName != null && !folderName.equals(lastFolderName)) {
                        folderDetails.add(new FolderDetails(folderName));
                        lastFolderName = folderName;
                    }
                }
                cursor.close();
            }
            // Called after the list is filled, so the ListView redraws once with every row.
            folderListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        } finally {
            // In finally so the swipe spinner stops after a normal load, an empty result or an
            // exception.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The tapped position indexes folderDetails directly, because the adapter shows that list in
     * the same order.
     */
    private AdapterView.OnItemClickListener folderListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String folderName = folderDetails.get(position).getFolderName();
            // DisplayVideosActivity falls back to lastFolderName when it is started without extras.
            editor = pref.edit();
            editor.putString("lastFolderName", folderName);
            editor.commit();

            Intent intent = new Intent(DisplayFoldersActivity.this, DisplayVideosActivity.class);
            intent.putExtra("folderName", folderName);
            intent.putExtra("parentActivityName", "DFA");
            startActivity(intent);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.folder_actions, menu);

        // The searchable settings of SearchResultsActivity drive suggestions and submits, so a
        // submitted query opens that screen.
        ComponentName cn = new ComponentName(this, SearchResultsActivity.class);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        // Keeps the field expanded in the toolbar instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView, which sends the query to the
                // searchable activity set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The last suggestions' cursor is closed before new ones take their place.
                if (searchView.getSuggestionsAdapter() != null) {
                    // CursorAdapter.changeCursor closes the cursor it replaces, so earlier
                    // suggestion queries don't stay open.
                    searchView.getSuggestionsAdapter().changeCursor(null);
                }
                // Empty text drops the suggestions instead of querying with "%%", which would
                // match every video.
                if (!newText.equals("")) {
                    searchView.setSuggestionsAdapter(SearchVideoNamesList(newText));
                } else {
                    searchView.setSuggestionsAdapter(null);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true keeps SearchView from writing a highlighted suggestion into the
                // field.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Column 1 is DISPLAY_NAME, by the projection order in SearchVideoNamesList.
                // Passing true to setQuery submits that name as if it had been typed and sent.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                searchView.setQuery(cursor.getString(1), true);
                return true;
            }
        });

        // Keeps the expanded field from holding focus when the screen opens.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The menu action, unlike a swipe, doesn't show the spinner by itself; loadFolders
                // turns it off in its finally block.
                swipeRefreshLayout.setRefreshing(true);
                loadFolders();
                return true;

            case R.id.action_display_favourites:
                Intent intent = new Intent(DisplayFoldersActivity.this, DisplayFavouritesActivity.class);
                intent.putExtra("parentActivityName", "DFA");
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The same name suggestions as the other screens: videos whose DISPLAY_NAME contains the text.
     */
    private SimpleCursorAdapter SearchVideoNamesList(String query) {
        // Stays null when the query gives no cursor or throws, which leaves the SearchView with no
        // suggestions.
        SimpleCursorAdapter videos = null;
        try {
            ContentResolver cr = getContentResolver();
            // The cursor adapter needs the _ID column. The two columns map in order onto videoId
            // and videoName in each suggestion row.
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
            String selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
            // The text is lowercased and wrapped in % wildcards, so "C.MP" becomes "%c.mp%" and
            // matches c.mp4, as the tests check.
            String[] selectionArgs = {"%" + query.toLowerCase() + "%"};
            Cursor videoCursor = cr.query(externalContentUri, projection, selection, selectionArgs, MediaStore.Video.Media.DISPLAY_NAME);
            if (videoCursor != null) {
                // The adapter holds the cursor from here on, and the next text change closes it
                // through changeCursor(null).
                videos = new SimpleCursorAdapter(this, R.layout.activity_video_names_list, videoCursor, projection,
                        new int[]{R.id.videoId, R.id.videoName});
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        return videos;
    }

    /**
     * One row a folder, showing its name.
     */
    private class FolderListAdapter extends ArrayAdapter<FolderDetails> {
        /**
         * Passes folderDetails itself, so refills of that list show after notifyDataSetChanged.
         */
        FolderListAdapter() {
            super(DisplayFoldersActivity.this, android.R.layout.simple_list_item_1, folderDetails);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because the root of simple_list_item_1 is a TextView; the default
            // item text is replaced with the folder name.
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setText(getItem(position).getFolderName());
            return row;
        }
    }
}
