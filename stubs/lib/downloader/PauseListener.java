package lib.downloader;

/** Part of the lib.downloader stand-in; this downloader never pauses, so it is never called. */
public interface PauseListener {
    void onPause();
}
