/*
 * Downloads one file over HTTP on a background thread and reports the result to native code
 * through the native callbacks. RunHTTPFileDownloader starts the task with a file ID, URL and
 * locally stored ETag, and returns it so the caller can later hand it to CancelHTTPFileDownloader.
 * doInBackground sends the stored ETag as If-None-Match. When the server's ETag matches, it first
 * asks native code to load the cached copy. It reads the body only when that load fails or the
 * tags differ, and only on a 200 response; other outcomes go to the error callback.
 */
package com.torverel.ivorysdk.core;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileDownloader extends AsyncTask<String, Void, Void> {
    public String _url;
    public native void OnHTTPFileDownloaded(String fileID, String eTag, byte[] bytes, int byteLength);
    public native boolean TryLoadDataFromCache(String fileID);
    public native void OnHTTPFileLoadedFromCache(String fileID);
    public native void OnHTTPFileDownloadError(String fileID);

    HTTPFileDownloader() {}

    /**
     * args must be in the order fileID, url, localETag. doInBackground reads indexes 0 to 2 before
     * its try block, so fewer than three entries end the task with an exception and no callback.
     */
    public static HTTPFileDownloader RunHTTPFileDownloader(String... args)
    {
        HTTPFileDownloader task = new HTTPFileDownloader();
        task.execute(args);
        return task;
    }

    /**
     * The parameter is typed Object so native code can pass back the reference returned by
     * RunHTTPFileDownloader; any other type fails the cast. cancel(true) also interrupts the
     * worker thread.
     */
    public static void CancelHTTPFileDownloader(@NonNull Object task)
    {
        ((HTTPFileDownloader) task).cancel(true);
    }

    @Override
    protected Void doInBackground(String... params) {
        String fileID = params[0];
        String url = params[1];
        String localETag = params[2];

        InputStream input = null;
        HttpURLConnection connection = null;
        URL urlObj = null;
        try {
            urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            // A server that stops sending data mid-read ends the read after the read timeout.
            connection.setUseCaches(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (localETag != null && !localETag.isEmpty())
            {
                connection.setRequestProperty("If-None-Match", localETag);
            }
            connection.connect();

            // The ETag stays empty when the header is missing. Quotes are stripped so a header of
            // "v1" with quotes compares equal to a stored v1.
            String ETag = "";
            if (connection.getHeaderField("ETag") != null && !connection.getHeaderField("ETag").isEmpty()) {
                ETag = connection.getHeaderField("ETag").replace("\"", "");
            }

            // The cache is tried only with a non-empty stored tag that matches. If
            // TryLoadDataFromCache returns false, control falls through to the status check below.
            if (localETag != null && !localETag.isEmpty() && localETag.equals(ETag)) {
                // Try to load data from cache file.
                if (TryLoadDataFromCache(fileID)){
                    OnHTTPFileLoadedFromCache(fileID);
                    return null;
                }
            }

            // Only status 200 reads a body; any other status, including a not-modified reply,
            // reports an error.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Output stream
                input = connection.getInputStream();
                try {
                    byte[] data = new byte[4096];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int readLength = 0;
                    // read returns -1 at end of stream, which stops the loop; each chunk of up to
                    // 4096 bytes is appended to the in-memory buffer.
                    while ((readLength = input.read(data)) > 0)
                    {
                        output.write(data, 0, readLength);
                    }
                    OnHTTPFileDownloaded(fileID, ETag, output.toByteArray(), output.toByteArray().length);
                }catch (IOException e){
                    PlatformHelper.Instance.LogErrorNative("Failed while reading bytes from " + urlObj.toExternalForm() + ":" + e.getMessage());
                    e.printStackTrace();
                    OnHTTPFileDownloadError(fileID);
                    return null;
                }
            }
            else{
                OnHTTPFileDownloadError(fileID);
                return null;
            }
        }
        catch (Exception e) {
            PlatformHelper.Instance.LogErrorNative("Exception when downloading file:\n" + e.getMessage());
            OnHTTPFileDownloadError(fileID);
        } finally {
            // The finally block runs on every path, including the early returns, so the stream is
            // closed and the connection dropped after any outcome.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
