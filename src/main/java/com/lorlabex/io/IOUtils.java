/*
 * Static helpers that read bundled APK assets and entries of an APK expansion (OBB) zip, through
 * AssetManager and APKExpansionSupport. ListAsset walks an asset directory recursively, and
 * GetAllFilesInApk wraps it to return the collected leaf paths. UnzipAssets first probes the asset
 * with AssetExist, then streams it into a local file in IOBufferSize chunks. UnzipOBBAssets does
 * the same copy from the expansion zip, and AssetExistInOBB only opens an entry to test for it.
 * Both copy methods create missing parent directories, delete the destination file on any
 * exception and report the outcome as a boolean instead of throwing.
 */
package com.lorlabex.io;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IOUtils {
    public static String LOG_TAG = "AndroidIOUtils";
    /**
     * Chunk size in bytes for both copy loops; it is public and non-final, so a change here
     * affects every later copy.
     */
    public static  int IOBufferSize = 1024;

    /**
     * Collects leaf paths depth-first into ret. AssetManager.list gives no children for a file, so
     * that path is added as is, and each child of a directory is recursed into as filename + "/" +
     * child. For example, "data" holding "a.txt" and folder "img" with "b.png" adds "data/a.txt"
     * then "data/img/b.png". An empty directory also lists no children, so it is added like a
     * file.
     */
    public static void ListAsset(final AssetManager assetManager, final String filename, final ArrayList<String> ret) {
        String assets[] = null;
        try
        {
            assets = assetManager.list(filename);
        }
        catch (Exception e)
        {
            // A failed listing logs and returns, and entries already added to ret stay there.
            Log.e(LOG_TAG, e.getMessage());
            return;
        }
        if (assets.length <= 0) {
            ret.add(filename);
        } else {
            for (int i = 0; i < assets.length; i++) {
                ListAsset(assetManager, filename + "/" + assets[i], ret);
            }
        }
    }

    /**
     * Tests for the asset by opening it. An IOException gives false, while a successful open
     * closes the stream and returns true from the finally block, even when close itself fails.
     */
    public static boolean AssetExist(final Activity activity, final String assetPath) {
        final AssetManager am = activity.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetPath);
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                /* 关闭数据流 */
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list filled by ListAsset; after a listing error it holds whatever was gathered
     * before the error, possibly nothing.
     */
    public static ArrayList<String> GetAllFilesInApk(final Activity activity, final String netDirPath) {
        Log.d(LOG_TAG, "GetAllFilesInApk BEGIN");
        ArrayList<String> assetsVector = new ArrayList<String>();
        AssetManager am = activity.getAssets();
        ListAsset(am, netDirPath, assetsVector);
        Log.d(LOG_TAG, "GetAllFilesInApk END");
        return assetsVector;
    }

    /**
     * localDirPath is used as the full destination file path, not as a directory. The asset is
     * opened once by AssetExist and again here for the copy.
     */
    public static boolean UnzipAssets(final Activity activity, final String netDirPath, final String localDirPath) {
        if (!AssetExist(activity, netDirPath)) return false;
        File destFile = new File(localDirPath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            AssetManager am = activity.getAssets();
            is = am.open(netDirPath);
            // The parent directory is made first because FileOutputStream does not create missing
            // directories. For a bare file name getParent is null, so the File constructor throws
            // and the catch below handles it.
            File dir_file = new File(destFile.getParent());
            if (!dir_file.exists()) {
                dir_file.mkdirs();
            }
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[IOBufferSize];
            int count = 0;
            /* 读取 */
            while ((count = is.read(buffer)) != -1) {
                // Only the count bytes filled by this read are written, so a short final chunk is
                // not padded with stale buffer data.
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (Exception e) {
            // Removes the partial or empty output so a failed copy leaves no truncated file
            // behind.
            destFile.delete();
            Log.e(LOG_TAG, e.getMessage());
            return false;
        } finally {
            /* 关闭数据流 */
            KGTools.closeIO(is, fos);
        }
        return true;
    }

    /**
     * Copies the entry netDirPath from the expansion zip for obbVersion and patchVersion into the
     * file localPath. A missing entry shows up as a null stream and returns false before the
     * destination file is created, though its parent directory may already have been made.
     */
    public static boolean UnzipOBBAssets(final Activity activity, final int obbVersion, final int patchVersion, final String netDirPath, final String localPath) {
        Log.d(LOG_TAG, "UnzipOBBAssets BEGIN " +obbVersion +" " +netDirPath + " " + localPath);
        File destFile = new File(localPath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
                    activity.getBaseContext(), obbVersion, patchVersion);
            File dir_file = new File(destFile.getParent());
            if (!dir_file.exists()) {
                dir_file.mkdirs();
            }
            is = expansionFile.getInputStream(netDirPath);
            if (is != null) {
                fos = new FileOutputStream(destFile);
                byte[] buffer = new byte[IOBufferSize];
                int count = 0;
                /* 读取 */
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();

            } else {
                Log.d(LOG_TAG, "inputStream get failed UnzipOBBAssets end");
                return false;
            }
        } catch (Exception e) {
            destFile.delete();
            Log.e(LOG_TAG, e.getMessage());
            Log.d(LOG_TAG, "UnzipOBBAssets end");
            return false;
        } finally {
            /* 关闭数据流 */
            KGTools.closeIO(is, fos);
        }
        return true;
    }

    /**
     * True only when an entry stream opens; that stream is closed again in finally. A null zip, a
     * null stream, an IOException from the lookup or any other exception all give false.
     */
    public static boolean AssetExistInOBB(final Activity activity, final int obbVersion, int patchVersion, final String assetPath) {

        Log.d(LOG_TAG, "AssetExistInOBB Begin " +obbVersion +" " + assetPath);
        try {
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
                    activity.getApplicationContext(), obbVersion, patchVersion);
            if (expansionFile == null) {
                Log.d(LOG_TAG, "expansionFile did not get success, return false");
                return false;
            }
            InputStream is = null;
            try {
                is = expansionFile.getInputStream(assetPath);
                if (is != null) {
                    Log.d(LOG_TAG, "return true");
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, e.getMessage());
                Log.d(LOG_TAG, "return false");
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            return false;
        }

        Log.d(LOG_TAG, "AssetExistInOBB return false ");
        return false;
    }
}
