/*
 * Checks a fixed-size circular byte buffer. Writes that run past the end wrap to the start, and
 * the unread bytes read back in order across the wrap. Moving the read position past the end
 * brings it back to index 0, and Reset leaves nothing to read.
 */
package com.solbevia.ugmate.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CircularBufTest {

	@Test
	public void unreadBytesSurviveTheWrapInOrder() {
		// With capacity 8, writing six bytes and advancing five leaves read position 5 and one
		// unread byte, the 6, all in one region.
		CircularBuf buf = new CircularBuf(8);
		buf.WriteData(new byte[] { 1, 2, 3, 4, 5, 6 });
		buf.AdvanceReadPos(5);
		assertEquals(5, buf.ReadPos());
		assertEquals(1, buf.Length());
		assertFalse(buf.isReadTwoRegion());

		// The four new bytes fill slots 6 and 7 with 7 and 8, then wrap 9 and 10 into slots 0 and
		// 1. The unread span 5..1 now covers two regions.
		buf.WriteData(new byte[] { 7, 8, 9, 10 });
		assertTrue(buf.isReadTwoRegion());
		assertEquals(5, buf.Length());
		// ReadData returns the unread bytes in order without consuming them, so Length is still 5
		// afterwards.
		assertArrayEquals(new byte[] { 6, 7, 8, 9, 10 }, buf.ReadData());
		assertEquals(5, buf.Length());

		// 5 + 3 = 8 wraps to 0, so the rest lies in one region again and starts at RawData index
		// 0.
		buf.AdvanceReadPos(3);
		assertFalse(buf.isReadTwoRegion());
		assertEquals(0, buf.ReadPos());
		assertEquals(9, buf.RawData()[0]);
		assertEquals(10, buf.RawData()[1]);
	}

	@Test
	public void resetEmptiesTheBuffer() {
		CircularBuf buf = new CircularBuf(4);
		buf.WriteData(new byte[] { 1, 2, 3 });
		buf.Reset();
		assertEquals(0, buf.Length());
		// After Reset, ReadData gives an empty array, not null.
		assertEquals(0, buf.ReadData().length);
	}
}
