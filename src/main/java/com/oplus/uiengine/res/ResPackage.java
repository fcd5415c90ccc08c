/*
 * Common contract for checking, unpacking and hashing a resource package without exposing how it
 * is stored.
 */
package com.oplus.uiengine.res;

import java.io.File;

import ralneRia.zipextra.UnzipCallback;

public interface ResPackage {   // 进一步抽象，屏蔽File对外部的依赖

    boolean exists();

    boolean unpack(File dstFolder, UnzipCallback callback);

    String getMd5();
}
