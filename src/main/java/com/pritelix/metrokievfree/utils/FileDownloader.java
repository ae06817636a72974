/*
 * Downloads one URL into a directory on whatever thread runs it, then reports the result to a
 * Handler. The outcome arrives as one message carrying the given what code. Its obj is the URL
 * itself on success, or the text "Download failed" on a non-200 reply or any exception. Exceptions
 * are also recorded with Crashlytics.
 */
package com.pritelix.metrokievfree.utils;

import android.os.Handler;
import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {
    private int what;
    private Handler handler;
    private String url;
    private String savePath;


    public FileDownloader(int what, String url, String savePath, Handler handler) {
        this.what = what;
        this.handler = handler;
        this.url = url;
        this.savePath = savePath;
    }

    private void download(String downloadUrl, String savePath) {
        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each give up after 3 seconds, which ends in the failure message.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                // The name keeps its leading slash, so a URL ending in /map.png with savePath
                // /files writes /files/map.png. A URL without any slash makes substring throw,
                // which is reported as a failure.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.length());
                fos = new FileOutputStream(savePath + fileName);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                sendMessage(what, this.url);
            } else {
                sendMessage(what, "Download failed");
            }
        } catch (Exception e) {
            sendMessage(what, "Download failed");
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Closes the file, the stream and the connection whether or not the copy worked. Close
            // errors are only printed and do not change the message already sent.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * obtainMessage takes a pooled Message targeted at the handler, so the result is delivered on
     * the handler's thread.
     */
    private void sendMessage(int what, String msg) {
        Message message = handler.obtainMessage(what, msg);
        message.sendToTarget();
    }

    @Override
    public void run() {
        download(url, savePath);
    }
}
