/*
 * Writes the given files that exist into one zip file. Each file becomes a top-level entry named
 * after the file alone, copied in 8192-byte chunks.
 */
package com.zentetor.consumer.fx.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressionUtils {

    /**
     * Each file goes into the zip under its own name; files that do not exist are left out.
     */
    public static void zipFiles(ArrayList<File> files, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.exists()) {
                    continue;
                }
                // Only the file name is used, so two files with the same name in different folders
                // make duplicate entries, and ZipOutputStream throws a ZipException on the second
                // one.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.closeEntry();
            }
        } finally {
            // Closing in finally finishes the zip, including its central directory, even when
            // copying one of the files fails.
            out.close();
        }
    }
}
