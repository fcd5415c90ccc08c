package ralneRia.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder of a theme. It is a File whose listings give FileEntry again; file is the
 * entry itself, for callers that open streams on it.
 */
public class FileEntry extends File {
    public final File file = this;

    public FileEntry(String path) {
        super(path);
    }

    /** The entries the filter accepts; null when this is no readable folder. */
    public FileEntry[] list(FileFilter2 filter) {
        return listFiles(filter);
    }

    /** Every entry of this folder; null when this is no readable folder. */
    public FileEntry[] listAll() {
        return listFiles((FileFilter2) null);
    }

    public FileEntry[] listFiles(FileFilter2 filter) {
        String[] names = super.list();
        if (names == null) {
            return null;
        }
        List<FileEntry> entries = new ArrayList<>();
        for (String name : names) {
            FileEntry entry = new FileEntry(getPath() + File.separator + name);
            if (filter == null || filter.accept(entry)) {
                entries.add(entry);
            }
        }
        return entries.toArray(new FileEntry[0]);
    }
}
