/*
 * Holds helpers for closing streams, cache subdirectories for resized pictures and attachments
 * that are created when first asked for, a byte copy between two file Uris, and a background trim
 * of the attachments directory. Once the files in that directory total MAX_DIRECTORY_SIZE bytes or
 * more, the trim deletes the older half, ordered by last-modified time.
 */
package com.valroto.dudesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FFFileUtils {

    /**
     * Close streams and handle IOExceptions. Generally used for finally blocks
     *
     * @param fileStream output stream to clean up
     */
    public static void cleanUpOutputStream(@NonNull OutputStream fileStream) {
        try {
            // Flushes before closing so buffered bytes are written out. An IOException is printed,
            // not thrown.
            fileStream.flush();
            fileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close streams and handle IOExceptions. Generally used for finally blocks
     *
     * @param fileStream input stream to clean up
     */
    public static void cleanUpInputStream(@NonNull InputStream fileStream) {
        try {
            fileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The leading slash is needed because these names are appended to an absolute path string.
     */
    private static final String RESIZE_DIRECTORY_NAME = "/ff_resize";
    private static final String ATTACHMENTS_DIRECTORY_NAME = "/ff_attachments";
    /**
     * 20,000,000 bytes, a decimal 20 MB rather than 20 MiB (20,971,520).
     */
    private static final long MAX_DIRECTORY_SIZE = 20000000L; //HECK YEA DECIMAL SYSTEM!!!

    @Nullable
    public static File getAttachmentDirectory(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + ATTACHMENTS_DIRECTORY_NAME;
        File attachmentDirectory = new File(path);
        // mkdir creates only the last level and its result is ignored. The File is returned even
        // if creation failed.
        if (!attachmentDirectory.exists()) {
            attachmentDirectory.mkdir();
        }
        return attachmentDirectory;
    }

    public static File getPictureAndResizeDirectory(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + RESIZE_DIRECTORY_NAME;
        File resizeDir = new File(path);
        if (!resizeDir.exists()) {
            resizeDir.mkdir();
        }
        return resizeDir;
    }

    /**
     * Copies the old file's bytes into the new one and leaves the old file in place. It returns
     * false on any exception, in which case the new file may be partly written.
     */
    public static boolean moveFile(Uri oldLocation, Uri newLocation) {
        FileOutputStream out = null;
        FileInputStream reader = null;
        File oldFile = new File(oldLocation.getPath());
        File newFile = new File(newLocation.getPath());
        try {
            out = new FileOutputStream(newFile);
            reader = new FileInputStream(oldFile);
            // Chunks are at most 1024 bytes. For a 2500-byte file the reads are 1024, 1024 and
            // 452. A read of 0 bytes then ends the loop. An empty file gives a zero-length buffer
            // and an empty copy that still returns true.
            int bytesToPull = Math.min(reader.available(), 1024);
            byte[] buff = new byte[bytesToPull];
            int totalPulled = reader.read(buff, 0, bytesToPull);
            while (totalPulled > 0) {
                out.write(buff, 0, totalPulled);
                bytesToPull = Math.min(reader.available(), 1024);
                totalPulled = reader.read(buff, 0, bytesToPull);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                cleanUpOutputStream(out);
            }
            if (reader != null) {
                cleanUpInputStream(reader);
            }
        }
    }

    public static void freeUpAttachmentsSpaceIfNecessary(Context context) {
        File attachmentDirectory = FFFileUtils.getAttachmentDirectory(context);
        // Starts the trim on a worker thread and returns at once.
        new FFFileUtils.CleanUpAttachmentsCache().execute(attachmentDirectory);
    }

    /**
     * Sorts oldest first. Comparing instead of subtracting avoids overflow when the long
     * difference does not fit in an int.
     */
    private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    //DELETE OLDER FILES FIRST
    private static final class CleanUpAttachmentsCache extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... tempFiles) {
            // Only the directory's direct entries are counted and deleted.
            File[] files = tempFiles[0].listFiles();
            if (files != null && files.length > 0) {
                long filesSize = 0L;
                for (File file : files) {
                    filesSize += file.length();
                }

                if (filesSize >= MAX_DIRECTORY_SIZE) {
                    List<File> sortedFiles = Arrays.asList(files);
                    Collections.sort(sortedFiles, FILE_COMPARATOR);
                    // Half rounded down: 7 files delete the 3 oldest and 2 files delete 1.
                    int firstHalfEndIndex = sortedFiles.size() / 2;
                    // the oldest file is always deleted, even when only one file is present
                    int i = 0;
                    do {
                        sortedFiles.get(i).delete();
                        i++;
                    } while (i < firstHalfEndIndex);
                }
            }

            return null;
        }
    }

}
