package com.solbevia.ugmate.tools;

/**
 * A fixed-size ring of bytes. Unread bytes start at ReadPos and may wrap past the end of RawData;
 * isReadTwoRegion tells when they do, and ReadData then gives them as one copy.
 */
public class CircularBuf {

	private final byte[] mBuf;
	private int mReadPos;
	private int mLength;

	public CircularBuf(int capacity) {
		mBuf = new byte[capacity];
	}

	public synchronized void Reset() {
		mReadPos = 0;
		mLength = 0;
	}

	/**
	 * Appends data after the unread bytes; when it does not fit, the oldest unread bytes are
	 * dropped.
	 */
	public synchronized void WriteData(byte[] data) {
		for (byte b : data) {
			if (mLength == mBuf.length) {
				AdvanceReadPos(1);
			}
			mBuf[(mReadPos + mLength) % mBuf.length] = b;
			mLength++;
		}
	}

	public synchronized boolean isReadTwoRegion() {
		return mReadPos + mLength > mBuf.length;
	}

	/**
	 * A copy of the unread bytes, in order; nothing is consumed.
	 */
	public synchronized byte[] ReadData() {
		byte[] out = new byte[mLength];
		int first = Math.min(mLength, mBuf.length - mReadPos);
		System.arraycopy(mBuf, mReadPos, out, 0, first);
		System.arraycopy(mBuf, 0, out, first, mLength - first);
		return out;
	}

	public byte[] RawData() {
		return mBuf;
	}

	public synchronized int ReadPos() {
		return mReadPos;
	}

	public synchronized int Length() {
		return mLength;
	}

	public synchronized void AdvanceReadPos(int count) {
		count = Math.min(count, mLength);
		mReadPos = (mReadPos + count) % mBuf.length;
		mLength -= count;
	}
}
