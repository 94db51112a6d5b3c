/*
 * Downloads one puzzle file into the app cache on a background thread. It reports the start,
 * percentage progress and the final local path, or null on failure, to a listener. AsyncTask runs
 * doInBackground off the main thread and the three listener callbacks on it, in the order
 * pre-download, progress, post-download. A file already in the cache under the same name is
 * returned without being downloaded again.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPuzzle extends AsyncTask<String, String, String> {

    private Context mContext;
    private String fontName;
    private String puzzleId;
    private DownloadPuzzleListener downloadPuzzleListener;

    public DownloadPuzzle(Context context, String fontName,
                          String puzzleId, DownloadPuzzleListener downloadPuzzleListener) {
        mContext = context;
        this.fontName = fontName;
        this.puzzleId = puzzleId;
        this.downloadPuzzleListener = downloadPuzzleListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (downloadPuzzleListener != null) {
                downloadPuzzleListener.onPreDownload();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        File file = null;
        try {
            URL urlFile = new URL(sUrl[0]);
            // The cache name is the text after the last '/', e.g. "a/b/p42.zip" gives "p42.zip".
            // PuzzleFragment derives the same name from the same URL to find the file later.
            String fileName = sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1, sUrl[0].length());
            Log.e("Niv", "fileName " + fileName);
            // This connection only supplies the content length; the bytes are read from a second
            // stream opened on the URL.
            URLConnection connection = urlFile.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // Instantiate the buffered input stream for reading the data from the remote server.
            input = new BufferedInputStream(urlFile.openStream(), 8192);

            // Output stream to write file.
            file = new File(mContext.getCacheDir(), fileName);
            // Checked after connecting, so a cached file is returned without reading any of the
            // response.
            boolean exists = file.exists();
            if (exists) {
                Log.e("Niv", "file.exists() " + file.exists());
                return file.getPath();
            } else {
                int bytesRead;
                long total = 0;
                byte data[] = new byte[1024];

                output = new FileOutputStream(file);
                while ((bytesRead = input.read(data)) != -1) {
                    // Progress uses long arithmetic, so total * 100 cannot overflow an int; e.g.
                    // 512 of 2048 bytes publishes "25". A reported length of 0 makes the division
                    // throw, which ends in the catch below.
                    total += bytesRead;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    // writing data to file
                    output.write(data, 0, bytesRead);
                }
                // closing streams
                output.flush();
                output.close();
                input.close();
            }
        } catch (Throwable throwable) {
            Log.e("Error: ", throwable.getMessage());
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable ignored) {
                }
            }
            // Deleting the partial file keeps a truncated download from being taken as a cached
            // copy by the existence check on a later run.
            if (file != null) {
                file.delete();
            }
            return null;
        }
        return file != null ? file.getPath() : null;
    }


    @Override
    protected void onProgressUpdate(String... progress) {
        try {
            if (downloadPuzzleListener != null) {
                downloadPuzzleListener.onProgressUpdate(progress);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("Niv", "result " + result);
        try {
            if (downloadPuzzleListener != null) {
                downloadPuzzleListener.onPostDownloaded(result);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Callbacks run on the main thread and are skipped when no listener was given.
     * onPostDownloaded receives the cached file path, or null when the download failed.
     */
    public interface DownloadPuzzleListener {

        void onPreDownload();

        void onProgressUpdate(String... progress);

        void onPostDownloaded(String zipResult);

    }
}
