/*
 * Keeps the link state, the current socket and the current worker thread under the object's lock.
 * Identity of socket and worker tells the current thread apart from one replaced by a later
 * connect, start or stop. connect starts a worker that opens the socket, reports the device, moves
 * to connected and then reads until the stream ends or fails. write sends on the caller's thread.
 * start only resets to listening and starts no listener thread.
 */
package app.helmet.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The SPP (RFCOMM) link to the helmet. It reports to the handler of BaseSppManager: message 1 on
 * each state change (arg1 = 0 none, 1 listen, 2 connecting, 3 connected), 2 for each block read
 * (obj = bytes) and 4 once connected (device_name, device_address).
 */
class SppConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    private int state;
    private BluetoothSocket socket;
    private Thread worker;

    SppConnection(Handler handler) {
        this.handler = handler;
    }

    synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // Every call posts message 1 with the new state as arg1, even when the state is unchanged.
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    synchronized void start(boolean secure) {
        closeSocket();
        setState(1);
    }

    synchronized void stop() {
        closeSocket();
        setState(0);
    }

    synchronized void connect(final BluetoothDevice device) {
        closeSocket();
        setState(2);
        worker = new Thread(() -> run(device), "SppConnection");
        worker.start();
    }

    void write(byte[] data) {
        BluetoothSocket s;
        synchronized (this) {
            if (state != 3) return;
            // The socket is copied under the lock and written outside it, so a slow write does not
            // hold up state changes. A write failure drops the link only if that socket is still
            // the current one.
            s = socket;
        }
        try {
            s.getOutputStream().write(data);
        } catch (IOException e) {
            lost(s);
        }
    }

    private void run(BluetoothDevice device) {
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                // A newer connect, or a start or stop, since this thread began means this socket
                // is no longer wanted, so it is closed without touching state.
                if (worker != Thread.currentThread() || state != 2) {
                    s.close();
                    return;
                }
                socket = s;
            }
            s.connect();
        } catch (IOException e) {
            synchronized (this) {
                if (socket == s) {
                    closeSocket();
                    setState(1);
                }
            }
            return;
        }
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        bundle.putString("device_address", device.getAddress());
        msg.setData(bundle);
        synchronized (this) {
            // A socket replaced or closed during connect reports nothing. Otherwise message 4 goes
            // out before the switch to state 3, both under the lock.
            if (socket != s) return;
            handler.sendMessage(msg);
            setState(3);
        }
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                // A copy is posted because the next read reuses the buffer.
                handler.obtainMessage(2, Arrays.copyOf(buffer, n)).sendToTarget();
            }
        } catch (IOException ignored) {
        }
        lost(s);
    }

    private synchronized void lost(BluetoothSocket s) {
        if (socket == s) {
            closeSocket();
            setState(1);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
