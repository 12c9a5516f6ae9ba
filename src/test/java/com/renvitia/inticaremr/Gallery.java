/*
 * Acts as the media store's provider in Robolectric tests, keeping images as files in the shared
 * Pictures directory. install registers it under the MediaStore authority, and add inserts a row
 * and then writes a JPEG through the resolver. Row ids are list positions plus one, and each
 * inserted row gets input and output stream suppliers over its file, so the app reads back exactly
 * the bytes written. The nested Media shadow decodes those bytes for getBitmap.
 */
package com.renvitia.inticaremr;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's media store, as the host holds it for the app: images are rows (_id, _data) over
 * files in the shared Pictures folder; an insert makes a new row whose file the writer fills.
 */
public class Gallery extends ContentProvider {

    /**
     * Index i holds the file of row id i + 1; rows are never removed, so ids stay stable for the
     * whole run.
     */
    private final List<File> files = new ArrayList<>();

    /** Registers the media store on this host. */
    public static void install() {
        // Must run before add or before the app queries the store, since both go through the
        // resolver.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A picture as the phone's camera or a download would have put it in the gallery. */
    public static Uri add(Bitmap picture) throws Exception {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            // The output stream exists only because insert registered a supplier for this row, so
            // insert must come first.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int id = 1; id <= files.size(); id++) {
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == id) {
                rows.addRow(new Object[]{id, files.get(id - 1).getPath()});
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Names follow the row count, IMG_1.jpg, IMG_2.jpg and so on; an older file with the same
        // name is overwritten when the row is written.
        File file = new File(dir, "IMG_" + (files.size() + 1) + ".jpg");
        files.add(file);
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        // The file's bytes, as the store opens them (the host has no file descriptors to hand out).
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        // The suppliers run at every open, so each read starts from the file's beginning and sees
        // what the last write left.
        resolver.registerInputStreamSupplier(row, () -> open(() -> new FileInputStream(file)));
        resolver.registerOutputStreamSupplier(row, () -> open(() -> new FileOutputStream(file)));
        return row;
    }

    /**
     * Turns the checked exception of opening a file, such as FileNotFoundException, into an
     * unchecked one, since the suppliers cannot throw checked exceptions.
     */
    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, matching what add writes.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is removed; zero rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing is changed; zero rows are reported.
        return 0;
    }

    /**
     * The store's Images.Media.getBitmap as the phone runs it, the picture decoded from the row's
     * bytes (Robolectric's own gives a blank 100 x 100 one); robolectric.properties names it for
     * all tests, so that they keep one sandbox.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed after decoding; BitmapFactory returns null when the bytes are
            // not an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
