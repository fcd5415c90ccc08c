/*
 * Stand-in for libpag's org.libpag.PAGSurface (native GL surface); written from its caller
 * com.oplus.egview.widget.view.CustomPAGView. There is no surface content to clear here.
 */
package org.libpag;

public class PAGSurface {

    public boolean clearAll() {
        return false;
    }
}
