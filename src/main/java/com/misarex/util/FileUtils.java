/*
 * Reads a whole file into memory and returns it as one line of Base64 text, and deletes a file or
 * a directory tree depth-first.
 */
package com.misarex.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * File encoding and deletion helpers.
 */
public class FileUtils {

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from file.length(); the loop keeps reading because one read may
            // return fewer bytes, stops at end of stream, and only the off bytes read are encoded.
            byte[] buffer = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < buffer.length && (len = in.read(buffer, off, buffer.length - off)) != -1) {
                off += len;
            }
            return Base64.encodeToString(buffer, 0, off, Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file, or the directory with everything under it.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be listed; its children are then
            // skipped and the delete below returns false unnoticed.
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        file.delete();
    }
}
