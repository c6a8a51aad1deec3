package lib.downloader;

/** Part of the lib.downloader stand-in: bytes written so far and the size the server announced (-1 if none). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
