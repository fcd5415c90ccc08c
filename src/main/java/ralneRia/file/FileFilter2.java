package ralneRia.file;

/** Picks entries of a folder listing. */
public interface FileFilter2 {
    boolean accept(FileEntry entry);
}
