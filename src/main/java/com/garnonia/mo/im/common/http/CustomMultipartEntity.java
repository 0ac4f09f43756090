/*
 * Wraps a multipart HTTP body so that writing it out reports upload progress. writeTo sends the
 * output through a counting stream, which adds up the bytes written and calls the listener. Set
 * the listener before writeTo, because each call captures the current listener in a new counting
 * stream. Without a listener, bytes are still counted but nothing is reported.
 */
package com.garnonia.mo.im.common.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 修改自org.apache.http.entity.mime.MultipartEntity. 当输出内容时会调用ProgressListener.
 * 
 */
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * 上传进度监听器.
     */
    public interface ProgressListener {
        /**
         * 输出内容.
         * 
         * @param writed
         *            字节大小.
         */
        void writed(long writed);
    }

    private ProgressListener progress;

    /**
     * 构造函数.
     * 
     * @param mode
     *            MultipartEntity的模式.
     */
    public CustomMultipartEntity(HttpMultipartMode mode) {
        super(mode);
    }

    /**
     * 设置上传进度监听器.
     * 
     * @param progress
     *            上传进度监听器.
     */
    public void setProgressListener(ProgressListener progress) {
        this.progress = progress;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call wraps the stream anew, so the count starts at zero every time the entity is
        // written.
        super.writeTo(new CountingOutputStream(outstream, progress));
    }

    static class CountingOutputStream extends FilterOutputStream {

        /**
         * The listener fires only once more than 1024 bytes have passed since the last report.
         * With single-byte writes, for example, it fires at 1025 and next at 2050.
         */
        private static final int NOTIFY_DELTA = 1024;

        private ProgressListener listener;
        private long writed = 0;
        private long lastWrited = 0;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Writes straight to the wrapped stream, not through super. FilterOutputStream's array
            // write calls write(int) once per byte, which would count every byte twice.
            out.write(buffer, offset, length);
            writed += length;
            if (listener != null) {
                if (writed - lastWrited > NOTIFY_DELTA) {
                    lastWrited = writed;
                    listener.writed(writed);
                }
            }
        }

        public void write(int oneByte) throws IOException {
            super.write(oneByte);
            writed++;
            if (listener != null) {
                if (writed - lastWrited > NOTIFY_DELTA) {
                    lastWrited = writed;
                    listener.writed(writed);
                }
            }

        }

    }

}
