package lib.downloader;

/**
 * Part of the lib.downloader stand-in: why a download failed. getCode() is the HTTP status
 * (0 when no answer came), getResponse() the error body the server sent, getMessage() a text.
 */
public class DownloadError {
    private final int code;
    private final String response;
    private final String message;

    public DownloadError(int code, String response, String message) {
        this.code = code;
        this.response = response;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
