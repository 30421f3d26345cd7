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
import com.ws.up.base.protocol.ProtocolMessages;

/**
 * Maps device types, targets and the current theme to fragment classes.
 */
public class DeviceStyleRegistry {

    /**
     * Get the fragment for a device type; null when the type has no page.
     */
    public static Class<? extends BaseFragment> getStyleForType(int devType) {
        // Lights are tested first, so a type that matches isLight and a later test gets the light
        // page. Theme 1 picks the green page, theme 2 the blue one, and any other theme value
        // falls back to SimControlFragment.
        if (ProtocolMessages.DeviceType.LightTypes.isLight(devType)) {
            switch (AppSettings.getThemeType()) {
                case 1: return GreenLightControl.class;
                case 2: return BlueLightControl.class;
            }
            return SimControlFragment.class;
        }
        if (devType == ProtocolMessages.DeviceType.SmartDeviceType.smartPad)
            return SimGatewayFragment.class;
        // Gas and smoke are tested before the general isSensor branch, which returns null for most
        // sensors, so these two still get a control page.
        if (devType == ProtocolMessages.DeviceType.SensorTypes2.gas ||
                devType == ProtocolMessages.DeviceType.SensorTypes2.smoke ||
                ProtocolMessages.DeviceType.RemoteTypes.isRemote(devType) ||
                ProtocolMessages.DeviceType.SwitchTypes.isSwitch(devType))
            return SimControlFragment.class;
        // Among sensors, only motion and door contact get a page. Every other sensor type returns
        // null here, so the tests below never see a sensor type.
        if (ProtocolMessages.DeviceType.SensorTypes2.isSensor(devType)) {
            if (devType == ProtocolMessages.DeviceType.SensorTypes2.motion ||
                    devType == ProtocolMessages.DeviceType.SensorTypes2.doorContact)
                return SimControlFragment.class;
            if (devType != ProtocolMessages.DeviceType.SensorTypes2.water &&
                    devType != ProtocolMessages.DeviceType.SensorTypes2.humidity &&
                    devType != ProtocolMessages.DeviceType.SensorTypes2.temperature) {
                int illuminance = ProtocolMessages.DeviceType.SensorTypes2.illuminance;
            }
            return null;
        }
        if (devType == ProtocolMessages.DeviceType.HomeAccessType.doorLock)
            return SimControlFragment.class;
        // Both bounds are inclusive. doorLock is already matched above.
        if (devType >= ProtocolMessages.DeviceType.HomeAccessType.rangeStart &&
                devType <= ProtocolMessages.DeviceType.HomeAccessType.rangeEnd)
            return SimControlFragment.class;
        if (devType == ProtocolMessages.DeviceType.SecurityType.alarmPanel)
            return SimControlFragment.class;
        if (devType == ProtocolMessages.DeviceType.SmartDeviceType.irRemote)
            return SimRemoteFragment.class;
        if (devType == ProtocolMessages.DeviceType.SmartDeviceType.airConditioner)
            return AcControlFragment.class;
        if (devType == ProtocolMessages.DeviceType.SmartDeviceType.customRemote)
            return CustomRemoteFragment.class;
        if (devType == ProtocolMessages.DeviceType.SmartDeviceType.tv ||
                devType == ProtocolMessages.DeviceType.SmartDeviceType.setTopBox ||
                devType == ProtocolMessages.DeviceType.SmartDeviceType.projector)
            return SimTvCommFragment.class;
        if (devType == ProtocolMessages.DeviceType.ApplianceTypes.sweeper)
            return SweeperFragment.class;
        if (devType == ProtocolMessages.DeviceType.HomeAccessType.gate ||
                devType == ProtocolMessages.DeviceType.AirDevices.purifier)
            return SimControlFragment.class;
        // Unmatched types have no page, and callers must handle null.
        return null;
    }

    /**
     * Get the fragment for a generic device target.
     */
    public static Class<? extends BaseFragment> getStyleForTarget(Target target) {
        // Tags and scenes are matched before the raw type, so their rawType is never consulted.
        // target must not be null.
        if (target.isTag())
            return SingleRoomFragment.class;
        if (target.isScene())
            return SceneDetailFragment.class;
        return getStyleForType(target.rawType());
    }

    /**
     * Same theme rule as the light page: 1 is green, 2 is blue, and anything else is the Sim page.
     */
    public static Class<? extends BaseFragment> getSettingsStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenLogin.class;
            case 2: return BlueLogin.class;
        }
        return SimAccountFragment.class;
    }

    /**
     * Theme 1 is green, 2 is blue, and any other value is the Sim page.
     */
    public static Class<? extends BaseFragment> getDeviceListStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenEditGroup2.class;
            case 2: return BlueEditGroup.class;
        }
        return SimEditGroupFragment.class;
    }

    /**
     * Theme 1 is green, 2 is blue, and any other value is the Sim page.
     */
    public static Class<? extends BaseFragment> getMainStyle() {
        switch (AppSettings.getThemeType()) {
            case 1: return GreenMain.class;
            case 2: return BlueMain.class;
        }
        return SimMainFragment.class;
    }

}
