package lib.downloader;

/** Part of the lib.downloader stand-in; the callers implement nothing and never cancel. */
public interface CancelListener {
}
