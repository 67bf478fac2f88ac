/*
 * Reads files and streams fully into byte arrays, saves a stream to a file under an optional size
 * cap, and recursively deletes directories. The path-based reader opens a FileInputStream and
 * passes it to the stream reader. The stream reader wraps it in a buffer and copies it into memory
 * in 2 KB chunks through the private copy loop. The save method copies in 1 KB chunks straight to
 * disk and checks the size cap only after the copy has ended. Failures come back as null, an empty
 * array or false, except in the directory delete, which declares Exception.
 */
package com.bytedance.sdk.openadsdk.em.at;

import com.bytedance.sdk.component.utils.em;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class at {
    // File signatures of GIF87a, GIF89a, JPEG and PNG images.
    private static final byte[] at = new byte[]{'G', 'I', 'F', '8', '7', 'a'};
    private static final byte[] dd = new byte[]{'G', 'I', 'F', '8', '9', 'a'};
    private static final byte[] n = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] qx = new byte[]{(byte) 0x89, (byte) 'P', (byte) 'N',
            (byte) 'G', (byte) 0xD, (byte) 0xA, (byte) 0x1A, (byte) 0xA};

    /**
     * Reads the whole file, or returns null if it does not exist or cannot be opened.
     */
    public static byte[] at(final String fileName) {
        // The existence check only screens out missing paths; a directory or unreadable file still
        // reaches the stream constructor and ends in the catch returning null.
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The stream reader closes fis through its buffered wrapper, so no close is needed
            // here; an empty file or a read failure inside it yields a zero-length array, not
            // null.
            byte[] bytes = at(fis);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes a directory with all of its contents; does nothing for anything else.
     */
    public static void dd(String filePath) throws Exception {
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        for (int i = 0, count = files.length; i < count; i++) {
            // Subdirectories are emptied by recursion before that call's own delete at its end,
            // since File.delete removes only empty directories; the boolean results of every
            // delete are ignored.
            if (files[i].isDirectory()) {
                dd(files[i].getAbsolutePath());
            } else {
                files[i].delete();
            }
        }
        file.delete();
    }

    /**
     * Saves the stream to savePath/fileName and closes it. When maxSize (in megabytes) is not
     * Integer.MIN_VALUE and more data than that was written, the file is deleted and false is returned.
     */
    public static boolean at(InputStream inputStream
            , String savePath, String fileName, long maxSize) {
        if (inputStream == null) {
            return false;
        }
        // Limits are in bytes: maxSize 5 gives 5 * 1048576 = 5242880. The 1 TB default applies
        // only when maxSize is Integer.MIN_VALUE, and in that case the size check in finally is
        // skipped anyway.
        final long MEGA_ = 1024 * 1024;
        final long TERA_ = 1024L * 1024L * MEGA_;
        long limitSize = TERA_;
        if (maxSize != Integer.MIN_VALUE) {
            limitSize = maxSize * MEGA_;
        }
        File file = null;
        FileOutputStream output = null;
        byte[] buffer = new byte[1024];
        int read = 0;
        long total = 0;
        try {
            File path = new File(savePath);
            // Proceeds if the directory already exists or was created; mkdirs also builds any
            // missing parents.
            if (!(path.exists() || path.mkdirs())) {
                return false;
            }
            file = new File(path, fileName);
            output = new FileOutputStream(file);
            // The whole stream is written before any size check, so an oversize input is fully
            // copied to disk first.
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                total += read;
            }
            output.flush();
            output.close();
            // Nulling output after closing tells the finally block not to close it again.
            output = null;
            inputStream.close();
            // The finally block still runs after this return: if the cap was exceeded it deletes
            // the file, and its return false replaces this true. Example: maxSize 1 with 2 MB
            // written gives total 2097152 > 1048576, so the result is false.
            return true;
        } catch (Exception e) {
            // On failure total holds the bytes copied so far, and the partial file stays on disk
            // unless it is over the cap.
            em.dd("FileUtils", "save inputstream error: " + e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // This closes the input on every path, including when the try threw before
                // reaching its own close.
                inputStream.close();
                if (maxSize != Integer.MIN_VALUE && total > limitSize) {
                    if (file != null) {
                        file.delete();
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the copy threw and the size check in finally did not return first.
        return false;

    }

    /**
     * Reads the stream to its end and closes it; returns an empty array on null input or failure.
     */
    public static byte[] at(InputStream inputStream) {
        if (inputStream == null) return new byte[0];
        BufferedInputStream in = new BufferedInputStream(inputStream);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Example: a 5000-byte stream is read at most 2048 bytes at a time until read returns
            // -1, and the returned array holds all 5000 bytes.
            at(in, out, 2 * 1024);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered wrapper also closes the caller's stream; close failures are
                // swallowed so they cannot replace the result.
                in.close();
                out.close();
            } catch (Exception e) {

            }
        }
        return new byte[0];
    }

    /**
     * Copies until read returns -1 and returns the byte total; a zero-length read just loops
     * again, and nothing is flushed or closed here.
     */
    private static long at(InputStream in, OutputStream out, int bufSize) throws IOException {
        byte[] buf = new byte[bufSize];
        int len = in.read(buf);
        long size = 0;
        while (len >= 0) {
            out.write(buf, 0, len);
            size += len;
            len = in.read(buf);
        }
        return size;
    }
}
