// Issue 15: the device's frames are read in order; a frame that fails a check is dropped, not stuck on.
package com.solbevia.ugmate.stack.rxtx;

import static org.junit.Assert.assertEquals;

import com.solbevia.ugmate.model.stack.RxTx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackRxTxTest {

	private static byte[] withCheck(int... bytes) {
		byte[] frame = new byte[bytes.length + 1];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
			frame[bytes.length] ^= frame[i];
		}
		return frame;
	}

	@Test
	public void anEncryptedFrameThatFailsItsInnerCheckIsDroppedAndTheNextFrameIsRead() {
		final List<String> frames = new ArrayList<String>();
		StackRxTx rxtx = new StackRxTx(new RxTx() {
			public boolean canSend() {
				return true;
			}

			public void write(byte[] data) {
			}

			public void processFrame(short port, int nCmd, byte[] payload) {
				frames.add(port + ":" + nCmd);
			}

			public void sendEncryptionFrame(short port, byte[] partKey, byte[] bytes) {
			}

			public void sendReliableFrame(short port, int nCmd, byte[] payload, boolean isUniIpData) {
			}

			public void sendUnreliableFrame(short port, int nCmd, byte[] payload) {
			}
		});
		// no DES keys yet, so the inner frame (cmd 1, length 0, check) is read as sent; its check is wrong
		byte[] encrypted = withCheck(StackRxTx.STACK_FRAME_ENCRYTION, 1, 0, 0, 0, 5, 0, 1);
		byte[] inner = { 0, 1, 0, 0, 99 };
		byte[] unreliable = withCheck(StackRxTx.STACK_FRAME_UNRELEIABLE, 1, 0, 2, 0, 0);
		byte[] data = new byte[encrypted.length + inner.length + unreliable.length];
		System.arraycopy(encrypted, 0, data, 0, encrypted.length);
		System.arraycopy(inner, 0, data, encrypted.length, inner.length);
		System.arraycopy(unreliable, 0, data, encrypted.length + inner.length, unreliable.length);
		rxtx.recvStackData(data);
		assertEquals("[1:2]", frames.toString());
	}
}
