/*
 * FilterOutputStream base that builds little-endian signature byte arrays once, in a static block
 * via ZipLong.toBytes, for central-directory writing.
 */
package ralneRia.zipextra;

import java.io.FilterOutputStream;

public class AbstractZipOutput extends FilterOutputStream {

    /** Central directory records **/
    protected static final byte[] centralDirSig;
    protected static final byte[] endOfCentralDirSig;

    static {
        ZipLong.toBytes(67324752L);
        ZipLong.toBytes(134695760L);
        centralDirSig = ZipLong.toBytes(33639248L);
        endOfCentralDirSig = ZipLong.toBytes(101010256L);
        ZipLong.toBytes(8448L);
    }

    protected AbstractZipOutput() {
        // The wrapped stream starts as null.
        super(null);
    }
}
