package ralneRia.zipextra;

/**
 * Utility class for four byte integers in the little endian byte order
 * of ZIP files.
 */

public final class ZipLong implements Cloneable {

	/**
	 * Read the four bytes starting at offset 0.
	 *
	 * @param bytes an array of bytes to read the value from
	 * @return the value from the byte array
	 */
	public static long readLong(byte[] bytes) {
		return readLongAt(bytes, 0);
	}

	/**
	 * Read the four bytes starting at offset.
	 *
	 * @param bytes an array of bytes to read the value from
	 * @param offset the offset to start
	 * @return the value from the byte array
	 */
	public static long readLongAt(byte[] bytes, int offset) {
		// Each byte is masked because Java bytes are signed; bytes 0x01, 0x02, 0x03, 0x04 read as
		// 0x04030201, and results stay within 0 to 4294967295.
		long value = ((long) bytes[offset + 3] << 24) & 0xFF000000l;
		value += ((long) bytes[offset + 2] << 16) & 0xFF0000;
		value += ((long) bytes[offset + 1] << 8) & 0xFF00;
		value += (long) bytes[offset] & 0xFF;
		return value;
	}

	/**
	 * Get value as four bytes in little endian byte order.
	 * @return value as four bytes in little endian byte order
	 */
	public static byte[] toBytes(long value) {
		// Lowest byte first; bits above the low 32 are dropped.
		return new byte[] { (byte) ((value & 0xFF)),
				(byte) ((value & 0xFF00) >> 8),
				(byte) ((value & 0xFF0000) >> 16), (byte) ((value & 0xFF000000L) >> 24) };
	}

}
