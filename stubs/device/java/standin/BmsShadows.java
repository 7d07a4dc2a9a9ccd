// Stand-in radio hooks for the stand-in BMS (BmsDevice): Robolectric's Bluetooth shadows extended to behave as a
// phone does with the packs: turning the adapter on or off is broadcast, a discovery finds the packs, LE scans get
// the BLE pack and an RFCOMM socket reaches the classic pack. Enable them with
// @Config(shadows = {BmsShadows.Radio.class, BmsShadows.Spp.class}); other devices behave as before.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.UUID;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class BmsShadows {

    private BmsShadows() {
    }

    /**
     * The adapter: turning it on or off is broadcast as a phone does (and off loses the packs' links), a started
     * discovery finds the packs, and the LE scanner's scans get the BLE pack.
     */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        @RealObject
        private BluetoothAdapter real;

        @Implementation
        @Override
        protected boolean enable() {
            int before = getState();
            boolean done = super.enable();
            // Both state changes are broadcast before enable() returns, and likewise in disable(),
            // while on a phone these calls only start the switch and ACTION_STATE_CHANGED arrives
            // later.
            if (before != BluetoothAdapter.STATE_ON) {
                changed(before, BluetoothAdapter.STATE_TURNING_ON);
                changed(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
            }
            return done;
        }

        @Implementation
        @Override
        protected boolean disable() {
            int before = getState();
            boolean done = super.disable();
            if (before == BluetoothAdapter.STATE_ON) {
                BmsDevice.drop();
                changed(before, BluetoothAdapter.STATE_TURNING_OFF);
                changed(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
            }
            return done;
        }

        private static void changed(int from, int to) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothAdapter.EXTRA_STATE, to));
        }

        @Implementation
        @Override
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            BmsDevice.discovering(real);
            return started;
        }

        @Implementation
        protected BluetoothLeScanner getBluetoothLeScanner() {
            if (!real.isEnabled()) {
                return null; // as a phone: no LE scanner while Bluetooth is off
            }
            BluetoothLeScanner scanner = reflector(AdapterReflector.class, real).getBluetoothLeScanner();
            BmsDevice.scanning(real, scanner);
            return scanner;
        }
    }

    /** A remote device: an insecure RFCOMM socket to a pack is wired to that pack. */
    @Implements(BluetoothDevice.class)
    public static class Spp extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return BmsDevice.socket(real, uuid, reflector(DeviceReflector.class, real).createInsecureRfcommSocketToServiceRecord(uuid));
        }
    }

    @ForType(BluetoothAdapter.class)
    interface AdapterReflector {
        @Direct
        BluetoothLeScanner getBluetoothLeScanner();
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
