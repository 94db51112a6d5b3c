package com.sollario.feedapp.utilities;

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

/**
 * Downloads the file at the first URL argument into the app's cache directory and returns the
 * saved file's path.
 */
public class PuzzleDownload extends AsyncTask<String, String, String> {

    private Context mContext;

    public PuzzleDownload(Context appContext) {
        mContext = appContext;
    }


    @Override
    protected String doInBackground(String... url) {
        int count;
        File cacheFile = null;

        try {
            URL rawUrl = new URL(url[0]);
            // The file name is whatever follows the last '/'. For example, ".../x/cross.pdf" gives
            // "cross.pdf". A cached file with the same name is overwritten.
            String fileName = url[0].substring(url[0].lastIndexOf('/') + 1, url[0].length());

            Log.e("Niv", "fileName " + fileName);
            URLConnection conection = rawUrl.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(rawUrl.openStream(), 8192);

            cacheFile = new File(mContext.getCacheDir(), fileName);
            // Output stream to write file
            OutputStream output = new FileOutputStream(cacheFile);


            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();

        } catch (Throwable e) {
            // A partial file would later be read as the whole puzzle, so it is removed.
            if (cacheFile != null && cacheFile.isFile()) {
                cacheFile.delete();
            }
            cacheFile = null;
            Log.e("Error: ", e.getMessage());
        }


        // Null is returned when the download failed.
        if (cacheFile != null) {
            io.flutter.Log.e("Niv", "puzzle downloaded at " + cacheFile.getPath());
            return cacheFile.getPath();
        } else {
            return null;
        }
    }
}
