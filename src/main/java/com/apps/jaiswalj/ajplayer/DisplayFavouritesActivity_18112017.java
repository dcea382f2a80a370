/*
 * Shows the user's favourite videos, which are stored in the "AJPlayer" preferences under
 * "favouriteList" as the toString form of a HashMap. Each key is a content uri and each value is a
 * "^"-joined record for that video. onCreate remembers which screen to return to, then
 * loadFavourites parses the stored text into hmFavouriteList, sizes the shared count and name/uri
 * arrays, and installs FavouriteVideoListAdapter. Its rows fill those arrays by position, toggle
 * favourites through markAsFavourite (which rewrites the preference), and start PlayerActivity
 * with the arrays when clicked. SearchVideoList, VideoListAdapter and videogridlistener form a
 * second listing built on the shared cursor field, while toolbar suggestions come from a fresh
 * MediaStore query on each keystroke.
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

public class DisplayFavouritesActivity_18112017 extends AppCompatActivity {
    /**
     * MediaStore result shared by SearchVideoList, VideoListAdapter and videogridlistener; it
     * stays null until SearchVideoList assigns it, and each reader repositions it before reading.
     */
    Cursor cursor;
    Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    ListView videolist;
    /**
     * Number of entries in arrVideoLists and arrVideoNames, sent to PlayerActivity as
     * videoTotalCount; set by loadFavourites or SearchVideoList.
     */
    int count;
    /**
     * Parallel arrays indexed by list position: content uri and display name of each row. They are
     * replaced with new arrays on each load, and the adapters write into them, so they must be at
     * least as long as the adapter's row count.
     */
    String[] arrVideoLists,arrVideoNames;
    Menu menu;
    String searchText;
    Toolbar myToolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Result of the latest markAsFavourite call; a row's click handler copies it into its holder
     * straight after the call.
     */
    Boolean isFavourite;
    /**
     * Uri to "id^name^duration^album^data^uri" record; markAsFavourite writes the whole map back
     * to preferences after each toggle.
     */
    HashMap<String,String> hmFavouriteList;
    /**
     * "DFA" leads back to DisplayFoldersActivity; any other value, including "", leads to
     * DisplayVideosActivity.
     */
    String parentActivityName;
    ImagesCache cache;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_favourites);
        pref = getSharedPreferences("AJPlayer", MODE_PRIVATE);
        videolist = (ListView) findViewById(R.id.lvFavouritesList);
        editor = pref.edit();
        // With no extra, the parent stored by an earlier start is reused, so back navigation still
        // reaches that screen; a supplied extra is stored for such later starts. If nothing was
        // ever stored the value is "", which navigateToParent treats as DisplayVideosActivity.
        parentActivityName = getIntent().getStringExtra("parentActivityName");
        if (parentActivityName == null){
            parentActivityName = pref.getString("lastParentName2","");
        }else{
            editor.putString("lastParentName2",parentActivityName);
        }
        // Tags this screen as "DFavA", the same tag later sent to PlayerActivity as its parent
        // name.
        editor.putString("lastParentName","DFavA");
        // commit writes synchronously, so both values are in the preferences before the list
        // loads.
        editor.commit();
        cache = ImagesCache.getInstance();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        searchText = "";
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isFavourite = false;
        hmFavouriteList = new HashMap<String, String>();
        setTitle("Favourites");
        // Swipe and the refresh menu item both reload from preferences; loadFavourites clears the
        // spinner in its finally block.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("swipe", "onRefresh called from SwipeRefreshLayout");
                        loadFavourites();
                    }
                }
        );
        loadFavourites();
    }

    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {

            // Rows map one-to-one to cursor rows because VideoListAdapter counts the cursor, so
            // the position selects the clicked video.
            if (position >= 0) {
                System.gc();
                cursor.moveToPosition(position);
                // Column 0 is _ID from the projection; for example id 42 gives the external video
                // content uri followed by "/42".
                int videoId = cursor.getInt(0);
                Log.d("videoIddddddd",String.valueOf(videoId));
                String uri = externalContentUri + "/" + videoId;
                Log.d("uri",uri);
                Intent intent = new Intent(getApplicationContext(),PlayerActivity.class);
                intent.putExtra("uri",uri);
                // The full arrays plus currPosition let the player step through the same list
                // order the user sees.
                intent.putExtra("arrVideoLists",arrVideoLists);
                intent.putExtra("arrVideoNames",arrVideoNames);
                intent.putExtra("videoTotalCount",count);
                intent.putExtra("currPosition",position);
                Log.d("arrVideoListssource",arrVideoLists.toString());
                Log.d("Countttttttt",String.valueOf(count));
                Log.d("currPositionnnn",String.valueOf(position));
                startActivity(intent);
            }
        }
    };

    /**
     * Position indexes arrVideoLists directly. The favourites adapter writes each row's uri at its
     * own position.
     */
    private AdapterView.OnItemClickListener FavouriteVideoGridListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView parent, View v, int position, long id){

            if (position >= 0) {
                System.gc();
                String uri = arrVideoLists[position];
                Log.d("uri",uri);
                Intent intent = new Intent(getApplicationContext(),PlayerActivity.class);
                intent.putExtra("uri",uri);
                intent.putExtra("arrVideoLists",arrVideoLists);
                intent.putExtra("arrVideoNames",arrVideoNames);
                intent.putExtra("videoTotalCount",count);
                intent.putExtra("currPosition",position);
                // Gives the player "DFavA" as its parent name, the same tag onCreate stores under
                // lastParentName.
                intent.putExtra("parentActivityName","DFavA");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        navigateToParent();
    }

    /**
     * Only starts the parent screen; onBackPressed leaves this activity in place, while the home
     * option also calls finish. parentActivityName is non-null here because onCreate falls back to
     * "".
     */
    private void navigateToParent() {
        Intent parentActivity;
        if(parentActivityName.equals("DFA")){
            parentActivity = new Intent(getApplicationContext(),DisplayFoldersActivity.class);
        }else{
            parentActivity = new Intent(getApplicationContext(),DisplayVideosActivity.class);
        }
        startActivity(parentActivity);
    }

    /**
     * Inflates the actions and links the SearchView to SearchResultsActivity's searchable
     * configuration, so a submitted query is delivered to that activity as a search intent.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        this.menu = menu;
        getMenuInflater().inflate(R.menu.favourites_actions, menu);
        ComponentName cn = new ComponentName(this, SearchResultsActivity.class);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("well"," this worked");
                // The last suggestions' cursor is closed before new ones take their place.
                if (searchView.getSuggestionsAdapter() != null)
                {
                    searchView.getSuggestionsAdapter().changeCursor(null);
                }
                // An empty query sets no adapter instead of querying with "%%", which would match
                // every video.
                if (!newText.equals(""))
                {
                    // Each keystroke builds a new adapter with its own cursor; the old one was
                    // closed just above.
                    searchView.setSuggestionsAdapter(SearchVideoNamesList(newText));
                }
                else
                {
                    searchView.setSuggestionsAdapter(null);
                }
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {

                // Returning true consumes keyboard selection, so moving through suggestions does
                // not rewrite the query text.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Column 1 of the suggestion cursor is DISPLAY_NAME, from the same projection used
                // in SearchVideoNamesList.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                String suggestion = cursor.getString(1);
                // Submitting with true passes the name to onQueryTextSubmit, which returns false,
                // so the SearchView sends the search intent to SearchResultsActivity.
                searchView.setQuery(suggestion, true);
                return true;
            }
        });
        // Removes focus from the expanded field so the keyboard does not open as soon as the menu
        // appears.
        searchView.clearFocus();
        return true;
    }

    /**
     * Replaces the shared cursor field that VideoListAdapter and videogridlistener read, and
     * closes the one it replaces. The arrays are sized to the cursor's count and filled before the
     * adapter is set. Any failure, such as a null cursor, is only logged.
     */
    private void SearchVideoList(String query) {
        try {
            ContentResolver cr = getContentResolver();
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM
            };
            String selection = MediaStore.Video.Media.DISPLAY_NAME +" LIKE ?";
            // Wildcards on both sides match the text anywhere in the name: "cat" becomes "%cat%"
            // and matches "Concat.mp4".
            String[] selectionArgs = { "%" + query.toLowerCase()  + "%" };
            String sortOrder = MediaStore.Video.Media.DISPLAY_NAME;
            cursor = cr.query(externalContentUri, projection, selection, selectionArgs,sortOrder);
            count = cursor.getCount();
            arrVideoLists = new String[count];
            arrVideoNames = new String[count];
            // The loop ends when moveToPosition fails at i == count, so each array slot is filled
            // exactly once.
            for (int i = 0; cursor.moveToPosition(i); i++) {
                arrVideoLists[i] = externalContentUri + "/" + cursor.getInt(0);
                arrVideoNames[i] = cursor.getString(1);
            }
            // The adapter reads the cursor field, so it is attached only after the new cursor and
            // arrays are in place.
            videolist.setAdapter(new VideoListAdapter(getApplicationContext()));
            videolist.setOnItemClickListener(videogridlistener);
        }catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Returns the "_data" column of the first row, the file path used as the thumbnail cache key
     * and DownloadImageTask input. Returns null when the query returns no cursor or no rows.
     */
    public String getPath(String uri) {
        String filePath = null;
        ContentResolver cr = this.getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Both adapters call this for every row they draw, so each visible row costs one
        // ContentResolver query on the UI thread.
        Cursor cursor = cr.query(Uri.parse(uri), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Home returns to the parent and finishes; refresh shows the spinner, which loadFavourites
     * then hides; the search item only logs, because its action view handles input.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateToParent();
                finish();
                break;
            case R.id.action_refresh:
                swipeRefreshLayout.setRefreshing(true);
                loadFavourites();
                break;
            case R.id.action_search:
                Log.d("search","search");
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Returns null if the query throws or gives no cursor; setSuggestionsAdapter accepts null,
     * which shows no suggestions. _ID stays in the projection because CursorAdapter needs an "_id"
     * column.
     */
    private SimpleCursorAdapter SearchVideoNamesList(String query) {
        SimpleCursorAdapter myCursorAdapter = null;
        try {
            ContentResolver cr = getContentResolver();
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM
            };
            String selection = MediaStore.Video.Media.DISPLAY_NAME +" LIKE ?";
            String[] selectionArgs = { "%" + query.toLowerCase()  + "%" };
            String sortOrder = MediaStore.Video.Media.DISPLAY_NAME;
            Cursor videoCursor = cr.query(externalContentUri, projection, selection, selectionArgs,sortOrder);
            if (videoCursor != null) {
                String[] columns = new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DISPLAY_NAME};
                // Binds _ID and DISPLAY_NAME into each suggestion row's videoId and videoName
                // views. The adapter then owns the cursor, which changeCursor(null) closes on the
                // next keystroke.
                myCursorAdapter = new SimpleCursorAdapter(this, R.layout.activity_video_names_list, videoCursor, columns, new int[] {R.id.videoId, R.id.videoName});
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        return myCursorAdapter;
    }

    /**
     * True adds the uri only if it is absent, using getVideoInfo's record; a null record shows an
     * error toast and leaves isFavourite unchanged. False removes the uri if present. Adding a uri
     * that is already present changes nothing. In every case the whole map is then saved as its
     * toString, the format loadFavourites parses.
     */
    private void markAsFavourite(Boolean value, String uri,ImageView imgFav){
        if(value){
            if(!hmFavouriteList.containsKey(uri)){
                String videoInfo = getVideoInfo(uri);
                if(videoInfo != null){
                    hmFavouriteList.put(uri,videoInfo);
                    isFavourite = true;
                    // Grey marks a favourite and blank a non-favourite, the same mapping getView
                    // uses.
                    imgFav.setImageResource(R.mipmap.favourite_grey);
                    Toast.makeText(getApplicationContext(),"Added to favourites",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(),"Error in adding to favourites",Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            if(hmFavouriteList.containsKey(uri)){
                hmFavouriteList.remove(uri);
                isFavourite = false;
                imgFav.setImageResource(R.mipmap.favourite_blank);
                Toast.makeText(getApplicationContext(),"Removed from favourites",Toast.LENGTH_SHORT).show();
            }
        }
        // Runs even when nothing changed, rewriting the same text.
        editor = pref.edit();
        editor.putString("favouriteList",hmFavouriteList.toString());
        editor.commit();
    }

    /**
     * Rows follow the key order taken from a copy of the map when the adapter is built. That order
     * is HashMap iteration order, fixed for the life of this adapter, and a removed favourite keeps
     * its row. Every row's uri and name go into the arrays here.
     */
    public class FavouriteVideoListAdapter extends BaseAdapter {
        private HashMap<String,String> hashMapData = new HashMap<String,String>();
        private String[] hashMapKeys;
        public FavouriteVideoListAdapter(HashMap<String,String> hashMap){
            this.hashMapData = new HashMap<String,String>(hashMap);
            this.hashMapKeys = this.hashMapData.keySet().toArray(new String[hashMap.size()]);
            for (int i = 0; i < hashMapKeys.length; i++) {
                // Record fields by index: 1 is the name and 5 the uri. loadFavourites sizes the
                // arrays to the map size before this constructor runs, so every index i fits.
                String[] arrVideoInfo = hashMapData.get(hashMapKeys[i]).split("\\^");
                arrVideoLists[i] = arrVideoInfo[5];
                arrVideoNames[i] = arrVideoInfo[1];
            }
        }
        public int getCount() {
            return hashMapData.size();
        }

        public Object getItem(int position) {
            // Returns the stored "^"-joined record for the row's key.
            return hashMapData.get(hashMapKeys[position]);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Converts milliseconds to zero-padded minutes and seconds without an hour part: 125000
         * becomes 125 s, giving "02:05", and 3725000 gives "62:05"; 0 gives "00:00".
         */
        public String durationInMinSeconds(int dur){
            int time = dur/1000;
            int min = time/60;
            int sec = time%60;
            String minPart = Integer.toString(min);
            String secPart = Integer.toString(sec);
            if(min < 10){
                minPart = "0"+ Integer.toString(min);
            }
            if(sec < 10){
                secPart = "0"+ Integer.toString(sec);
            }
            return minPart + ":" + secPart;
        }

        public View getView(final int position, View convertView, ViewGroup parent){
            String vdValue = getItem(position).toString();
            final VideoViewHolder holder;
            // Views are inflated only when none is recycled; the holder stored in the tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.activity_video_list, parent, false);
                holder = new VideoViewHolder();
                holder.videoTitle = (TextView) convertView.findViewById(R.id.title);
                holder.videoDuration = (TextView) convertView.findViewById(R.id.duration);
                holder.videoThumbnail = (ImageView) convertView.findViewById(R.id.videoThumbnail);
                holder.imgFavourites = (ImageView) convertView.findViewById(R.id.imgFavourites);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            // Stored value: id^name^duration^album^data^uri
            String[] arrVideoInfo = vdValue.split("\\^");
            // Field 0 is the _ID text written by getVideoInfo; parseInt would throw if it were not
            // numeric.
            int videoId = Integer.parseInt(arrVideoInfo[0]);
            String title = arrVideoInfo[1];
            final String uri = arrVideoInfo[5];
            holder.videoID = videoId;
            holder.videoTitle.setText(title);
            // A length that the media index doesn't know is stored as "null".
            holder.videoDuration.setText(durationInMinSeconds(arrVideoInfo[2].equals("null") ? 0 : Integer.parseInt(arrVideoInfo[2])));
            holder.videoPath = uri;
            // Writes the same values the constructor already placed at this position.
            arrVideoLists[position] = uri;
            arrVideoNames[position] = title;
            String uri_path = getPath(uri);
            // With no file path the thumbnail block is skipped, so that row gets neither an image
            // load nor a preview click handler.
            if(uri_path != null){
                Bitmap bm = cache.getImageFromWarehouse(uri_path);
                if(bm != null){
                    holder.videoThumbnail.setImageBitmap(bm);
                }else{
                    // Clears the recycled view first so it does not show another row's thumbnail
                    // while the DownloadImageTask for this path, sized 300 by 300, runs.
                    holder.videoThumbnail.setImageBitmap(null);
                    DownloadImageTask imgTask = new DownloadImageTask(cache, holder.videoThumbnail, 300, 300);
                    imgTask.execute(uri_path);
                }
                // A thumbnail click opens the preview player for this row's uri.
                holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("imgClick",uri);
                        Intent intent = new Intent(getApplicationContext(),PreviewVideoPlayerActivity.class);
                        intent.putExtra("uri",uri);
                        startActivity(intent);
                    }
                });

            }
            // A row shows whether its video is still a favourite. A click toggles it through
            // markAsFavourite, and the holder then takes the result.
            holder.isFavourite = hmFavouriteList.containsKey(uri);
            holder.imgFavourites.setImageResource(holder.isFavourite ? R.mipmap.favourite_grey : R.mipmap.favourite_blank);
            holder.imgFavourites.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    markAsFavourite(!holder.isFavourite,uri,holder.imgFavourites);
                    // When an add fails, isFavourite is unchanged, so the holder takes whatever
                    // value the previous call left there.
                    holder.isFavourite = isFavourite;
                }
            });
            return convertView;
        }
    }


    /**
     * Rebuilds the map from preferences, and the adapter too if any entries exist; otherwise the
     * list is left empty. The finally block stops the refresh spinner for both swipe and menu
     * refresh, even on error.
     */
    private void loadFavourites(){
        try{
            // The map and the list are cleared first, so a load that fails or finds nothing leaves
            // an empty list instead of stale rows.
            hmFavouriteList.clear();
            videolist.setAdapter(null);
            String storedHashMapString=pref.getString("favouriteList","");
            // "" means nothing was ever saved and "{}" means an empty map was saved.
            if(!storedHashMapString.equals("{}") && !storedHashMapString.equals("")){
                // Parses the HashMap.toString() form saved by markAsFavourite, within its braces.
                // Each value ends with "^" and its own key, so an entry runs from its key and "="
                // to that ending and ", " or the end, whatever commas, "=" or braces the name,
                // album or path hold. Pieces that are no such entry are skipped.
                Matcher favourite = Pattern.compile("([^=]+)=(.*?\\^\\1)(, |$)").matcher(storedHashMapString.substring(1, storedHashMapString.length() - 1));
                while(favourite.find()){
                    // When a key appears twice, the first entry is kept; trim removes spaces left
                    // around the ", " separators.
                    if(!hmFavouriteList.containsKey(favourite.group(1).trim())){
                        hmFavouriteList.put(favourite.group(1).trim(), favourite.group(2).trim());
                    }
                }
                // count equals the map size, and the arrays are sized to it before
                // FavouriteVideoListAdapter's constructor fills them.
                count = hmFavouriteList.size();
                if(count > 0){
                    arrVideoLists = new String[count];
                    arrVideoNames = new String[count];
                    videolist.setAdapter(new FavouriteVideoListAdapter(hmFavouriteList));
                    videolist.setOnItemClickListener(FavouriteVideoGridListener);
                }
            }
        }catch (Exception e){
            Log.d("error",e.toString());
        }finally {
            // Runs after success, an empty list or an exception, so neither refresh path leaves
            // the spinner showing.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds the stored favourite value "id^name^duration^album^data^uri". Returns null if the
     * query fails or returns no cursor or no rows. A null column becomes the text "null" through
     * string concatenation.
     */
    public String getVideoInfo(String uri) {
        String videoInfo = null;
        try {
            ContentResolver cr = getContentResolver();
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.DATA
            };
            Cursor cursor = cr.query(Uri.parse(uri), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The uri goes last so each record ends with "^" plus its own key, which the
                    // pattern in loadFavourites uses to find where an entry ends.
                    videoInfo = cursor.getString(0)+"^"+cursor.getString(1)+"^"+cursor.getString(2)+"^"+cursor.getString(3)+"^"+cursor.getString(4)+"^"+Uri.parse(uri);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
        return videoInfo;
    }

    /**
     * Row views and data cached in each row's tag; imgFavourites and isFavourite are filled only
     * by FavouriteVideoListAdapter.
     */
    static class VideoViewHolder {
        public TextView videoTitle;
        public TextView videoDuration;
        public ImageView videoThumbnail;
        public ImageView imgFavourites;
        public int videoID;
        public String videoPath;
        public boolean isFavourite;
    }

    /**
     * Rows are the rows of the shared cursor field, and the arrays must hold at least
     * cursor.getCount() entries; SearchVideoList sizes them that way before attaching this
     * adapter.
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context vContext;
        int layoutResourceId;
        public VideoListAdapter(Context c) {
            vContext = c;
        }

        public int getCount() {
            // Reads the shared cursor, so the cursor must be non-null and open whenever this
            // adapter is attached.
            return cursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public String durationInMinSeconds(int dur){
            int time = dur/1000;
            int min = time/60;
            int sec = time%60;
            String minPart = Integer.toString(min);
            String secPart = Integer.toString(sec);
            if(min < 10){
                minPart = "0"+ Integer.toString(min);
            }
            if(sec < 10){
                secPart = "0"+ Integer.toString(sec);
            }
            return minPart + ":" + secPart;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            VideoViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(vContext);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_video_list, parent, false);
                holder = new VideoViewHolder();
                holder.videoTitle = (TextView) convertView.findViewById(R.id.title);
                holder.videoDuration = (TextView) convertView.findViewById(R.id.duration);
                holder.videoThumbnail = (ImageView) convertView.findViewById(R.id.videoThumbnail);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            // Repositions the shared cursor on every call because videogridlistener and other rows
            // move it too.
            cursor.moveToPosition(position);
            int videoId = cursor.getInt(0);
            String title = cursor.getString(1);
            String uri = externalContentUri + "/" + videoId;
            holder.videoID = videoId;
            holder.videoTitle.setText(title);
            // Column 2 is DURATION in milliseconds, formatted as in the example at
            // durationInMinSeconds.
            holder.videoDuration.setText(durationInMinSeconds(cursor.getInt(2)));
            holder.videoPath = uri;
            // Fills the arrays lazily as rows are drawn, so positions never shown keep the values
            // SearchVideoList stored for them.
            arrVideoLists[position] = uri;
            arrVideoNames[position] = title;

            String uri_path = getPath(uri);
            if(uri_path != null){
                Bitmap bm = cache.getImageFromWarehouse(uri_path);
                if(bm != null){

                    holder.videoThumbnail.setImageBitmap(bm);
                }
                else{
                    holder.videoThumbnail.setImageBitmap(null);
                    DownloadImageTask imgTask = new DownloadImageTask(cache, holder.videoThumbnail, 300, 300);
                    imgTask.execute(getPath(uri));
                }
                holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("imgClick",uri);
                        Intent intent = new Intent(getApplicationContext(),PreviewVideoPlayerActivity.class);
                        intent.putExtra("uri",uri);
                        startActivity(intent);
                    }
                });

            }

            return convertView;
        }
    }

}
