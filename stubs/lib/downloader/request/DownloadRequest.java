package lib.downloader.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.downloader.CancelListener;
import lib.downloader.CompleteListener;
import lib.downloader.DownloadError;
import lib.downloader.PauseListener;
import lib.downloader.Progress;
import lib.downloader.ProgressListener;
import lib.downloader.StartListener;

/**
 * Part of the lib.downloader stand-in: one download. Setting the complete listener starts it
 * (the callers call nothing after it). The file is written to a ".part" file and renamed when
 * the whole body has arrived, so a failed download leaves no file under the asked name.
 */
public class DownloadRequest {

    public static class Builder {
        private final String url, dirPath, fileName;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url, dirPath, fileName;
    private StartListener startListener;
    private ProgressListener progressListener;
    private CompleteListener completeListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartListener(StartListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(PauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(CancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public DownloadRequest setOnCompleteListener(CompleteListener listener) {
        completeListener = listener;
        Thread worker = new Thread(this::run, "downloader");
        worker.setDaemon(true);
        worker.start();
        return this;
    }

    private void run() {
        if (startListener != null) MAIN.post(startListener::onStartOrResume);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                InputStream err = connection.getErrorStream();
                fail(code, err == null ? "" : readAll(err), "HTTP " + code);
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            File part = new File(dir, fileName + ".part");
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    Progress progress = new Progress(done, total);
                    if (progressListener != null) MAIN.post(() -> progressListener.onProgress(progress));
                }
            }
            File target = new File(dir, fileName);
            target.delete();
            if (!part.renameTo(target)) {
                fail(code, "", "cannot write " + target);
                return;
            }
            if (completeListener != null) MAIN.post(completeListener::onDownloadComplete);
        } catch (Exception e) {
            fail(0, "", String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(int code, String response, String message) {
        new File(dirPath, fileName + ".part").delete();
        DownloadError error = new DownloadError(code, response, message);
        if (completeListener != null) MAIN.post(() -> completeListener.onError(error));
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
