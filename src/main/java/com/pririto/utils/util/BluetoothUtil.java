/*
 * Handles the Bluetooth side of printing: checking the adapter, asking the user to enable it,
 * listing bonded devices and opening an RFCOMM socket. Each call looks up the default adapter
 * again and treats a missing adapter as off or as having no devices. The socket from connectDevice
 * is the one PrintUtil's methods write to.
 */
package com.pririto.utils.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Bluetooth helpers for the receipt printer: state, paired devices and an SPP connection. */
public class BluetoothUtil {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int REQUEST_ENABLE_BT = 1;

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void openBluetooth(Activity activity) {
        // The user's answer comes back to the activity's onActivityResult under request code 1.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public static List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }

    /**
     * Returns a connected RFCOMM socket, or null when the connection fails.
     */
    public static BluetoothSocket connectDevice(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            // connect blocks the calling thread until the link is made or fails; a socket created
            // before a failure is closed so it is not left open.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        }
    }
}
