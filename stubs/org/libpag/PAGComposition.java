/*
 * Stand-in for libpag's org.libpag.PAGComposition (the PAG animation renderer is native code that
 * cannot run here); written from the callers in com.oplus.egview. A composition only knows the
 * file it came from.
 */
package org.libpag;

public class PAGComposition {

    private final String mPath;

    PAGComposition(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
