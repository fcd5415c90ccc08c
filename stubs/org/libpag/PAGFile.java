/*
 * Stand-in for libpag's org.libpag.PAGFile (the PAG animation renderer is native code that cannot
 * run here); written from its caller com.oplus.egview.widget.AodEnvironmentalView.
 * Load gives a composition for an asset that exists and null for one that does not, as libpag does.
 */
package org.libpag;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class PAGFile extends PAGComposition {

    private PAGFile(String path) {
        super(path);
    }

    public static PAGFile Load(AssetManager assets, String path) {
        try (InputStream ignored = assets.open(path)) {
            return new PAGFile(path);
        } catch (IOException e) {
            return null;
        }
    }
}
