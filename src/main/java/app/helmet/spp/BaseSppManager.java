/*
 * Bridges an SppConnection to subclass callbacks. The connection is built with this class's
 * main-thread handler, and each message's what code is routed to a status, data or connected
 * handler that turns it into onConnectionLost, onSessionEnd, onDataReceived or onDeviceConnected,
 * with onAfterMessage run afterwards. The flags connected, channelReady and mHandshaking are
 * shared by these handlers and the public methods. createConnection must run first:
 * startListening, connectDevice, connectAddress, closeConnection and sendText do nothing while
 * sppConnection is null.
 */
package app.helmet.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.ble3.TaggedLogger;

public abstract class BaseSppManager {
    boolean enabled;
    Context context;
    BluetoothAdapter adapter;
    private boolean connected;
    private SppConnection sppConnection;

    private TaggedLogger log = new TaggedLogger("BleSppManager");
    private boolean mHandshaking = false;
    private boolean channelReady;

    BaseSppManager() {}

    /**
     * Bound to the main looper, so every handler step and subclass callback runs on the main
     * thread. Unlisted what codes skip the switch but still reach onAfterMessage.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1 = state change, 2 = data read, 4 = device connected
            switch (msg.what) {
                case 1:
                    handleStatus(msg);
                    break;
                case 2:
                    handleData(msg);
                    break;
                case 4:
                    handleConnected(msg);
                    break;


            }
            onAfterMessage(msg);
        }
    };

    protected abstract void onAfterMessage(Message msg);


    /**
     * arg1 carries the new state. Trace: channel up and arg1 2 gives onConnectionLost and clears
     * channelReady, then sets mHandshaking. The next status clears mHandshaking, calling
     * onSessionEnd unless arg1 is 3.
     */
    private void handleStatus(Message msg) {
        if (channelReady && msg.arg1 != 3) {
            onConnectionLost();
            // Cleared after the callback, so onConnectionLost still sees isChannelReady return
            // true.
            channelReady = false;
        }
        if (!mHandshaking && msg.arg1 == 2)
            mHandshaking = true;
        else if (mHandshaking) {
            if (msg.arg1 != 3)
                onSessionEnd();
            mHandshaking = false;
        }

    }


    private void handleConnected(Message msg) {
        // Also marks services started, so startListening will not restart them and closeConnection
        // will stop them.
        connected = true;
        onDeviceConnected(msg.getData().getString("device_name"), msg.getData().getString("device_address"));
        // Set after onDeviceConnected, so inside that callback isChannelReady still reports the
        // earlier value.
        channelReady = true;
    }


    private void handleData(Message msg) {
        byte[] readBuffer = (byte[]) msg.obj;
        // msg.obj must be a byte[]; decoding uses the platform default charset, and empty buffers
        // are dropped without a callback.
        String readMessage = new String(readBuffer);
        if(readBuffer.length > 0)
            onDataReceived(readBuffer, readMessage);
    }

    public synchronized void stop() {
        closeConnection();
    }

    /**
     * Looks up the Bluetooth adapter if it is not known yet.
     */
    boolean ensureAdapter() {
        // The lookup result is cached; with a null context this returns false unless an adapter
        // was already stored.
        if (context != null && adapter == null)
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null;
    }

    /**
     * @return true while a device is connected
     */
    public boolean isChannelReady() {
        return channelReady;
    }

    boolean hasConnection() {
        return sppConnection != null;
    }


    /* Sends text to the remote device */
    public boolean sendText(String message, boolean newLine) {

        boolean writeOK = false;

        // Writes only in state 3; otherwise returns false and nothing is sent. With newLine, "AT"
        // goes out as the bytes of "AT\r\n". True means the bytes were handed to write.
        if (sppConnection != null && sppConnection.getState() == 3) {
            if (newLine)
                message += "\r\n";
            byte[] sendBuffer = message.getBytes();
            sppConnection.write(sendBuffer);
            writeOK = true;
        }
        return writeOK;
    }

    protected abstract void onConnectionLost();

    protected abstract void onSessionEnd();

    protected abstract void onDataReceived(byte[] data, String text);

    protected abstract void onDeviceConnected(String deviceName, String deviceAddress);

    void createConnection() {
        if (sppConnection == null)
            sppConnection = new SppConnection(handler);
    }

    void startListening(boolean secure) {
        // connected is set before start, so repeated calls do nothing until closeConnection clears
        // it.
        if (sppConnection != null && !connected) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (sppConnection.getState() == 0) {
                // Start the Bluetooth services
                connected = true;
                sppConnection.start(secure);
            }
        }
    }

    public void closeConnection() {
        // Only stop if the services were started
        if (sppConnection != null && connected) {
            // Cleared before stopping so startListening can start the services again.
            connected = false;
            // Stop the Bluetooth services
            sppConnection.stop();
        }
    }

    void connectDevice(BluetoothDevice device) {
        // Refuses while the channel is ready; either outcome is only logged, the caller gets no
        // result.
        if (sppConnection != null && !isChannelReady()) {
            sppConnection.connect(device);
            log.error("connect");
        } else
            log.error("connect false");

    }

    boolean connectAddress(String address) {
        boolean result = false;

        // Uses the default adapter rather than the adapter field. Returns true once connect is
        // called; false for a null connection, an address that fails checkBluetoothAddress (which
        // expects the uppercase colon form such as "00:11:22:AA:BB:CC"), or no adapter.
        if (sppConnection != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                if (device != null) {
                    sppConnection.connect(device);
                    result = true;
                }
            }
        }

        return result;
    }

}
