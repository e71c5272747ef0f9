package com.solbevia.ugmate.socket;

/**
 * The owner of a SimoSocket: it gets the bytes read and the SOCKET_MESSAGE_* events.
 */
public interface SocketManager {

	void read(byte[] data);

	void message(int msg);
}
