package lib.downloader;

/** Part of the lib.downloader stand-in: the end of a download, on the main thread. */
public interface CompleteListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}
