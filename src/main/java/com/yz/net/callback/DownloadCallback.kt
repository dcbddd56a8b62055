/*
 * Abstract, so each download must supply handlers for progress, the finished File and a failure
 * whose exception may be null.
 */
package com.yz.net.callback

import java.io.File

/**
 * Progress and outcome of HttpRequest.download, called on the main thread.
 */
abstract class DownloadCallback {

    /**
     * Percent of the file received so far, 0 to 100.
     */
    abstract fun onDownloading(progress: Int)

    abstract fun onDownloadSuccess(file: File)

    abstract fun onDownloadFailed(e: Exception?)
}
