/*
 * Wraps an OkHttp request body so that writing it goes through a forwarding sink, which counts the
 * bytes against the declared length and notifies the listener when the percentage changes.
 */
package com.obravia.android.spencer.core.user.api

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * Sends [body] unchanged and reports to [listener] how much of it is written, in percent, each
 * time that number changes.
 */
class ProgressRequestBody(private val body: RequestBody, private val listener: Listener) : RequestBody() {

    interface Listener {
        fun onProgress(progress: Int)
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val countingSink = Okio.buffer(object : ForwardingSink(sink) {
            private var written = 0L
            private var lastProgress = -1

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // An unknown length of -1, or a length of 0, reports nothing and avoids a division
                // by zero.
                if (total > 0) {
                    // For 250 of 1000 bytes this gives 25; multiplying first keeps integer
                    // division from rounding to 0.
                    val progress = (written * 100 / total).toInt()
                    if (progress != lastProgress) {
                        lastProgress = progress
                        listener.onProgress(progress)
                    }
                }
            }
        })
        body.writeTo(countingSink)
        // The buffer holds bytes back until it is flushed, so the last counted writes can happen
        // only here.
        countingSink.flush()
    }
}
