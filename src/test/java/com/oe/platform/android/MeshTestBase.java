package com.oe.platform.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calterex.csrmesh2.MeshService;
import com.oe.platform.android.main.R;
import com.ws.up.base.comm.BleScanner;
import com.ws.up.frame.UniId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.MeshLight;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Bluetooth LE mesh light (stubs/MeshLight) beside the app: it advertises through Robolectric's LE scanner and answers
 * over its GATT mesh service. Each pairing test has a class, so a JVM, of its own (a second light paired in one process
 * is not listed, README).
 */
public abstract class MeshTestBase extends AppTestBase {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // a lamp (type 0x0101) with the MAC 02:00:00:00:0B:01, in the UniIdInfo layout of a device UUID
    protected static final UniId LAMP = new UniId(0x8008880801000200L, 0x00000B0188088888L);      // the id of the light's MAC
    protected final MeshLight light = new MeshLight(UUID.fromString("01000101-0200-0000-0b01-000000000002"));
    private BluetoothDevice radio;
    private Consumer<Map.Entry<UUID, byte[]>> notifier;
    private long announced;

    protected static View row(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if ("RGBCW light".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText())) return list.getChildAt(i);
        return null;
    }

    /** Bluetooth LE on, as Android tells it; the mesh service binds to its own binder (Robolectric runs no service). */
    protected void bluetoothOn() {
        bluetooth(true);
        radio = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:0B:01");
        shadowOf(radio).setGattConnectionInterceptor(this::connected);
    }

    protected static void bluetooth(boolean on) {
        Application app = meshService();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Android's state to the scanner's receiver, registered on the Application that was current when the
        // scanner was made (Robolectric makes one for each test, the app's statics live on)
        ((BroadcastReceiver) ReflectionHelpers.getStaticField(BleScanner.class, "stateReceiver")).onReceive(app, new Intent(
                BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The app's mesh service, bound to its own binder (Robolectric runs no service). */
    protected static Application meshService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MeshService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MeshService.class),
                Robolectric.setupService(MeshService.class).onBind(bind));
        return app;
    }

    /** The light's GATT side of a connection the app opened: its mesh service, writes handed to it, its answers notified. */
    private void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(MeshLight.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : new UUID[]{MeshLight.DATA_IN, MeshLight.DATA_OUT}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                send(light.write(ch.getUuid(), ch.getValue()));
                app.onCharacteristicWrite(g, ch, status);
            }
        });
        notifier = n -> {
            BluetoothGattCharacteristic out = service.getCharacteristic(n.getKey());
            out.setValue(n.getValue());
            app.onCharacteristicChanged(gatt, out);
        };
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(radio.getAddress()));
    }

    /** The light's notifications to the connected app, in order, on the main thread. */
    private void send(List<Map.Entry<UUID, byte[]>> notifications) {
        for (Map.Entry<UUID, byte[]> n : notifications) new Handler(Looper.getMainLooper()).post(() -> notifier.accept(n));
    }

    /** Idles until the condition holds, the light advertising to every running LE scan meanwhile. */
    protected boolean advertising(BooleanSupplier condition) {
        return waitFor(() -> {
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, light.connectableAdvert()));
            for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
                c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(radio, record, -50, System.nanoTime()));
            if (notifier != null && System.currentTimeMillis() - announced > 1000) {     // its UUID once a second
                announced = System.currentTimeMillis();
                send(light.announcement());
            }
            return condition.getAsBoolean();
        });
    }
}
