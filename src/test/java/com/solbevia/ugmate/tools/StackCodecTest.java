/*
 * Checks that StackWriter and StackReader agree on big-endian unsigned fields. Each write returns
 * the offset just past its field. Each read stores that next offset in a StackInteger, which the
 * test feeds back as the start of the following read.
 */
package com.solbevia.ugmate.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StackCodecTest {

	@Test
	public void writerAndReaderAgreeOnBigEndianUnsignedFieldsAndOffsets() {
		byte[] buf = new byte[10];
		// Field widths of 1, 2, 4 and 2 bytes move the offset 0, 1, 3, 7, 9, and the tenth byte
		// keeps its initial 0.
		int off = StackWriter.WriteUint8(buf, 0, 0xFE);
		off = StackWriter.WriteUint16(buf, off, 0xABCD);
		// 0xF1020304 is above Integer.MAX_VALUE, so it is passed and read back as a long; getting
		// it back equal shows the high bit is not sign-extended.
		off = StackWriter.WriteUint32(buf, off, 0xF1020304L);
		off = StackWriter.WriteByteArray(buf, off, new byte[] { 7, 8 });
		assertEquals(9, off);
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xAB, (byte) 0xCD, (byte) 0xF1, 2, 3, 4, 7, 8, 0 }, buf);

		StackInteger next = new StackInteger(0);
		assertEquals(0xFE, StackReader.ReadUint8(buf, 0, next));
		assertEquals(1, next.getValue());
		assertEquals(0xABCD, StackReader.ReadUint16(buf, next.getValue(), next));
		assertEquals(3, next.getValue());
		assertEquals(0xF1020304L, StackReader.ReadUint32(buf, next.getValue(), next));
		assertEquals(7, next.getValue());
		assertArrayEquals(new byte[] { 7, 8 }, StackReader.ReadByteArray(buf, next.getValue(), 2, next));
		assertEquals(9, next.getValue());
	}

	@Test
	public void negativeValuesAreWrittenAsTheirLowUnsignedBytes() {
		byte[] buf = new byte[3];
		// (byte) -1 is stored as 0xFF and (short) -2 as 0xFF 0xFE, so the unsigned reads return
		// 255 and 65534.
		StackWriter.WriteUint8(buf, 0, (byte) -1);
		StackWriter.WriteUint16(buf, 1, (short) -2);
		StackInteger next = new StackInteger(0);
		assertEquals(255, StackReader.ReadUint8(buf, 0, next));
		assertEquals(0xFFFE, StackReader.ReadUint16(buf, 1, next));
	}
}
