/*
 * Content provider that serves files from the application's assets, using the URI path without its
 * leading slash as the asset name, so path /images/a.jpg opens asset images/a.jpg. Both file-open
 * methods go through AssetManager.openFd and turn an IOException into a FileNotFoundException with
 * a localized message. query reports name, size when known, MIME type and data in one row. Every
 * URI is typed image/jpeg, and insert, delete and update change nothing.
 */
package com.mivorio.dev681117.app942509;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the open and query methods rely on it.
     */
    private AssetManager assetManager;

    private static String getErrorMessage(Uri uri) {
        // Formats the URI into the unable_to_open_file string through the application instance,
        // not this provider's context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        String assetName = path.substring(1);
        if (assetName == null)
            throw new FileNotFoundException(getErrorMessage(uri));
        try {
            // The mode is not consulted; openFd throws IOException for assets stored compressed in
            // the package, which reaches the caller as FileNotFoundException.
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * Ignores the MIME filter and options and opens the asset the same way as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath();
        String assetName = path.substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String     path = uri.getPath(), assetName = path.substring(1);
        AssetFileDescriptor fd = null;
        long        size = 0L;
        if (assetName != null) {
            try {
                fd = this.assetManager.openFd(assetName);
                if (fd != null) {
                    size = fd.getLength();
                    // Only the length is needed, so the descriptor is closed at once and a failing
                    // close is ignored.
                    try { fd.close(); } catch (final IOException ignore) { }
                    fd = null;
                }
            }
            catch (final IOException ex) {
                // Asset cannot be opened: no size is reported.
            }
        }
        // A size of 0, from a failed open or an empty asset, drops the _size column, and the row
        // below keeps the same order as the columns; _display_name and _data both hold the URI's
        // last path segment.
        final String[] columns = (size == 0) ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"};
        final MatrixCursor  mc = new MatrixCursor(columns);
        mc.addRow((size == 0) ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
