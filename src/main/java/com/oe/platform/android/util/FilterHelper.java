/*
 * Builds the category choices and sorts targets into categories. The filter method walks the list,
 * maps each target's raw type to a category through categoryOf, and keeps the targets whose
 * category equals the chosen value. That value is one of the Filters constants carried by the
 * search items.
 */
package com.oe.platform.android.util;

import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.peldebex.widget.SearchView;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The category choices of the target lists' search bars (all, then the device categories in the
 * order of the add-device guide, then "other"), and the filter that keeps the targets of one
 * category. A category is decided by the target's raw type.
 */
public class FilterHelper {

    /**
     * These are the values of the search items. ALL means no filtering, and OTHER covers any type
     * that no test in categoryOf accepts.
     */
    public static class Filters {
        public static final int ALL = 0, LIGHT = 1, CURTAIN = 2, REMOTE = 3, CAMERA = 4, SOCKET = 5,
                IR_REMOTE = 6, GATEWAY = 7, BODY_SENSOR = 8, DOOR_SENSOR = 9, OTHER = 10;
    }

    /**
     * The labels are read once, through AppHelper.getString, when the class is first initialized.
     */
    public static final SearchView.SearchItem<Integer> filterAll = item(Filters.ALL, R.string.all);
    public static final SearchView.SearchItem<Integer> filter1 = item(Filters.LIGHT, R.string.category_light);
    public static final SearchView.SearchItem<Integer> filter2 = item(Filters.CURTAIN, R.string.category_curtain);
    public static final SearchView.SearchItem<Integer> filter3 = item(Filters.REMOTE, R.string.category_remote);
    public static final SearchView.SearchItem<Integer> filter4 = item(Filters.CAMERA, R.string.category_camera);
    public static final SearchView.SearchItem<Integer> filter5 = item(Filters.SOCKET, R.string.category_socket);
    public static final SearchView.SearchItem<Integer> filter6 = item(Filters.IR_REMOTE, R.string.category_ir_remote);
    public static final SearchView.SearchItem<Integer> filter7 = item(Filters.GATEWAY, R.string.category_gateway);
    public static final SearchView.SearchItem<Integer> filter8 = item(Filters.BODY_SENSOR, R.string.category_body_sensor);
    public static final SearchView.SearchItem<Integer> filter9 = item(Filters.DOOR_SENSOR, R.string.category_door_sensor);
    public static final SearchView.SearchItem<Integer> filter10 = item(Filters.OTHER, R.string.other);

    private static SearchView.SearchItem<Integer> item(int value, int labelRes) {
        return new SearchView.SearchItem<>(value, AppHelper.getString(labelRes));
    }

    /** The targets of the list in the given category, in their order; ALL (or null) keeps them all. */
    public static List<Target> filter(List<Target> targets, Integer filter) {
        // Each call makes a new list and leaves the given list as it was. An empty input gives an
        // empty result.
        List<Target> result = new ArrayList<>();
        for (Target target : targets) {
            // The null check runs first so a null Integer is never unboxed. ALL then
            // short-circuits before any category lookup.
            if (filter == null || filter == Filters.ALL || categoryOf(target.rawType()) == filter) {
                result.add(target);
            }
        }
        return result;
    }

    /**
     * The tests run from top to bottom and the first match wins, so a type that two tests both
     * accept gets the earlier category. IR blasters and virtual remotes are therefore settled
     * before the general remote-or-panel test.
     */
    static int categoryOf(int type) {
        if (DeviceCatalog.LightTypes.isLight(type)) return Filters.LIGHT;
        if (type == DeviceCatalog.BaseTypes.CURTAIN) return Filters.CURTAIN;
        if (type == DeviceCatalog.RemoteTypes.IR_BLASTER || DeviceCatalog.SmartDeviceType.isVirtualRemote(type)) return Filters.IR_REMOTE;
        if (DeviceCatalog.RemoteTypes.isRemoteOrPanel(type)) return Filters.REMOTE;
        // Only the high byte is compared, so any type whose upper eight bits equal WEBCAM counts
        // as a camera whatever its low byte. For example, WEBCAM plus 0x01 still matches.
        if ((type & 0xFF00) == DeviceCatalog.DeviceKind.WEBCAM) return Filters.CAMERA;
        if (DeviceCatalog.SwitchTypes.isSwitch(type)) return Filters.SOCKET;
        if (type == DeviceCatalog.SmartDeviceType.gateway || type == DeviceCatalog.BaseTypes.BRIDGE) return Filters.GATEWAY;
        if (type == DeviceCatalog.SensorTypes2.motionDetector) return Filters.BODY_SENSOR;
        if (type == DeviceCatalog.SensorTypes2.doorSensor) return Filters.DOOR_SENSOR;
        return Filters.OTHER;
    }
}
