package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Small working replacement (written for this project) of the expansion-file support that Google
 * Play's downloader library ships and no registry serves: finds the app's main and patch .obb
 * files in its obb folder (Android/obb/PKG on the shared storage) and opens them as one
 * ZipResourceFile.
 */
public class APKExpansionSupport {

    /**
     * The expansion files main.MAIN.PKG.obb and patch.PATCH.PKG.obb in Android/obb/PKG (a
     * version of 0 or less skips that file); null when neither exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String pkg = ctx.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        File main = mainVersion > 0 ? new File(obbDir, "main." + mainVersion + "." + pkg + ".obb") : null;
        File patch = patchVersion > 0 ? new File(obbDir, "patch." + patchVersion + "." + pkg + ".obb") : null;
        ZipResourceFile zip = new ZipResourceFile();
        if (main != null && main.isFile()) {
            zip.addPatchFile(main);
        }
        if (patch != null && patch.isFile()) {
            zip.addPatchFile(patch);
        }
        return zip.isEmpty() ? null : zip;
    }
}
