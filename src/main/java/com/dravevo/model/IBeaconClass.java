package com.dravevo.model;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

/**
 * Reads an iBeacon from a BLE advertisement: manufacturer data holding 0x02 0x15, then the
 * 16-byte proximity UUID, major, minor (big-endian) and the measured tx power.
 */
public class IBeaconClass {

    public static class iBeacon {
        public String name;
        public String bluetoothAddress;
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;

        /**
         * The same beacon: same device, UUID, major and minor. rssi changes between scans.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof iBeacon)) {
                return false;
            }
            iBeacon other = (iBeacon) o;
            return major == other.major && minor == other.minor
                    && same(proximityUuid, other.proximityUuid)
                    && same(bluetoothAddress, other.bluetoothAddress);
        }

        @Override
        public int hashCode() {
            int h = proximityUuid == null ? 0 : proximityUuid.hashCode();
            h = 31 * h + major;
            h = 31 * h + minor;
            return 31 * h + (bluetoothAddress == null ? 0 : bluetoothAddress.hashCode());
        }

        private static boolean same(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    /**
     * @return the beacon, or null when the record is not an iBeacon advertisement
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int start = -1;
        // 0x02 0x15 follows the AD length, the type 0xFF and the 2-byte company id
        for (int i = 0; i + 25 < scanData.length; i++) {
            if ((scanData[i] & 0xff) == 0xff && (scanData[i + 3] & 0xff) == 0x02
                    && (scanData[i + 4] & 0xff) == 0x15) {
                start = i + 5;
                break;
            }
        }
        if (start == -1) {
            return null;
        }
        iBeacon beacon = new iBeacon();
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hex.append(String.format(Locale.US, "%02x", scanData[start + i] & 0xff));
        }
        beacon.proximityUuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-"
                + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        beacon.major = ((scanData[start + 16] & 0xff) << 8) | (scanData[start + 17] & 0xff);
        beacon.minor = ((scanData[start + 18] & 0xff) << 8) | (scanData[start + 19] & 0xff);
        beacon.txPower = scanData[start + 20];
        beacon.rssi = rssi;
        if (device != null) {
            beacon.bluetoothAddress = device.getAddress();
            beacon.name = device.getName();
        }
        return beacon;
    }
}
