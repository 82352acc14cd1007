/*
 * Turns a content Uri, as picked through the storage access framework, into a file-system path
 * string. getRealPathFromURI picks a branch by the Uri's authority and then by its scheme.
 * External-storage documents are mapped by document id onto storage roots. Download documents are
 * resolved through the downloads provider, or else through a Download folder by display name.
 * Media documents are looked up in the MediaStore table for their type, and other content Uris are
 * queried directly. getDataColumn is the shared query helper that reads the "_data" column of the
 * first row. Depending on the branch, the result may be a path, an empty string or null, so
 * callers must handle all three.
 */
package com.gartenex.dinsowmini;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.File;

public class DocumentsContractImpl {

    /**
     * Tag passed to Logger together with each method name.
     */
    private final static String CLASSNAME = "DocumentsContractImpl";

    private boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Matches the authority exactly and case-sensitively; a Uri with no authority gives null, and
     * equals() on the constant turns that into false.
     */
    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * contentUri must be non-null because the first log line dereferences it. The external-storage
     * and download branches return from inside. A download Uri whose document id is empty leaves
     * its branch and is then handled by the scheme checks below.
     */
    public String getRealPathFromURI(Context context, final Uri contentUri) {
        Logger.d(CLASSNAME, "getRealPathFromURI", "uri: " + contentUri.getPath() + ", authority: " + contentUri.getAuthority() +
                ", scheme: " + contentUri.getScheme());
        // Starts as "" rather than null, so the downloads branch can test path.isEmpty() without a
        // null check.
        String path = "";

        if (isExternalStorageDocument(contentUri)) {
            Logger.d(CLASSNAME, "getRealPathFromURI", "external storage uri.");
            final String docId = DocumentsContract.getDocumentId(contentUri);
            Logger.d(CLASSNAME, "getRealPathFromURI", "document id: " + docId);
            // The limit of 2 keeps any later colons in the relative part: "primary:DCIM/a:b.jpg"
            // gives "primary" and "DCIM/a:b.jpg". The id must contain a colon, because split[1] is
            // read on both paths below.
            final String[] split = docId.split(":", 2);
            final String type = split[0];
            Logger.d(CLASSNAME, "getRealPathFromURI", "document type: " + type);

            // For "primary:Download/x.pdf" the result is getLocalAppDirPath(context) +
            // "/Download/x.pdf".
            if ("primary".equalsIgnoreCase(type)) {
                Logger.d(CLASSNAME, "getRealPathFromURI", "primary external storage.");
                return DsmnUtility.getLocalAppDirPath(context) + "/" + split[1];
            }

            Logger.d(CLASSNAME, "getRealPathFromURI", "sd card external storage.");
            // Built the same way as the primary case, and used only to skip the volume that maps
            // to it in the loop below.
            String primaryExternalStoragePath = DsmnUtility.getLocalAppDirPath(context) + "/" + split[1];
            Logger.d(CLASSNAME, "getRealPathFromURI", "primary external storage file path: " + primaryExternalStoragePath);

            // getExternalFilesDirs gives one app-specific directory per volume. Stripping the
            // "/Android/data/<package>/files" part gives each volume's root, so
            // "/storage/XXXX-XXXX/Android/data/<package>/files" becomes "/storage/XXXX-XXXX", and
            // the relative part is then appended.
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
            String externalStorageBlock = "/Android/data/" + context.getApplicationContext().getPackageName() + "/files";

            for (File file : externalStorageFiles) {
                Logger.d(CLASSNAME, "getRealPathFromURI", "external storage path: " + file.getAbsolutePath());
                String externalFilePath = file.getAbsolutePath().replace(externalStorageBlock, "") + "/" + split[1];

                // Skips the volume whose candidate equals the primary path, so only the other
                // volumes are considered.
                if (externalFilePath.equals(primaryExternalStoragePath)) {
                    continue;
                }

                File externalFile = new File(externalFilePath);
                // The first candidate that exists on disk wins, in the order of the array.
                if (!externalFile.exists()) {
                    continue;
                }
                Logger.d(CLASSNAME, "getRealPathFromURI", "external file path: " + externalFile.getAbsolutePath());
                return externalFile.getAbsolutePath();
            }

            // No other volume held an existing file.
            return null;
        } else if (isDownloadsDocument(contentUri)) {
            Logger.d(CLASSNAME, "getRealPathFromURI", "download document uri.");
            // The id is handled in three forms: a "raw:" prefix followed by a path, a numeric row
            // id tried against the downloads provider, or anything else, which falls back to the
            // display name.
            String id = DocumentsContract.getDocumentId(contentUri);
            Logger.d(CLASSNAME, "getRealPathFromURI", "id: " + id);
            String displayName = "";

            Cursor cursor = null;
            try {
                // Queries the Uri itself only to get the display name used by the last fallback. A
                // failure to read the column is logged and leaves displayName empty, and the
                // finally block closes the cursor even when a read throws.
                cursor = context.getContentResolver().query(contentUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    } catch (Exception e) {
                        Logger.e(CLASSNAME, "getRealPathFromURI", "get display name of content fail.", e);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Logger.d(CLASSNAME, "getRealPathFromURI", "content display name: " + displayName);

            if (!TextUtils.isEmpty(id)) {
                if (id.startsWith("raw:")) {
                    // "raw:/storage/emulated/0/Download/a.pdf" becomes
                    // "/storage/emulated/0/Download/a.pdf". replaceFirst treats "raw:" as a regex,
                    // which holds no special characters here.
                    return id.replaceFirst("raw:", "");
                }

                String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads",
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads"
                };

                for (String contentUriPrefix : contentUriPrefixesToTry) {
                    try {
                        // A non-numeric id, such as "msf:12", makes Long.valueOf throw
                        // NumberFormatException. No prefix can take it, so the loop ends there.
                        Uri contentUri_ = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));

                        Logger.d(CLASSNAME, "getRealPathFromURI", "try content-uri: " + contentUri_.getPath());

                        // Any exception from the query is logged here and the loop moves on to the
                        // next prefix.
                        try {
                            String data = getDataColumn(context, contentUri_, null, null);
                            if (data == null) {
                                Logger.e(CLASSNAME, "getRealPathFromURI", "get data column fail (null).");
                                continue;
                            }
                            // An empty data string also counts as no result, so the next prefix is
                            // tried.
                            if (data.isEmpty()) {
                                continue;
                            }
                            Logger.d(CLASSNAME, "getRealPathFromURI", "get data column success, path: " + data);
                            path = data;
                            break;
                        } catch (Exception e) {
                            Logger.e(CLASSNAME, "getRealPathFromURI", "get data column fail", e);
                        }
                    } catch (NumberFormatException e) {
                        Logger.e(CLASSNAME, "getRealPathFromURI", "NumberFormatException occurs", e);
                        break;
                    }
                }

                // Reached when no prefix produced a path, or the id is not a number. If the
                // display-name file is missing, path is still empty here, so "" is returned.
                if (path.isEmpty()) {
                    if (!displayName.isEmpty()) {
                        // Looks for the display name in the app directory's Download folder.
                        // "report.pdf" gives getLocalAppDirPath(context) + "/Download/report.pdf",
                        // which is returned only if the file exists.
                        String contentFilePath = DsmnUtility.getLocalAppDirPath(context) + "/Download/" + displayName;
                        Logger.d(CLASSNAME, "getRealPathFromURI", "try to check content file path: " + contentFilePath);
                        File contentFile = new File(contentFilePath);
                        if (contentFile.exists()) {
                            Logger.d(CLASSNAME, "getRealPathFromURI", "content file path: " + contentFilePath);
                            return contentFilePath;
                        } else {
                            Logger.e(CLASSNAME, "getRealPathFromURI", "content file path: " + path + " does not exist");
                            return path;
                        }
                    }
                }

                // Reached with the provider's path, or with "" when neither the prefixes nor the
                // display name gave one.
                Logger.d(CLASSNAME, "getRealPathFromURI", "content file path: " + path);
                return path;
            }
        }

