/*
 * Carries the arguments of one ContentResolver query; FileScanner reads these final fields
 * directly from the same package.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.database.Cursor;
import android.net.Uri;

/**
 * Queries a content provider; each row goes through the converter.
 */
public class MediaScanParam extends FileScanner.BaseScannerParams {
    final Uri uri;
    final String[] projection;
    final String selection;
    final String[] selectArgs;
    final String sortOrder;
    /**
     * Initialised once with the open cursor, then called per row; a null result drops that row.
     */
    final Converter<Cursor, ScanResult> converter;

    public MediaScanParam(Uri uri, String[] projection, String selection, String[] selectArgs, String sortOrder,
                          Converter<Cursor, ScanResult> converter) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectArgs = selectArgs;
        this.sortOrder = sortOrder;
        this.converter = converter;
    }
}
