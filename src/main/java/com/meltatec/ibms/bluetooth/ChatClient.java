/*
 * Wraps an already connected Bluetooth socket in two background threads, which the constructor
 * starts at once. The reader thread in run turns each incoming byte into two hex characters,
 * appends them to a shared buffer and counts them in step. After a successful send sets start, the
 * watcher thread samples step every 15 ms. When two samples match, reset hands the collected hex
 * text and the last sent message to the listener, then clears the state. close clears isConnected,
 * which ends the watcher loop, and closes the socket and streams.
 */
package com.meltatec.ibms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.meltatec.ibms.bean.RecvMsgEventBean;
import com.meltatec.ibms.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class ChatClient implements Runnable {

  /**
   * Set true before either thread starts, because the watcher loop exits as soon as this is false;
   * only close clears it.
   */
  private volatile boolean isConnected;
  private final BluetoothDevice device;
  /**
   * Bytes received since the last reset; stepBefore holds the previous 15 ms sample, and 0 there
   * means no sample has been taken yet.
   */
  private int step;
  private int stepBefore=0;
  /**
   * Gates the watcher: replies are only collected and delivered after send has written a request;
   * reset clears it.
   */
  private volatile boolean start;
  /**
   * Null between replies and created by the reader on the first byte, so reset can tell an empty
   * reply from a delivered one.
   */
  private volatile StringBuffer buffer=null;
  private BluetoothSocket socket;
  private OutputStream stream;
  private InputStream is;
  private GetMase mListener;
  /**
   * The last message passed to send, handed to the listener together with the reply that followed
   * it.
   */
  private String sendMsg;

  public ChatClient(BluetoothSocket socket, BluetoothDevice device) {
    this.socket = socket;
    isConnected = true;
    this.device = device;
    new Thread(this).start();

    new Thread(() -> {
      while (isConnected) {
        if(start){
          // While no byte has arrived, step and stepBefore both stay 0, so this branch is skipped
          // and the watcher keeps waiting instead of delivering an empty reply.
          if (stepBefore!=0&&stepBefore==step){//每15毫秒 查看step与stepBefore是否相同 如果相同 那就说明这一条数据接收完成
            //如果不相同，那说明数据正在传输
            reset();
          }else{
            stepBefore=step;
            try {
              // 3 * 5 gives a 15 ms sample interval; a pause in incoming bytes at least this long
              // ends the current reply, so a slower device's reply arrives as several deliveries.
              Thread.sleep(3L*5);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }).start();
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  /**
   * Writes on a new thread so the caller never blocks on the socket; on failure it closes the
   * client and posts RecvMsgEventBean(5, -1, -1, null) on the default EventBus.
   */
  public void send(final String msg) {
    new Thread() {
      @Override
      public void run() {
        try {
          // Stored in the field so that close can close it as well.
          stream = socket.getOutputStream();
          sendMsg=msg;
          LogUtil.d("bttest","发送的数据====="+sendMsg);
          stream.write(msg.getBytes());
          stream.flush();
          // Set only after flush succeeds, so the watcher starts timing a reply only once the
          // request has gone out.
          start=true;
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.d("bttest","数据发送失败");
          close();

          EventBus.getDefault().post(new RecvMsgEventBean(5,-1,-1,null));


        }
      }
    }.start();
  }

  public boolean isConnected() {
    return isConnected;
  }

  /**
   * Runs on the watcher thread and holds the same lock as the reader's append, so the reader waits
   * until the listener returns; all counters go back to 0 so the next reply starts fresh.
   */
  private synchronized void reset(){
    if (mListener!=null&&buffer!=null&&buffer.toString().length()>0){
      mListener.getMase(buffer.toString(),sendMsg);
    }
    start=false;
    step=0;
    stepBefore=0;
    buffer=null;
  }

  public void setListener(GetMase listener) {
    this.mListener=listener;
  }

  /**
   * Called from the send, reader or owner thread; the null checks and the final nulling make a
   * second call skip the already closed resources.
   */
  public void close() {
    isConnected = false;
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (is != null) {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    socket = null;
    stream = null;
    is = null;
  }

  @Override
  public void run() {
    try {
      is = socket.getInputStream();
      int data;
      // read() returns -1 at end of stream. The end or any exception closes the whole client.
      while ((data = is.read()) != -1) {
        step++;
        // The byte arrives as 0..255; for example 10 becomes "a" and is padded to "0a", and 255
        // becomes "ff", so every byte adds exactly two characters.
        String hex=Integer.toHexString(data);//收到的是十进制的 转成16进制
        if (hex.length()==1){
          hex="0"+hex;
        }

        // Held against reset, so a byte goes either into the reply being delivered or into the
        // next one.
        synchronized (this) {
          if (buffer==null){
            buffer=new StringBuffer();
          }
          buffer.append(hex);
        }

      }
      // End of stream: the remote side closed the link.
      close();
    } catch (Exception e) {
      e.printStackTrace();
      close();
    }
  }

  /**
   * msg is the reply as a lowercase hex string and sendmsg is the message sent before it.
   */
  public interface GetMase {
    void getMase(String msg,String sendmsg);
  }
}
