package ralneRia.zipextra;

import java.util.zip.ZipException;

/**
 * General format of extra field data.
 *
 * @see UnparseableExtraField
 */
public interface ZipExtraField {
    /**
     * The Header-ID.
     *
     * @return The HeaderId value
     */
    ZipShort getHeader();

    /**
     * Length of the extra field in the local file data - without
     * Header-ID or length specifier.
     *
     * @return the length of the field (<b>not</b> including the
     *         four byte of Header-ID and Size in the header)
     */
    ZipShort getDataLength();

    /**
     * Populate data from this array as if it was in local file data.
     *
     * @param data an array of bytes
     * @param offset the start offset
     * @param length the number of bytes in the array from offset
     *
     * @exception ZipException on error
     */
    void loadData(byte[] data, int offset, int length)
            throws ZipException;


    /**
     * Get the data as for inclusion into the local file data.
     *
     * @return the data for placement into the LFD.
     */
    byte[] getData();
}
