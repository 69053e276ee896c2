/*
 * Hands out attachment files as read-only descriptors and supports nothing else: there is no table
 * to query, no MIME type, and every write throws. The provider keeps no state of its own, and each
 * openFile call resolves its path afresh through AttachmentUtilities.
 */
package com.samsung.vvm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.samsung.vvm.common.utility.AttachmentUtilities;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Read-only access to downloaded attachment files. A uri content://AUTHORITY/<account>/<attachment>
 * (see AttachmentUtilities.getAttachmentUri) opens <databases>/<account>.db_att/<attachment>.
 * Other apps read it only through a uri permission grant.
 */
public class AttachmentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing needs setting up, so loading always succeeds.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        return ParcelFileDescriptor.open(AttachmentUtilities.getAttachmentFilename(getContext(),
                Long.parseLong(segments.get(0)), Long.parseLong(segments.get(1))),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
