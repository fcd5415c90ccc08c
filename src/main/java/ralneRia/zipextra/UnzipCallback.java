package ralneRia.zipextra;

/**
 * Told why an unpack failed: -1 bad archive content, -2 no archive, -3 zip format error,
 * -4 other I/O error.
 */
public interface UnzipCallback {
    void onError(int errorCode, String errMsg);
}
