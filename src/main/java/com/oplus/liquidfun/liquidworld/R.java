package com.oplus.liquidfun.liquidworld;

public final class R {
    private R() {
    }
}
