package com.zenvodor.commons.io;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zenvodor.commons.analytics.Analytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtil {

    /**
     * Copies the content behind the uri (content:// or file://) into a new file in the app's cache
     * directory. The file gets a new unique name starting with "upload" and ending with the
     * extension of the content's MIME type (".tmp" when none is known). A failed copy is reported
     * and the file is returned as far as it was written, or null if it could not be created.
     *
     * @param context
     * @param uri
     * @return the file holding a copy of the content
     */
    public static File getFile(Context context, Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            file = File.createTempFile("upload", extension == null ? null : "." + extension, context.getCacheDir());
            inputStream = context.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Analytics.sendException(context, "Error in copying the picked content to a file", e, false);
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return file;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
