/*
 * Serializes a frame from its public fields, which the caller fills before calling toByteArray().
 * A nonzero mCmd writes the reliable type byte, port and command; otherwise a non-null mDesID
 * writes the encryption type byte, port and that ID. Length, sequence, an XOR check byte over the
 * first eight bytes and mMsgLen bytes of mMsg follow.
 */
package com.solbevia.ugmate.stack.rxtx;

import com.solbevia.ugmate.tools.StackWriter;

public class ReliableFrame {
	public int mMsgLen;
	public int mCmd;
	public short mPort;
	public byte[] mDesID;
	public short mSequence;
	private byte mCrc;
	public byte[] mMsg;
	
	public byte[] toByteArray(){
		int offset = 0;
		byte[] frameBuffer = new byte[mMsgLen + StackRxTx.STACK_FRAME_HEADER_LEN_RELEIABLE];
		// If mCmd is 0 and mDesID is null, no type byte is written and the length starts at offset
		// 0.
		if (mCmd != 0) {
			//OCT 2 bytes
			offset = StackWriter.WriteUint8(frameBuffer, offset, StackRxTx.STACK_FRAME_RELEIABLE);
			offset = StackWriter.WriteUint8(frameBuffer, offset,mPort);
			offset = StackWriter.WriteUint16(frameBuffer, offset, mCmd);
		}
		else if (mDesID != null) {
			offset = StackWriter.WriteUint8(frameBuffer, offset, StackRxTx.STACK_FRAME_ENCRYTION);
			offset = StackWriter.WriteUint8(frameBuffer, offset,mPort);
			offset = StackWriter.WriteByteArray(frameBuffer, offset,mDesID);
		}
		offset = StackWriter.WriteUint16(frameBuffer, offset, mMsgLen);
		offset = StackWriter.WriteUint16(frameBuffer, offset, mSequence);
		// 校验字节为帧头前8字节的异或
		mCrc = (byte) (frameBuffer[0] ^ frameBuffer[1] ^ frameBuffer[2] ^
				frameBuffer[3] ^ frameBuffer[4] ^ frameBuffer[5] ^
				frameBuffer[6] ^ frameBuffer[7]);
		offset = StackWriter.WriteUint8(frameBuffer, offset, mCrc);
		if (mMsgLen != 0) {
			System.arraycopy(mMsg,0,frameBuffer,offset,mMsgLen);
		}
		return frameBuffer;
	}

}
