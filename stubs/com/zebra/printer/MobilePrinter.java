// Stand-in for the Zebra (EM220II) mobile printer SDK: answers through the Handler as the
// printer would, connects only to a bonded Bluetooth device, and keeps what it prints in memory.
package com.zebra.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps every printed line in one static list shared by all instances and never cleared, and
 * answers status, battery and discovery calls at once with fixed Handler messages; connect reports
 * state 1 first, then 2 or 0.
 */
public class MobilePrinter {
    private static final List<String> printed = new ArrayList<>();

    private final Handler handler;
    private boolean connected;

    public MobilePrinter(Context context, Handler handler, Object looper) {
        this.handler = handler;
    }

    /** The printed lines: text as is, images and codes as "[kind data]". */
    public static List<String> getPrintedLines() {
        return printed;
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    private static Set<BluetoothDevice> bondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null || devices.isEmpty() ? null : devices;
    }

    public void findBluetoothPrinters() {
        send(7, 0, 0, bondedDevices());
    }

    public void connect(String address) {
        send(1, 1, 0, null);
        Set<BluetoothDevice> devices = bondedDevices();
        if (devices != null) {
            for (BluetoothDevice d : devices) {
                connected |= d.getAddress().equalsIgnoreCase(address);
            }
        }
        send(1, connected ? 2 : 0, 0, null);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            send(1, 0, 0, null);
        }
    }

    public void getStatus() {
        send(2, 2, 0, null);
    }

    public void getBatteryStatus() {
        send(2, 25, 48, null);
    }

    public void initialize() {
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        printed.add(text);
    }

    public void lineFeed(int lines, boolean getResponse) {
        for (int i = 0; i < lines; i++) {
            printed.add("");
        }
    }

    public void print1dBarcode(String data, int barCodeSystem, int alignment, int width, int height,
            int textPosition, boolean getResponse) {
        printed.add("[barcode " + data + "]");
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        printed.add("[bitmap " + width + "]");
    }

    public void printQrCode(String data, int alignment, int model, int size, boolean getResponse) {
        printed.add("[qr " + data + "]");
    }
}
