package media;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.jaiswalj.ajplayer.DisplayFoldersActivity;
import com.apps.jaiswalj.ajplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not a test: run it by name, as the README
 * says). It registers the media index stand-in, fills it from the folder given as -Dvideos=...,
 * starts the launcher DisplayFoldersActivity, grants storage access when the screen asks for it,
 * as a user would, and prints what the screen shows: its title and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
        MediaIndexProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(),
                new File(System.getProperty("videos", ".")));

        Activity activity = Robolectric.buildActivity(DisplayFoldersActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lvFolderList);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + ((TextView) rows.getView(i, null, list)).getText());
        }
    }
}
