/*
 * Works out, and optionally sends, the actions a preset scene applies to the devices and groups of
 * the current network. A caller goes through execute or executeChecked. These refuse when there is
 * no network, when another run holds the shared executing flag, or when a preset other than a lone
 * 'all' rule meets more devices than limit; otherwise runScene is posted to TaskScheduler.
 * runScene first defers to a stored SceneController for the preset's scene id. Failing that, it
 * handles lone 'all' presets through the group with short id 0, and otherwise matches SceneRule
 * lists, keyed by typeOf strings, against tagged rooms, then groups, then devices. The resulting
 * DeviceTarget set is handed to a ResultCallback.
 */
package com.ws.up.frame.scene;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As the constructor is private, INSTANCE is the only object, so its executing flag admits one
 * auto scene at a time across callers.
 */
public class AutoScene {
    public static final String key = "a";
    public static final AutoScene INSTANCE = new AutoScene();
    /**
     * Largest device count executeChecked accepts for presets other than a lone 'all' rule; being
     * public and non-final, it can be changed at runtime and applies from the next call. Example:
     * with 128, a network of 129 devices gets LIMIT for SLEEP but not for DEFAULT.
     */
    public static int limit = 128;
    /**
     * Claimed by compareAndSet in executeChecked and cleared by runScene before each of its
     * returns, or by executeChecked itself on LIMIT; while it is true, further calls get
     * EXECUTING.
     */
    private AtomicBoolean executing = new AtomicBoolean(false);

    private AutoScene() {
    }

