/*
 * Copies bytes from a stream, or from an existing file, to a target path in 8 KB blocks. Both
 * copyFile forms end in createFileFromStream, which closes the output and then the input even when
 * a read or write throws.
 */
package com.intel.ark;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileUtilities {

    // Writes the stream to path, replacing any file there, and closes the stream. The folder
    // must already exist.
    public static void createFileFromStream(String path, InputStream in) throws IOException {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at end of stream. A short read writes only the bytes it
                // filled, so a 10,000-byte source is written as 8192 bytes and then 1808.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The output is closed inside the outer try, so the input below is still closed if
                // this close throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        // The FileInputStream is opened before createFileFromStream runs. A missing source
        // therefore throws before anything at the target path is created or truncated.
        createFileFromStream(to, new FileInputStream(from));
    }

    // folder ends with a separator, as the callers' folders do.
    public static void copyFile(String from, String folder, String name) throws IOException {
        copyFile(from, folder + name);
    }
}
