/*
 * Robolectric tests of the video screen, started with folderName "Movies" and parent "DFA", over
 * two Movies videos and one Camera video that must not appear. They check rows, durations, the
 * extras handed to PlayerActivity, the favourites star and the menu. They also check the
 * long-press menu's preview, details and share items, and thumbnails made once and then reused
 * from ImagesCache.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayVideosActivityTest {

    private String first, second;

    @Before
    public void setUp() {
        TestMedia.register();
        // b.mp4 is added before a.mp4, yet a.mp4 is listed first, so rows are ordered by name. The
        // returned strings are the content uris the player and share extras are compared with.
        second = TestMedia.video("b.mp4", "Movies", 3725000);
        TestMedia.video("other.mp4", "Camera", 1000);
        first = TestMedia.video("a.mp4", "Movies", 61500);
    }

    private DisplayVideosActivity open() {
        Intent intent = new Intent().putExtra("folderName", "Movies").putExtra("parentActivityName", "DFA");
        return Robolectric.buildActivity(DisplayVideosActivity.class, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAlbumsVideosAndPlaysTheTappedOne() {
        DisplayVideosActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", text(row(list, 0), R.id.title));
        // 61500 ms is 61 s, shown as 01:01 with the half second dropped. 3725000 ms is 3725 s, or
        // 62 min 5 s, shown as 62:05 because minutes are not carried into hours.
        assertEquals("01:01", text(row(list, 0), R.id.duration));
        assertEquals("b.mp4", text(row(list, 1), R.id.title));
        assertEquals("62:05", text(row(list, 1), R.id.duration));

        list.performItemClick(null, 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(second, player.getStringExtra("uri"));
        // The player gets every video of the album in list order, the tapped index as currPosition
        // and "DVA" as its parent.
        assertArrayEquals(new String[]{first, second}, player.getStringArrayExtra("arrVideoLists"));
        assertArrayEquals(new String[]{"a.mp4", "b.mp4"}, player.getStringArrayExtra("arrVideoNames"));
        assertEquals(2, player.getIntExtra("videoTotalCount", 0));
        assertEquals(1, player.getIntExtra("currPosition", -1));
        assertEquals("DVA", player.getStringExtra("parentActivityName"));

        // A newly opened list shows the tapped video's title in blue and the other title in black.
        ListView again = (ListView) open().findViewById(R.id.videoList);
        assertEquals(Color.BLACK, ((TextView) row(again, 0).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) row(again, 1).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void aTapBeforeEveryRowIsDrawnHandsThePlayerTheWholeFolder() {
        // Thirty more Movies videos make 32 rows, more than are drawn when the click lands.
        for (int i = 0; i < 30; i++) {
            TestMedia.video("c" + i + ".mp4", "Movies", 1000);
        }
        DisplayVideosActivity activity = open();
        ((ListView) activity.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        // Rows that were never drawn must still reach the player with no null uri. By name order
        // c9.mp4 sorts last, at index 31, after c0.mp4, c1.mp4, c10.mp4 through c19.mp4, c2.mp4
        // and so on up to c8.mp4.
        assertFalse(Arrays.asList(player.getStringArrayExtra("arrVideoLists")).contains(null));
        assertEquals("c9.mp4", player.getStringArrayExtra("arrVideoNames")[31]);
    }

    @Test
    public void aStarKeepsTheOtherFavouritesWhateverTheirNames() {
        // A stored favourite whose name contains ", " and "=" must survive when the star on
        // another row, a.mp4, rewrites the stored list.
        String entry = TestMedia.favourite(TestMedia.video("b, c=d.mp4", "Camera", 1000), "b, c=d.mp4", "Camera", 1000);
        TestMedia.prefs().edit().putString("favouriteList", "{" + entry + "}").commit();
        row((ListView) open().findViewById(R.id.videoList), 0).findViewById(R.id.imgFavourites).performClick();
        assertTrue(TestMedia.prefs().getString("favouriteList", "").contains(entry));
    }

    @Test
    public void menuOffersSearchRefreshAndFavouritesOnly() {
        Menu menu = ((Toolbar) open().findViewById(R.id.my_toolbar)).getMenu();
        // Exactly three items, in this order.
        assertEquals(3, menu.size());
        assertEquals("Search", menu.getItem(0).getTitle().toString());
        assertEquals("Refresh", menu.getItem(1).getTitle().toString());
        assertEquals("Favourites", menu.getItem(2).getTitle().toString());
    }

    /**
     * Long-presses a laid-out row and returns the menu it opens, taken as the latest dialog.
     */
    private AlertDialog contextMenu(ListView list, int position) {
        list.getChildAt(position).showContextMenu();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void contextMenuPreviewsDetailsAndShares() {
        DisplayVideosActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        // Lays out the rows so getChildAt can find them.
        shadowOf(list).populateItems();

        AlertDialog menu = contextMenu(list, 1);
        ShadowAlertDialog shadowMenu = shadowOf(menu);
        assertEquals("b.mp4", shadowMenu.getTitle().toString());
        // Item 0 previews the long-pressed video, which is b.mp4 at position 1.
        shadowMenu.clickOnItem(0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoPlayerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(second, preview.getStringExtra("uri"));

        shadowOf(contextMenu(list, 0)).clickOnItem(1);
        ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("a.mp4", details.getTitle().toString());
        // The expected size goes through String.format, so its decimal mark follows the default
        // locale. The length 01:01 is a.mp4's 61500 ms.
        assertEquals(String.format("File: \ta.mp4\n\nLocation: \t/sdcard/Movies\n\nSize: \t%.2f MB"
                        + "\n\nType: \t video/mp4\n\nResolution: \t 640x360\n\nLength: \t 01:01", 5.0f),
                details.getMessage().toString());

        shadowOf(contextMenu(list, 0)).clickOnItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Item 2 shares through a chooser that wraps an ACTION_SEND intent whose stream is a.mp4's
        // uri.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(first, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void detailsGiveAnUnknownLengthAsZero() {
        // No duration is given; named c.mp4, it becomes row 2, after a.mp4 and b.mp4.
        TestMedia.video("c.mp4", "Movies", null);
        ListView list = (ListView) open().findViewById(R.id.videoList);
        shadowOf(list).populateItems();
        shadowOf(contextMenu(list, 2)).clickOnItem(1);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Length: \t 00:00"));
    }

    private static Bitmap thumbnail(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.videoThumbnail)).getDrawable()).getBitmap();
    }

    @Test
    public void thumbnailIsMadeOnceAndThenTakenFromTheCache() {
        // The thumbnail cache key is this file path, the same path the retriever shadow is primed
        // with.
        String path = "/sdcard/Movies/a.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Only a.mp4 gets a frame, 320x240; b.mp4 gets none.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        ListView list = (ListView) open().findViewById(R.id.videoList);
        // Running the queued main-thread work lets the thumbnail tasks finish and set their
        // bitmaps.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap made = thumbnail(row(list, 0));
        // The 320x240 frame comes out as a 100x100 thumbnail, and the cached bitmap is the same
        // object the row shows.
        assertEquals(100, made.getWidth());
        assertEquals(100, made.getHeight());
        assertSame(made, ImagesCache.getInstance().getImageFromWarehouse(path));

        // b.mp4 has no frame: its row stays empty and nothing is stored.
        assertNull(thumbnail(row(list, 1)));
        assertNull(ImagesCache.getInstance().getImageFromWarehouse("/sdcard/Movies/b.mp4"));

        // With the shadow's frames cleared, a.mp4's thumbnail could not be made again, so getting
        // the same bitmap shows row 0 now comes from ImagesCache.
        ShadowMediaMetadataRetriever.reset();
        assertSame(made, thumbnail(row(list, 0)));
    }
}