    /**
     * Maps a device or group type code to the key used in Preset rule maps. The checks run in
     * order, so a code that is both switch-compatible and a light is treated as 'plug'. Unknown
     * codes give the empty string, which makes 'room' + type equal 'room' in runScene.
     */
    public static String typeOf(int target) {
        if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitchCompat(target))
            return "plug";
        else if (NetworkModels.DeviceCatalog.LightTypes.isLight(target))
            return "light";
        else if (NetworkModels.DeviceCatalog.CurtainType.CURTAIN == target)
            return "curtain";
        else if (NetworkModels.DeviceCatalog.ApplianceTypes.airConditioner == target)
            return "conditioning";
        else if (NetworkModels.DeviceCatalog.ApplianceTypes.tv == target)
            return "tv";
        else
            return "";
    }

    /**
     * Builds the target set for preset and, when executing is true, sends each action as it is
     * resolved. With executing false it only computes targets, so executeChecked(false, ...)
     * serves as a preview of what a scene would do.
     */
    private void runScene(final GlobalNetwork network, final Preset preset, final ResultCallback callback, final boolean executing) {
        // DeviceTarget equality ignores the action, so each device or group appears at most once;
        // the later passes use contains to skip what earlier passes already added.
        HashSet<DeviceTarget> targets = new HashSet<>();
        // A network-held controller for this scene id takes precedence over the preset's built-in
        // rules: its stored records then decide the targets.
        SceneController controller = network.getSceneController(preset.sceneId);
        if (controller != null) {
            if (executing)
                controller.run(null);
            // Cleared before the records are read, so the flag is already free when the callback
            // below runs.
            this.executing.set(false);
            List<NetworkModels.ChannelRecord> records = network.getSceneRecords(preset.sceneId);
            DeviceTarget dt;
            if (records != null) {
                // Each record becomes one target carrying the record's stored action; a record
                // whose target id is neither a known device nor a group is dropped.
                for (NetworkModels.ChannelRecord record : records) {
                    NetworkModels.DeviceInfo info = network.findDevice(record.targetId);
                    NetworkModels.GroupItem group = network.getGroup(record.targetId);
                    dt = null;
                    if (info != null)
                        dt = new DeviceTarget(info);
                    // Checked after the device lookup, so when an id resolves to both, the group
                    // target wins.
                    if (group != null)
                        dt = new DeviceTarget(group);
                    if (dt != null) {
                        dt.setAction(record.act.toContext());
                        targets.add(dt);
                    }
                }
            }

            if (callback != null)
                callback.onResult(targets);
            return;
        }
        // Presets whose only key is 'all' (DEFAULT, HOME, LEAVE) skip per-device matching and
        // address the group with short id 0 as a single target.
        if (preset.rules.size() == 1 && preset.rules.containsKey("all")) {
            List<SceneRule> rules = preset.rules.get("all");
            NetworkModels.GroupItem group = network.getNodeByShortId(0);
            DeviceTarget groupTarget = new DeviceTarget(group);
            // Each 'all' rule's onAction is sent in turn without consulting matchers or
            // actionPair.matches(), and the target keeps the last rule's action; the presets here
            // hold one rule each.
            for(SceneRule rule : rules) {
                ActContext.BaseContext action = rule.actionPair.onAction;
                groupTarget.setAction(action);
                ActionSender ds = network.getDevice(network.getGroupIdByShortId(0));
                // The sender lookup runs even for a preview, so a missing sender ends the run here
                // with no callback.
                if(ds == null) {
                    this.executing.set(false);
                    return;
                }
                if (executing)
                    ds.send(action, null);
            }
            targets.add(groupTarget);
            if (callback != null)
                callback.onResult(targets);
            this.executing.set(false);
            return;
        }

        // First pass: devices and groups listed under tag records, each tag name serving as the
        // room name the rule's room matcher sees. Running this pass first gives room rules
        // precedence, because the group and device passes skip targets already in the set.
        for (NetworkModels.ConditionRecord record : network.getTags()) {
            List<NetworkModels.TagItem> items = network.getRecordsOf(record.tagId);
            if (items == null || items.isEmpty())
                continue;
            for (NetworkModels.TagItem item : items) {
                NetworkModels.DeviceInfo info = network.findDevice(item.targetId);
                NetworkModels.GroupItem g = network.getGroup(item.targetId);
                DeviceTarget dt = null;
                if (info != null) {
                    // Lookup order for a device in a room is 'room' + type, then type, then
                    // 'room'. Example: under BATH a light tries 'roomlight' (absent) then 'light';
                    // under VIDEO a plug falls through 'roomplug' and 'plug' to 'room'.
                    String deviceType = typeOf(info.getValue());
                    List<SceneRule> rules = preset.rules.get("room" + deviceType);
                    if (rules == null)
                        rules = preset.rules.get(deviceType);
                    if (rules == null)
                        rules = preset.rules.get("room");
                    if (rules != null && !rules.isEmpty()) {
                        for (SceneRule rule : rules) {
                            // A fresh DeviceTarget is made per rule, so when two rules both
                            // resolve, HashSet.add keeps the first target and its action, though
                            // each resolved rule has already posted its own send when executing.
                            ActContext.BaseContext action = rule.resolveAction(network, info.name, record.name, info.devId, info.getValue(), 0, executing);
                            if (action != null) {
                                dt = new DeviceTarget(info);
                                dt.setAction(action);
                                targets.add(dt);
                            }
                        }
                    }
                } else {
                    if(g != null) {
                        String groupType = typeOf(g.type);
                        // A group in a room only gets type rules when its type code is positive
                        // and the plain type key is present; it then prefers 'room' + type over
                        // the plain type. Any other group uses the 'roomgroup' key if the preset
                        // has one.
                        if(g.type > 0 && preset.rules.containsKey(groupType)) {
                            List<SceneRule> rules = preset.rules.get("room" + groupType);
                            if (rules == null)
                                rules = preset.rules.get(groupType);
                            if (rules != null && !rules.isEmpty()) {
                                for (SceneRule rule : rules) {
                                    ActContext.BaseContext action = rule.resolveAction(network, g.name, record.name, g.groupId, g.type, 0, executing);
                                    if (action != null) {
                                        DeviceTarget target = new DeviceTarget(g);
                                        target.setAction(action);
                                        targets.add(target);
                                    }
                                }
                            }
                        }
                        else if(preset.rules.containsKey("roomgroup")) {
                            List<SceneRule> rules = preset.rules.get("roomgroup");
                            if (rules != null && !rules.isEmpty()) {
                                for (SceneRule rule : rules) {
                                    ActContext.BaseContext action = rule.resolveAction(network, g.name, record.name, g.groupId, g.type, 0, executing);
                                    if (action != null) {
                                        DeviceTarget target = new DeviceTarget(g);
                                        target.setAction(action);
                                        targets.add(target);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Second pass: every group not already targeted in a room. A positive type with a matching
        // key uses that list; anything else falls back to 'group', then 'all'. No room name is
        // passed, so only rules with an empty room matcher, or a device matcher that hits the
        // group name, resolve here.
        for (NetworkModels.GroupItem group : network.getGroups()) {
            DeviceTarget target = new DeviceTarget(group);
            if (targets.contains(target))
                continue;
           else if(group.type > 0 && preset.rules.containsKey(typeOf(group.type))) {
                List<SceneRule> rules = preset.rules.get(typeOf(group.type));
                // containsKey guaranteed the key, so rules is the stored list; an empty list skips
                // the group.
                if (rules.isEmpty())
                    continue;
                for (SceneRule rule : rules) {
                    ActContext.BaseContext action = rule.resolveAction(network, group.name, group.groupId, group.type, 0, executing);
                    if (action != null) {
                        // The same target object is reused for every rule: once added it stays in
                        // the set, and each later resolved rule overwrites its action, so the
                        // callback sees the last matching rule's action.
                        target.setAction(action);
                        targets.add(target);
                    }
                }
            } else {
                List<SceneRule> rules = preset.rules.get("group");
                if(rules == null)
                    rules = preset.rules.get("all");
                if (rules == null || rules.isEmpty())
                    continue;
                for (SceneRule rule : rules) {
                    ActContext.BaseContext action = rule.resolveAction(network, group.name, group.groupId, group.type, 0, executing);
                    if (action != null) {
                        target.setAction(action);
                        targets.add(target);
                    }
                }
            }
        }

        // Third pass: every device not yet targeted, looked up by its own type key, or by the
        // 'all' list when no key for that type exists. Example: SLEEP has only 'light', so lights
        // resolve the off action while plugs find neither their key nor 'all' and are left out.
        for (NetworkModels.DeviceInfo info : network.getAllDevices()) {
            DeviceTarget target = new DeviceTarget(info);
            if (targets.contains(target))
                continue;
            String deviceType = typeOf(info.getValue());
            if (preset.rules.containsKey(deviceType)) {
                List<SceneRule> rules = preset.rules.get(deviceType);
                if (rules.isEmpty())
                    continue;
                for (SceneRule rule : rules) {
                    ActContext.BaseContext action = rule.resolveAction(network, info.name, info.devId, info.getValue(), 0, executing);
                    if (action != null) {
                        // Same target reuse as in the group pass, so the last resolved rule
                        // decides the reported action.
                        target.setAction(action);
                        targets.add(target);
                    }
                }
            } else {
                List<SceneRule> rules = preset.rules.get("all");
                if (rules == null || rules.isEmpty())
                    continue;
                for (SceneRule rule : rules) {
                    ActContext.BaseContext action = rule.resolveAction(network, info.name, info.devId, info.getValue(), 0, executing);
                    if (action != null) {
                        target.setAction(action);
                        targets.add(target);
                    }
                }
            }
        }
        if (callback != null)
            callback.onResult(targets);
        this.executing.set(false);
    }

    /**
     * Computes and sends; call executeChecked(false, ...) to only gather targets.
     */
    public ExecuteResult execute(Preset preset, ResultCallback callback) {
        return executeChecked(true, preset, callback);
    }

    /**
     * Checks run in a fixed order. No network gives NETNULL before the flag is touched, and
     * compareAndSet then claims the flag. A LIMIT result releases the flag again, since runScene
     * will not run to clear it.
     */
    public ExecuteResult executeChecked(boolean execute, Preset preset, ResultCallback callback) {
        // The network is read once here and handed to runScene, so the queued run works on this
        // object even if CoreData later holds another.
        GlobalNetwork network = CoreData.getInstance().getNetwork();
        if (network == null)
            return ExecuteResult.NETNULL;
        if (!executing.compareAndSet(false, true))
            return ExecuteResult.EXECUTING;
        // Same test as the 'all' branch in runScene: lone 'all' presets address one group target,
        // so their device count is not limited.
        if (preset.rules.size() != 1 || !preset.rules.containsKey("all")) {
            int count = network.getDeviceCount();
            if (count > limit) {
                executing.set(false);
                return ExecuteResult.LIMIT;
            }
        }

        // Returns SUCCESS without waiting; the targets only reach the caller through callback
        // after runScene has run.
        TaskScheduler.getInstance().post(() -> {
            runScene(network, preset, callback, execute);
        });

        return ExecuteResult.SUCCESS;
    }

    /**
     * Receives the target set built by one run; the set is local to runScene and AutoScene keeps
     * no reference to it afterwards.
     */
    public interface ResultCallback {
        void onResult(HashSet<DeviceTarget> results);
    }

    /**
     * Outcome of starting a run; message is a readable description, and SUCCESS only means
     * runScene was queued.
     */
    public enum ExecuteResult {
        NETNULL("Current network is null"),
        EXECUTING("Another auto scene is being executed"),
        SUCCESS("Nothing wrong"),
        LIMIT("The number of devices exceeds the limit of auto scene");
        public final String message;

        ExecuteResult(String message) {
            this.message = message;
        }
    }

    /**
     * One device or one group plus the action chosen for it; equality and hashing use only the
     * device and group, so a set holds one entry per target whatever its action.
     */
    public static class DeviceTarget {
        private final NetworkModels.DeviceInfo device;
        private final NetworkModels.GroupItem group;
        private ActContext.BaseContext action;

        public DeviceTarget(NetworkModels.DeviceInfo device) {
            this.device = device;
            this.group = null;
        }

        public DeviceTarget(NetworkModels.GroupItem group) {
            this.device = null;
            this.group = group;
        }

        /**
         * Short text for toString: 'on' or 'off' for switch actions, the packet's JSON for color
         * actions, and 'unknown' otherwise, including a null action.
         */
        String describeState() {
            if (action instanceof ActContext.SwitchContext)
                return ((ActContext.SwitchContext) action).payload.isOn() ? "on" : "off";
            else if (action instanceof ActContext.RGBCWContext)
                return ((ActContext.RGBCWContext) action).packet.toJson();
            else
                return "unknown";
        }

        public void setAction(ActContext.BaseContext action) {
            this.action = action;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceTarget target = (DeviceTarget) o;

            if (device != null ? !device.equals(target.device) : target.device != null) return false;
            return group != null ? group.equals(target.group) : target.group == null;
        }

        @Override
        public int hashCode() {
            int result = device != null ? device.hashCode() : 0;
            result = 31 * result + (group != null ? group.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Produces, for example, '<name> execute on'; ' null ' appears only when neither field
            // is set, which happens if a constructor is given null.
            return "" + (device != null ? device.name : group != null ? group.name : " null ") + " execute " + describeState();
        }
    }

    /**
     * Built-in scenes, each mapping typeOf keys (or 'all', 'room', 'roomlight') to rule lists and
     * naming the BatchRecord scene id that runScene checks for a stored SceneController first. The
     * rule lists and their contexts are static objects reused by every run.
     */
    public enum Preset {
        DEFAULT(new HashMap<String, List<SceneRule>>() {
            {
                put("all", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.SwitchContext(true)));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_0),
        HOME(new HashMap<String, List<SceneRule>>() {
            {
                put("all", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.SwitchContext(true)));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_1),
        LEAVE(new HashMap<String, List<SceneRule>>() {
            {
                put("all", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.SwitchContext(false)));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_2),
        /**
         * Only lights are switched off; other device types have no key and no 'all' fallback, so
         * they are not targeted.
         */
        SLEEP(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.SwitchContext(false)));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_3),
        UP(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        // The on and off actions are both switch-on, so the time test in matches()
                        // does not change the resulting action.
                        ActionPair ap = new ActionPair(new ActContext.SwitchContext(true), new ActContext.SwitchContext(true)) {
                            @Override
                            public boolean matches() {
                                Calendar calendar = Calendar.getInstance();
                                // True when the hour is 7 or earlier and the minute is 30 or less;
                                // for example 07:15 gives true and 08:00 gives false.
                                return calendar.get(Calendar.HOUR_OF_DAY) <= 7 && calendar.get(Calendar.MINUTE) <= 30;
                            }
                        };
                        add(new SceneRule(new KeywordMatcher(), ap, new KeywordMatcher()));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_4),
        /**
         * Keyed 'roomlight', so it only reaches lights inside tagged rooms; elsewhere lights find
         * neither a 'light' key nor 'all' in the later passes.
         */
        NIGHTUP(new HashMap<String, List<SceneRule>>() {
            {
                put("roomlight", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.RGBCWContext(new Util.ColorXY(0, 0.08))));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_5),
        DINNER(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        SceneRule rule = new SceneRule(new ActContext.RGBCWContext(new Util.ColorXY(0, 0.9)));
                        // Lights whose type code is lightCw get this context in place of the
                        // general one; actionsByDevice is keyed by the raw type code handed to
                        // resolveAction.
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightCw, new ActContext.RGBCWContext(new Util.ColorXY(0.5, 1)));
                        add(rule);
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_6),
        BATH(new HashMap<String, List<SceneRule>>() {
            {
                // One keyword matcher shared by the light and plug rules; matching is a
                // case-insensitive substring search, so 'Bathroom' hits 'bath'.
                final KeywordMatcher matcher = new KeywordMatcher("浴室", "bath", "卫生间", "洗手间", "厕所", "wash");
                put("light", new ArrayList<SceneRule>() {
                    {
                        // With the same matcher for device and room, a light matches by its room
                        // name or, in the passes without a room, by its own name.
                        SceneRule rule = new SceneRule(matcher, new ActContext.RGBCWContext(new Util.ColorXY(0.01, 0.9)), matcher);
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightCw, new ActContext.RGBCWContext(new Util.ColorXY(0.5, 1)));
                        add(rule);
                    }
                });
                // Empty matchers, so every curtain gets an off switch action, in a room or not.
                put("curtain", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new ActContext.SwitchContext(false)));
                    }
                });
                put("plug", new ArrayList<SceneRule>() {
                    {
                        // An empty device matcher leaves the room to decide, so only plugs in
                        // rooms whose name hits a keyword are switched on; the device pass passes
                        // no room name and matches none.
                        add(new SceneRule(new KeywordMatcher(), new ActContext.SwitchContext(true), matcher));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_7),
        PARTY(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        // lightCw and lightW devices share one alternative context built with a
                        // five-element array instead of the three-element one.
                        SceneRule rule = new SceneRule(new KeywordMatcher(), new ActContext.RGBCWContext(1, new double[]{1, 1, 1}, 2, 1));
                        ActContext.RGBCWContext context = new ActContext.RGBCWContext(1, new double[]{0, 0, 0, 1, 1}, 2, 1);
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightCw, context);
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightW, context);
                        add(rule);
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_16),
        /**
         * Lights match when the room or device name hits keywordMatcher; other device types in
         * matching rooms fall through to the 'room' rule and get a switch-on action.
         */
        VIDEO(new HashMap<String, List<SceneRule>>() {
            {
                final KeywordMatcher keywordMatcher = new KeywordMatcher("客厅", "客厅", "living");
                put("light", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(keywordMatcher, new ActContext.RGBCWContext(0.3, new double[]{0.3, 0.3, 0.3}, 3, 1), keywordMatcher));
                    }
                });
                put("room", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new KeywordMatcher(), new ActContext.SwitchContext(true), keywordMatcher));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_17),
        /**
         * Same layout as PARTY, with 0.65 in place of 1.
         */
        DATE(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        SceneRule rule = new SceneRule(new KeywordMatcher(), new ActContext.RGBCWContext(0.65, new double[]{0.65, 0.65, 0.65}, 2, 1));
                        ActContext.RGBCWContext context = new ActContext.RGBCWContext(0.65, new double[]{0, 0, 0, 0.65, 0.65}, 2, 1);
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightCw, context);
                        rule.actionsByDevice.put(NetworkModels.DeviceCatalog.LightTypes.lightW, context);
                        add(rule);
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_18),
        /**
         * READ, WORK and THINK differ only in the ColorXY of one light rule whose room matcher is
         * empty, so every light that has a sender gets it.
         */
        READ(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new KeywordMatcher(), new ActContext.RGBCWContext(new Util.ColorXY(0, 0.8))));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_32),
        WORK(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new KeywordMatcher(), new ActContext.RGBCWContext(new Util.ColorXY(0, 1))));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_33),
        THINK(new HashMap<String, List<SceneRule>>() {
            {
                put("light", new ArrayList<SceneRule>() {
                    {
                        add(new SceneRule(new KeywordMatcher(), new ActContext.RGBCWContext(new Util.ColorXY(0, 0.618))));
                    }
                });
            }
        }, NetworkModels.BatchRecord.PRESET_34);

        /**
         * Keys are the rule-map keys runScene looks up; a list may hold several rules, each
         * resolved in list order.
         */
        public final HashMap<String, List<SceneRule>> rules;
        public final UniId sceneId;

        Preset(HashMap<String, List<SceneRule>> rules, UniId sceneId) {
            this.rules = rules;
            this.sceneId = sceneId;
        }

        /**
         * Reports whether id equals one of the listed BatchRecord preset ids; null gives false
         * before any comparison.
         */
        public static boolean isSupported(UniId id) {
            if (id == null)
                return false;
            return NetworkModels.BatchRecord.PRESET_0.equals(id)
                    || NetworkModels.BatchRecord.PRESET_0.equals(id)
                    || NetworkModels.BatchRecord.PRESET_1.equals(id)
                    || NetworkModels.BatchRecord.PRESET_2.equals(id)
                    || NetworkModels.BatchRecord.PRESET_7.equals(id)
                    || NetworkModels.BatchRecord.PRESET_32.equals(id)
                    || NetworkModels.BatchRecord.PRESET_34.equals(id)
                    || NetworkModels.BatchRecord.PRESET_3.equals(id)
                    || NetworkModels.BatchRecord.PRESET_6.equals(id)
                    || NetworkModels.BatchRecord.PRESET_33.equals(id)
                    || NetworkModels.BatchRecord.PRESET_17.equals(id)
                    || NetworkModels.BatchRecord.PRESET_5.equals(id)
                    || NetworkModels.BatchRecord.PRESET_16.equals(id)
                    || NetworkModels.BatchRecord.PRESET_4.equals(id);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Chooses between an on and an off action: resolveAction takes onAction when matches() is true
     * and offAction otherwise. Subclasses override matches, as UP does, while the base version
     * always picks onAction.
     */
    private static class ActionPair {
        public final ActContext.BaseContext onAction;
        public final ActContext.BaseContext offAction;

        private ActionPair(ActContext.BaseContext onAction, ActContext.BaseContext offAction) {
            this.onAction = onAction;
            this.offAction = offAction;
        }

        public boolean matches() {
            return true;
        }
    }

    /**
     * Case-insensitive substring test against a keyword list; negate is set to true by the only
     * constructor, so matches returns containsKeyword's result unchanged.
     */
    private static class KeywordMatcher {
        private final boolean negate;
        private final String[] keywords;

        public KeywordMatcher(String... keywords) {
            this.keywords = keywords;
            this.negate = true;
        }

        // An empty keyword list matches any name, including null.
        private boolean containsKeyword(String str) {
            if (keywords == null || keywords.length == 0)
                return true;
            if (str == null)
                return false;
            boolean match = false;
            for (String keyword : keywords) {
                // Null keywords in the list are skipped rather than failing the match.
                if (keyword != null && str.toLowerCase().contains(keyword.toLowerCase())) {
                    match = true;
                    break;
                }
            }
            return match;
        }

        /**
         * Example: with keyword 'wash', 'Washroom' gives true and 'Kitchen' gives false.
         */
        boolean matches(String str) {
            return negate == containsKeyword(str);
        }
    }

    /**
     * A rule applies to a target when either its room or its device name matches, by its room alone
     * when the device matcher is empty. Per-type entries in actionsByDevice override the action pair.
     */
    private static class SceneRule {
        public final KeywordMatcher deviceMatcher;
        public final KeywordMatcher roomMatcher;
        private final ActionPair actionPair;
        /**
         * Per-type overrides keyed by device or group type code and filled in by the Preset
         * initialisers after construction; an entry here wins over actionPair.
         */
        public HashMap<Integer, ActContext.BaseContext> actionsByDevice = new HashMap<>();

        /**
         * Empty device and room matchers, so the rule applies to every target it is resolved for.
         */
        private SceneRule(ActContext.BaseContext action) {
            this(new KeywordMatcher(), action);
        }

        /**
         * The room matcher is always empty and so accepts any room name, including null, which
         * makes this rule match every target whatever deviceMatcher holds.
         */
        private SceneRule(KeywordMatcher deviceMatcher, ActContext.BaseContext action) {
            this.deviceMatcher = deviceMatcher;
            this.roomMatcher = new KeywordMatcher();
            this.actionPair = new ActionPair(action, action);
        }

        /**
         * The same action serves for on and off, so the time test in ActionPair never changes the
         * outcome.
         */
        private SceneRule(KeywordMatcher deviceMatcher, ActContext.BaseContext actionOnly, KeywordMatcher roomMatcher) {
            this.deviceMatcher = deviceMatcher;
            this.roomMatcher = roomMatcher;
            this.actionPair = new ActionPair(actionOnly, actionOnly);
        }

        /**
         * Takes a caller-built ActionPair, which lets UP supply its own matches().
         */
        private SceneRule(KeywordMatcher deviceMatcher, ActionPair actionPair, KeywordMatcher roomMatcher) {
            this.deviceMatcher = deviceMatcher;
            this.actionPair = actionPair;
            this.roomMatcher = roomMatcher;
        }

        /**
         * Sends action through ds with a null callback; resolveAction posts this to TaskScheduler
         * instead of calling it directly.
         */
        private static void applyAction(ActContext.BaseContext action, String str, ActionSender ds) {
            if (action instanceof ActContext.SwitchContext)
                ;
            else if (action instanceof ActContext.RGBCWContext)
                ;
            ds.send(action, null);
        }

        /**
         * Overload for targets outside a room: the room name passed on is null.
         */
        ActContext.BaseContext resolveAction(GlobalNetwork network, String deviceName, UniId deviceId, int deviceType, long delay, boolean executing) {
            return resolveAction(network, deviceName, null, deviceId, deviceType, delay, executing);
        }

        /**
         * Returns the chosen action, or null when neither matcher accepts the target or the
         * network has no sender for deviceId; a null result keeps the target out of runScene's
         * set.
         */
        ActContext.BaseContext resolveAction(GlobalNetwork network, String deviceName, String roomName, UniId deviceId, int deviceType, long delay, boolean executing) {
            // A null room name still matches an empty matcher, so rules with empty matchers apply
            // to every target; an empty device matcher leaves the room matcher alone to decide.
            boolean match = roomMatcher.matches(roomName) || deviceMatcher.keywords.length > 0 && deviceMatcher.matches(deviceName);
            if (!match)
                return null;
            // The sender lookup runs even when not executing, so a target without a sender is
            // never reported.
            ActionSender ds = network.getDevice(deviceId);
            if (ds == null)
                return null;
            // Example under DINNER: a lightCw device gets ColorXY(0.5, 1), while any other light
            // falls to actionPair, whose base matches() yields onAction ColorXY(0, 0.9). The
            // returned context is the stored preset object, not a copy.
            ActContext.BaseContext action = actionsByDevice.containsKey(deviceType) ? actionsByDevice.get(deviceType) : actionPair.matches() ? actionPair.onAction : actionPair.offAction;
            // The send is posted to TaskScheduler after delay, so resolveAction returns without
            // waiting for it; every caller in runScene passes 0.
            if (executing)
                TaskScheduler.getInstance().postDelayed(() -> applyAction(action, deviceName, ds), delay);
            return action;
        }
    }
}
