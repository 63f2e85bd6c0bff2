/*
 * Writes text lines to a named file inside a log subdirectory of the given files directory,
 * opening it lazily on the first log call and keeping the writer open until close. With append
 * false an existing file is emptied at that first open; with append true new lines follow the old
 * ones. getContentUri shares the file through a FileProvider, so it has a file only once log has
 * run.
 */
package com.miberex.token.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.miberex.token.R;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileLogger implements Closeable {
    @NonNull
    private final Context context;
    @NonNull
    private final File filesDir;
    @NonNull
    private final String fileName;
    private final boolean append;
    @Nullable
    private BufferedWriter writer;
    @Nullable
    private FileOutputStream outputStream;
    @Nullable
    File file;

    /**
     * Constructor
     *
     * @param context  application context
     * @param filesDir {@link Context#getFilesDir}
     * @param fileName file name (i.e. 'app.log')
     * @param append   whether to append the file
     */
    public FileLogger(@NonNull Context context,
                      @NonNull File filesDir,
                      @NonNull String fileName,
                      boolean append) {
        this.context = context;
        this.filesDir = filesDir;
        this.fileName = fileName;
        this.append = append;
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered writer flushes pending text before the streams are released.
        if (writer != null) writer.close();
        if (outputStream != null) outputStream.close();
    }

    public void log(@NonNull String message) throws IOException {
        if (file == null || writer == null) {
            // Opens the file once; later calls reuse the same writer, and nothing reaches disk
            // until flush or close.
            prepareFile();
        }

        writer.write(message);
        writer.newLine();
    }

    public void flush() throws IOException {
        // also flush a buffer to file
        if (writer != null) writer.flush();
    }

    public Uri getContentUri() {
        return FileProvider.getUriForFile(context, "com.miberex.token.fileprovider", file);
    }

    private void prepareFile() throws IOException {
        File fileLogDir = new File(filesDir, context.getString(R.string.dir_log));
        if (!fileLogDir.exists()) {
            if (!fileLogDir.mkdirs()) {
                throw new IOException("Directory " + fileLogDir.toString() + "was not created");
            }
        }

        file = new File(fileLogDir, fileName);
        // Deleting here and then opening the stream without append starts the file empty; an
        // existing file in append mode is left as is.
        if (file.exists() && !append) {
            if (!file.delete()) {
                throw new IOException("File " + file.toString() + "was not deleted");
            }
        } else if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException("File " + file.toString() + "was not created");
            }
        }

        outputStream = new FileOutputStream(file, append);
        // OutputStreamWriter encodes text with the platform default charset.
        writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    }

    @NonNull
    @Override
    public String toString() {
        return "FileLogger{" +
                "fileName='" + fileName + '\'' +
                ", append=" + append +
                '}';
    }
}
