/*
 * Robolectric tests of searching videos by name: suggestions in the toolbar search view, the
 * results screen started by an ACTION_SEARCH intent, the player intent sent when a row is tapped,
 * the favourite star on a result row, and where Back goes from the results. setUp registers three
 * videos, two of them matching "clip" in any case. The results screen takes the text from either
 * SearchManager.QUERY or a searchText extra, and Back follows the lastParentName preference, not
 * the intent.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The uri of Clip.mp4, expected as the first result row.
     */
    private String clip;

    @Before
    public void setUp() {
        TestMedia.register();
        TestMedia.video("Holiday.mp4", "Camera", 1000);
        clip = TestMedia.video("Clip.mp4", "Movies", 2000);
        // Named in lower case, so a match must ignore case to find both clips.
        TestMedia.video("clip2.mp4", "Movies", 3000);
    }

    private static SearchResultsActivity search(Intent intent) {
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    @Test
    public void typingSuggestsNamesAndASearchListsAndPlaysMatches() {
        DisplayVideosActivity videos = Robolectric.buildActivity(DisplayVideosActivity.class,
                new Intent().putExtra("folderName", "Movies")).setup().get();
        Toolbar toolbar = (Toolbar) videos.findViewById(R.id.my_toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "CLIP" in capitals still suggests the two clips; an empty query leaves no suggestions
        // adapter at all.
        searchView.setQuery("CLIP", false);
        assertEquals(2, searchView.getSuggestionsAdapter().getCount());
        searchView.setQuery("", false);
        assertNull(searchView.getSuggestionsAdapter());

        // setPackage limits resolution to this app. The padded query " clip " is trimmed before
        // use, as the title and the searchText extra show.
        Intent query = new Intent(Intent.ACTION_SEARCH).setPackage(videos.getPackageName()).putExtra(SearchManager.QUERY, " clip ");
        assertEquals(SearchResultsActivity.class.getName(),
                videos.getPackageManager().resolveActivity(query, 0).activityInfo.name);
        SearchResultsActivity results = search(query);
        assertEquals("Search for clip", results.getTitle().toString());
        ListView list = (ListView) results.findViewById(R.id.lvSearchResults);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(results).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip, player.getStringExtra("uri"));
        // The player gets the "SRA" tag and the trimmed text, so its Back can search again.
        assertEquals("SRA", player.getStringExtra("parentActivityName"));
        assertEquals("clip", player.getStringExtra("searchText"));

        // A new search reaches the same screen (singleTop) and lists its own matches.
        results.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "holi"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aTapBeforeEveryRowIsDrawnHandsThePlayerEveryMatch() {
        // Thirty more matches make more rows than the list lays out at once.
        for (int i = 0; i < 30; i++) {
            TestMedia.video("clip-" + i + ".mp4", "Movies", 1000);
        }
        SearchResultsActivity results = search(new Intent(Intent.ACTION_SEARCH).putExtra("searchText", "clip"));
        ((ListView) results.findViewById(R.id.lvSearchResults)).performItemClick(null, 0, 0);
        Intent player = shadowOf(results).getNextStartedActivity();
        // The tap comes before the rows are scrolled through, and the uri array handed to the
        // player still holds every match, with no null.
        assertFalse(Arrays.asList(player.getStringArrayExtra("arrVideoLists")).contains(null));
    }

    @Test
    public void aStarKeepsTheOtherFavouritesWhateverTheirNames() {
        String entry = TestMedia.favourite(TestMedia.video("b, c=d.mp4", "Camera", 1000), "b, c=d.mp4", "Camera", 1000);
        TestMedia.prefs().edit().putString("favouriteList", "{" + entry + "}").commit();
        ListView list = (ListView) search(new Intent(Intent.ACTION_SEARCH).putExtra("searchText", "clip"))
                .findViewById(R.id.lvSearchResults);
        // The star is tapped on a result row's own view, with a saved favourite whose name holds
        // ", " and "=".
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgFavourites).performClick();
        assertTrue(TestMedia.prefs().getString("favouriteList", "").contains(entry));
    }

    @Test
    public void theSearchTextComesBackFromThePlayerAndBackFollowsTheLastList() {
        // "DFA" sends Back to DisplayFoldersActivity; "DFavA" and "DVA" below lead to the
        // favourites and videos screens.
        TestMedia.prefs().edit().putString("lastParentName", "DFA").commit();
        SearchResultsActivity results = search(new Intent(Intent.ACTION_SEARCH).putExtra("searchText", "clip"));
        assertEquals(2, ((ListView) results.findViewById(R.id.lvSearchResults)).getAdapter().getCount());
        results.onBackPressed();
        assertEquals(DisplayFoldersActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        TestMedia.prefs().edit().putString("lastParentName", "DFavA").commit();
        results = search(new Intent(Intent.ACTION_SEARCH).putExtra("searchText", "clip"));
        results.onBackPressed();
        assertEquals(DisplayFavouritesActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        TestMedia.prefs().edit().putString("lastParentName", "DVA").commit();
        results = search(new Intent(Intent.ACTION_SEARCH).putExtra("searchText", "clip"));
        results.onBackPressed();
        assertEquals(DisplayVideosActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }
}
