/*
 * Implements a framed link layer on top of an RxTx transport. Outgoing payloads become unreliable,
 * reliable or DES-encrypted frames, each with a one-byte XOR header check. Incoming bytes are
 * buffered and parsed back into port, cmd and payload calls to RxTx.processFrame. Reliable and
 * encrypted sends are queued in a 50-slot ring: sendNextFrame writes the slot at mTxFramesIndex
 * and advances it, and a matching incoming ACK also frees the head slot and sends the next.
 * Encrypted payloads are wrapped as cmd, length, data and an additive checksum before DES, with
 * the key chosen from mDesKey by index. The object's monitor guards queue and parser state, and
 * init resets it all.
 */
package com.solbevia.ugmate.stack.rxtx;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.model.stack.RxTx;
import com.solbevia.ugmate.tools.CircularBuf;
import com.solbevia.ugmate.tools.DesUtil;
import com.solbevia.ugmate.tools.StackInteger;
import com.solbevia.ugmate.tools.StackReader;
import com.solbevia.ugmate.tools.StackWriter;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StackRxTx {

    public static final String TAG = "ReleaseConfig";
    public static final byte STACK_VERSION = 1;

    /**
     * Frame-kind values; recvStackData matches the first byte of each frame against the 0x1_
     * constants below, not these.
     */
    public static final byte STACK_FRAME_TYPE_RELEIABLE = 0x01;
    public static final byte STACK_FRAME_TYPE_UNRELEIABLE = 0x02;
    public static final byte STACK_FRAME_TYPE_ACK = 0x03;
    public static final byte STACK_FRAME_TYPE_AUDIO = 0x04;

    public static final byte STACK_FRAME_TYPE_ENCRYTION = 0x05;

    /**
     * Type bytes that open each frame on the wire.
     */
    public static final byte STACK_FRAME_RELEIABLE = 0x11;
    public static final byte STACK_FRAME_UNRELEIABLE = 0x12;
    public static final byte STACK_FRAME_ACK = 0x13;
    public static final byte STACK_FRAME_ENCRYTION = 0x15;

    /**
     * Reliable header as parsed on receive: type, port, cmd (2 bytes), payload length (2),
     * sequence (2) and an XOR check over the first eight bytes. Encrypted frames reuse this 9-byte
     * layout with the key index in the cmd slot.
     */
    public static final int STACK_FRAME_HEADER_LEN_RELEIABLE = 9;

    /**
     * Unreliable header: type, port, cmd (2), length (2) and an XOR of those six bytes; the
     * payload follows and is not covered by the check.
     */
    public static final int STACK_FRAME_HEADER_LEN_UNRELEIABLE = 7;

    /**
     * ACK frame: type, the acknowledged sequence (2 bytes) and an XOR of those three bytes.
     */
    public static final int STACK_FRAME_HEADER_LEN_ACK = 4;

    public static final int STACK_FRAME_HEADER_LEN_AUDIO = 4;

    /**
     * Capacity of the outgoing ring; a send that finds all 50 slots occupied is logged and
     * dropped.
     */
    private static final int STACK_TX_FRAME_MAX_COUNT = 50;
    /**
     * Receive buffer size in bytes; partial frames wait here between recvStackData calls.
     */
    private static final int STACK_RX_BUFFER_LENGEH = 30000;
    /**
     * Resend period in milliseconds, used by startTimer both as the first delay and as the repeat
     * interval.
     */
    private static final int STACK_TX_FRAME_TIMEOUT = 3000;

    private RxTx mRxTx;
    /**
     * Next sequence number to stamp on a queued frame; it is post-incremented, so as a short it
     * wraps from 32767 to -32768.
     */
    private short mTxFrameSequence = 0;
    /**
     * Head of the outgoing ring: the slot sent next and, while mTxWaitAck is set, the one awaiting
     * its ACK.
     */
    private int mTxFramesIndex = 0;
    /**
     * Set while the head frame has been sent and its ACK is pending; sendNextFrame sends nothing
     * while it is true.
     */
    private boolean mTxWaitAck = false;
    /**
     * Sequence of the head frame last sent; an incoming ACK is accepted only if it carries this
     * value.
     */
    private short mTxWaitAckSequence = 0;
    /**
     * Sequence of the last accepted reliable or encrypted frame, used to drop repeats; 0 means
     * none seen yet.
     */
    private short mRxLastSequence = 0;
    /**
     * Outgoing ring of queued frames; null marks a free slot.
     */
    private ReliableFrame[] mTxFrames = new ReliableFrame[STACK_TX_FRAME_MAX_COUNT];
    private ResendTask mTimerTask = null;
    private Timer mTimer;

    private CircularBuf mDataBuf;
    private RSAPublicKey recoveryRSAPubKey;
    private RSAPrivateKey recoveryRSAPriKey;
    /**
     * Maps a key index to a DES key. desEcryptFrame draws an index in 0..size-1, so keys are
     * expected at consecutive indices from 0. The same index is sent to the peer to select the
     * decryption key.
     */
    public Map<Integer, byte[]> mDesKey = new HashMap<>();

    /**
     * Creates the receive buffer and a Timer, which runs its own non-daemon thread named
     * RxTx-Timer.
     */
    public StackRxTx(RxTx rxtx) {
        mRxTx = rxtx;
        mDataBuf = new CircularBuf(STACK_RX_BUFFER_LENGEH);
        mTimer = new Timer("RxTx-Timer");
    }

    /**
     * Returns the link to its start state. The resend timer is cancelled first, so no pending task
     * rewrites a stale frame. Then counters, buffered input, DES and RSA keys and every queued
     * frame are cleared.
     */
    public void init() {
        stopTimer();
        mTxFrameSequence = 0;
        mTxFramesIndex = 0;
        mTxWaitAck = false;
        mTxWaitAckSequence = 0;
        mRxLastSequence = 0;
        mDataBuf.Reset();
        mDesKey.clear();
        recoveryRSAPubKey = null;
        recoveryRSAPriKey = null;
        for (int i = 0; i < STACK_TX_FRAME_MAX_COUNT; i++) {
            mTxFrames[i] = null;
        }
    }

    /**
     * Queues an already-encrypted payload as a reliable-style frame carrying the key index desId
     * and cmd 0, then tries to send it. Nothing happens when the transport cannot send; the
     * payload is cloned, so the caller may reuse its array.
     */
    public void sendEncryptionFrame(short port, byte[] desId, byte[] msgBuf) {
        if (mRxTx.canSend()) {
            synchronized (this) {
                int i = 0;
                for (; i < STACK_TX_FRAME_MAX_COUNT; i++) {
                    // The search starts at the head, so slots fill in ring order; for example,
                    // head 48 probes 48, 49, 0, 1 and so on.
                    int index = (mTxFramesIndex + i) % STACK_TX_FRAME_MAX_COUNT;
                    if (mTxFrames[index] == null) {
                        mTxFrames[index] = new ReliableFrame();
                        mTxFrames[index].mPort = port;
                        mTxFrames[index].mCmd = 0x00;
                        mTxFrames[index].mDesID = desId;
                        if (msgBuf != null) {
                            mTxFrames[index].mMsgLen = msgBuf.length;
                            mTxFrames[index].mMsg = msgBuf.clone();
                        } else {
                            mTxFrames[index].mMsgLen = 0;
                            mTxFrames[index].mMsg = null;
                        }
                        mTxFrames[index].mSequence = mTxFrameSequence++;
                        sendNextFrame();
                        break;
                    }
                }
                if (i == STACK_TX_FRAME_MAX_COUNT) {
                    LogHelper.d(TAG, "txrx: over max send farmes buffer.");
                }
            }
        }

    }

    /**
     * With doDESEncryt set and at least one key loaded, the payload is diverted through
     * desEcryptFrame; otherwise it is queued in clear. Clear payloads over 2000 bytes are dropped
     * silently, matching the receive-side length limit.
     */
    public void sendReliableFrame(short port, int cmd, byte[] msgBuf, boolean doDESEncryt) {
        if (doDESEncryt && mDesKey.size() != 0) {
            desEcryptFrame(port, cmd, msgBuf);
        } else if (mRxTx.canSend()) {
            if (msgBuf != null && msgBuf.length > 2000) {
                return;
            }
            synchronized (this) {
                int i = 0;
                for (; i < STACK_TX_FRAME_MAX_COUNT; i++) {
                    int index = (mTxFramesIndex + i) % STACK_TX_FRAME_MAX_COUNT;
                    if (mTxFrames[index] == null) {
                        mTxFrames[index] = new ReliableFrame();
                        mTxFrames[index].mPort = port;
                        mTxFrames[index].mCmd = cmd;
                        mTxFrames[index].mDesID = null;
                        if (msgBuf != null) {
                            mTxFrames[index].mMsgLen = msgBuf.length;
                            mTxFrames[index].mMsg = msgBuf.clone();
                        } else {
                            mTxFrames[index].mMsgLen = 0;
                            mTxFrames[index].mMsg = null;
                        }
                        // The sequence is taken under the lock, so two concurrent senders do not
                        // get the same number.
                        mTxFrames[index].mSequence = mTxFrameSequence++;
                        sendNextFrame();
                        break;
                    }
                }
                if (i == STACK_TX_FRAME_MAX_COUNT) {
                    LogHelper.d(TAG, "txrx: over max send farmes buffer.");
                }
            }
        }
    }

    /**
     * Builds and writes a frame with a 7-byte header at once, with no queueing, sequence or ACK. A
     * null payload yields a bare header with length 0.
     */
    public void sendUnreliableFrame(short port, int cmd, byte[] msgBuf) {
        if (mRxTx.canSend()) {
            LogHelper.d("StackRxTx", "Send->",msgBuf);
            int len = (msgBuf == null) ? 0 : msgBuf.length;
            byte[] frameBuf = new byte[STACK_FRAME_HEADER_LEN_UNRELEIABLE + len];
            int offset = 0;
            offset = StackWriter.WriteUint8(frameBuf, offset, STACK_FRAME_UNRELEIABLE);
            offset = StackWriter.WriteUint8(frameBuf, offset, port);
            offset = StackWriter.WriteUint16(frameBuf, offset, cmd);
            if (msgBuf != null) {
                offset = StackWriter.WriteUint16(frameBuf, offset, msgBuf.length);
            } else {
                offset = StackWriter.WriteUint16(frameBuf, offset, 0);
            }
            // crc
            byte chk = (byte) (frameBuf[0] ^ frameBuf[1] ^ frameBuf[2] ^ frameBuf[3] ^ frameBuf[4] ^ frameBuf[5]);
            // The XOR check covers only the six header bytes; for example, bytes 12 01 00 05 00 02
            // give 0x12^0x01^0x05^0x02 = 0x14.
            offset = StackWriter.WriteUint8(frameBuf, offset, chk);
            if (msgBuf != null) {
                System.arraycopy(msgBuf, 0, frameBuf, offset, msgBuf.length);
            }

            mRxTx.write(frameBuf);
        }
    }

    /**
     * Writes a 4-byte ACK for the given sequence; the encrypted-frame receive path uses it, and
     * nothing is written if the transport cannot send.
     */
    private void sendAckFrame(short sequence) {
        if (mRxTx.canSend()) {
            byte[] frameBuf = new byte[STACK_FRAME_HEADER_LEN_ACK];
            int offset = 0;
            // type
            offset = StackWriter.WriteUint8(frameBuf, offset, STACK_FRAME_ACK);
            // sequence
            offset = StackWriter.WriteUint16(frameBuf, offset, sequence);
            // crc
            frameBuf[3] = (byte) (frameBuf[0] ^ frameBuf[1] ^ frameBuf[2]);
            LogHelper.d(TAG, "->ack seq=0x%x", sequence);
            LogHelper.d(TAG, "->ack ", frameBuf);
            mRxTx.write(frameBuf);
        }
    }

    /**
     * Releases the head slot: cancels any resend task, clears the waiting flag and advances the
     * head by one, wrapping 49 to 0.
     */
    private void restFrameAck() {
        stopTimer();
        mTxWaitAck = false;
        mTxFrames[mTxFramesIndex] = null;
        mTxFramesIndex = (mTxFramesIndex + 1) % STACK_TX_FRAME_MAX_COUNT;
    }

    /**
     * Takes the head frame's bytes under the lock only when nothing is awaiting an ACK; setting
     * the flag here stops a second caller from picking the same frame.
     */
    private void sendNextFrame() {
        byte[] buffer = null;
        synchronized (this) {
            if (!mTxWaitAck && mTxFrames[mTxFramesIndex] != null) {
                mTxWaitAck = true;
                buffer = mTxFrames[mTxFramesIndex].toByteArray();
                mTxWaitAckSequence = mTxFrames[mTxFramesIndex].mSequence;
            }
        }
        // The hex dump has no zero padding, so 0x05 prints as 5.
        if (buffer != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("send->");
            for(int i=0;i<buffer.length;i++){
                int byteValue = buffer[i] & 0xff;
                sb.append(Integer.toHexString(byteValue));
                sb.append(" ");
            }
            LogHelper.print(sb.toString());
            LogHelper.logf("send->port=%d cmd=0x%x len=%d seq=0x%x",
                    mTxFrames[mTxFramesIndex].mPort,
                    mTxFrames[mTxFramesIndex].mCmd,
                    mTxFrames[mTxFramesIndex].mMsgLen,
                    mTxWaitAckSequence);
            mRxTx.write(buffer);
            // Right after the write, the slot is freed and the head is advanced, so the next
            // queued frame can go out on the next call.
            restFrameAck();
        }
    }

    /**
     * Appends incoming bytes to the circular buffer and parses as many whole frames as it holds,
     * handing each to processFrame and consuming its bytes with AdvanceReadPos. An incomplete
     * header or body leaves the bytes in place for the next call. A failed check or a length over
     * 2000 drops only the header and ends this pass.
     */
    public synchronized void recvStackData(byte[] data) {

        if (data == null || data.length == 0) {
            return;
        }
        // Writing before parsing lets bytes left over from an earlier call join the new ones.
        mDataBuf.WriteData(data);
        int offset = 0;
        byte rawData[] = null;
        // When the unread bytes wrap round the buffer end, ReadData supplies them as one array
        // parsed from index 0; otherwise the backing array is parsed in place from the read
        // position.
        if (mDataBuf.isReadTwoRegion()) {
            rawData = mDataBuf.ReadData();
        } else {
            rawData = mDataBuf.RawData();
            offset = mDataBuf.ReadPos();
        }
        // endPos bounds the unread bytes; offset and the buffer's read position advance in step,
        // so both stay aligned.
        int endPos = offset + mDataBuf.Length();
        StackInteger out = new StackInteger(0);
        while (offset < endPos) {
            if (rawData[offset] == STACK_FRAME_RELEIABLE) {
                // The header is not complete yet, so parsing stops and the bytes are kept.
                if (endPos - offset < STACK_FRAME_HEADER_LEN_RELEIABLE) {
                    return;
                }
                byte chk = (byte) (rawData[offset + 0] ^ rawData[offset + 1] ^ rawData[offset + 2] ^
                        rawData[offset + 3] ^ rawData[offset + 4] ^ rawData[offset + 5] ^ rawData[offset + 6] ^ rawData[offset + 7]);
                if (rawData[offset + 8] != chk) { // crc error
                    LogHelper.print("recvFrame: crc error.");
                    offset += STACK_FRAME_HEADER_LEN_RELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE);
                    return;
                }
                short port = StackReader.ReadUint8(rawData, offset + 1, out);
                int cmd = StackReader.ReadUint16(rawData, offset + 2, out);
                int msgLen = StackReader.ReadUint16(rawData, offset + 4, out);
                short recvSequence = (short) StackReader.ReadUint16(rawData, offset + 6, out);
                if (msgLen < 0 || msgLen > 2000) { // len error
                    offset += STACK_FRAME_HEADER_LEN_RELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE);
                    return;
                }
                // The body is not complete yet; break leaves the header unconsumed, so the whole
                // frame is parsed again once more bytes arrive.
                if (endPos - offset < STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen) {
                    break;
                }

                StringBuffer sb = new StringBuffer();
                sb.append("recv<-");
                for(int i = offset; i<offset+STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen;i++ ){
                    int byteValue = rawData[i] & 0xff;
                    sb.append(Integer.toHexString(byteValue));
                    sb.append(" ");
                }
                LogHelper.print(sb.toString());

                // A repeat of the last sequence is consumed but not delivered. Sequence 0 is
                // always delivered, since it also marks that no frame has been seen. For example,
                // sequences 5, 5, 6 deliver the first 5 and then 6.
                if (mRxLastSequence != recvSequence || mRxLastSequence == 0) { // 不是重复的报文
                    mRxLastSequence = recvSequence;
                    byte[] msgBuf = new byte[msgLen];
                    System.arraycopy(rawData, offset + STACK_FRAME_HEADER_LEN_RELEIABLE, msgBuf, 0, msgLen);
                    mRxTx.processFrame(port, cmd, msgBuf);
                }
                // next
                offset += STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen;
                mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen);

            } else if (rawData[offset] == STACK_FRAME_UNRELEIABLE) {

                if (endPos - offset < STACK_FRAME_HEADER_LEN_UNRELEIABLE) {
                    return;
                }
                byte chk = (byte) (rawData[offset + 0] ^ rawData[offset + 1] ^ rawData[offset + 2] ^
                        rawData[offset + 3] ^ rawData[offset + 4] ^ rawData[offset + 5]);
                if (rawData[offset + 6] != chk) { // crc error
                    LogHelper.print("recvFrame: crc error.");
                    offset += STACK_FRAME_HEADER_LEN_UNRELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_UNRELEIABLE);
                    return;
                }
                short port = StackReader.ReadUint8(rawData, offset + 1, out);
                int cmd = StackReader.ReadUint16(rawData, offset + 2, out);
                int msgLen = StackReader.ReadUint16(rawData, offset + 4, out);
                if (msgLen < 0 || msgLen > 2000) { // len error
                    offset += STACK_FRAME_HEADER_LEN_UNRELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_UNRELEIABLE);
                    return;
                }
                if (endPos - offset < STACK_FRAME_HEADER_LEN_UNRELEIABLE + msgLen) {
                    break;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("<-");
                for(int i = offset; i<offset+STACK_FRAME_HEADER_LEN_UNRELEIABLE + msgLen;i++ ){
                    int byteValue = rawData[i] & 0xff;
                    sb.append(Integer.toHexString(byteValue));
                    sb.append(" ");
                }
                LogHelper.print(sb.toString());
                // Unreliable frames are delivered each time, with no sequence or repeat check.
                byte[] msgBuf = new byte[msgLen];
                System.arraycopy(rawData, offset + STACK_FRAME_HEADER_LEN_UNRELEIABLE, msgBuf, 0, msgLen);
                mRxTx.processFrame(port, cmd, msgBuf);
                offset += STACK_FRAME_HEADER_LEN_UNRELEIABLE + msgLen;
                mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_UNRELEIABLE + msgLen);

            } else if (rawData[offset] == STACK_FRAME_ACK) {
                if (endPos - offset < STACK_FRAME_HEADER_LEN_ACK) {
                    return;
                }
                byte chk = (byte) (rawData[offset + 0] ^ rawData[offset + 1] ^ rawData[offset + 2]);
                if (rawData[offset + 3] != chk) { // crc error
                    LogHelper.print("recvFrame: crc error.");
                    offset += STACK_FRAME_HEADER_LEN_ACK;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_ACK);
                    return;
                }

                StringBuffer sb = new StringBuffer();
                sb.append("<-");
                for(int i = offset; i<offset+STACK_FRAME_HEADER_LEN_ACK ;i++ ){
                    int byteValue = rawData[i] & 0xff;
                    sb.append(Integer.toHexString(byteValue));
                    sb.append(" ");
                }
                LogHelper.print(sb.toString());
                short recvSequence = (short) StackReader.ReadUint16(rawData, offset + 1, out);
                // An ACK counts only while one is awaited and only for the awaited sequence;
                // others are logged and consumed.
                if (mTxWaitAck == false) {
                    LogHelper.logf("recvFrame: not wait ack seq=%d.", recvSequence);
                } else if (mTxWaitAckSequence != recvSequence) {
                    LogHelper.logf("recvFrame: ack waitSeq=%d recvSeq=%d error.", mTxWaitAckSequence, recvSequence);
                } else {
                    // Same release as restFrameAck, then the next queued frame is sent; the
                    // monitor is reentrant, so sendNextFrame's synchronized block does not block
                    // here.
                    stopTimer();
                    mTxWaitAck = false;
                    mTxFrames[mTxFramesIndex] = null;
                    mTxFramesIndex = (mTxFramesIndex + 1) % STACK_TX_FRAME_MAX_COUNT;
                    sendNextFrame();
                }
                offset += STACK_FRAME_HEADER_LEN_ACK;
                mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_ACK);
            } else if (rawData[offset] == STACK_FRAME_ENCRYTION) {

                if (endPos - offset < STACK_FRAME_HEADER_LEN_RELEIABLE) {
                    return;
                }
                byte chk = (byte) (rawData[offset + 0] ^ rawData[offset + 1] ^ rawData[offset + 2] ^
                        rawData[offset + 3] ^ rawData[offset + 4] ^ rawData[offset + 5] ^ rawData[offset + 6] ^ rawData[offset + 7]);
                if (rawData[offset + 8] != chk) { // crc error
                    LogHelper.print("recvFrame: crc error.");
                    offset += STACK_FRAME_HEADER_LEN_RELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE);
                    return;
                }
                short port = StackReader.ReadUint8(rawData, offset + 1, out);
                int desId = StackReader.ReadUint16(rawData, offset + 2, out);
                int msgLen = StackReader.ReadUint16(rawData, offset + 4, out);
                short recvSequence = (short) StackReader.ReadUint16(rawData, offset + 6, out);
                if (msgLen < 0 || msgLen > 2000) { // len error
                    offset += STACK_FRAME_HEADER_LEN_RELEIABLE;
                    mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE);
                    return;
                }
                if (endPos - offset < STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen) {
                    break;
                }

                StringBuffer sb = new StringBuffer();
                sb.append("<-");
                for(int i = offset; i<offset+STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen;i++ ){
                    int byteValue = rawData[i] & 0xff;
                    if (byteValue <= 0x0F) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(byteValue));
                    sb.append(" ");
                }
                LogHelper.print(sb.toString());

                // The ACK goes out before the repeat check, so a resent copy of an already
                // delivered frame is still acknowledged.
                sendAckFrame(recvSequence);
                frame: if (mRxLastSequence != recvSequence || mRxLastSequence == 0) { // 不是重复的报文
                    mRxLastSequence = recvSequence;
                    byte[] msgBuf = new byte[msgLen];
                    System.arraycopy(rawData, offset + STACK_FRAME_HEADER_LEN_RELEIABLE, msgBuf, 0, msgLen);
                    // Decryption uses the key at the index taken from the cmd slot; the plaintext
                    // is cmd (2), length (2), payload and a one-byte sum.
                    msgBuf = desDecryptFrame(desId, msgBuf);
                    StackInteger out_msg = new StackInteger(0);
                    int realCmd = StackReader.ReadUint16(msgBuf, 0, out_msg);
                    int realMsgLen = StackReader.ReadUint16(msgBuf, 2, out_msg);
                    byte realCheck = msgBuf[msgBuf.length - 1];

                    // The last byte must equal the byte-truncated sum of all the others. A
                    // mismatch exits the labelled block, which skips delivery, while the frame is
                    // still consumed below.
                    if (realCheck != checkCode(msgBuf, true)) {
                        // 校验有误: the frame is dropped and the next one read
                        break frame;
                    }
                    // The inner length must fit exactly; for example, a 6-byte plaintext must
                    // declare 1 payload byte (6 - 5).
                    if (realMsgLen != msgBuf.length - 5) {
                        // 数据有误: the frame is dropped and the next one read
                        break frame;
                    }
                    byte[] realMsgBuf = new byte[realMsgLen];
                    System.arraycopy(msgBuf, 4, realMsgBuf, 0, realMsgLen);
                    mRxTx.processFrame(port, realCmd, realMsgBuf);
                }
                // next
                offset += STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen;
                mDataBuf.AdvanceReadPos(STACK_FRAME_HEADER_LEN_RELEIABLE + msgLen);
            } else {
                // An unknown leading byte is discarded on its own, so a frame starting at the next
                // position is still found.
                offset++;
                mDataBuf.AdvanceReadPos(1);
            }
        }
    }

    /**
     * Schedules a repeating ResendTask after 3000 ms; the null check keeps at most one task
     * scheduled. A fresh task is made each time because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private synchronized void startTimer() {
        if (mTimer != null && mTimerTask == null) {
            mTimerTask = new ResendTask();
            mTimer.schedule(mTimerTask, STACK_TX_FRAME_TIMEOUT, STACK_TX_FRAME_TIMEOUT);
        }
    }

    /**
     * Cancels the pending resend task and clears the reference, so startTimer may create a new
     * one.
     */
    private synchronized void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs on the Timer thread: while an ACK is awaited, it rewrites the head frame's bytes each
     * period.
     */
    class ResendTask extends TimerTask {
        @Override
        public void run() {
            synchronized (this) {
                if (mTxWaitAck && mTxFrames[mTxFramesIndex] != null) {
                    LogHelper.logf("tx: resend frame=%d, seq=0x%x.",
                            mTxFramesIndex, mTxFrames[mTxFramesIndex].mSequence);
                    mRxTx.write(mTxFrames[mTxFramesIndex].toByteArray());
                }
            }
        }
    }

    /**
     * The recovery RSA keys are held here and cleared by init.
     */
    public RSAPublicKey getRecoveryRSAPubKey() {
        return recoveryRSAPubKey;
    }

    public void setRecoveryRSAPubKey(RSAPublicKey recoveryRSAPubKey) {
        this.recoveryRSAPubKey = recoveryRSAPubKey;
    }
    public RSAPrivateKey getRecoveryRSAPriKey() {
        return recoveryRSAPriKey;
    }
    public void setRecoveryRSAPriKey(RSAPrivateKey recoveryRSAPriKey) {
        this.recoveryRSAPriKey = recoveryRSAPriKey;
    }
    /**
     * Decrypts with the key stored under desId; with no keys loaded, the input is returned as is.
     */
    public byte[] desDecryptFrame(int desId, byte[] msgBuf) {
        if (mDesKey.size() != 0) {
            byte[] key = mDesKey.get(desId);
            msgBuf = DesUtil.decrypt(key, msgBuf);
        }
        return msgBuf;
    }

    /**
     * Wraps cmd and payload as cmd (2), length (2), payload and a sum byte, encrypts the block
     * with a randomly chosen key, and queues it via sendEncryptionFrame with the key index as the
     * 2-byte desId. mDesKey must be non-empty, since nextInt(0) throws IllegalArgumentException.
     */
    public void desEcryptFrame(short port, int cmd, byte[] msgBuf) {
        byte[] mDesID;

        if (msgBuf != null) {
            byte[] frameBuf = new byte[msgBuf.length + 5];
            int offset = 0;
            offset = StackWriter.WriteUint16(frameBuf, offset, cmd);
            offset = StackWriter.WriteUint16(frameBuf, offset, msgBuf.length);
            offset = StackWriter.WriteByteArray(frameBuf, offset, msgBuf);
            // The sum is taken over the whole array while its last byte is still 0, which gives
            // the same value the receiver gets by skipping that byte. For example, cmd bytes 01 02
            // and length bytes 00 01 sum to 0x04, and a payload byte 0x10 makes 0x14.
            StackWriter.WriteUint8(frameBuf, offset, checkCode(frameBuf, false));

            Random mRandom = new Random();
            int index = mRandom.nextInt(mDesKey.size());
            byte[] mKey = mDesKey.get(index);
            mDesID = new byte[2];
            StackWriter.WriteUint16(mDesID, 0, index);
            frameBuf = DesUtil.encrypt(mKey, frameBuf);
            sendEncryptionFrame(port, mDesID, frameBuf);
        } else {
            // A null payload encodes as a 5-byte block with length 0 and just the header sum.
            byte[] frameBuf = new byte[5];
            int offset = 0;
            offset = StackWriter.WriteUint16(frameBuf, offset, cmd);
            offset = StackWriter.WriteUint16(frameBuf, offset, 0);
            StackWriter.WriteUint8(frameBuf, offset, checkCode(frameBuf, false));

            Random mRandom = new Random();
            int index = mRandom.nextInt(mDesKey.size());
            byte[] mKey = mDesKey.get(index);
            mDesID = new byte[2];
            StackWriter.WriteUint16(mDesID, 0, index);
            frameBuf = DesUtil.encrypt(mKey, frameBuf);
            sendEncryptionFrame(port, mDesID, frameBuf);
        }
    }

    /**
     * Adds the bytes as signed values and keeps the low 8 bits; isRec leaves out the final byte,
     * which holds the received sum. For example, 0xF0 and 0x20 add as -16 + 32 = 16, giving 0x10.
     */
    public byte checkCode(byte[] data, boolean isRec) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            if (isRec) {
                if (i != data.length - 1) {
                    sum += data[i];
                }
            } else {
                sum += data[i];
            }
        }
        return (byte) sum;
    }
}
