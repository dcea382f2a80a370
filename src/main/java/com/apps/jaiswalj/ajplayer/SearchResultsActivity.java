/*
 * Searches the device's external video store by display name and shows the matches in a list with
 * a thumbnail, a mm:ss duration and a favourite star per row. Typing in the toolbar SearchView
 * shows name suggestions, and submitting or tapping one sends a search back to this activity
 * through handleIntent. One activity-wide cursor holds the current results, and SearchVideoList,
 * the list adapter and the row click listener all read it by position, alongside the parallel URI
 * and name arrays handed to the player. Favourites live in a map keyed by row URI, saved to
 * preferences as the map's toString and parsed back by loadFavourites.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Replaced by each SearchVideoList call; row i of this cursor is list position i for the
     * adapter and the click listener.
     */
    Cursor cursor=null;
    Uri externalContentUri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    ListView videolist;
    /**
     * Read once in onCreate from "lastParentName" and used by navigateToParent to pick the screen
     * to return to.
     */
    String parentActivityName;
    /**
     * Latest query; reused by swipe and menu refresh and passed to the player.
     */
    String searchText;
    ImagesCache cache;
    /**
     * count, arrVideoLists and arrVideoNames describe the same results in cursor order, so index i
     * in each array is list position i.
     */
    int count;
    String[] arrVideoLists;
    String[] arrVideoNames;
    /**
     * Keys are row URIs and values are getVideoInfo strings; stored under "favouriteList".
     */
    HashMap<String,String> hmFavouriteList;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Boolean isFavourite;
    Toolbar myToolbar;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        videolist = (ListView) findViewById(R.id.lvSearchResults);
        pref=getSharedPreferences("AJPlayer", MODE_PRIVATE);
        cache = ImagesCache.getInstance();
        // Must be found before loadFavourites runs, because its finally block calls setRefreshing
        // on this view.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        searchText = "";
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hmFavouriteList = new HashMap<String, String>();
        isFavourite=false;
        // With the "" default, any unknown or missing name sends navigateToParent to
        // DisplayVideosActivity.
        parentActivityName = pref.getString("lastParentName", "");
        // Favourites are loaded before the first search so rows draw with the right star state.
        loadFavourites();
        handleIntent(getIntent());
    }



    @Override
    protected void onNewIntent(Intent intent) {
        // A search delivered to the running instance is handled with the new intent; getIntent()
        // keeps returning the old one since setIntent is not called.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Other actions leave the current list and title as they are.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(query!=null){
                searchText = query.trim();
            }else {
                // This fallback extra is not trimmed; if both are missing, searchText becomes null
                // and nothing is searched.
                searchText = intent.getStringExtra("searchText");
            } if(searchText != null){
                // Set activity title to search term.
                setTitle("Search for " + searchText);
                //----Swipe Refresh Layout Listener--------------------------
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("swipe", "onRefresh called from SwipeRefreshLayout");
                        // Reads the field at refresh time, so a later search is the one repeated.
                        SearchVideoList(searchText);
                    }
                });
                //------Swipe refresh to reload the view ends-------------------------
                SearchVideoList(searchText);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the parent chosen by navigateToParent instead of the default back behaviour.
        navigateToParent();
    }

    /**
     * "DFavA" maps to DisplayFavouritesActivity, "DFA" to DisplayFoldersActivity, and any other
     * value to DisplayVideosActivity.
     */
    private void navigateToParent(){
        Intent intent=null;
        if(parentActivityName.equals("DFavA")){
            intent = new Intent(getApplicationContext(),DisplayFavouritesActivity.class);
        }else if(parentActivityName.equals("DFA")){
            intent = new Intent(getApplicationContext(),DisplayFoldersActivity.class);
        }else{
            intent = new Intent(getApplicationContext(),DisplayVideosActivity.class);
        }
        startActivity(intent);
    }

    Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.folder_actions, menu);
        // Access the Searchable Configuration Interface
        ComponentName cn = new ComponentName(this,SearchResultsActivity.class);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit, which fires the
                // search intent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("well", " this worked");
                // Each non-empty keystroke builds a fresh suggestion cursor, and the last one is
                // closed. Clearing the text removes the adapter so no stale suggestions stay
                // visible.
                if(searchView.getSuggestionsAdapter()!=null){
                    searchView.getSuggestionsAdapter().changeCursor(null);
                }
                if(!newText.equals("")){
                    searchView.setSuggestionsAdapter(SearchVideoNamesList(newText));
                }else{
                    searchView.setSuggestionsAdapter(null);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Consuming the select event keeps focus movement over suggestions from changing
                // the query text.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                // Column 1 is DISPLAY_NAME in the SearchVideoNamesList projection.
                String suggestion = cursor.getString(1);
                // Submitting the chosen name runs a full search for it rather than opening that
                // video directly.
                searchView.setQuery(suggestion, true);
                return true;
            }
        });

        // Leaves the expanded SearchView unfocused so the keyboard does not open when the menu is
        // built.
        searchView.clearFocus();
        return true;
    }

    /**
     * The term is lower-cased and wrapped for LIKE, e.g. "Cat" becomes "%cat%". Results are
     * ordered by display name. The last search's cursor is closed. Failures are only logged, and
     * the refresh indicator is always hidden.
     */
    private void SearchVideoList(String searchVideoText){
        try {
            ContentResolver mContentResolver = getContentResolver();

            // The old cursor is closed before replacement; the adapter built below reads only the
            // new one.
            if(cursor!=null){
                cursor.close();
            }
            cursor = null;
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.ALBUM
            };
            String where = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
            // SQLite LIKE ignores ASCII case, so lowercasing does not narrow matches; any "%" or
            // "_" typed by the user also acts as a wildcard.
            String searchPattern = "%"+searchVideoText.toLowerCase()+"%";
            String[] whereVal = {searchPattern};
            String orderBy = MediaStore.Video.Media.DISPLAY_NAME;
            cursor = mContentResolver.query(externalContentUri, projection, where, whereVal, orderBy);
            if (cursor != null) {
                count = cursor.getCount();
                // Both arrays are sized to the result count and filled here, so the player gets
                // every result whichever rows have been drawn.
                arrVideoLists=new String[count];
                arrVideoNames=new String[count];
                // Stops when moveToPosition returns false, i.e. once i reaches count.
                for (int i = 0; cursor.moveToPosition(i); i++) {
                    arrVideoLists[i]=externalContentUri + "/" + cursor.getInt(0);
                    arrVideoNames[i]=cursor.getString(1);
                }
                // A fresh adapter per search makes the list re-read the new cursor from position
                // 0.
                videolist.setAdapter(new VideoListAdapter(getApplicationContext()));
                videolist.setOnItemClickListener(videogridlistener);
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        } finally {
            //Hide refreshing icon
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView adapter, View v, int position,
                                long id) {
            if (position >= 0) {
                System.gc();
                // Adapter ids are positions, so the row is looked up in the shared cursor by
                // position.
                cursor.moveToPosition(position);
                int videoId = cursor.getInt(0);
                Log.d("videoIddddddd", String.valueOf(videoId));
                String uri = externalContentUri + "/" + videoId;
                Log.d("uri",uri);
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.putExtra("uri", uri);
                // The whole result arrays, count and current position let the player move between
                // results; "SRA" and searchText identify this screen as its origin.
                intent.putExtra("arrVideoLists",arrVideoLists);
                intent.putExtra("arrVideoNames",arrVideoNames);
                intent.putExtra("videoTotalCount",count);
                intent.putExtra("currPosition",position);
                Log.d("arrVideoListssource",arrVideoLists.toString());
                Log.d("Countttttttt", String.valueOf(count));
                Log.d("currPositionnnn",String.valueOf(position));
                intent.putExtra("parentActivityName","SRA");
                intent.putExtra("searchText",searchText);
                startActivity(intent);
            }
        }
    };


    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    static class VideoViewHolder {
        public String videoPath;
        public TextView videoDuration;
        public TextView videoTitle;
        public ImageView videoThumbnail;
        public int videoID;
        public ImageView imgFavourites;
        /**
         * Mirrors whether videoPath is a key in hmFavouriteList; set by setFavouriteStatus and
         * markAsFavourite.
         */
        public boolean isFavourite = false;
    }

    /**
     * Reads the activity's cursor directly; getItem and getItemId both return the position itself.
     */
    public class VideoListAdapter extends BaseAdapter {
        int layoutResourceId;
        private Context vContext;

        public VideoListAdapter(Context c) {
            vContext = c;
        }

        /**
         * The adapter is only created once the cursor is non-null, so this always has a cursor to
         * count.
         */
        public int getCount() {
            return cursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Milliseconds to minutes and seconds, zero-padded to two digits: 125000 gives 125 s, 2
         * min 5 s, "02:05"; 3725000 gives "62:05", as minutes are not folded into hours.
         */
        public String durationInMinSeconds(int dur) {
            // 1 seconds = 1000 miliseconds
            int time = dur / 1000;
            int min = time / 60;
            int sec = time % 60;
            String strMin = Integer.toString(min);
            if (min < 10) {
                strMin = "0" + Integer.toString(min);
            }
            String strSec = Integer.toString(sec);
            if (sec < 10) {
                strSec = "0" + Integer.toString(sec);
            }
            return (strMin + ":" + strSec);
        }

        public View getView(int position, View convertView, final ViewGroup parent) {
            View row = convertView;
            VideoViewHolder holder = null;
            // A null convertView means a new row; otherwise the recycled row's holder is reused.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(vContext);
                row = inflater.inflate(R.layout.activity_video_list, parent,
                        false);
                holder = new VideoViewHolder();
                holder.videoTitle = (TextView) row.findViewById(R.id.title);
                holder.videoDuration = (TextView) row
                        .findViewById(R.id.duration);
                holder.videoThumbnail = (ImageView) row
                        .findViewById(R.id.videoThumbnail);
                holder.imgFavourites = (ImageView) row
                        .findViewById(R.id.imgFavourites);
                row.setTag(holder);
            } else {
                holder = (VideoViewHolder) row.getTag();
            }
            cursor.moveToPosition(position);
            int videoId = cursor.getInt(0);
            String title = cursor.getString(1);
            final String uri = externalContentUri + "/" + videoId;
            holder.videoID = videoId;
            holder.videoTitle.setText(title);
            holder.videoDuration.setText(durationInMinSeconds(cursor.getInt(2)));
            holder.videoPath = uri;

            // Writes the same values SearchVideoList already stored for this position.
            arrVideoLists[position]=uri;
            arrVideoNames[position]=title;
            // Rows whose DATA path is not found get no thumbnail and no preview click.
            String uri_path = getPath(uri);
            if(uri_path!=null){
                // The cache is keyed by file path.
                Bitmap bm = cache.getImageFromWarehouse(uri_path);
                if (bm != null) {
                    holder.videoThumbnail.setImageBitmap(bm);
                } else {
                    // 300, 300 is the requested width and height of the thumbnail
                    holder.videoThumbnail.setImageBitmap(null);
                    DownloadImageTask imgTask = new DownloadImageTask(cache,
                            holder.videoThumbnail, 300, 300);
                    imgTask.execute(uri_path);
                }

                holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("imgClick",uri);
                        Intent intent=new Intent(getApplicationContext(),PreviewVideoPlayerActivity.class);
                        intent.putExtra("uri",uri);
                        startActivity(intent);
                    }
                });
            }

            // Every draw resets the star from the map, so recycled rows never keep another video's
            // state.
            setFavouriteStatus(uri, holder);
            final VideoViewHolder clickHolder = holder;
            holder.imgFavourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is final for the listener; toggling passes the opposite of the
                    // current state.
                    markAsFavourite(!clickHolder.isFavourite, uri, clickHolder);
                }
            });
            return row;
        }
    }




    /**
     * Adding skips URIs already in the map and fails with a toast if getVideoInfo finds nothing;
     * removing only acts on present keys. Preferences are rewritten either way.
     */
    private void markAsFavourite(Boolean value,String uri,VideoViewHolder viewHolder) {
        if (value) {
            if (!hmFavouriteList.containsKey(uri)) {
                String videoInfo = getVideoInfo(uri);
                if(videoInfo!=null){
                    hmFavouriteList.put(uri, videoInfo);
                    viewHolder.isFavourite=true;
                    viewHolder.imgFavourites.setImageResource(R.mipmap.favourite_grey);
                    Toast.makeText(getApplicationContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Error in adding to favourites", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (hmFavouriteList.containsKey(uri)) {
                hmFavouriteList.remove(uri);
                viewHolder.isFavourite=false;
                viewHolder.imgFavourites.setImageResource(R.mipmap.favourite_blank);
                Toast.makeText(getApplicationContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
            }
        }
        editor = pref.edit();
        // HashMap.toString gives "{key=value, key2=value2}", the format loadFavourites parses.
        editor.putString("favouriteList", hmFavouriteList.toString());
        // commit() writes synchronously before returning.
        editor.commit();
    }

    /**
     * Rebuilds the map from the stored string. Within its braces, each value ends with "^" and its
     * own key, so an entry runs from its key and "=" to that ending and ", " or the end, whatever
     * commas, "=" or braces the name, album or path hold. Keys and values are trimmed. Pieces
     * that are no such entry are skipped, and the first occurrence of a key wins.
     */
    private void loadFavourites() {
        try{
            hmFavouriteList.clear();
            String storedHashMapString = pref.getString("favouriteList", "");
            // "{}" is the text of an empty map and "" the default when nothing is stored.
            if (!storedHashMapString.equals("{}") && !storedHashMapString.equals("")) {
                // Drops the outer braces, e.g. "{k=1^n^5^al^p^k}" becomes "k=1^n^5^al^p^k".
                storedHashMapString=storedHashMapString.substring(1,storedHashMapString.length()-1);
                // For that example group(1) is "k" and group(2) is "1^n^5^al^p^k", ending with "^"
                // and the key as getVideoInfo builds it.
                Matcher favourite = Pattern.compile("([^=]+)=(.*?\\^\\1)(, |$)").matcher(storedHashMapString);
                while (favourite.find()) {
                    if(!hmFavouriteList.containsKey(favourite.group(1).trim())){
                        hmFavouriteList.put(favourite.group(1).trim(),favourite.group(2).trim());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            //Hide refreshing icon
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets both the holder flag and the star image from map membership.
     */
    private void setFavouriteStatus(String uri, VideoViewHolder viewHolder) {
        if(hmFavouriteList.containsKey(uri)){
            viewHolder.isFavourite=true;
            viewHolder.imgFavourites.setImageResource(R.mipmap.favourite_grey);
        }else{
            viewHolder.isFavourite=false;
            viewHolder.imgFavourites.setImageResource(R.mipmap.favourite_blank);
        }
    }
    /**
     * Returns the fields joined with "^" in the order id^name^duration^album^path^uri, or null if
     * the query fails or finds no row.
     */
    public String getVideoInfo(String uri) {
        String videoInfo=null;
        try {
            ContentResolver mContentResolver = getContentResolver();
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.ALBUM,
                    MediaStore.Video.VideoColumns.DATA
            };
            // Queried on the single row URI, so at most one row is expected.
            Cursor cursor = mContentResolver.query(Uri.parse(uri), projection, null, null,null);
            if(cursor!=null) {
                if(cursor.moveToFirst()) {
                    videoInfo = cursor.getString(0) + "^" + cursor.getString(1) + "^" + cursor.getString(2) + "^" +
                            cursor.getString(3) + "^" + cursor.getString(4) + "^" + Uri.parse(uri);
                }
                cursor.close();
            }
        }catch (Exception e){
            Log.d("error",e.toString());
        }
        return videoInfo;
    }
    /**
     * Returns the DATA column for the video URI, or null when the query gives no cursor or no row.
     */
    public String getPath(String uri) {
        String path=null;
        ContentResolver mContentResolver = getContentResolver();
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA
        };
        Cursor cursor = mContentResolver.query(Uri.parse(uri), projection, null, null,null);
        if(cursor!=null) {
            if(cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case returns true; only the default defers to the superclass.
        boolean returnValue=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateToParent();
                // Home starts the parent and also finishes this activity.
                finish();
                break;
            case R.id.action_refresh:
                // Shows the indicator; loadFavourites and SearchVideoList each hide it again in
                // their finally blocks.
                swipeRefreshLayout.setRefreshing(true);
                loadFavourites();
                SearchVideoList(searchText);
                break;
            case R.id.action_search:
                Log.d("search","search");
                break;
            case R.id.action_display_favourites:
                Intent intent = new Intent(getApplicationContext(), DisplayFavouritesActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    /**
     * Builds the suggestion adapter for a typed prefix with the same LIKE query as
     * SearchVideoList, or returns null on failure. The adapter owns its cursor, which the next
     * keystroke closes through changeCursor(null).
     */
    private SimpleCursorAdapter SearchVideoNamesList(String searchText){
        ContentResolver mContentResolver = getContentResolver();
        SimpleCursorAdapter adapter=null;
        // SimpleCursorAdapter needs an _id column, which _ID provides; from and to map _ID and
        // DISPLAY_NAME onto the two row views.
        String from[]= new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DISPLAY_NAME};
        int to[]= new int[]{R.id.videoId,R.id.videoName};
        try {
            Cursor cursor = null;
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.ALBUM
            };
            String where = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
            String searchPattern = "%"+searchText.toLowerCase()+"%";
            String[] whereVal = {searchPattern};
            String orderBy = MediaStore.Video.Media.DISPLAY_NAME;
            cursor = mContentResolver.query(externalContentUri, projection, where, whereVal, orderBy);
            if (cursor != null) {
                adapter =
                        new SimpleCursorAdapter(this,
                                R.layout.activity_video_names_list,
                                cursor,
                                from,
                                to);
                return adapter;
            }

        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        return adapter;
    }
}
