/*
 * Keeps a single shared connection: getInstance creates it lazily, connect() opens the socket on a
 * thread and then starts the reading thread, send() queues writes on a single-thread executor, and
 * close() or a drop tears the link down. The flags connected and connecting, and mSocket, mOutput
 * and mWriter, are shared with those threads and are changed under the instance lock. Listener
 * callbacks always run on worker threads. After a drop nothing reconnects, so connect() must be
 * called again.
 */
package com.meltatec.ibms.fastsocketclient;

import com.meltatec.ibms.jt808.coding.SocketConfig;
import com.meltatec.ibms.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one TCP link to the JT/T 808 platform at SocketConfig's IP and PORT. connect() and send()
 * return at once; the work runs on worker threads, which also call the listener. The reading
 * thread splits the stream into 0x7e-delimited frames and hands each one over.
 */
public class FastSocketClient {

    private static final String TAG = "FastSocketClient";
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * A frame that grows past this many bytes without a closing 0x7e is thrown away, and the
     * reader waits for the next 0x7e.
     */
    private static final int MAX_FRAME = 4096;
    /**
     * Volatile so that, with the double check in getInstance, no thread sees a half-built
     * instance.
     */
    private static volatile FastSocketClient sInstance;

    /**
     * Starts as a default listener and falls back to one when null is set, so callbacks never hit
     * a null listener.
     */
    private OnSocketClientCallListener mListener = new OnSocketClientCallListener();
    private Socket mSocket;
    private OutputStream mOutput;
    private ExecutorService mWriter;
    /**
     * Set to "host:port" on each connect() and passed to the connection callbacks.
     */
    private String mConnection = "";
    /**
     * Volatile because isConnected() and the connect thread read or write the flags outside the
     * lock.
     */
    private volatile boolean connected = false;
    private volatile boolean connecting = false;

    private FastSocketClient() {
    }

    public static FastSocketClient getInstance() {
        if (sInstance == null) {
            synchronized (FastSocketClient.class) {
                if (sInstance == null) {
                    sInstance = new FastSocketClient();
                }
            }
        }
        return sInstance;
    }

    public void setOnSocketClientCallBackList(OnSocketClientCallListener listener) {
        mListener = listener == null ? new OnSocketClientCallListener() : listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing while connected or connecting.
     */
    public synchronized void connect() {
        // The connecting flag stops a second thread from starting while an attempt is still
        // waiting out its up-to-10-second timeout.
        if (connected || connecting) {
            return;
        }
        connecting = true;
        // Host and port are read at each connect(), so a changed SocketConfig takes effect on the
        // next connection.
        final String host = SocketConfig.getIP();
        final int port = SocketConfig.getPORT();
        mConnection = host + ":" + port;
        new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                // Socket, stream, writer and flags are published together under the lock, so
                // send() and close() never see a half-set connection.
                synchronized (FastSocketClient.this) {
                    mSocket = socket;
                    mOutput = socket.getOutputStream();
                    // Each connection gets a new writer, because close() shuts the previous one
                    // down.
                    mWriter = Executors.newSingleThreadExecutor();
                    connected = true;
                    connecting = false;
                }
                // The reader starts before the success callback, so frames can arrive while
                // onSocketConnectionSuccess is still running.
                startReader(socket);
                mListener.onSocketConnectionSuccess(mConnection);
            } catch (Exception e) {
                // Clearing connecting lets connect() be called again, even from
                // onSocketConnectionFailed.
                connecting = false;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                mListener.onSocketConnectionFailed(mConnection, e);
            }
        }, TAG + "-connect").start();
    }

    /**
     * Writes data in order on the writer thread; ignored while not connected.
     */
    public synchronized void send(final byte[] data) {
        if (!connected || data == null) {
            return;
        }
        // The task captures this connection's stream and socket. If the write fails after the link
        // has been replaced or closed, dropped() sees a different or cleared mSocket and stays
        // silent.
        final OutputStream output = mOutput;
        final Socket socket = mSocket;
        // A single writer thread keeps writes in the order send() was called.
        mWriter.execute(() -> {
            try {
                output.write(data);
                output.flush();
                // Called once the bytes are flushed to the stream, which does not mean the peer
                // has received them.
                mListener.onSocketWriteResponse(data);
            } catch (IOException e) {
                dropped(socket, e);
            }
        });
    }

    /**
     * Closes the link without calling onSocketDisconnection. Safe to call more than once.
     */
    public synchronized void close() {
        // Cleared first, so the reader's error from the closing socket reaches dropped() with
        // connected false and no disconnection is reported.
        connected = false;
        if (mWriter != null) {
            // shutdown() lets writes already queued still run; on the closed socket they fail, and
            // dropped() ignores the failure.
            mWriter.shutdown();
            mWriter = null;
        }
        if (mSocket != null) {
            try {
                // Closing the socket also ends the reader's blocking read with an exception.
                mSocket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "close: " + e.getMessage());
            }
            mSocket = null;
            mOutput = null;
        }
    }

    private void startReader(final Socket socket) {
        new Thread(() -> {
            Exception error = null;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                InputStream input = socket.getInputStream();
                int n;
                // read returns -1 when the peer closes, which ends the loop; with a non-empty
                // buffer it never returns 0.
                while ((n = input.read(buffer)) > 0) {
                    for (int i = 0; i < n; i++) {
                        byte b = buffer[i];
                        // A 0x7e with more than the opening flag already collected closes the
                        // frame, which is delivered with both flags and escapes untouched. For
                        // example, 7e 01 02 7e delivers all four bytes.
                        if (b == 0x7e && frame.size() > 1) {
                            frame.write(b);
                            deliver(frame.toByteArray());
                            frame.reset();
                        } else if (b == 0x7e) {
                            frame.reset();
                            frame.write(b);
                        } else if (frame.size() > 0) {
                            frame.write(b);
                            if (frame.size() > MAX_FRAME) {
                                frame.reset();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                error = e;
            }
            // Any end of reading, clean or by error, is reported as a drop unless close() came
            // first.
            dropped(socket, error == null ? new IOException("closed by peer") : error);
        }, TAG + "-read").start();
    }

    private void deliver(byte[] frame) {
        try {
            // A listener exception is logged rather than allowed to end the reading thread.
            mListener.onSocketReadResponse(frame);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "onSocketReadResponse: " + e);
        }
    }

    /**
     * Reports a drop of socket once, unless close() came first.
     */
    private void dropped(Socket socket, Exception e) {
        synchronized (this) {
            // Only the first report for the current socket gets past this check: close() clears
            // connected, so a second failure from the writer or reader returns here.
            if (socket != mSocket || !connected) {
                return;
            }
            close();
        }
        // The listener is called after the lock is released, so it is not holding the instance
        // lock while it runs.
        mListener.onSocketDisconnection(mConnection, e);
    }
}
