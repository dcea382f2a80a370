/*
 * Answers only the video collection and its items, from one in-memory SQLite table created per
 * provider instance. Any other URI under the authority gets null from query and insert here,
 * whereas the device's MediaStore provider also serves images and audio.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the device's media index (MediaStore, authority "media"), which Robolectric, the
 * app's host here, lacks. It is not part of the app: stubs/ is compiled for the tests and the start
 * only. One in-memory SQLite table holds the video columns that the app reads; it answers query on
 * the video collection URI and on an item URI .../video/media/<id>, and insert. scan() fills it
 * from a folder of video files as a media scanner would.
 */
public class MediaIndexProvider extends ContentProvider {

    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        uriMatcher.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        uriMatcher.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("m4v", "video/mp4");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("mkv", "video/x-matroska");
        mimeTypes.put("webm", "video/webm");
        mimeTypes.put("avi", "video/avi");
        mimeTypes.put("ts", "video/mp2ts");
    }

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " duration INTEGER, album TEXT, _data TEXT, _size INTEGER, resolution TEXT,"
                + " date_added INTEGER, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case VIDEO_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // fall through: an item is the collection narrowed to one _id
            case VIDEOS:
                return database.query("video", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != VIDEOS) {
            return null;
        }
        return ContentUris.withAppendedId(uri, database.insert("video", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the MediaStore provider reports a MIME type for its collection
        // and item URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, whereas MediaStore removes the matching rows and returns
        // their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and returns 0, unlike MediaStore, which updates the matching rows.
        return 0;
    }

    /**
     * Adds a row for each video file (by extension) under folder, its album being the name of the
     * folder that holds it. Duration and resolution come from an MP4 or QuickTime header; what
     * can't be read stays empty.
     */
    public static void scan(ContentResolver resolver, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(resolver, file);
                continue;
            }
            String name = file.getName();
            String mimeType = mimeTypes.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (mimeType == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.ALBUM, folder.getName());
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            readHeader(file, values);
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private static void readHeader(File file, ContentValues values) {
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            Directory container = metadata.getFirstDirectoryOfType(Mp4Directory.class);
            Directory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
            int widthTag = Mp4VideoDirectory.TAG_WIDTH, heightTag = Mp4VideoDirectory.TAG_HEIGHT;
            if (container == null) {
                container = metadata.getFirstDirectoryOfType(QuickTimeDirectory.class);
                video = metadata.getFirstDirectoryOfType(QuickTimeVideoDirectory.class);
                widthTag = QuickTimeVideoDirectory.TAG_WIDTH;
                heightTag = QuickTimeVideoDirectory.TAG_HEIGHT;
            }
            // TAG_DURATION_SECONDS is the same tag number in the MP4 and the QuickTime directory.
            if (container != null && container.containsTag(Mp4Directory.TAG_DURATION_SECONDS)) {
                values.put(MediaStore.Video.Media.DURATION,
                        Math.round(container.getRational(Mp4Directory.TAG_DURATION_SECONDS).doubleValue() * 1000));
            }
            if (video != null && video.containsTag(widthTag) && video.containsTag(heightTag)) {
                values.put(MediaStore.Video.Media.RESOLUTION, video.getInt(widthTag) + "x" + video.getInt(heightTag));
            }
        } catch (Exception ex) {
            // not a header that the reader knows: duration and resolution stay empty
        }
    }
}
