package com.solbevia.ugmate.tools;

/**
 * Writes the stack's unsigned big-endian fields into a byte array. Each write returns the offset
 * of the byte that follows it; only the low bytes of the value are kept.
 */
public class StackWriter {

	public static int WriteUint8(byte[] buf, int offset, long value) {
		buf[offset] = (byte) (value & 0xff);
		return offset + 1;
	}

	public static int WriteUint16(byte[] buf, int offset, long value) {
		buf[offset] = (byte) ((value >> 8) & 0xff);
		buf[offset + 1] = (byte) (value & 0xff);
		return offset + 2;
	}

	public static int WriteUint32(byte[] buf, int offset, long value) {
		WriteUint16(buf, offset, value >> 16);
		return WriteUint16(buf, offset + 2, value);
	}

	public static int WriteByteArray(byte[] buf, int offset, byte[] data) {
		System.arraycopy(data, 0, buf, offset, data.length);
		return offset + data.length;
	}
}
