/*
 * Shows the videos of one MediaStore album (the folder name passed in the intent, or the last one
 * saved in preferences) as a list sorted by display name. One shared cursor feeds the adapter, the
 * context menu and the tap handler, so every row position maps straight to a cursor row. Tapping a
 * row saves the video's file path in the "AJPlayer" preferences and opens the player with parallel
 * arrays of content URIs and names. Rows also carry a favourite toggle, kept as a map saved in
 * those preferences. A context menu offers preview, details, share, rename and delete, and the
 * toolbar search view suggests videos by name.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Callbacks share their state through the fields below, so any code that replaces the cursor or
 * the arrays must keep them consistent with the adapter that is currently attached.
 */
public class DisplayVideosActivity extends AppCompatActivity {

    ListView videoList;
    Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The open result of the album query in initialization(). The adapter, the context menu and
     * the row click listener all move it by position, so it must stay open while its adapter is
     * attached. It is closed when it is replaced and in onDestroy.
     */
    Cursor cursor;
    private int videoColumnIndex;
    /**
     * The row count from the last query, passed to the players as "videoTotalCount".
     */
    int count;
    /**
     * Parallel arrays indexed by list position: a content URI string ("<external video
     * URI>/<_ID>") and the display name of the same row.
     */
    String[] arrVideoLists;
    String[] arrVideoNames;
    /**
     * Reset to false on each query and set to true once getView draws the row whose path matches
     * selectedVideoName.
     */
    Boolean videoBlueColorSet;

    Integer iteration;
    String folderName;
    String parentActivityName;

    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar myToolbar;
    Menu menu;

    ArrayList<VideoDetails> videoDetails;
    private String mainDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Read and written only by readFromFile and writeToFile.
     */
    private HashMap<String, Bitmap> cacheBitmap;
    ImagesCache cache;

