/*
 * Robolectric tests of the folder screen over three videos in two albums, with Movies holding two
 * of them. They check the launcher entry, one row per album in album order, the extras and
 * preference a tap leaves, the permission flow, and the menu's suggestions, refresh and favourites
 * action.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayFoldersActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.register();
        // b.mp4 in Movies is added before the Camera video, so Camera coming first shows the order
        // comes from the album sort and not from insertion.
        TestMedia.video("b.mp4", "Movies", 60000);
        TestMedia.video("a.mp4", "Camera", 5000);
        TestMedia.video("c.mp4", "Movies", 7000);
    }

    /**
     * Reads a row's text through the adapter, which works without the ListView being laid out.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void startsOnFoldersListingEachAlbumOnceAndOpensOne() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DisplayFoldersActivity.class.getName(), launcher.getComponent().getClassName());

        // Granted before setup, so onCreate loads the folders at once instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        DisplayFoldersActivity activity = Robolectric.buildActivity(DisplayFoldersActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvFolderList);
        // Three videos in two albums: Movies appears twice but gives one row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Camera", row(list, 0));
        assertEquals("Movies", row(list, 1));
        assertEquals("DFA", TestMedia.prefs().getString("lastParentName", ""));

        // Position 1 is Movies, and the click goes through the activity's item click listener.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayVideosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Movies", opened.getStringExtra("folderName"));
        assertEquals("DFA", opened.getStringExtra("parentActivityName"));
        assertEquals("Movies", TestMedia.prefs().getString("lastFolderName", ""));
    }

    @Test
    public void asksForStorageAndListsOnlyOnceGranted() {
        // No permission is granted here, so onCreate only asks for it and the list stays empty.
        DisplayFoldersActivity activity = Robolectric.buildActivity(DisplayFoldersActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvFolderList);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DisplayVideosActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(0, list.getAdapter().getCount());

        // A denied result must not load; only a grant with the matching request code fills the
        // list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, list.getAdapter().getCount());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void menuSuggestsNamesRefreshesAndOpensFavourites() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        DisplayFoldersActivity activity = Robolectric.buildActivity(DisplayFoldersActivity.class).setup().get();
        // The menu lives on the toolbar that onCreate sets as the action bar.
        Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Setting the query without submitting runs onQueryTextChange, and "C.MP", once
        // lowercased, matches only c.mp4.
        searchView.setQuery("C.MP", false);
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());

        // Added after start, so the list keeps two rows until the refresh action reloads it. The
        // reload then sorts Downloads between Camera and Movies.
        TestMedia.video("d.mp4", "Downloads", 1000);
        ListView list = (ListView) activity.findViewById(R.id.lvFolderList);
        assertEquals(2, list.getAdapter().getCount());
        menu.performIdentifierAction(R.id.action_refresh, 0);
        assertEquals("Downloads", row(list, 1));

        menu.performIdentifierAction(R.id.action_display_favourites, 0);
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayFavouritesActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals("DFA", favourites.getStringExtra("parentActivityName"));
    }
}
