package com.oplus.dataprovider;

public final class R {
    private R() {
    }
}
