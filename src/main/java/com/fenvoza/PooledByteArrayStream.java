package com.fenvoza;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Takes its backing array from the pool and hands it back on close or on growth, so a buffer lives
 * in at most one stream at a time.
 */
public class PooledByteArrayStream extends ByteArrayOutputStream {
    public final ByteArrayPool pool;

    public PooledByteArrayStream(ByteArrayPool pool, int initialSize) {
        this.pool = pool;
        // Never asks the pool for less than 256 bytes, so a zero or negative size still gets a
        // usable buffer.
        this.buf = pool.getBuffer(Math.max(initialSize, 256));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuffer(this.buf);
        // Dropping the reference after returning it keeps this stream from touching an array the
        // pool may already have given to someone else.
        this.buf = null;

        super.close();
    }

    public final void ensureCapacity(int byteCount) {
        int newSize = count + byteCount;

        // Growth doubles the needed size: with 300 bytes written and 100 more coming, the pool is
        // asked for 800.
        if (newSize > buf.length) {
            byte[] newBuffer = pool.getBuffer(newSize * 2);
            System.arraycopy(buf, 0, newBuffer, 0, count);

            // The old array is returned only after its bytes have been copied out.
            pool.returnBuffer(buf);
            this.buf = newBuffer;
        }
    }

    @Override
    public void finalize() {
        // This also runs after close(), when buf is already null, so the pool receives null in
        // that case.
        pool.returnBuffer(buf);
    }

    @Override
    public synchronized void write(int b) {
        // Growing through the pool first means the superclass write always finds room and never
        // reallocates on its own.
        ensureCapacity(1);
        super.write(b);
    }

    @Override
    public synchronized void write(byte b[], int off, int len) {
        ensureCapacity(len);
        super.write(b, off, len);
    }
}
