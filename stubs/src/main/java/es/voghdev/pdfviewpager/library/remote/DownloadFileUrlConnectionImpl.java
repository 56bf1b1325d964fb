// Stands in for the HttpURLConnection downloader of the pdfviewpager library (es.voghdev.pdfviewpager).
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads on a worker thread with HttpURLConnection. The file is written next to its
 * destination first and renamed when complete, so a failed download never leaves a partial file
 * under the destination name. Callbacks are posted to the main thread.
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int MAX_REDIRECTS = 5;
    private static final int BUFFER_SIZE = 8192;

    private final Handler uiHandler;
    private final Listener listener;

    /**
     * The library's constructor also takes a Context and a Handler and posts the callbacks to that
     * Handler; this stub takes only the listener and always posts them to a Handler it builds on
     * the main looper.
     */
    public DownloadFileUrlConnectionImpl(Listener listener) {
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(destinationPath));
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSuccess(url, destinationPath);
                        }
                    });
                } catch (final Exception e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFailure(e);
                        }
                    });
                }
            }
        }, "DownloadFile").start();
    }

    private void fetch(String url, File destination) throws IOException {
        HttpURLConnection connection = open(url);
        File partial = new File(destination.getPath() + ".part");
        try {
            final int total = connection.getContentLength();
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int written = 0;
                int lastReported = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    // Reported every 64 KiB, so the main thread is not flooded on large files.
                    if (written - lastReported >= 64 * 1024) {
                        lastReported = written;
                        postProgress(written, total);
                    }
                }
                postProgress(written, total);
            } finally {
                out.close();
                in.close();
            }

            if (destination.exists() && !destination.delete()) {
                throw new IOException("Cannot replace " + destination);
            }
            if (!partial.renameTo(destination)) {
                throw new IOException("Cannot write " + destination);
            }
        } finally {
            connection.disconnect();
            if (partial.exists()) partial.delete();
        }
    }

    /**
     * Follows redirects by hand, since HttpURLConnection does not follow one from http to https.
     */
    private HttpURLConnection open(String url) throws IOException {
        String location = url;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                location = new URL(new URL(location), connection.getHeaderField("Location")).toString();
                connection.disconnect();
                continue;
            }
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + location);
            }
            return connection;
        }
        throw new IOException("Too many redirects for " + url);
    }

    private void postProgress(final int progress, final int total) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onProgressUpdate(progress, total);
            }
        });
    }
}
