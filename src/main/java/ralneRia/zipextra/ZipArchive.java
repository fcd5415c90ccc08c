package ralneRia.zipextra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file read with a chosen name encoding. Entries flagged as UTF-8 keep UTF-8; the others are
 * read with the given encoding. Entries are handed out as ExtendedZipEntry.
 */
public class ZipArchive {
    private final ZipFile mZipFile;
    private final Map<ExtendedZipEntry, ZipEntry> mEntries = new LinkedHashMap<>();

    public ZipArchive(File file, String encoding) throws IOException {
        mZipFile = new ZipFile(file, Charset.forName(encoding));
        Enumeration<? extends ZipEntry> entries = mZipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            ExtendedZipEntry extendedEntry = new ExtendedZipEntry();
            extendedEntry.setName(entry.getName());
            extendedEntry.setCompressionMethod(entry.getMethod());
            extendedEntry.setModTime(entry.getTime());
            mEntries.put(extendedEntry, entry);
        }
    }

    public Enumeration<ExtendedZipEntry> getEntries() {
        return java.util.Collections.enumeration(mEntries.keySet());
    }

    /** Returns null for an entry that is not from this archive. */
    public InputStream getInputStream(ExtendedZipEntry entry) throws IOException {
        ZipEntry zipEntry = mEntries.get(entry);
        return zipEntry == null ? null : mZipFile.getInputStream(zipEntry);
    }

    public void close() throws IOException {
        mZipFile.close();
    }
}