    /**
     * Maps a content URI string to the caret-joined record from getVideoInfo. It is stored as its
     * toString() under "favouriteList" and parsed back by loadFavourites.
     */
    HashMap<String, String> hmFavouriteList;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    Boolean isFavourite;
    /**
     * The file path (DATA column) of the last video opened from a row tap. It is read once in
     * onCreate and used by getView to colour that row blue.
     */
    String selectedVideoName;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_videos);

        try {
            videoList = (ListView) findViewById(R.id.videoList);
            iteration = 0;

            pref = getSharedPreferences("AJPlayer", 0); // 0 - for private mode
            // Read before the list is first drawn so that getView can highlight the last played
            // video.
            selectedVideoName = pref.getString("selectedVideoName", "");
            editor = pref.edit();
            // This is committed before the else branch below reads "lastParentName", so the
            // fallback parentActivityName there is always "DVA".
            editor.putString("lastParentName", "DVA");
            editor.commit();

            Intent i = getIntent();
            Bundle extras = i.getExtras();
            if (extras != null) {
                folderName = extras.getString("folderName");
                parentActivityName = extras.getString("parentActivityName");
            } else {
                // Without extras, an empty saved value makes the album query look for ALBUM = "".
                folderName = pref.getString("lastFolderName", "");
                parentActivityName = pref.getString("lastParentName", "");
            }

            // Must be assigned before loadFavourites runs, because that method's finally block
            // calls setRefreshing on it.
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
            myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);
            setTitle(folderName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            cacheBitmap = new HashMap<String, Bitmap>();
            cache = ImagesCache.getInstance();
            videoBlueColorSet = false;
            hmFavouriteList = new HashMap<String, String>();
            isFavourite = false;
            // Favourites are loaded before the first query so the first getView calls draw the
            // right star icons.
            loadFavourites();

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.i("swipe", "onRefresh called from SwipeRefreshLayout");
                    // A swipe only re-runs the query; the refresh menu item also reloads
                    // favourites.
                    initialization();
                }
            });
            initialization();
            registerForContextMenu(videoList);
        } catch (Exception e) {
            // The number prefix marks which method failed: 1 is initialization, 2 is onCreate, 3
            // is loadFavourites.
            showMessage("2. " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the folders screen instead of finishing; only the home button also calls
        // finish().
        navigateToParent();
    }

    private void navigateToParent() {
        Intent parentActivity = new Intent(getApplicationContext(), DisplayFoldersActivity.class);
        startActivity(parentActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.videolist_actions, menu);

        ComponentName cn = new ComponentName(this, SearchResultsActivity.class);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The searchable info comes from SearchResultsActivity, so a submitted query is sent
        // there.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView handle the submit itself and launch the search
                // intent.
                return false;
            }

            // Each non-empty change runs a fresh LIKE query against MediaStore, and the last
            // suggestions' cursor is closed. Clearing the text removes the suggestions.
            public boolean onQueryTextChange(String newText) {
                Log.i("well", " this worked");
                if (searchView.getSuggestionsAdapter() != null) {
                    searchView.getSuggestionsAdapter().changeCursor(null);
                }
                if (!newText.equals("")) {
                    // SearchVideoNamesList returns null if the query fails, which leaves no
                    // suggestions.
                    searchView.setSuggestionsAdapter(SearchVideoNamesList(newText));
                } else {
                    searchView.setSuggestionsAdapter(null);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public boolean onSuggestionSelect(int position) {
                // Returning true stops SearchView from rewriting the query text when a suggestion
                // is only highlighted.
                return true;
            }

            // onSuggestionClick
            public boolean onSuggestionClick(int position) {
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                // Column 1 is DISPLAY_NAME in the suggestion projection. Submitting it with
                // setQuery(..., true) sends the chosen name on as the search.
                String selectedVideo = cursor.getString(1);
                searchView.setQuery(selectedVideo, true);
                return true;
            }

        });

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.videoList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (cursor != null) {
                // The pressed row's position matches a cursor row because the adapter reads the
                // cursor by position.
                cursor.moveToPosition(info.position);
                String folderName = cursor.getString(1);
                menu.setHeaderTitle(folderName);
                String[] menuItems = getResources().getStringArray(R.array.videoMenu);
                for (int i = 0; i < menuItems.length; i++) {
                    // Each item id equals its index and order in R.array.videoMenu, which
                    // onContextItemSelected uses to look the label up again.
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        String[] menuItems = getResources().getStringArray(R.array.videoMenu);
        String menuItemName = menuItems[menuItemIndex];
        Boolean isConsumed;

        // Columns follow the projection in initialization(): 0 _ID, 1 DISPLAY_NAME, 3 ALBUM, 4
        // DATA.
        cursor.moveToPosition(info.position);
        int videoId = cursor.getInt(0);
        // Built from the storage root and the album name. For album "Movies" this gives
        // "<root>/Movies".
        final String directory = Environment.getExternalStorageDirectory() + "/" + cursor.getString(3);
        final String listItemName = cursor.getString(1);
        // For _ID 42 this gives the content URI string ending in "/42", the same form that is
        // stored in arrVideoLists.
        final String originalFileUri = externalContentUri + "/" + videoId;
        final String originalFilePath = cursor.getString(4);
        final File originalFileName = new File(originalFilePath);

        final String albumName = cursor.getString(3);
        // The renamed copy goes into the album-named folder under the storage root, next to this
        // path.
        final File originalFile =  new File(new File(Environment.getExternalStorageDirectory(), albumName), listItemName);

        if (menuItemIndex == 100) { // Rename Video
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Rename");

            isConsumed = false;
            final EditText input = new EditText(this);
            input.setText(listItemName);

            alert.setView(input);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The name is used as typed. No extension is added, so typing "clip" creates a
                    // file named "clip".
                    String newName = input.getEditableText().toString();
                    File newFileName = new File(originalFile.getParent(),newName);
                    Intent intent;
                    Intent scanNewFileIntent;
                    try {
                        // The copy runs before the delete, so if copy throws, the source is left
                        // in place and the exception is only logged.
                        copy(originalFileName, newFileName);
                        deleteFile(originalFileName.getParent(), originalFileName.getName());
                        // Notify that the original file no longer exists
                        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(originalFileName));
                        // Both scans update MediaStore; this list is only rebuilt on a refresh or
                        // a swipe.
                        sendBroadcast(intent);
                        // Notify that the new file has been added to the list
                        scanNewFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanNewFileIntent.setData(Uri.fromFile(newFileName));
                        sendBroadcast(scanNewFileIntent);
                    } catch (Exception ex) {
                        Log.d("excep", ex.toString());
                    }
                }
            });

            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.create().show();

        } else if (menuItemIndex == 1000) { // Delete Video
            isConsumed = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete file")
                    .setMessage(listItemName)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This deletes <root>/<album>/<display name>, while the scan targets
                            // the DATA path of the row.
                            deleteFile(directory, listItemName);
                            // Notify that the original file no longer exists
                            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(originalFileName));
                            sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

        } else if (menuItemIndex == 1) {
            isConsumed = false;
            new AlertDialog.Builder(this)
                    .setTitle(listItemName)
                    .setMessage(getVideoDetails(originalFileUri))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } else if (menuItemIndex == 2) { // Share file
            isConsumed = false;
            // Shares the content URI, not the file path.
            ShareVideo(originalFileUri);

        } else if (menuItemIndex == 0) { // Preview Video
            isConsumed = true;
            String uri = externalContentUri + "/" + videoId;
            Intent intent = new Intent(this,PreviewVideoPlayerActivity.class);
            intent.putExtra("uri",uri);
            // These arrays hold every row, filled in initialization().
            intent.putExtra("arrVideoLists", arrVideoLists);
            intent.putExtra("arrVideoNames", arrVideoNames);
            intent.putExtra("videoTotalCount",count);
            intent.putExtra("currPosition", info.position);
            startActivity(intent);

        } else {
            isConsumed = true;
        }

        // True marks the selection as handled; false lets normal context-menu processing go on.
        return isConsumed;
    }

    /**
     * Overloads Context.deleteFile(String), which removes app-private files, with a path-based
     * version. The delete result is only logged, so a missing file or a refused delete does not
     * reach the caller.
     */
    private void deleteFile(String directory, String fileName) {
        try {
            File f = new File(directory + "/" + fileName);
            boolean t = f.delete();
            Log.d("res", String.valueOf(t));
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. FileOutputStream truncates an
     * existing dst. Both streams close even when an exception is thrown, and that exception still
     * reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1 from any started activity ends the whole process at once, without
        // further lifecycle callbacks.
        if (resultCode== 1){// 1 is code for closing the app
            Log.i("ajplayer","Closing app.....");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        // This and the closes in initialization are the places where the list's cursor is closed.
        super.onDestroy();
        // The list's cursor goes with the screen.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void initialization(){
        try{
            ContentResolver cr = getContentResolver();
            // The last list's cursor is closed before it is replaced.
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            String[] video = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.DATA
            };

            // Matches only rows whose ALBUM equals folderName exactly; the sort order is ascending
            // by display name.
            String selection = MediaStore.Video.Media.ALBUM + "=?";
            String[] selectionArgs = { folderName };
            String MEDIA_GALLERY_SORT_SCHEME = MediaStore.Video.Media.DISPLAY_NAME;
            cursor = cr.query(externalContentUri, video, selection, selectionArgs, MEDIA_GALLERY_SORT_SCHEME);

            if (cursor != null){
                count = cursor.getCount();
                videoBlueColorSet = false;
                // Sized to the row count and filled here, so the player gets every video whichever
                // rows have been shown.
                arrVideoLists = new String[count];
                arrVideoNames = new String[count];
                // moveToPosition returns false past the last row, so the loop fills exactly count
                // entries; with 0 rows the arrays are empty.
                for (int i = 0; cursor.moveToPosition(i); i++) {
                    arrVideoLists[i] = externalContentUri + "/" + cursor.getInt(0);
                    arrVideoNames[i] = cursor.getString(1);
                }
                // A new adapter is attached after the new cursor is in place, because getCount and
                // getView read the field directly.
                videoList.setAdapter(new VideoListAdapter(getApplicationContext()));
                videoList.setOnItemClickListener(videogridlistener);
            }
        } catch (Exception ex){
            showMessage("1. " + ex.getMessage());
        }
        finally {
            // Stops the refresh spinner whether the query succeeded or failed.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Adds a favourite only if it is absent and getVideoInfo finds the row, and removes one only
     * if it is present. The whole map is saved on every call, even when nothing changed. Because
     * HashMap.toString is used, the stored text looks like
     * "{<uri>=42^clip.mp4^65000^Movies^<path>^<uri>}", with entries separated by ", " in no fixed
     * order.
     */
    private void markAsFavourite(Boolean markAsFav, String videoUri, ViewHolder holder){
        if (markAsFav){
            if(!hmFavouriteList.containsKey(videoUri)){
                String videoInfo = getVideoInfo(videoUri);
                if (videoInfo != null){
                    hmFavouriteList.put(videoUri, videoInfo);
                    holder.isFavourite = true;
                    holder.imgFavourites.setImageResource(R.mipmap.favourite_grey);
                    Toast.makeText(getApplicationContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Error in adding to favourites", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else{
            if(hmFavouriteList.containsKey(videoUri)){
                hmFavouriteList.remove(videoUri);
                holder.isFavourite = false;
                holder.imgFavourites.setImageResource(R.mipmap.favourite_blank);
                Toast.makeText(getApplicationContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
            }
        }

        editor = pref.edit();
        editor.putString("favouriteList", hmFavouriteList.toString());
        editor.commit();
    }

    private void loadFavourites(){
        try {
            hmFavouriteList.clear();
            String storedHashMapString = pref.getString("favouriteList", "");
            // "{}" is the toString of an empty map, and "" is the default when nothing is stored.
            // A non-empty value shorter than two characters makes substring throw, which shows
            // error "3.".
            if (storedHashMapString.equals("{}") || storedHashMapString.equals("")) {
            } else {
                // Example: "{k1=1^a^…^k1, k2=2^b^…^k2}" gives k1 and k2, keys and values trimmed.
                // Within the braces each value ends with "^" and its own key, so an entry runs
                // from its key and '=' to that ending and ", " or the end, whatever commas, '=' or
                // braces the name, album or path hold. A piece that is no such entry is skipped.
                Matcher pair = Pattern.compile("([^=]+)=(.*?\\^\\1)(, |$)")
                        .matcher(storedHashMapString.substring(1, storedHashMapString.length() - 1));
                while (pair.find()) {
                    // If a key appears more than once, the first entry is kept.
                    if (!hmFavouriteList.containsKey(pair.group(1).trim())) {
                        hmFavouriteList.put(pair.group(1).trim(), pair.group(2).trim());
                    }
                }
            }
        } catch (Exception ex){
            showMessage("3. " + ex.getMessage());
        }
        finally {
            // Both refresh paths call this, so it also clears the spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on every getView because recycled rows keep the flag and icon of the video they showed
     * before.
     */
    private void setFavouriteStatus(String videoUri, ViewHolder holder){
        if (hmFavouriteList.containsKey(videoUri)){
            holder.isFavourite = true;
            holder.imgFavourites.setImageResource(R.mipmap.favourite_grey);
        }
        else{
            holder.isFavourite = false;
            holder.imgFavourites.setImageResource(R.mipmap.favourite_blank);
        }
    }

    /**
     * A list adapter over the shared cursor: the count and every row come from the cursor by
     * position, and getItem and getItemId just return the position.
     */
    public class VideoListAdapter extends BaseAdapter {
        int layoutResourceId;
        private Context vContext;

        public VideoListAdapter(Context c){
            vContext = c;
        }

        public int getCount() {
            return cursor.getCount();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int pos, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Each row is inflated once and keeps its ViewHolder as its tag, so recycled rows skip
            // the findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(vContext).inflate(R.layout.activity_video_list, parent, false);

                holder = new ViewHolder();
                holder.videoTitle = (TextView) view.findViewById(R.id.title);
                holder.videoDuration = (TextView) view.findViewById(R.id.duration);
                holder.videoThumbnail = (ImageView) view.findViewById(R.id.videoThumbnail);
                holder.imgFavourites = (ImageView) view.findViewById(R.id.imgFavourites);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            cursor.moveToPosition(pos);
            final String name = cursor.getString(1);
            holder.videoTitle.setText(name);
            // DURATION is in milliseconds; for example, 125000 is shown as "02:05".
            holder.videoDuration.setText(durationInMinSeconds(cursor.getInt(2)));
            holder.videoPosition = pos;

            final int videoId= cursor.getInt(0);
            Log.d("videoIddddddd",String.valueOf(videoId));
            final String uri = externalContentUri + "/" + videoId;
            final String selectedVideo=cursor.getString(4);
            Log.d("uri",uri);

            // Compares the row's file path with the path saved on the last row tap, so only that
            // video is blue.
            if (selectedVideo.trim().equals(selectedVideoName)){
                holder.videoTitle.setTextColor(Color.BLUE);
                videoBlueColorSet = true;
            }
            else{
                holder.videoTitle.setTextColor(Color.BLACK);
            }

            // Writes the same values that initialization() already stored for this position.
            arrVideoLists[pos]=uri;
            arrVideoNames[pos]=name;
            Log.d("positon",arrVideoLists[pos]);

            if(selectedVideo != null){
                try{
                    // Thumbnails are cached by file path. On a miss the image is cleared first, so
                    // a recycled row does not show the previous video's picture while a 100×100
                    // thumbnail loads in the background.
                    Bitmap bm = cache.getImageFromWarehouse(selectedVideo);
                    if (bm != null){
                        holder.videoThumbnail.setImageBitmap(bm);
                    }else{
                        holder.videoThumbnail.setImageBitmap(null);
                        DownloadImageTask imgTask = new DownloadImageTask(cache, holder.videoThumbnail, 100, 100);
                        imgTask.execute(selectedVideo);
                    }
                    holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("imgClick",uri);
                            Intent intent = new Intent(DisplayVideosActivity.this,PreviewVideoPlayerActivity.class);
                            // The thumbnail opens the preview with only the URI, unlike the
                            // context-menu preview, which also passes the arrays and position.
                            intent.putExtra("uri",uri);
                            startActivity(intent);
                        }
                    });
                } catch (Exception ex){
                    holder.videoThumbnail.setImageBitmap(null);
                }
            }

            setFavouriteStatus(uri, holder);

            // The click handler reads the holder's current flag, so each tap toggles between add
            // and remove.
            final ViewHolder favouriteHolder = holder;
            holder.imgFavourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAsFavourite(!favouriteHolder.isFavourite, uri, favouriteHolder);
                }
            });
            return view;
        }
    }

    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (position >= 0) {
                System.gc();
                cursor.moveToPosition(position);
                int videoId= cursor.getInt(0);
                Log.d("videoIddddddd",String.valueOf(videoId));
                String uri = externalContentUri + "/" + videoId;
                Log.d("uri",uri);
                // The DATA path is saved as selectedVideoName; onCreate reads it back so the row
                // is highlighted when this screen is created again.
                String selectedVideoName = cursor.getString(4);

                editor = pref.edit();
                editor.putString("selectedVideoName", selectedVideoName);
                editor.commit();

                Intent intent = new Intent(DisplayVideosActivity.this, PlayerActivity.class);
                intent.putExtra("uri", uri);
                intent.putExtra("arrVideoLists", arrVideoLists);
                intent.putExtra("arrVideoNames", arrVideoNames);
                intent.putExtra("videoTotalCount", count);
                intent.putExtra("currPosition", position);
                Log.d("arrVideoListssource",arrVideoLists.toString());
                Log.d("Countttttttt",String.valueOf(count));
                Log.d("currPositionnnn",String.valueOf(position));
                // Tells the player that it was opened from this screen ("DVA").
                intent.putExtra("parentActivityName","DVA");
                startActivity(intent);
            }
        }
    };

    /**
     * Returns "_ID^name^duration^album^path^uri", or null if the URI has no row or the query
     * throws. The trailing "^" plus the URI equals the favourites key, and the loadFavourites
     * pattern relies on that ending to find where each entry stops.
     */
    public String getVideoInfo(String uri){
        String info = null;
        try {
            ContentResolver cr = getContentResolver();
            String[] video = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.DATA
            };
            Cursor videoCursor = cr.query(Uri.parse(uri), video, null, null, null);
            if (videoCursor != null) {
                if (videoCursor.moveToFirst()) {
                    info = videoCursor.getString(0)+"^"+
                            videoCursor.getString(1)+"^"+
                            videoCursor.getString(2)+"^"+
                            videoCursor.getString(3)+"^"+
                            videoCursor.getString(4)+"^"+Uri.parse(uri);
                }
                videoCursor.close();
            }
        } catch (Exception ex){
            Log.d("error",ex.toString());
        }
        return info;
    }

    /**
     * Integer division drops the milliseconds, and minutes are not capped at 59. For example,
     * 3725000 ms becomes 3725 s, which gives "62:05", and 9000 ms gives "00:09".
     */
    public  String durationInMinSeconds(int dur){
        int time = dur / 1000;
        int minutes = time / 60;
        int seconds = time % 60;
        String minutesStr = Integer.toString(minutes);
        if (minutes < 10) {
            minutesStr = "0" + Integer.toString(minutes);
        }
        String secondsStr = Integer.toString(seconds);
        if (seconds < 10) {
            secondsStr = "0" + Integer.toString(seconds);
        }
        return minutesStr + ':' + secondsStr;
    }

    /**
     * Returns the DATA column of the first row that the content URI resolves to.
     */
    public String getPath(String uri) {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA
        };

        Cursor cursor = cr.query(Uri.parse(uri), projection, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    /**
     * Below API 23 (M) this returns true with no check. Otherwise it returns true only if the
     * permission is already granted. When it is not granted, it requests the permission, first
     * showing the rationale dialog when the platform asks for one, and returns false; the answer
     * then arrives asynchronously under request code 123. The context must be an Activity because
     * it is cast to one.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        boolean isGranted = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, READ_EXTERNAL_STORAGE)) {
                    showDialog("External storage", context, READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                isGranted = false;
            } else {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * The positive button repeats the permission request with the same request code; cancelling
     * the dialog does not request it.
     */
    public void showDialog(final String msg, final Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * A single-button error dialog; the callers prefix a number that marks where the failure
     * happened.
     */
    public void showMessage(String msg){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Error");
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Serializes cacheBitmap into "ajplayer.ai" in the app's private files directory and
     * overwrites any earlier content. Exceptions are printed and not rethrown.
     */
    protected void writeToFile() {
        try {

            File file = new File(getFilesDir(), "ajplayer.ai");
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(cacheBitmap);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void readFromFile() {
        try {
            File file = new File(getFilesDir(), "ajplayer.ai");
            if(file.exists()){
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                // The cast is unchecked, so a file holding another type fails here and the
                // exception is printed.
                cacheBitmap = (HashMap<String, Bitmap>) objectInputStream.readObject();
                objectInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:
                // The menu refresh shows the spinner, then reloads both favourites and the query.
                // Each of those calls clears the spinner again in its finally block.
                swipeRefreshLayout.setRefreshing(true);
                loadFavourites();
                initialization();
                return true;

            case android.R.id.home:
                navigateToParent();
                // Unlike back, the home button also finishes this screen.
                finish();
                return true;

            case R.id.action_display_favourites:
                Intent intent = new Intent(DisplayVideosActivity.this, DisplayFavouritesActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_audio_track:
                // This item and the aspect ratio item are consumed without any action.
                return true;

            case R.id.action_aspect_ratio:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private SimpleCursorAdapter SearchVideoNamesList (String query){
        SimpleCursorAdapter videos = null;

        try {
            ContentResolver cr = getContentResolver();

            String[] video = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM
            };
            String selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
            // For example, "Clip" becomes "%clip%". SQLite's LIKE ignores case for ASCII letters,
            // so names in any letter case match.
            String[] selectionArgs = { "%" + query.toLowerCase() + "%" };
            String sortField = MediaStore.Video.Media.DISPLAY_NAME;

            Cursor videoCursor = cr.query(externalContentUri, video, selection, selectionArgs, sortField);
            // Now create simple cursor adapter and set it to display
            String[] fromColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
            int[] toViews = {R.id.videoId, R.id.videoName};
            videos = new SimpleCursorAdapter(this, R.layout.activity_video_names_list, videoCursor, fromColumns, toViews);
        } catch (Exception ex){
            Log.e("error",ex.toString());
        }

        return videos;
    }


    /**
     * Builds the text of the details dialog from a single-row query. Size is converted from bytes,
     * so 5242880 gives "5.00 MB". String.format uses the default locale, so the decimal separator
     * may be a comma. Location is the parent folder of the DATA path.
     */
    public String getVideoDetails(String uri) {
        String videoInfo=null;
        try {
            ContentResolver cr = getContentResolver();
            Cursor lCursor = null;
            String[] videoCols = new String[]{
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.RESOLUTION,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.MediaColumns.DISPLAY_NAME
            };
            lCursor = cr.query(Uri.parse(uri), videoCols, null, null, null);
            if (lCursor != null) {
                lCursor.moveToFirst();
                File file = new File(lCursor.getString(lCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                File absoluteFile = new File(file.getAbsolutePath());
                videoInfo = "File: \t" + lCursor.getString(lCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                videoInfo = videoInfo + "\n\nLocation: \t" + absoluteFile.getParent();
                videoInfo = videoInfo + "\n\nSize: \t" + String.format("%.2f",Float.parseFloat(lCursor.getString(lCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)))/1024/1024)+" MB";
                videoInfo = videoInfo + "\n\nType: \t " + lCursor.getString(lCursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                videoInfo = videoInfo + "\n\nResolution: \t " + lCursor.getString(lCursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                videoInfo = videoInfo + "\n\nLength: \t " + durationInMinSeconds(lCursor.getInt(lCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                lCursor.close();
            } else {
                videoInfo = "";
            }
        } catch (Exception ex){
            Log.d("error",ex.toString());
            videoInfo = null;
        }
        return videoInfo;
    }

    public void ShareVideo(String uri){
        try{
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");
            Uri videoUri = Uri.parse(uri);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }catch (Exception ex){
            Log.d("shareerror",ex.toString());
        }
    }

    /**
     * One holder for each inflated row, stored as that row's tag. isFavourite mirrors the star
     * icon currently shown.
     */
    static class ViewHolder {
        public TextView videoTitle;
        public TextView videoDuration;
        public ImageView videoThumbnail;
        public ImageView imgFavourites;
        public int videoPosition;
        public String videoPath;
        public boolean isFavourite;
    }

    /**
     * An array adapter that takes its rows from the outer videoDetails list by position. It builds
     * each thumbnail on the calling thread from the path that getPath resolves, so getFilePath()
     * must return a content URI string.
     */
    private class MyArrayAdapter extends ArrayAdapter<VideoDetails> {

        int layout;

        public MyArrayAdapter(Context context, int layoutId, List<VideoDetails> list) {
            super(context, layoutId, list);
            layout = layoutId;
        }
        public View getView(int position, View convertView, ViewGroup parent){

            // Reads the outer field, not the list passed to the constructor.
            VideoDetails newInfo = videoDetails.get(position);

            Log.i("ajplayer", "Generating view for the list... ");

            RelativeLayout layoutView;

            if(convertView == null) {
                Log.i("ajplayer", "passed view is null, creating new view... ");
                layoutView = new RelativeLayout(getContext());

                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(inflater);

                vi.inflate(layout, layoutView, true);
                Log.i("ajplayer", "new view created... ");

            } else{
                layoutView = (RelativeLayout)convertView;
                Log.i("ajplayer", "passed view isn't null... ");
            }

            Log.i("ajplayer", "setting values to list memebers...");

            TextView txtTitle = (TextView)layoutView.findViewById(R.id.title);
            Log.i("ajplayer", "setting value of title...");
            txtTitle.setText(newInfo.getTitle());
            Log.i("ajplayer", "value of title set...");

            TextView txtDuration = (TextView) layoutView.findViewById(R.id.duration);
            txtDuration.setText(newInfo.getDisplayDuration());
            Log.i("ajplayer", "value of duration set...");

            ImageView imgThumbnail = (ImageView)layoutView.findViewById(R.id.videoThumbnail);
            Log.d("pathhhhhhhhhhh",newInfo.getFilePath().toString());
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(getPath(newInfo.getFilePath()), MediaStore.Video.Thumbnails.MINI_KIND);
            imgThumbnail.setImageBitmap(bmThumbnail);
            Log.i("ajplayer", "value of thumbnail set...");

            return layoutView;
        }
    }
}
