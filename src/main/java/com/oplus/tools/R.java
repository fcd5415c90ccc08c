package com.oplus.tools;

public final class R {
    private R() {}
}
