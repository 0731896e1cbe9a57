package unnamed;

import com.downloader.Priority;

import java.util.HashMap;

/**
 * Collects the settings for one download. Priority defaults to MEDIUM. Timeouts stay 0, and
 * headers, user agent and tag stay null, unless they are set.
 */
public class DownloadRequestBuilder {

    /**
     * The url from where the file
     * should be downloaded
     */
    public String url;

    /**
     * The directory path where the file will be saved.
     */
    public String dirPath;

    /**
     * The file name with which the file will be saved.
     */
    public String fileName;
    /**
     * Configurations
     */
    public int readTimeout;
    public int connectTimeout;
    public String userAgent;
    public Priority priority = Priority.MEDIUM;
    public Object tag;

    public HashMap headers;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * This will return the download request.
     *
     * @return DownloadRequest
     */

    public DownloadRequest build() {
        // The request is constructed directly from this builder's fields.
        return new DownloadRequest(this);
    }
}
