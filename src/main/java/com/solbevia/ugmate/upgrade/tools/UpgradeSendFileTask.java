/*
 * Sends a byte array over a socket connection in frames of up to 1024 bytes, and reports progress,
 * socket events and completion to a callback. One shared instance holds both the connection and
 * the send state. execute stores the data and either starts sending at once or connects first; in
 * the second case the socket's success message starts the send. Sending runs on a new thread that
 * takes the instance lock for each frame.
 */
package com.solbevia.ugmate.upgrade.tools;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.socket.SimoSocket;
import com.solbevia.ugmate.socket.SocketManager;
import com.solbevia.ugmate.state.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

public class UpgradeSendFileTask implements SocketManager {
    public static final String TAG = "UpgradeSendFileTask";

    private static UpgradeSendFileTask instance = new UpgradeSendFileTask();
    public static UpgradeSendFileTask getInstance() {
        return instance;
    }

    private SimoSocket mSimoSocket;
    /**
     * Volatile because the send thread reads it outside the lock, in its loop condition.
     */
    private volatile boolean mIsConnected;
    private IUpgradeManagerCallback mUpgradeManager;
    private static final int kMaxFrameLen = 1024;

    private byte mData[] = null;
    private int offset = 0;
    private int length = 0;
    private int tempSendSize = 0;

    /**
     * This action code is passed back with every callback; it starts at 2, and disconnect resets
     * it to 2.
     */
    private int mAction = 2;

    public void connect() {
        LogHelper.d(TAG, "- connect() -");
        // Reuses a socket that is already held, and builds one from the stack URL with fixed port
        // and type only when none is held.
        if (null == mSimoSocket) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", ConnectionManager.SIMO_STACK_URL);
            map.put("port", 9018);
            map.put("type", 8);
            mSimoSocket = new SimoSocket(map, this);
        }
        mSimoSocket.connect();
    }

    public synchronized void disconnect() {
        LogHelper.d(TAG, "- disconnect() ----------");
        // Cleared first, so the send thread stops before its next frame and, seeing false, skips
        // sendFileEnd.
        setConnected(false);
        if (null != mSimoSocket) {
            mSimoSocket.cancel();
            mSimoSocket = null;
        }
        mUpgradeManager = null;
        mData = null;
        offset = 0;
        length = 0;
        mAction = 2;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    private void setConnected(boolean connected) {
        mIsConnected = connected;
    }

    @Override
    public void read(byte[] val) {

    }

    @Override
    public void message(int val) {
        LogHelper.d(TAG, "-- message() --" + val);

        if (null != mUpgradeManager) {
            mUpgradeManager.message(mAction, val);
        }

        // 1: 连接成功
        if (val == SimoSocket.SOCKET_MESSAGE_CREATE_SUCCEED) {
            setConnected(true);
            beginSend();
        } else {
            // Any other message counts as a lost connection, which stops a running send before its
            // next frame.
            setConnected(false);
        }
    }

    public void execute(int action, IUpgradeManagerCallback cb, byte[] data) {
        if (data != null) {
            LogHelper.d(TAG, "-- execute() -- data.length:" + data.length);
        }
        mAction = action;
        mUpgradeManager = cb;
        offset = 0;
        // data must be non-null here, because its length is read directly.
        length = data.length;
        mData = data;
        tempSendSize = 0;
        mUpgradeManager.updateProgressView(mAction, 0, 0, length, 0);
        // When not yet connected, sending starts later from message, once the socket reports
        // success.
        if (mIsConnected) {
            beginSend();
        } else {
            connect();
        }
    }

    private void beginSend() {
        writeForOld();
    }

    private void updateProgress(int len) {
        tempSendSize += len;
        // Reports only after more than 1% has built up since the last report. With a length of
        // 100000, one 1024-byte frame gives 1024*100/100000 = 1, which is not enough; the second
        // frame gives 2, so a report goes out and the count resets.
        if (tempSendSize * 100 / length > 1) {
            mUpgradeManager.updateProgressView(mAction, 0, offset, length, tempSendSize);
            tempSendSize = 0;
        }
    }

    /**
     * 分包发送文件的方式
     */
    private void writeForOld() {
        LogHelper.d(TAG, "-- writeForOld() -- offset:" + offset + ",File length:" + length);
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (mIsConnected) {
                    // disconnect() holds the same lock, so no frame is sent while it clears the fields.
                    synchronized (UpgradeSendFileTask.this) {
                        if (!mIsConnected) {
                            break;
                        }
                        // Sends full frames while at least 1024 bytes remain; the rest goes out in
                        // one last, shorter frame, which ends the loop.
                        if (length - offset >= kMaxFrameLen) {
                            byte[] frame = new byte[kMaxFrameLen];
                            System.arraycopy(mData, offset, frame, 0, kMaxFrameLen);
                            mSimoSocket.write(frame);
                            if (null != mUpgradeManager) {
                                updateProgress(kMaxFrameLen);
                            }
                            offset += kMaxFrameLen;
                        } else {
                            byte[] frame = new byte[length - offset];
                            System.arraycopy(mData, offset, frame, 0, length - offset);
                            mSimoSocket.write(frame);
                            if (null != mUpgradeManager) {
                                // The final report passes the size of the last frame as value, not
                                // the accumulated count.
                                mUpgradeManager.updateProgressView(mAction, 0, offset, length, length - offset);
                            }
                            break;
                        }
                    }
                }

                synchronized (UpgradeSendFileTask.this) {
                    // Completion is reported only if the connection lasted through the whole send
                    // and a callback is still set.
                    if (mIsConnected && null != mUpgradeManager) {
                        mUpgradeManager.sendFileEnd(mAction, UpgradeException.UPGREDE_EXCEPTION_SEND_FILE_OVER, length);
                    }
                }
            }
        };
        thread.start();
    }

    public interface IUpgradeManagerCallback {
        public void sendFileEnd(int action, int errorCode, int fileSize);

        public void updateProgressView(int action, int what,
                                       int current, int total, int value);

        public void message(int action, int value);

    }
}
