/*
 * Injectable singleton that builds buffered file streams, zip readers and MD5 digests, plus an
 * InputStream wrapper that counts the bytes passing through it.
 */
package com.evmevex.varsity.android.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    /**
     * Passes every read through to the wrapped stream and adds the number of bytes returned to a
     * running count; end of stream adds nothing.
     */
    public static class MonitoredInputStream extends InputStream {
        private final InputStream _wrappedStream;
        private int _bytesRead = 0;

        public MonitoredInputStream(InputStream is) throws FileNotFoundException {
            _wrappedStream = is;
        }

        @Override
        public int read() throws IOException {
            int c = _wrappedStream.read();
            if (c != -1) {
                ++_bytesRead;
            }
            return c;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int c = _wrappedStream.read(buffer);
            if (c != -1) {
                _bytesRead += c;
            }
            return c;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int c = _wrappedStream.read(buffer, offset, count);
            if (c != -1) {
                _bytesRead += c;
            }
            return c;
        }

        @Override
        public void close() throws IOException {
            _wrappedStream.close();
            super.close();
        }
    }

    @Inject
    public StreamFactory() {
    }

    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public InputStream createFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        // bufferSize must be positive, or BufferedInputStream throws IllegalArgumentException.
        return new BufferedInputStream(new FileInputStream(file), bufferSize);
    }

    public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        // The monitor sits above the buffer, so it counts bytes delivered to the caller rather
        // than bytes fetched from the file.
        return new MonitoredInputStream(createFileInputStream(file, bufferSize));
    }

    public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
        // With append false an existing file is truncated; in either case a missing file is
        // created, and FileNotFoundException is thrown if it cannot be opened.
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    public OutputStream createFileOutputStream(File file, boolean append, int bufferSize)
            throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
    }

    public ZipInputStream createZipInputStream(InputStream inputStream) {
        // Closing the returned stream also closes inputStream.
        return new ZipInputStream(inputStream);
    }

    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
        // Returns a new digest on each call, because a MessageDigest keeps state between updates;
        // it throws NoSuchAlgorithmException if no provider offers MD5.
        return MessageDigest.getInstance("MD5");
    }
}
