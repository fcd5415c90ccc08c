/*
 * Loads file contents as byte arrays and keeps them in memory by path. loadBytes finds or creates
 * the entry for a path under the cache lock, then reads outside that lock. Different paths can
 * therefore load at the same time, while repeated calls for one path share that entry's lock and
 * its stored array. The map is keyed by path alone, so a later call with a different root for the
 * same path reuses the first entry. Entries are never removed.
 */
package ralneRia.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import ralneRia.file.FileEntry;
import ralneRia.resource.PathResolver;

class FileByteCache {
    HashMap<String, CachedFile> entries = new HashMap<>();

    public byte[] loadBytes(String root, String path) {
        CachedFile cachedFile;
        synchronized (this) {
            cachedFile = this.entries.get(path);
            if (cachedFile == null) {
                cachedFile = new CachedFile(root, path);
                this.entries.put(path, cachedFile);
            }
        }
        return cachedFile.read();
    }

    class CachedFile {
        byte[] data;
        private final String root;
        String path;

        CachedFile(String root, String path) {
            this.root = root;
            this.path = path;
        }

        /**
         * Returns the stored array when there is one; otherwise it resolves the path against the
         * root, falling back to the raw path when resolution gives an empty result.
         */
        public synchronized byte[] read() {
            if (this.data != null) {
                return this.data;
            }
            FileEntry fileEntry;
            try {
                String resolved = PathResolver.resolve(this.root, this.path);
                String target = TextUtils.isEmpty(resolved) ? this.path : resolved;
                fileEntry = new FileEntry(target);
            } catch (Exception e) {
                // If resolution or building the FileEntry fails, the method returns null and
                // leaves data unset, so the next call tries again.
                this.data = null;
                return this.data;
            }
            FileInputStream fileInputStream;
            try {
                fileInputStream = fileEntry.file != null ? new FileInputStream(fileEntry.file) : null;
            } catch (Throwable th) {
                fileInputStream = null;
            }
            try {
                File file = fileEntry.file;
                // A missing file gives an empty array, not null, and is not cached.
                int length = file != null ? (int) file.length() : 0;
                if (fileInputStream == null && length == 0) {
                    return new byte[0];
                }
                // Allocates exactly the reported file length and reads until the array is full or
                // the stream ends; a short read leaves zeros at the tail.
                this.data = new byte[length];
                int offset = 0;
                while (offset < length) {
                    int read = fileInputStream.read(this.data, offset, length - offset);
                    if (read == -1) {
                        break;
                    }
                    offset += read;
                }
            } catch (Exception e) {
                // Any read error discards the partial array, so the call returns null and a later
                // call reads again.
                this.data = null;
            } finally {
                // The stream is closed on every path that opened it.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return this.data;
        }
    }
}
