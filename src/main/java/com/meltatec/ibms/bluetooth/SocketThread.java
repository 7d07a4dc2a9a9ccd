/*
 * Opens an insecure RFCOMM connection to a device on a background thread using the fixed service
 * UUID. Any current client is closed first, and the new ChatClient is kept as the single static
 * current client. The result goes back through CallObj on the main looper, with null after an
 * IOException. The Thread subclass itself does nothing; all the work is in the static getClient.
 */
package com.meltatec.ibms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.meltatec.ibms.util.LogUtil;

import java.io.IOException;
import java.util.UUID;

public class SocketThread extends Thread {

    public static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Holds at most one client and is replaced on each successful connect; volatile because it is
     * written on the worker thread and read in the main-thread callback.
     */
    private static volatile ChatClient curChatClient = null;

    public static void getClient(final BluetoothDevice device, final CallObj obj) {
        // Cleared before each attempt and read later on the main thread to choose between the
        // client and null.
        hasException=false;
        new Thread(() -> {
            try {
                //清空数据
                closeChat();
                BluetoothSocket socket = null;
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                // connect() blocks until it connects or fails; a failed socket is closed.
                try {
                    socket.connect();
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
                // Constructing the client starts its reader and watcher threads immediately on the
                // connected socket.
                curChatClient = new ChatClient(socket, device);
            } catch (IOException e) {
                e.printStackTrace();
                hasException=true;
                LogUtil.d("SocketThread", "getClient: ====="+e.getMessage());
            } finally {
                // On failure curChatClient still holds the previous, already closed client, which
                // is why null is passed instead.
                if (obj != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!hasException) {
                            obj.call(curChatClient);
                        }else{
                            obj.call(null);
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean hasException = false;

    @Override
    public void run() {
    }

    /**
     * Closes the old client but leaves the reference in place until a new connect replaces it.
     */
    private static void closeChat() {
        if (curChatClient != null) {
            curChatClient.close();
        }
    }

    /**
     * Receives a ChatClient or null typed as Object, so callers cast it.
     */
    public interface CallObj {
        void call(Object data);
    }
}
