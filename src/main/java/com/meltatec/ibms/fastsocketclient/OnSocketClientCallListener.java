package com.meltatec.ibms.fastsocketclient;

/**
 * Callbacks of FastSocketClient, each on one of its worker threads. The bodies are empty: a
 * listener overrides the ones it needs.
 */
public class OnSocketClientCallListener {

    /**
     * One complete frame read from the socket, from its opening to its closing 0x7e flag.
     */
    public void onSocketReadResponse(byte[] data) {
    }

    public void onSocketConnectionSuccess(String connection) {
    }

    public void onSocketConnectionFailed(String connection, Exception e) {
    }

    /**
     * The link dropped (closed by the other side or a read/write error), not after close().
     */
    public void onSocketDisconnection(String connection, Exception e) {
    }

    public void onSocketWriteResponse(byte[] data) {
    }
}
