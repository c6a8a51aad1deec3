package lib.downloader;

import lib.downloader.request.DownloadRequest;

/**
 * Stand-in for the outside download library (not served by any registry): a small working
 * downloader. download(url, dir, name).build() gives a request; setting its complete listener
 * starts an HTTP GET on a worker thread that writes dir/name, with every listener called on the
 * main thread.
 */
public class Downloader {

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
