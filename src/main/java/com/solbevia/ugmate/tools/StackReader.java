package com.solbevia.ugmate.tools;

/**
 * Reads the stack's unsigned big-endian fields from a byte array. Each read stores the offset of
 * the byte that follows it in next.
 */
public class StackReader {

	public static short ReadUint8(byte[] buf, int offset, StackInteger next) {
		next.setValue(offset + 1);
		return (short) (buf[offset] & 0xff);
	}

	public static int ReadUint16(byte[] buf, int offset, StackInteger next) {
		next.setValue(offset + 2);
		return ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
	}

	public static long ReadUint32(byte[] buf, int offset, StackInteger next) {
		long high = ReadUint16(buf, offset, next);
		return high << 16 | ReadUint16(buf, offset + 2, next);
	}

	public static byte[] ReadByteArray(byte[] buf, int offset, int length, StackInteger next) {
		byte[] out = new byte[length];
		System.arraycopy(buf, offset, out, 0, length);
		next.setValue(offset + length);
		return out;
	}
}
