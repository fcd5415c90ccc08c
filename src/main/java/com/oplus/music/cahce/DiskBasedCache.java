package com.oplus.music.cahce;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reader side of the music app's disk cache of downloaded images. Each cache file is a header
 * (magic, key, etag, dates, ttls and response headers; numbers little-endian, strings as a long
 * length then UTF-8 bytes) followed by the data.
 */
public class DiskBasedCache {
    /** Magic number of the current header version. */
    static final int CACHE_MAGIC = 0x20150306;

    private DiskBasedCache() {
    }

    /**
     * Reads exactly length bytes; throws IOException when the stream ends first or the length is
     * negative.
     */
    public static byte[] streamToBytes(CountingInputStream cis, int length) throws IOException {
        if (length < 0) {
            throw new IOException("streamToBytes length=" + length);
        }
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        while (pos < length && ((count = cis.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    private static int read(InputStream is) throws IOException {
        int b = is.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    static int readInt(InputStream is) throws IOException {
        int n = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            n |= read(is) << shift;
        }
        return n;
    }

    static long readLong(InputStream is) throws IOException {
        long n = 0;
        for (int shift = 0; shift < 64; shift += 8) {
            n |= ((long) read(is) & 0xFF) << shift;
        }
        return n;
    }

    static String readString(CountingInputStream cis) throws IOException {
        long length = readLong(cis);
        return new String(streamToBytes(cis, (int) length), "UTF-8");
    }

    /**
     * Counts the bytes read through it, so the caller knows where the data after the header
     * starts.
     */
    public static class CountingInputStream extends FilterInputStream {
        public long bytesRead;

        public CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int result = super.read();
            if (result != -1) {
                bytesRead++;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                bytesRead += result;
            }
            return result;
        }
    }

    public static class CacheHeader {
        String key;
        String etag;
        long serverDate;
        long lastModified;
        long ttl;
        long softTtl;
        Map<String, String> responseHeaders;

        /**
         * Reads a header from the stream's current position; throws IOException for a wrong magic
         * number or a short stream.
         */
        public static CacheHeader readHeader(CountingInputStream is) throws IOException {
            int magic = readInt(is);
            if (magic != CACHE_MAGIC) {
                throw new IOException("cache file has a wrong magic number");
            }
            CacheHeader header = new CacheHeader();
            header.key = readString(is);
            header.etag = readString(is);
            header.serverDate = readLong(is);
            header.lastModified = readLong(is);
            header.ttl = readLong(is);
            header.softTtl = readLong(is);
            int size = readInt(is);
            if (size < 0) {
                throw new IOException("readHeader size=" + size);
            }
            header.responseHeaders = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                header.responseHeaders.put(readString(is).intern(), readString(is).intern());
            }
            return header;
        }
    }
}
