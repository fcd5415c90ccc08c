package ralneRia.zipextra;

import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipException;

/**
 * ExtraFieldUtils is a utility class for handling ZipExtraFields.
 */
public class ExtraFieldUtils {

    public static final int DEFAULT_FLAGS = 0;

    /** Register of known field classes to their headers */
    private static Hashtable registry = new Hashtable();


    /**
     * Creates an instance of the right ZipExtraField.
     *
     * @param headerId the header identifier
     *
     * @return an instance of the appropriate ZipExtraField
     *
     * @exception InstantiationException
     * @exception IllegalAccessException
     */
    public static ZipExtraField createField(ZipShort headerId)
    throws InstantiationException, IllegalAccessException
    {
        // Header ids with no registered class are kept raw in an UnparseableExtraField under the
        // same header.
        Class c = (Class) registry.get(headerId);
        if (c != null) {
            return (ZipExtraField) c.newInstance();
        }
        UnparseableExtraField field = new UnparseableExtraField();
        field.setHeader(headerId);
        return field;
    }

    /**
     * Split the array into ExtraFields and populate them with the
     * given data.
     *
     * @param data the raw data containing all ExtraFields
     *
     * @return an array of ExtraFields
     *
     * @exception ZipException
     */
    public static ZipExtraField[] parseExtraFields(byte[] data)
    throws ZipException {
        Vector v = new Vector();
        int start = 0;
        // Each record is a 2-byte header id, a 2-byte little-endian length, then that many data
        // bytes.
        while (start <= data.length - 4) {
            ZipShort headerId = new ZipShort(data, start);
            int length = (new ZipShort(data, start + 2)).getValue();
            if (start + 4 + length > data.length) {
                throw new ZipException("data starting at " + start
                        + " is in unknown format");
            }
            try {
                ZipExtraField ze = createField(headerId);
                ze.loadData(data,start + 4,length);
                v.addElement(ze);
                // A 10-byte array whose length bytes hold 6 yields one field and leaves start at
                // 10.
                start += (length + 4);
            } catch (InstantiationException ie) {
                throw new ZipException(ie.getMessage());
            } catch (IllegalAccessException iae) {
                throw new ZipException(iae.getMessage());
            }
        }
        // One to three leftover bytes, too short for a record header, are rejected; an empty array
        // gives an empty result.
        if (start != data.length) { // array not exhausted
            throw new ZipException("data starting at " + start
                    + " is in unknown format");
        }

        ZipExtraField[] result = new ZipExtraField[v.size()];
        v.copyInto(result);
        return result;
    }

}
