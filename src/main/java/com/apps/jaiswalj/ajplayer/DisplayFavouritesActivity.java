/*
 * Shows the user's favourite videos and lets them be played, unmarked, marked again or searched
 * for. The favourites are kept in shared preferences as the text form of a map from content uri to
 * a '^'-joined record. loadFavourites parses that text into hmFavouriteList and sizes the shared
 * arrVideoLists and arrVideoNames arrays. It then hands the map to FavouriteVideoListAdapter,
 * which fills those arrays for the row click listener that starts the player. Toggling a row's
 * icon goes through markAsFavourite, which edits hmFavouriteList and writes the whole map back;
 * its new records come from getVideoInfo. The toolbar search offers media-store name suggestions,
 * and back or up opens the screen recorded as this one's parent.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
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

public class DisplayFavouritesActivity extends AppCompatActivity {
    /**
     * Rows are taken from its own copy of the favourites map. It writes into the activity's
     * arrVideoLists and arrVideoNames, so those arrays must already hold at least as many slots as
     * the map has entries when it is built.
     */
    public class FavouriteVideoListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial map with a copy of the one passed in.
         */
        private  HashMap<String, String> hashMapData = new HashMap<String, String>();
        private String[] hashMapKeys;

        public FavouriteVideoListAdapter(HashMap<String, String> hashMap) {
            // The map and its keys are copied once, so each position maps to a fixed entry in
            // keySet order for as long as this adapter lives, even after a favourite is removed.
            hashMapData = new HashMap<String, String>(hashMap);
            // Position N in the list is always the entry for hashMapKeys[N].
            hashMapKeys = hashMapData.keySet().toArray(new String[hashMap.size()]);
            // Every row's uri and name are set here, so the player gets the whole list whichever
            // rows have been shown.
            for (int position = 0; position < hashMapKeys.length; position++) {
                // Fields 5 and 1 are the uri and the display name. A record with fewer than six
                // fields throws here and aborts the whole load, which loadFavourites catches.
                String arrVideoInfo[] = hashMapData.get(hashMapKeys[position]).split("\\^");
                arrVideoLists[position] = arrVideoInfo[5];
                arrVideoNames[position] = arrVideoInfo[1];
            }
        }

        public int getCount() {
            return hashMapData.size();
        }

        public Object getItem(int position) {
            return hashMapData.get(hashMapKeys[position]);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Converts milliseconds to a zero-padded "mm:ss". For example, 125000 becomes 125 s, then
         * 2 min 5 s, giving "02:05". Minutes are not wrapped into hours, so 3725000 gives "62:05".
         */
        public String durationInMinSeconds(int dur) {
            int time = dur / 1000;
            int min = time / 60;
            int sec = time % 60;

            String minPart = Integer.toString(min);
            if (min < 10) {
                minPart = "0" + Integer.toString(min);
            }
            String secPart = Integer.toString(sec);
            if (sec < 10) {
                secPart = "0" + Integer.toString(sec);
            }
            return minPart + ":" + secPart;
        }

        /**
         * Reuses a recycled row's holder when there is one, then refills every field from the
         * record. This is needed because the recycled view still shows another video.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String vdValue = getItem(position).toString();
            final VideoViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_video_list, parent, false);
                holder = new VideoViewHolder();
                holder.videoTitle = (TextView) convertView.findViewById(R.id.title);
                holder.videoDuration = (TextView) convertView.findViewById(R.id.duration);
                holder.videoThumbnail = (ImageView) convertView.findViewById(R.id.videoThumbnail);
                holder.imgFavourites = (ImageView) convertView.findViewById(R.id.imgFavourites);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            // stored value: id^name^duration^album^data^uri
            String arrVideoInfo[] = vdValue.split("\\^");
            // The id must be numeric, since parseInt throws on anything else.
            int videoId = Integer.parseInt(arrVideoInfo[0]);
            final String title = arrVideoInfo[1];
            final String uri = arrVideoInfo[5];

            holder.videoID = videoId;
            holder.videoTitle.setText(title);
            // A length that the media index doesn't know is stored as "null".
            holder.videoDuration.setText(durationInMinSeconds(arrVideoInfo[2].equals("null") ? 0 : Integer.parseInt(arrVideoInfo[2])));
            holder.videoPath = uri;

            // The same entries that the constructor set. The click listener reads them by the same
            // position.
            arrVideoLists[position] = uri;
            arrVideoNames[position] = title;

            Bitmap bm = null;
            // With no file path in the media store, the row gets neither a thumbnail nor a preview
            // click handler.
            String uri_path = getPath(uri);
            if (uri_path != null) {
                bm = cache.getImageFromWarehouse(uri_path);
                if (bm != null) {
                    holder.videoThumbnail.setImageBitmap(bm);
                } else {
                    // The image is cleared first so a recycled row doesn't show the previous
                    // video's picture while the task loads this one.
                    holder.videoThumbnail.setImageBitmap(null);
                    DownloadImageTask imgTask = new DownloadImageTask(cache, holder.videoThumbnail, 300, 300);
                    imgTask.execute(uri_path);
                }
                // Tapping the thumbnail opens a preview of this uri, apart from tapping the row
                // itself, which starts the full player.
                holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("imgClick", uri);
                        Intent intent = new Intent(getApplicationContext(), PreviewVideoPlayerActivity.class);
                        intent.putExtra("uri", uri);
                        startActivity(intent);
                    }
                });
            }

            // A removed favourite keeps its row until the list is loaded again. The grey icon marks
            // a favourite and the blank icon marks a removed one.
            holder.isFavourite = hmFavouriteList.containsKey(uri);
            holder.imgFavourites.setImageResource(holder.isFavourite ? R.mipmap.favourite_grey : R.mipmap.favourite_blank);

            holder.imgFavourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the favourite state of the video
                    markAsFavourite(!holder.isFavourite, uri, holder.imgFavourites);
                    // The row copies the activity-wide isFavourite field. markAsFavourite changes
                    // that field only when it really adds or removes an entry, so if an add fails
                    // the row keeps whatever value the field last had.
                    holder.isFavourite = isFavourite;
                }
            });

            return convertView;
        }
    }

    ListView videolist;
    Cursor cursor;
    Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Parallel arrays indexed by list position: the uri and the name of each row. Both are passed
     * whole to the player.
     */
    String[] arrVideoLists, arrVideoNames;
    ImagesCache cache;
    SwipeRefreshLayout swipeRefreshLayout;
    int count;
    Toolbar myToolbar;
    SharedPreferences pref;
    String searchText;
    Menu menu;
    SharedPreferences.Editor editor;
    String parentActivityName;
    /**
     * Result of the latest successful toggle in markAsFavourite, read back by the row that
     * triggered it.
     */
    Boolean isFavourite;
    /**
     * Current favourites keyed by content uri; each value is a record from getVideoInfo. It is
     * rebuilt from preferences on every load.
     */
    HashMap<String, String> hmFavouriteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_favourites);

        pref = getSharedPreferences("AJPlayer", MODE_PRIVATE);
        videolist = (ListView) findViewById(R.id.lvFavouritesList);
        editor = pref.edit();
        // When started without this extra, the parent stored by an earlier launch is used, so back
        // and up still lead to the folders or videos screen. With nothing stored the value is "",
        // which navigateToParent treats as the videos screen.
        parentActivityName = getIntent().getStringExtra("parentActivityName");
        if(parentActivityName == null) {
            parentActivityName = pref.getString("lastParentName2", "");
        } else {
            editor.putString("lastParentName2", parentActivityName);
        }
        // Records this screen, under the code "DFavA", as the latest one shown.
        editor.putString("lastParentName", "DFavA");
        editor.commit();
        cache = ImagesCache.getInstance();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        searchText = "";
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isFavourite = false;
        hmFavouriteList = new HashMap<>();
        setTitle("Favourites");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("swipe", "onRefresh called from SwipeRefreshLayout");
                loadFavourites();
            }
        });

        loadFavourites();
    }

    @Override
    public void onBackPressed() {
        // Opens the parent screen instead of the default back action. Unlike the up button, it
        // doesn't finish this activity.
        navigateToParent();
    }

    private void navigateToParent() {
        Intent parentActivity;
        // "DFA" selects the folders screen, and any other value, including "", selects the videos
        // screen.
        if (parentActivityName.equals("DFA")) {
            parentActivity = new Intent(getApplicationContext(), DisplayFoldersActivity.class);
        } else {
            parentActivity = new Intent(getApplicationContext(), DisplayVideosActivity.class);
        }
        startActivity(parentActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favourites_actions, menu);

        // Taking the searchable settings from SearchResultsActivity makes a submitted query go to
        // that activity. Returning false from onQueryTextSubmit leaves the SearchView's own submit
        // handling in place.
        ComponentName cn = new ComponentName(this, SearchResultsActivity.class);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("well", " this worked");
                // The last suggestions' cursor is closed before new ones take their place.
                if (searchView.getSuggestionsAdapter() != null)
                    searchView.getSuggestionsAdapter().changeCursor(null);
                // An empty query shows no suggestions. SearchVideoNamesList returns null on
                // failure, which also leaves the list empty.
                if (!newText.equals(""))
                    searchView.setSuggestionsAdapter(SearchVideoNamesList(newText));
                else
                    searchView.setSuggestionsAdapter(null);

                return false;
            }


        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Column 1 of the suggestion cursor is DISPLAY_NAME, following the projection in
                // SearchVideoNamesList. Setting it as the query with submit true sends the chosen
                // name as a search.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                String suggestion = cursor.getString(1);
                searchView.setQuery(suggestion, true);
                return true;
            }
        });

        searchView.clearFocus();
        return true;
    }

    /**
     * Looks up the file path behind a content uri. It gives the first row's data column, or null
     * when the query yields no cursor or no rows.
     */
    public String getPath(String uri) {
        String path = null;
        ContentResolver contentResolver = getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(Uri.parse(uri), proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateToParent();
                finish();
            break;
            case R.id.action_refresh:
                // The spinner is shown here and turned off by the finally block in loadFavourites.
                swipeRefreshLayout.setRefreshing(true);
                loadFavourites();
            break;
            case R.id.action_search:
                Log.d("search", "search");
            break;
            default:
                retVal = super.onOptionsItemSelected(item);
            break;
        }

        return retVal;
    }

    /**
     * Suggestions are every video whose display name contains the text. For example, "Cat" becomes
     * the pattern "%cat%". The adapter maps the id and name columns to the two views of each
     * suggestion row. It returns null if the query gives no cursor or throws.
     */
    private SimpleCursorAdapter SearchVideoNamesList(String searchVal) {
        SimpleCursorAdapter simpleCursorAdapter = null;

        try {
            ContentResolver cr = getContentResolver();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ALBUM};
            String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
            String searchQuery = "%"+searchVal.toLowerCase()+"%";
            String[] selectionArgs = {searchQuery};
            String sortOrder = MediaStore.Video.Media.DISPLAY_NAME;
            Cursor cm = cr.query(externalContentUri, projection, selection, selectionArgs, sortOrder);

            if (cm != null) {
                String[] columns = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME };
                simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.activity_video_names_list, cm, columns, new int[]{R.id.videoId, R.id.videoName});
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }

        return simpleCursorAdapter;
    }

    /**
     * Adding only happens for a uri that is not yet stored, and removing only for one that is, so
     * a repeated click changes nothing but the preferences write.
     */
    private void markAsFavourite(Boolean isAdd, String uri, ImageView imgFav) {
        if (isAdd) {
            if (!hmFavouriteList.containsKey(uri)) {
                final String videoInfo = getVideoInfo(uri);
                if (videoInfo != null) {
                    hmFavouriteList.put(uri, videoInfo);
                    isFavourite = true;
                    imgFav.setImageResource(R.mipmap.favourite_grey);
                    Toast.makeText(getApplicationContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error in adding to favourites", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (hmFavouriteList.containsKey(uri)) {
                hmFavouriteList.remove(uri);
                isFavourite = false;
                imgFav.setImageResource(R.mipmap.favourite_blank);
                Toast.makeText(getApplicationContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
            }
        }
        // The whole map is written again on every call, in the HashMap text form that
        // loadFavourites parses.
        editor = pref.edit();
        editor.putString("favouriteList", hmFavouriteList.toString());
        editor.commit();
    }

    private void loadFavourites() {
        try {
            String storedHashMapString;
            // Everything is rebuilt from preferences, so rows whose favourite was removed since
            // the last load disappear now.
            hmFavouriteList.clear();
            // Rows removed since the last load go with the old adapter.
            videolist.setAdapter(null);
            storedHashMapString = pref.getString("favouriteList", "");
            // "{}" is what an empty map persists as, and "" means nothing has been stored yet;
            // both leave the list empty.
            if (!storedHashMapString.equals("{}") && !storedHashMapString.equals("")) {
                // parse the stored HashMap.toString() form back into the map, within its braces
                storedHashMapString = storedHashMapString.substring(1, storedHashMapString.length() - 1);
                // Each value ends with "^" and its own key, so an entry runs from its key and "="
                // to that ending and ", " or the end, whatever commas, "=" or braces the name,
                // album or path hold. Pieces that are no such entry are skipped, and the first
                // occurrence of a key wins.
                Matcher favourite = Pattern.compile("([^=]+)=(.*?\\^\\1)(, |$)").matcher(storedHashMapString);
                while (favourite.find()) {
                    // The key is the content uri, and the value is the record whose last field is
                    // that same uri.
                    if (!hmFavouriteList.containsKey(favourite.group(1).trim())) {
                        hmFavouriteList.put(favourite.group(1).trim(), favourite.group(2).trim());
                    }
                }

                count = hmFavouriteList.size();
                // When nothing parses, no adapter is set, and arrVideoLists and arrVideoNames keep
                // their earlier contents.
                if (count > 0) {
                    // The arrays are sized before the adapter is built, because its constructor
                    // fills them.
                    arrVideoLists = new String[count];
                    arrVideoNames = new String[count];
                    videolist.setAdapter(new FavouriteVideoListAdapter(hmFavouriteList));
                    videolist.setOnItemClickListener(FavouriteVideoGridListener);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns the record for one content uri, or null if the query gives no row or throws.
     */
    public String getVideoInfo(String uriPath) {
        String videoAllData = null;

        try {
            ContentResolver cr = getContentResolver();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DATA};
            Cursor cm = cr.query(Uri.parse(uriPath), projection, null, null, null);

            if (cm != null) {
                // The fields are joined with '^' in the order getView reads them back. An empty
                // result leaves the method's answer null.
                if (cm.moveToFirst()) {
                    // The fields are id, display name, duration, album, data path and the uri
                    // itself. A null column becomes the text "null", which getView checks for in
                    // the duration. The uri at the end equals the map key, which the
                    // back-reference in the load pattern depends on.
                    videoAllData = cm.getString(0) + "^" + cm.getString(1) + "^" + cm.getString(2) + "^"+ cm.getString(3) + "^" + cm.getString(4) + "^" + Uri.parse(uriPath);
                }
                cm.close();
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }

        return videoAllData;
    }

    private AdapterView.OnItemClickListener FavouriteVideoGridListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position >= 0) {
                System.gc();

                // The player gets the full name and uri lists together with this position and the
                // total count. It is told that it was opened from this screen.
                String uri = arrVideoLists[position];
                Log.d("uri", uri);
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.putExtra("uri", uri);
                intent.putExtra("arrVideoLists", arrVideoLists);
                intent.putExtra("arrVideoNames", arrVideoNames);
                intent.putExtra("videoTotalCount", count);
                intent.putExtra("currPosition", position);
                intent.putExtra("parentActivityName", "DFavA");
                startActivity(intent);
            }
        }
    };

    /**
     * Caches a row's views so that findViewById runs only when a row is inflated. It also holds
     * that row's current favourite state, which the icon click toggles.
     */
    static class VideoViewHolder
    {
        public TextView videoTitle;
        public TextView videoDuration;
        public ImageView videoThumbnail;
        public int videoID;
        public String videoPath;
        public ImageView imgFavourites;
        public boolean isFavourite;
    }
}
