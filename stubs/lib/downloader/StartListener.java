package lib.downloader;

/** Part of the lib.downloader stand-in: called on the main thread when a download starts. */
public interface StartListener {
    void onStartOrResume();
}
