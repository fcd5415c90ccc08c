/*
 * ZipEntry subclass that keeps parsed extra fields, its own name, a compression method and a
 * modification time beside the superclass state. setExtraFields serialises the fields into the raw
 * extra bytes, and setExtra parses raw bytes back into fields, so both views stay in step.
 */
package ralneRia.zipextra;

import java.util.Vector;
import java.util.zip.ZipEntry;

public class ExtendedZipEntry extends ZipEntry {
	private int method = STORED;
	private long modTime = 0;
	private Vector extraFields = null;
	private String name = null;

	protected ExtendedZipEntry() {
		super("");

	}

	public ZipExtraField[] getExtraFields() {
		if (extraFields == null) {
			return new ZipExtraField[0];
		}
		ZipExtraField[] result = new ZipExtraField[extraFields.size()];
		extraFields.copyInto(result);
		return result;
	}

	public void setModTime(long time) {
		modTime = time;
	}

	/**
	 * Each field becomes a two-byte header id, a two-byte length and its data, little-endian via
	 * ZipShort. For example, fields with 3 and 5 data bytes give 2*4+3+5 = 16 bytes, with the
	 * second header starting at offset 7.
	 */
	public void setExtraFields(ZipExtraField[] fields) {
		extraFields = new Vector();
		for (int i = 0; i < fields.length; i++) {
			extraFields.addElement(fields[i]);
		}

		ZipExtraField[] extra = getExtraFields();
		int l = ExtraFieldUtils.DEFAULT_FLAGS;
		int lenExtra = extra.length * 4;
		for (int i = 0; i < extra.length; i++) {
			lenExtra = lenExtra + extra[i].getDataLength().getValue();
		}
		byte[] bExtra = new byte[lenExtra];

		int start = 0;

		for (int i = 0; i < extra.length; i++) {
			System.arraycopy(extra[i].getHeader().toBytes(), 0, bExtra, start, 2);
			System.arraycopy(extra[i].getDataLength().toBytes(), 0, bExtra, start + 2, 2);

			byte[] b = extra[i].getData();
			System.arraycopy(b, 0, bExtra, start + 4, b.length);

			start += (b.length + 4);

		}
		// Calls ZipEntry's setExtra directly, because this class's override would parse the bytes
		// and call back into this method.
		super.setExtra(bExtra);
	}

	/**
	 * Override superclass behaviour by keeping additional info.
	 */
	@Override
    public Object clone() {
		ExtendedZipEntry e = (ExtendedZipEntry) super.clone();
		e.extraFields = (extraFields != null) ? (Vector) extraFields.clone() : null;
		e.method = method;
		e.modTime = modTime;
		// Rebuilds the raw extra bytes from the copied list; the field objects themselves stay
		// shared with the original.
		e.setExtraFields(getExtraFields());
		return e;
	}

	public void setCompressionMethod(int method) {
		this.method = method;
	}

	protected void setName(String name) {
		this.name = name;
	}

	/**
	 * Override superclass behaviour by keeping proper name.
	 */
	@Override
    public String getName() {
		// A name given through setName takes precedence over the superclass name, and hashCode and
		// isDirectory follow it.
		return (name == null) ? super.getName() : name;
	}

	/**
	 * Hash code based on the entry name.
	 */
	@Override
    public int hashCode() {
		return getName().hashCode();
	}

	/**
	 * An entry is a directory when its name ends with a slash.
	 */
	@Override
    public boolean isDirectory() {
		return getName().endsWith("/");
	}

	/**
	 * Override superclass behaviour by creating our own extra fields.
	 */
	@Override
    public void setExtra(byte[] extra) throws RuntimeException {
		// Parse errors in the raw bytes surface as a RuntimeException that carries only the
		// message.
		try {
			setExtraFields(ExtraFieldUtils.parseExtraFields(extra));
			return;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

	}

	/**
	 * Override superclass behaviour by resorting to object identity.
	 */
	@Override
    public boolean equals(Object obj) {
		return (this == obj);
	}

}
