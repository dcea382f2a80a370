/*
 * Robolectric tests of favourites, kept in the favouriteList preference as one string in the form
 * "{uri=entry, uri=entry}". They cover the star on the video list and on
 * DisplayFavouritesActivity, how that string is read back, when a removed row goes away, the
 * extras sent to PlayerActivity and where back leads.
 */
package com.apps.jaiswalj.ajplayer;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private String clip;

    @Before
    public void setUp() {
        TestMedia.register();
        clip = TestMedia.video("clip.mp4", "Movies", 61500);
    }

    private static String favourites() {
        return TestMedia.prefs().getString("favouriteList", "");
    }

    private static int icon(View row) {
        // Compares icons by the resource the drawable was made from: favourite_blank when not
        // starred and favourite_grey when starred.
        return shadowOf(((ImageView) row.findViewById(R.id.imgFavourites)).getDrawable()).getCreatedFromResId();
    }

    private static View firstRow(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Opened with only folderName and no parentActivityName.
     */
    private static ListView videoList() {
        Intent intent = new Intent().putExtra("folderName", "Movies");
        return (ListView) Robolectric.buildActivity(DisplayVideosActivity.class, intent).setup().get()
                .findViewById(R.id.videoList);
    }

    private static DisplayFavouritesActivity favouritesScreen(String parent) {
        Intent intent = new Intent().putExtra("parentActivityName", parent);
        return Robolectric.buildActivity(DisplayFavouritesActivity.class, intent).setup().get();
    }

    @Test
    public void starAddsAndRemovesAndTheFavouritesScreenListsPlaysAndRemoves() {
        View row = firstRow(videoList());
        assertEquals(R.mipmap.favourite_blank, icon(row));
        row.findViewById(R.id.imgFavourites).performClick();
        // Each entry maps the video's uri to 1, then the name, duration in ms, album, path and uri
        // again, joined by ^.
        assertTrue(favourites().contains(clip + "=1^clip.mp4^61500^Movies^/sdcard/Movies/clip.mp4^" + clip));
        assertEquals(R.mipmap.favourite_grey, icon(row));
        row.findViewById(R.id.imgFavourites).performClick();
        // Removing the only entry leaves empty braces, not an empty string.
        assertEquals("{}", favourites());
        assertEquals(R.mipmap.favourite_blank, icon(row));
        // A third click stars the video again, so the favourites screen opens with one row.
        row.findViewById(R.id.imgFavourites).performClick();

        DisplayFavouritesActivity activity = favouritesScreen("DVA");
        ListView list = (ListView) activity.findViewById(R.id.lvFavouritesList);
        assertEquals(1, list.getAdapter().getCount());
        View favourite = firstRow(list);
        assertEquals("clip.mp4", ((TextView) favourite.findViewById(R.id.title)).getText().toString());
        assertEquals("01:01", ((TextView) favourite.findViewById(R.id.duration)).getText().toString());
        assertEquals(R.mipmap.favourite_grey, icon(favourite));

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip, player.getStringExtra("uri"));
        // The favourites screen gives the player "DFavA" as its parent.
        assertEquals("DFavA", player.getStringExtra("parentActivityName"));

        // Unstarring on the favourites screen empties the stored list and blanks the row's icon.
        favourite.findViewById(R.id.imgFavourites).performClick();
        assertEquals("{}", favourites());
        assertEquals(R.mipmap.favourite_blank, icon(favourite));
    }

    @Test
    public void storedListIsReadBackSkippingEntriesWithoutEquals() {
        // ", broken" has no "=" and is skipped, so only clip's entry is read, and the video list
        // still shows clip as starred.
        TestMedia.prefs().edit().putString("favouriteList",
                "{" + clip + "=1^clip.mp4^61500^Movies^/sdcard/Movies/clip.mp4^" + clip + ", broken}").commit();
        assertEquals(1, ((ListView) favouritesScreen("DFA").findViewById(R.id.lvFavouritesList)).getAdapter().getCount());
        assertEquals(R.mipmap.favourite_grey, icon(firstRow(videoList())));

        TestMedia.prefs().edit().putString("favouriteList", "{}").commit();
        // With no entries the favourites screen sets no adapter at all, whether the stored string
        // is "{}" or empty.
        assertNull(((ListView) favouritesScreen("DFA").findViewById(R.id.lvFavouritesList)).getAdapter());
        assertEquals(R.mipmap.favourite_blank, icon(firstRow(videoList())));

        TestMedia.prefs().edit().putString("favouriteList", "").commit();
        assertNull(((ListView) favouritesScreen("DFA").findViewById(R.id.lvFavouritesList)).getAdapter());
    }

    @Test
    public void aRemovedFavouriteKeepsItsRowUntilTheListIsRefreshed() {
        String other = TestMedia.video("other.mp4", "Movies", 1000);
        TestMedia.prefs().edit().putString("favouriteList", "{" + TestMedia.favourite(clip, "clip.mp4", "Movies", 61500)
                + ", " + TestMedia.favourite(other, "other.mp4", "Movies", 1000) + "}").commit();
        DisplayFavouritesActivity activity = favouritesScreen("DVA");
        ListView list = (ListView) activity.findViewById(R.id.lvFavouritesList);
        // The unstarred row stays, with a blank star, because only the refresh action reads the
        // list again and drops it.
        firstRow(list).findViewById(R.id.imgFavourites).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.mipmap.favourite_blank, icon(firstRow(list)));
        assertEquals(R.mipmap.favourite_grey, icon(list.getAdapter().getView(1, null, list)));

        Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_refresh, 0);
        assertEquals(1, list.getAdapter().getCount());
        firstRow(list).findViewById(R.id.imgFavourites).performClick();
        menu.performIdentifierAction(R.id.action_refresh, 0);
        // Refreshing after the last removal leaves no adapter, the same as an empty stored list at
        // start.
        assertNull(list.getAdapter());
    }

    @Test
    public void everyFavouriteGoesToThePlayerWhateverItsNameOrLength() {
        // The name contains ", ", "=" and braces, the album contains a comma and the length is
        // unknown; none of these may break reading the stored string.
        String odd = TestMedia.video("b, c=d {1}.mp4", "Trips, 2024", null);
        StringBuilder stored = new StringBuilder("{" + TestMedia.favourite(odd, "b, c=d {1}.mp4", "Trips, 2024", null));
        for (int i = 0; i < 30; i++) {
            String uri = TestMedia.video(i + ".mp4", "Movies", 1000);
            stored.append(", ").append(TestMedia.favourite(uri, i + ".mp4", "Movies", 1000));
        }
        TestMedia.prefs().edit().putString("favouriteList", stored.append("}").toString()).commit();
        DisplayFavouritesActivity activity = favouritesScreen("DVA");
        ListView list = (ListView) activity.findViewById(R.id.lvFavouritesList);
        // One unusual entry plus thirty plain ones.
        assertEquals(31, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertFalse(Arrays.asList(player.getStringArrayExtra("arrVideoLists")).contains(null));
        List<String> names = Arrays.asList(player.getStringArrayExtra("arrVideoNames"));
        // The row is found at the unusual name's index in arrVideoNames, so the check depends on
        // the player's arrays following the list order.
        View row = list.getAdapter().getView(names.indexOf("b, c=d {1}.mp4"), null, list);
        assertEquals("b, c=d {1}.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // An unknown length shows as 00:00.
        assertEquals("00:00", ((TextView) row.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void backGoesToTheFoldersOnlyFromThere() {
        // Parent "DFA" makes back open the folders screen.
        DisplayFavouritesActivity fromFolders = favouritesScreen("DFA");
        fromFolders.onBackPressed();
        assertEquals(DisplayFoldersActivity.class.getName(),
                shadowOf(fromFolders).getNextStartedActivity().getComponent().getClassName());

        // Without the extra the parent stored on the last visit is kept.
        DisplayFavouritesActivity again = Robolectric.buildActivity(DisplayFavouritesActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(DisplayFoldersActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        DisplayFavouritesActivity fromVideos = favouritesScreen("DVA");
        fromVideos.onBackPressed();
        // With "DVA", back opens the video list instead.
        assertEquals(DisplayVideosActivity.class.getName(),
                shadowOf(fromVideos).getNextStartedActivity().getComponent().getClassName());
    }
}
