package lib.downloader;

/** Part of the lib.downloader stand-in: called on the main thread as bytes arrive. */
public interface ProgressListener {
    void onProgress(Progress progress);
}
