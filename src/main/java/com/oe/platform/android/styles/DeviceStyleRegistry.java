/*
 * Resolves which fragment class should display a device, a room tag, a scene or one of the
 * top-level screens. getStyleForTarget handles tags and scenes itself and passes every other
 * target to getStyleForType using its raw type. The light branch and the settings, device-list and
 * main getters read AppSettings.getThemeType on each call. In those, theme 1 selects the green
 * class, theme 2 the blue class, and any other value falls back to the Sim class. A null result
 * means the device type has no page, so callers must handle it.
 */
package com.oe.platform.android.styles;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.blue.BlueEditGroup;
import com.oe.platform.android.styles.blue.BlueLightControl;
import com.oe.platform.android.styles.blue.BlueLogin;
import com.oe.platform.android.styles.blue.BlueMain;
import com.oe.platform.android.styles.green.GreenEditGroup2;
import com.oe.platform.android.styles.green.GreenLightControl;
import com.oe.platform.android.styles.green.GreenLogin;
import com.oe.platform.android.styles.green.GreenMain;
import com.oe.platform.android.styles.sim.AcControlFragment;
import com.oe.platform.android.styles.sim.CustomRemoteFragment;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.oe.platform.android.styles.sim.SimEditGroupFragment;
import com.oe.platform.android.styles.sim.SimGatewayFragment;
import com.oe.platform.android.styles.sim.SimMainFragment;
import com.oe.platform.android.styles.sim.SimRemoteFragment;
import com.oe.platform.android.styles.sim.SimTvCommFragment;
import com.oe.platform.android.styles.sim.SingleRoomFragment;
import com.oe.platform.android.styles.sim.SweeperFragment;
import com.ws.up.frame.network.NetworkModels;

/**
 * Maps device types, targets and the current theme to fragment classes.
 */
public class DeviceStyleRegistry {

    /**
     * Get the fragment for a device type; null when the type has no page.
     */
    public static Class<? extends BaseFragment> getStyleForType(int devType) {
        // The checks run in order and the first match wins, so a light type never reaches any
        // later branch.
        if (NetworkModels.DeviceCatalog.LightTypes.isLight(devType)) {
            // Only theme values 1 and 2 return from the switch; every other value falls out to the
            // generic control page below.
            switch (AppSettings.getThemeType()) {
                case 1: return GreenLightControl.class;
                case 2: return BlueLightControl.class;
            }
            return SimControlFragment.class;
        }
        if (devType == NetworkModels.DeviceCatalog.SmartDeviceType.smartPad)
            return SimGatewayFragment.class;
        // Gas and smoke are tested ahead of the general sensor branch, so they get a control page
        // whatever isSensor reports for them.
        if (devType == NetworkModels.DeviceCatalog.SensorTypes2.gas ||
                devType == NetworkModels.DeviceCatalog.SensorTypes2.smoke ||
                NetworkModels.DeviceCatalog.RemoteTypes.isRemoteOrPanel(devType) ||
                NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(devType))
            return SimControlFragment.class;
        // Within sensors, only motion and door-contact types have a page.
        if (NetworkModels.DeviceCatalog.SensorTypes2.isSensor(devType)) {
            if (devType == NetworkModels.DeviceCatalog.SensorTypes2.motion ||
                    devType == NetworkModels.DeviceCatalog.SensorTypes2.doorContact)
                return SimControlFragment.class;
            if (devType != NetworkModels.DeviceCatalog.SensorTypes2.water &&
                    devType != NetworkModels.DeviceCatalog.SensorTypes2.humidity &&
                    devType != NetworkModels.DeviceCatalog.SensorTypes2.temperature) {
                int illuminance = NetworkModels.DeviceCatalog.SensorTypes2.illuminance;
            }
            // Every other sensor type gets no page.
            return null;
        }
        if (devType == NetworkModels.DeviceCatalog.HomeAccessType.doorLock)
            return SimControlFragment.class;
        // Both bounds are inclusive, so rangeStart and rangeEnd themselves map to the control
        // page.
        if (devType >= NetworkModels.DeviceCatalog.HomeAccessType.rangeStart &&
                devType <= NetworkModels.DeviceCatalog.HomeAccessType.rangeEnd)
            return SimControlFragment.class;
        if (devType == NetworkModels.DeviceCatalog.SecurityType.alarmPanel)
            return SimControlFragment.class;
        if (devType == NetworkModels.DeviceCatalog.SmartDeviceType.irRemote)
            return SimRemoteFragment.class;
        if (devType == NetworkModels.DeviceCatalog.SmartDeviceType.airConditioner)
            return AcControlFragment.class;
        if (devType == NetworkModels.DeviceCatalog.SmartDeviceType.customRemote)
            return CustomRemoteFragment.class;
        if (devType == NetworkModels.DeviceCatalog.SmartDeviceType.tv ||
                devType == NetworkModels.DeviceCatalog.SmartDeviceType.setTopBox ||
                devType == NetworkModels.DeviceCatalog.SmartDeviceType.iptv ||
                devType == NetworkModels.DeviceCatalog.SmartDeviceType.projector)
            return SimTvCommFragment.class;
        if (devType == NetworkModels.DeviceCatalog.ApplianceTypes.sweeper)
            return SweeperFragment.class;
        if (devType == NetworkModels.DeviceCatalog.HomeAccessType.gate ||
                devType == NetworkModels.DeviceCatalog.AirDevices.purifier)
            return SimControlFragment.class;
        // Any type not matched above has no page.
        return null;
    }

    /**
     * Get the fragment for a generic device target.
     */
    public static Class<? extends BaseFragment> getStyleForTarget(Target target) {
        // Tags are checked before scenes, so a target reporting both opens the room page. The
        // target must be non-null.
        if (target.isTag())
            return SingleRoomFragment.class;
        if (target.isScene())
            return SceneDetailFragment.class;
        // Plain devices go through the type mapping and can come back null.
        return getStyleForType(target.rawType());
    }

    /**
     * Gives the account or login page for the active theme.
     */
    public static Class<? extends BaseFragment> getSettingsStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenLogin.class;
            case 2: return BlueLogin.class;
        }
        return SimAccountFragment.class;
    }

    /**
     * Gives the group-editing page for the active theme.
     */
    public static Class<? extends BaseFragment> getDeviceListStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenEditGroup2.class;
            case 2: return BlueEditGroup.class;
        }
        return SimEditGroupFragment.class;
    }

    /**
     * Gives the home page for the active theme.
     */
    public static Class<? extends BaseFragment> getMainStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenMain.class;
            case 2: return BlueMain.class;
        }
        return SimMainFragment.class;
    }

}
