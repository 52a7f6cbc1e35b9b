package com.dravevo.core.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the core module: assets, text files, unpacking downloaded packages, deleting.
 */
public class FileUtils {

    /** The text of an asset, or "" when it cannot be read. */
    public static String readAssertResource(Context context, String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            return new String(readAll(is), "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    /** The text of a file, or "" when it cannot be read. */
    public static String readFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            return new String(readAll(is), "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    /** Copies the stream into dir/name (the directory is made if needed) and closes it. */
    public static boolean writeToFile(String dir, String name, InputStream is) {
        OutputStream os = null;
        try {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            os = new FileOutputStream(new File(folder, name));
            copy(is, os);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Unpacks a zip stream into destDir, which is made if needed. Entries that would land outside
     * destDir fail the whole unpack.
     */
    public static boolean unZipStream(InputStream is, String destDir) {
        ZipInputStream zis = null;
        try {
            File dest = new File(destDir);
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            String destPath = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zis, os);
                    } finally {
                        os.close();
                    }
                }
                zis.closeEntry();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(zis != null ? zis : is);
        }
    }

    /** Deletes a file or a directory tree at this path. */
    public static void deletePathReal(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /** Deletes a file or a directory tree. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(is, bos);
        return bos.toByteArray();
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
