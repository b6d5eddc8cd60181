package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small working replacement (written for this project) of the expansion-file reader that Google
 * Play's downloader library ships and no registry serves: the entries of one or more zip files
 * read as one, an entry of a file added later (the patch) standing over the same entry of an
 * earlier one (the main file).
 */
public class ZipResourceFile {

    private final List<File> mFiles = new ArrayList<>();

    public void addPatchFile(File zipFile) {
        mFiles.add(zipFile);
    }

    boolean isEmpty() {
        return mFiles.isEmpty();
    }

    /**
     * A stream of the entry at that path (closing it closes the zip), or null when no file holds
     * it.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = mFiles.size() - 1; i >= 0; i--) {
            final ZipFile zip = new ZipFile(mFiles.get(i));
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry == null || entry.isDirectory()) {
                zip.close();
                continue;
            }
            return new FilterInputStream(zip.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zip.close();
                    }
                }
            };
        }
        return null;
    }
}
