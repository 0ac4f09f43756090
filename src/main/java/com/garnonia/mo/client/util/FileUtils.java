/*
 * Builds and creates the app's per-account storage folders and file paths, and copies or moves
 * stream data. Base folders come from the external cache or files directory, using a path built
 * under external storage when the platform returns null and the internal directory when creation
 * fails. Per-account folders add the account id, then audio (with upload and download) or image
 * subfolders, each made on demand by checkDirectory. The copy helpers stream in 1 KB chunks and
 * report success as a boolean instead of throwing.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {
    /**
     * Synchronized on the class, so two callers building the same folder tree at the same time
     * don't race each other's mkdirs.
     */
    public static synchronized void checkDirectory(File dir) {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                if (!dir.delete()) {
                    // 目录不存在，并且也创建不了文件夹，直接抛出异常
                    if (!dir.mkdirs()) {
                        throw new RuntimeException("create file(" + dir + ") fail.");
                    }
                }
            }
        } else {
            // A missing path is created with all its parents, so <files>/42/audio also creates
            // <files>/42; failure throws instead of returning.
            if (!dir.mkdirs()) {
                throw new RuntimeException("create file(" + dir + ") fail.");
            }
        }
    }

    /**
     * 获取外部的cache file
     * 
     * @param context
     * @return
     */
    public static File getExternalCacheDir(final Context context) {
        // May be null when external storage is unavailable, so a fallback path is built instead,
        // e.g. <external root>/Android/data/<package>/cache/.
        File cacheFloder = context.getExternalCacheDir();
        if (cacheFloder == null) {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            cacheFloder = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        // If the external folder can't be created, the internal cache directory is returned
        // instead.
        if (!cacheFloder.isDirectory()) {
            boolean mkResult = cacheFloder.mkdirs();
            if (!mkResult) {
                cacheFloder = context.getCacheDir();
            }
        }
        return cacheFloder;
    }

    public static File getExternalFileDir(final Context context) {
        File fileFloder = context.getExternalFilesDir(null);
        if (fileFloder == null) {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/files/";
            fileFloder = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        if (!fileFloder.isDirectory()) {
            boolean mkResult = fileFloder.mkdirs();
            if (!mkResult) {
                fileFloder = context.getFilesDir();
            }
        }
        return fileFloder;
    }

    /**
     * 根据 accountId 获取外部的缓存文件路径
     * 
     * @param context
     * @param accountId
     * @return
     */
    public static File getUserCacheDir(final Context context, long accountId) {
        // Only the base folder is ensured here; the account subfolder, e.g. <cache>/42 for
        // accountId 42, is returned without being created.
        return new File(getExternalCacheDir(context), String.valueOf(accountId));
    }

    /**
     * 根据 accountId 获取外部文件路径
     * 
     * @param context
     * @param accountId
     * @return
     */
    public static File getUserFileDir(final Context context, long accountId) {
        return new File(getExternalFileDir(context), String.valueOf(accountId));
    }

    public static String getUserRecordFileDir(final Context context, long accountId) {
        // checkDirectory makes <files>/<accountId>/audio, creating the account folder too if
        // needed.
        File dir = new File(getUserFileDir(context, accountId), "audio");
        checkDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static String getUserRecordUploadFileDir(final Context context, long accountId) {
        File dir = new File(getUserRecordFileDir(context, accountId), "upload");
        checkDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static String getUserRecordDownloadFileDir(final Context context, long accountId) {
        File dir = new File(getUserRecordFileDir(context, accountId), "download");
        checkDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static File getUserRecordDownloadFile(final Context context, long accountId, String downloadUrl) {
        // The file name is Digest.encryptWithSha of the URL; the download folder is created but
        // the file itself is not.
        return new File(getUserRecordDownloadFileDir(context, accountId), Digest.encryptWithSha(downloadUrl));
    }

    public static String getUserImageFileDir(final Context context, long accountId) {
        File dir = new File(getUserFileDir(context, accountId), "image");
        checkDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static File getUserImageFile(final Context context, long accountId) {
        // A random UUID run through Digest.encryptWithSha gives a fresh name on each call, with
        // .jpg appended.
        return new File(getUserImageFileDir(context, accountId), Digest.encryptWithSha(UUID.randomUUID().toString())
                + ".jpg");
    }

    /**
     * Targets the public Downloads directory, which this method neither creates nor checks.
     */
    public static File getUserImageSaveFile(final Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Digest.encryptWithSha(UUID.randomUUID().toString()) + ".jpg");
    }

    /**
     * The source is deleted only after copy reports success, and the delete result is ignored, so
     * true can come back while the file still exists; an opening failure is logged and yields
     * false.
     */
    public static boolean cut(File file, OutputStream os) {
        boolean result = false;
        try {
            if (copy(new FileInputStream(file), os)) {
                file.delete();
                result = true;
            }
        } catch (Exception e) {
            Logging.w("", e);
        }
        return result;
    }

    public static boolean copy(InputStream is, OutputStream os) {
        return copy(is, os, true);
    }

    /**
     * When closed is false, the caller keeps ownership of both streams and must close them; close
     * errors are ignored and don't change the result.
     */
    public static boolean copy(InputStream is, OutputStream os, boolean closed) {
        boolean result = false;
        try {
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }

            // Reached only after read returns -1, so a copy interrupted by an exception returns
            // false.
            result = true;
        } catch (Exception e) {
            Logging.w("", e);
        } finally {
            if (closed) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return result;
    }
}
