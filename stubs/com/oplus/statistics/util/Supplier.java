// Stand-in for the OEM statistics SDK interface com.oplus.statistics.util.Supplier, written from its callers.
package com.oplus.statistics.util;

public interface Supplier {
    Object get();
}
