package ralneRia.zipextra;

/**
 * Wrapper for extra field data whose header id has no registered field class.
 */
public class UnparseableExtraField implements ZipExtraField {

    private ZipShort header;
    private byte[] data;

    /**
     * The Header-ID.
     *
     * @return ZipShort     The value stored in the Header-ID field.
     */
    @Override
    public ZipShort getHeader() {
        return header;
    }

    /**
     * The length of the data in the Header.
     *
     * @return ZipShort    The value stored in the Length field.
     */
    @Override
    public ZipShort getDataLength() {
        // loadData must run first, since the length comes from the stored array.
        return new ZipShort(data.length);
    }

    /**
     * Populate data from this array as if it was in local file data.
     *
     * @param data An array of bytes
     * @param offset The start offset
     * @param length The number of bytes in the array from offset
     */
    @Override
    public void loadData(byte[] data, int offset, int length) {
        // Copies the slice, so later changes to the source array do not alter this field.
        byte[] tmp = new byte[length];
        System.arraycopy(data, offset, tmp, 0, length);
        this.data = tmp;
    }

    /**
     * The data in the Header.
     *
     * @return byte[]     The data stored in the Extra.
     */
    @Override
    public byte[] getData() {
        // Returns the stored array itself, so changes made by the caller alter this field.
        return this.data;
    }

    /**
     * The Header-ID.
     *
     * @param header the value for the header id for this extrafield.
     */
    public void setHeader(ZipShort header) {
        this.header = header;
    }
}
