/*
 * Stand-in for the device's media store (the provider behind authority "media" that the gallery's picks point
 * at): a picked video's or image's content Uri is answered with its file's path in `_data`, its name and size,
 * and opens the file, as Android's MediaStore does; the images collection lists the images (`_id`, `_data`) by
 * date added. The test adds the files the host's gallery holds.
 */
package com.gartenex.dinsowmini.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class HostMediaStore extends ContentProvider {
    private final List<File> files = new ArrayList<>();
    private final List<Long> images = new ArrayList<>(); // ids, in the order added

    /** The media store of this test's device. */
    public static HostMediaStore open() {
        return Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a video file to the gallery; returns its content Uri. */
    public Uri addVideo(File file) {
        files.add(file);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    /** Adds an image file to the gallery; returns its content Uri. */
    public Uri addImage(File file) {
        files.add(file);
        images.add((long) files.size());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    private File file(Uri uri) {
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            MatrixCursor all = new MatrixCursor(new String[] {"_id", "_data"});
            List<Long> ids = new ArrayList<>(images);
            if (sortOrder != null && sortOrder.equalsIgnoreCase(MediaStore.Images.Media.DATE_ADDED + " DESC")) java.util.Collections.reverse(ids);
            for (long id : ids) all.addRow(new Object[] {id, files.get((int) id - 1).getPath()});
            return all;
        }
        File file = file(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {ContentUris.parseId(uri), file.getPath(), file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return images.contains(ContentUris.parseId(uri)) ? "image/*" : "video/*";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
