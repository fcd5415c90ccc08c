/*
 * Case-sensitive name test exposed as a shared FileFilter2 instance; the entry's name is read once
 * and checked against three string conditions.
 */
package ralneRia.util2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ralneRia.file.FileEntry;
import ralneRia.file.FileFilter2;

/**
 * Accepts xml entries whose name contains "manifest" without starting with it.
 */
public final class XmlNameFilter implements FileFilter2 {
    public static final XmlNameFilter INSTANCE = new XmlNameFilter();

    public XmlNameFilter() {
    }

    @Override
    public final boolean accept(FileEntry fileEntry) {
        String name = fileEntry.getName();
        // A null name throws here instead of being rejected.
        Intrinsics.checkNotNullParameter(name, "name");
        // "app_manifest.xml" passes; "manifest.xml" fails the prefix test, "App_Manifest.xml"
        // fails because case matters, and "app_manifest.XML" fails the suffix test.
        return !StringsKt.startsWith(name, "manifest", false) && StringsKt.contains(name, "manifest", false) && StringsKt.endsWith(name, ".xml", false);
    }
}