        if (isMediaDocument(contentUri)) {
            Logger.d(CLASSNAME, "getRealPathFromURI", "media document uri.");
            final String docId = DocumentsContract.getDocumentId(contentUri);
            // There is no split limit here. For "image:35", type is "image" and "35" becomes the
            // argument of the "_id=?" selection.
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri baseUri = null;
            if ("image".equals(type)) {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // Any type other than image, video or audio has no table here, so null is returned.
            if (baseUri == null) {
                return null;
            }

            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{
                    split[1]
            };
            // Null when no row matches or when the table has no "_data" column.
            path = getDataColumn(context, baseUri, selection, selectionArgs);
            Logger.d(CLASSNAME, "getRealPathFromURI", "content file path: " + path);
            return path;
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            Logger.d(CLASSNAME, "getRealPathFromURI", "content document uri.");
            path = getDataColumn(context, contentUri, null, null);
            Logger.d(CLASSNAME, "getRealPathFromURI", "content file path: " + path);

            if (path == null) {
                Logger.d(CLASSNAME, "getRealPathFromURI", "encoded uri path: " + contentUri.getEncodedPath());
                for (String segment : contentUri.getPathSegments()) {
                    Logger.d(CLASSNAME, "getRealPathFromURI", "path segment: " + segment);
                }
                // When the provider gave no path, the Uri's decoded path is rewritten with every
                // "/external_files" replaced, so "/external_files/Download/a.txt" becomes
                // "/storage/emulated/0/Download/a.txt".
                path = contentUri.getPath().replaceAll("/external_files", "/storage/emulated/0");
                Logger.d(CLASSNAME, "getRealPathFromURI", "replaced uri path: " + path);
            }

            return path;
        }

        // Non-content Uris, such as file Uris, return their decoded path unchanged.
        Logger.d(CLASSNAME, "getRealPathFromURI", "other document uri.");
        path = contentUri.getPath();
        Logger.d(CLASSNAME, "getRealPathFromURI", "content file path: " + path);
        return contentUri.getPath();
    }

    /**
     * Runs one query and reads only the first row. It returns the "_data" value when that column
     * exists and null otherwise; a "document_id" column is only logged. The finally block closes
     * the cursor on every path, including the early returns.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            // A null cursor or an empty result gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            boolean hasData = false;
            boolean hasDocId = false;

            // Column names are scanned first because getColumnIndexOrThrow throws when "_data" is
            // missing. Scanning lets such providers yield null instead.
            String[] columns = cursor.getColumnNames();
            for (String column : columns) {
                Logger.d(CLASSNAME, "getDataColumn", "column name: " + column);
                if (column.equals("_data")) {
                    hasData = true;
                } else if (column.equals("document_id")) {
                    hasDocId = true;
                }
            }

            if (hasData) {
                // The value itself may be null for a row that has no path.
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                return path;
            }

            if (hasDocId) {
                String docId = cursor.getString(cursor.getColumnIndexOrThrow("document_id"));
                Logger.d(CLASSNAME, "getDataColumn", "doc id: " + docId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
