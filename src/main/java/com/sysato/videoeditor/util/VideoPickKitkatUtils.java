/*
 * Resolves a picked video's uri to a file path. Document uris from the external storage provider
 * map straight to a path on the primary volume. Document uris from the media provider are looked
 * up by row id in the video table. Any other document uri gives null, and non-document uris go to
 * VideoPickUtils.getPath.
 */
package com.sysato.videoeditor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns a picked video's uri into its file path, document provider uris included. */
public class VideoPickKitkatUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri != null && DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps later colons in the path, so "primary:DCIM/a:b.mp4" gives
            // ["primary", "DCIM/a:b.mp4"].
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && parts.length == 2
                    && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            // For an id such as "video:42", parts[1] = "42" is matched against _ID. The prefix
            // before the colon is not checked.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                return VideoPickUtils.queryData(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media._ID + "=?", new String[] {parts[1]});
            }
            // Covers other providers and non-primary volumes.
            return null;
        }
        return VideoPickUtils.getPath(context, 0, uri);
    }
}
