package ralneRia.util2;

import ralneRia.files.FileEntry;
import ralneRia.files.FileFilter2;
import ralneRia.collections.Intrinsics;
import ralneRia.text2.StringsKt;

/**
 * Accepts xml entries whose name contains "manifest" without starting with it.
 */
public final class XmlNameFilter implements FileFilter2 {
    public static final XmlNameFilter INSTANCE = new XmlNameFilter();

    private XmlNameFilter() {
    }

    @Override
    public final boolean accept(FileEntry fileEntry) {
        String name = fileEntry.getName();
        Intrinsics.checkNotNullParameter(name, "name");
        // Matching is case-sensitive. For example, "theme_manifest.xml" passes, while
        // "manifest.xml" and "theme_manifest.txt" do not.
        return !StringsKt.startsWith(name, "manifest", false, 2, null) && StringsKt.contains(name, "manifest", false, 2, null) && StringsKt.endsWith(name, ".xml", false, 2, null);
    }
}
