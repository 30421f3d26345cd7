package com.oe.platform.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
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
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.ws.up.base.comm.BleScanner;
import com.ws.up.base.comm.ConnectionManager;
import com.ws.up.base.comm.MeshLan;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.MeshLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth turned on at the add page: the mesh session that its off closed opens again, and a light is found and added. */
public class MeshBluetoothOnTest extends MeshTestBase {
    @Test
    public void bluetoothTurnedOnAtTheAddPageFindsTheLightAndAddsIt() throws Exception {
        GlobalNetwork net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        UniId mesh = net.getLans().stream().filter(l -> l.lanType == 1).findFirst().get().lanId;
        assertTrue(waitFor(() -> CoreData.getInstance().stateMachine.findLan(mesh) != null));
        bluetooth(false);       // turned off while the app runs: the phone's mesh sessions close

        SimAddDevice add = open(SimAddDevice.class, null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowView.innerText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(add.getString(R.string.need_ble_connection_to_add))));
        ShadowDialog.getLatestDialog().dismiss();
        bluetoothOn();
        RecyclerView rows = add.getView().findViewById(R.id.rvDevice);
        assertTrue(advertising(() -> rows.getAdapter().getItemCount() > 0));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        tap(rows.getChildAt(0).findViewById(com.yalantis.ucrop.R.id.add));
        assertTrue(advertising(() -> net.findDevice(LAMP) != null));
    }
}
