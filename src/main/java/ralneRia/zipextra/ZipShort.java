package ralneRia.zipextra;

/**
 Utility class that represents a two byte integer with conversion
 rules for the little endian byte order of ZIP files.
 */
 
 public final class ZipShort implements Cloneable {
     private int value;
     
     /**
      * Create instance from two bytes at the offset.
      *
      * @param bytes an array of bytes from which to construct the <code>ZipShort</code>.
      * @param offset The position in the first byte to use.
      */
     public ZipShort(byte[] bytes, int offset)
     {
        value = readShort(bytes, offset);
     }
     
     /**
      * Create instance from a number.
      *
      * @param reading the value to store.
      */
     public ZipShort(int reading)
     {
        // Stored unchecked; only the low 16 bits survive toBytes().
        value = reading;
     }

     /**
      * Get as a short.
      *
      * @return the unsigned value as an int.
      */
     public int getValue() {
         return value;
     }
                 
     /**
      * Get value as two bytes in little endian byte order.
      *
      * @return the unsigned 2 byte value as an array of 2 bytes with little-endian ordering.
      */
     public byte[] toBytes(){
         byte[] newBuff = new byte[2];
         newBuff[0] = (byte) (this.value & 0xFF);
         newBuff[1] = (byte) ((this.value & 0xFF00) >> 8);
         return newBuff;
     }
     
     
     public static int readShort(byte[] bytes, int startByte)
     {
        // Reads offset+1 as the high byte and offset as the low byte: bytes 0x34, 0x12 give
        // 0x1234, or 4660, always within 0 to 65535.
        startByte++;
        int result = ((bytes[startByte] << 8) & 0xFF00);
        startByte--;
        result += (bytes[startByte] & 0xFF);
        return result;
     }
     
     /**Override to make two instances with same value equal.
      * @param obj an object to compare
      * @return true if the objects are equal
      */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ZipShort)) {
            return false;
        }
        // Value equality, with a matching hashCode, lets a fresh ZipShort read from data find its
        // entry in the ExtraFieldUtils registry.
        return value == ((ZipShort) obj).getValue();
     }
     
     /**
     * Override to make two instances with same value equal.
     *@return the value stored in the ZipShort
     */
     @Override
     public int hashCode() {
         return value;
     }
 }
