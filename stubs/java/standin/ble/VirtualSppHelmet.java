package standin.ble;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the helmet on its classic SPP link (text frames of hex digits), which can't be had
 * here. A test gives it the two ends of the socket the app opened (Robolectric's
 * ShadowBluetoothSocket). It answers the app's ping with the frame the app's parser takes as the
 * helmet joining, a battery request with the level, and the remote and cadence queries with "none
 * paired"; send() puts any other frame on the link (buttons, fall).
 */
public class VirtualSppHelmet implements Runnable {
    private final InputStream fromApp;
    private final OutputStream toApp;
    private final int battery;
    /** Every command the app wrote, without line ends. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public VirtualSppHelmet(InputStream fromApp, OutputStream toApp, int battery) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.battery = battery;
        new Thread(this, "VirtualSppHelmet").start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = fromApp.read(buffer)) > 0; ) {
                for (String command : new String(buffer, 0, n).split("\r\n")) {
                    received.add(command);
                    if (command.equals("04FF010101")) {
                        send("03FF0102");
                    } else if (command.endsWith("55AA04000102")) {
                        send(String.format("55AA040001%02X", battery));
                    } else if (command.contains("A2A00C02")) {
                        send("55AA0B0301A2A00C0002");
                    } else if (command.contains("A5A00C02")) {
                        send("55AA0B0301A5A00C0002");
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    public void send(String frame) {
        try {
            toApp.write(frame.getBytes());
            toApp.flush();
        } catch (IOException ignored) {
        }
    }
}
