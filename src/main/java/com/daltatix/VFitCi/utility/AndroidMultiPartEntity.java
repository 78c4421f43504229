/*
 * Wraps the stream the multipart body is written to in a counting filter. A ProgressListener then
 * receives the cumulative number of bytes sent after every write, which can drive upload progress.
 * The body uses httpmime's browser-compatible multipart mode.
 */
package com.daltatix.VFitCi.utility;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that reports, while it is written, how many bytes have gone out so far.
 */
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made for each writeTo call, so totals restart at 0 if the entity is
        // written again. Counts include boundaries and part headers as well as file data.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Passes every byte through and tells the listener the running total after each write.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Overridden so a block reaches the stream in one call, where the inherited
         * FilterOutputStream version writes byte by byte. For example, writes of 4096 and then 100
         * bytes report 4096 and then 4196.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            // The listener must be non-null, and it runs on whichever thread writes the body.
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
