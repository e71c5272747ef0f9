package com.solbevia.ugmate.model.stack;

/**
 * The link under StackRxTx: it sends raw bytes and takes the frames that StackRxTx parses.
 */
public interface RxTx {

	boolean canSend();

	void write(byte[] data);

	void processFrame(short port, int nCmd, byte[] payload);

	void sendEncryptionFrame(short port, byte[] partKey, byte[] bytes);

	void sendReliableFrame(short port, int nCmd, byte[] payload, boolean isUniIpData);

	void sendUnreliableFrame(short port, int nCmd, byte[] payload);
}
