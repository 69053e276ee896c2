package com.samsung.vvm.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore as an app with shared-storage access sees it: every file written under
 * shared storage is indexed (a files row found by its _data path), while rows can't be inserted
 * with a _data path. Robolectric's own fake indexes nothing written through java.io.File.
 */
public class IndexedMediaStore extends ContentProvider {
    private final List<String> mIndexed = new ArrayList<>();

    public static IndexedMediaStore install() {
        return Robolectric.setupContentProvider(IndexedMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Files.FileColumns._ID});
        if (selection != null && selection.startsWith(MediaStore.Files.FileColumns.DATA) && selectionArgs != null) {
            File file = new File(selectionArgs[0]);
            if (file.isFile() && file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                if (!mIndexed.contains(file.getPath())) {
                    mIndexed.add(file.getPath());
                }
                cursor.addRow(new Object[] {mIndexed.indexOf(file.getPath()) + 1});
            }
        }
        return cursor;
    }

    /** The path of a files row, as the device's MediaStore would answer for it. */
    public String pathOf(Uri uri) {
        return mIndexed.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Mutation of _data is not allowed");
    }

    @Override
    public String getType(Uri uri) {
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
