package app.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Holds the results of the last picked image or video. Fields that a result does not touch keep
 * their earlier values, so fileDescriptor can outlive a later video pick.
 */
public final class MediaPicker
{
    /** The activity whose content resolver and package name the picker uses. */
    public Activity activity;
    /** The file-system path of the returned media. */
    public String filePath;
    /** The data string of the returned intent. */
    public String dataString;
    /** The decoded image or video thumbnail of the returned media. */
    public Bitmap image;
    /** The file descriptor of a returned image, closed once the image is decoded. */
    public FileDescriptor fileDescriptor;
    /** Callback for the picker. */
    public Callback callback;

    /**
     * Constructor for the media picker.
     * @param activity the activity whose content resolver the picker uses.
     */
    public MediaPicker(Activity activity)
    {
        this.activity = activity;
    }

    public interface Callback
    {
    }

    /**
     * Handles a returned activity result: request code 3 decodes the returned image,
     * request codes 2 and 4 load the thumbnail of the returned video.
     * @param requestCode the request code of the finished activity.
     * @param resultCode the result code of the finished activity.
     * @param data the returned intent containing the location of the picked media.
     * @return whether the result was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The data string is recorded for every result, including cancelled and unhandled ones.
        if (data != null)
            dataString = data.getDataString();

        // Request code 1 needs no work beyond recording the data string.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            return true;

        if (requestCode == 3 && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                Uri uri = data.getData();

                if (uri != null)
                {
                    FileDescriptor descriptor = null;
                    ParcelFileDescriptor parcelDescriptor = null;

                    try
                    {
                        parcelDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
                        descriptor = parcelDescriptor.getFileDescriptor();
                    }
                    catch (Exception exception)
                    {  // The descriptor stays null when the content cannot be opened.
                    }
                    finally
                    {
                        // Assigned in finally so that a failed open replaces the earlier
                        // descriptor with null.
                        fileDescriptor = descriptor;
                    }

                    // Runs before decoding; filePath becomes null if the content cannot be
                    // queried.
                    resolveFilePath(uri);

                    try
                    {
                        Bitmap bitmap = null;
                        String sourcePath = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // Decode the bounds first to pick a sample size for a 400 x 240 target.
                        options.inJustDecodeBounds = true;

                        if (!TextUtils.isEmpty(sourcePath))
                            BitmapFactory.decodeFile(sourcePath, options);
                        else if (fileDescriptor != null)
                            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);

                        // Example: a 4000 x 3000 image gives min(10, 12) = 10. Images smaller than
                        // 400 x 240 give 0, which BitmapFactory treats as 1, so they are decoded
                        // at full size.
                        int inSampleSize = Math.min(options.outWidth / 400, options.outHeight / 240);

                        // Must be cleared, or the second pass would again return only the bounds.
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = inSampleSize;
                        options.inPurgeable = true;

                        if (!TextUtils.isEmpty(sourcePath))
                            bitmap = BitmapFactory.decodeFile(sourcePath, options);
                        else if (fileDescriptor != null)
                            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                        // Reached only when decoding does not throw, so a null result from
                        // BitmapFactory still replaces the previous image.
                        image = bitmap;
                    }
                    catch (OutOfMemoryError | Exception exception)
                    {  // The previous image is kept when decoding fails.
                    }
                    finally
                    {  // Held open until here, so the descriptor stays valid while it is decoded.
                        if (parcelDescriptor != null)
                            try { parcelDescriptor.close(); } catch (IOException e) { }
                    }
                }
            }

            // An OK result counts as handled even when nothing could be opened or decoded.
            return true;
        }

        // Request codes 2 and 4 are handled the same way.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            loadVideoThumbnail(data);
            return true;
        }

        if (requestCode == 4 && resultCode == Activity.RESULT_OK)
        {
            loadVideoThumbnail(data);
            return true;
        }

        // Non-OK results and other request codes are reported as not handled.
        return false;
    }

    /**
     * Returns the uri of the returned media: the data string if set, else a
     * {@code FileProvider} uri for the file path, else null.
     * @param context the context used to resolve the {@code FileProvider}.
     * @return the uri of the returned media or null.
     */
    public Uri toUri(Context context)
    {
        Uri result;

        // A non-empty data string takes precedence over the file path.
        if (TextUtils.isEmpty(dataString))
        {
            if (TextUtils.isEmpty(filePath))
                result = null;
            else
            {
                String authority;

                // Without an activity the authority is null.
                if (activity == null)
                    authority = null;
                else
                    authority = activity.getPackageName() + ".fileprovider";
                File file = new File(filePath);

                result = FileProvider.getUriForFile(context, authority, file);
            }
        }
        else
            result = Uri.parse(dataString);

        return result;
    }

    /**
     * Loads the thumbnail of the video returned in the intent.
     * @param data the returned intent containing the location of the video.
     */
    public void loadVideoThumbnail(Intent data)
    {
        if (data != null)
        {
            Uri contentUri = data.getData();

            if (contentUri != null)
            {
                // filePath is refreshed before the thumbnail query runs.
                resolveFilePath(contentUri);

                Cursor cursor = null;
                Bitmap thumbnail = null;

                try
                {
                    cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
                    // The thumbnail is looked up by the _ID of the first row. An empty cursor or a
                    // missing column throws, and the exception is caught below.
                    cursor.moveToFirst();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                            activity.getContentResolver(),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                            MediaStore.Video.Thumbnails.MINI_KIND, options);
                }
                catch (Exception e)
                {  // The thumbnail stays null when the video cannot be read.
                }
                finally
                {
                    // Unlike an image pick, a failure here clears image to null.
                    image = thumbnail;

                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }

    /**
     * Uses cursor and column definitions to locate the file-system resource for the media.
     * @param contentUri the Uri for the device content for the media.
     */
    public void resolveFilePath(Uri contentUri)
    {
        Cursor cursor = null;
        String path = null;

        try
        {
            cursor = activity.getContentResolver().query(contentUri, null, null, null, null);

            cursor.moveToFirst();

            // Reads the DATA column of the first row. An empty result or a missing column throws
            // and leaves the path null.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        catch (Exception ignored)
        {  // The path stays null when the content cannot be queried.
        }
        finally
        {
            // filePath is always overwritten, with null on any failure.
            filePath = path;

            if (cursor != null)
                cursor.close();
        }
    }
}
