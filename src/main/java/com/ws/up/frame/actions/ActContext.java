/*
 * Holds the context objects that describe one action for a device and build its protocol payload.
 * Most subclasses of BaseContext write a type code into brightness in their constructor, and their
 * isOn checks for that code; FastDataContext checks its payload instead. The value contexts turn a
 * ValueType range plus a percent or duration into the int in their payload through resolve.
 * RGBCWContext builds a colour curve node by node and keeps the last colour and cool/warm values
 * in static fields shared by every instance. CustomedBreath saves and restores its settings
 * through string-keyed maps.
 */
package com.ws.up.frame.actions;

import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * A container only: it holds the nested context types and has no state of its own.
 */
public class ActContext
{
    /**
     * 开关活动上下文
     */
    public static class SwitchContext extends StatefulContext<SwitchContext>
    {
        public ProtocolMessages.MessageBase.ToggleFlag payload = new ProtocolMessages.MessageBase.ToggleFlag();

        public SwitchContext(boolean on) {
            super();
            brightness = 0;
            flagged = true;
            payload.on = 0;
            // Maps the flag to 1 or 0 in the protocol byte.
            payload.on = (byte) (on ? 1 : 0);
        }

        public SwitchContext(byte value) {
            super();
            brightness = 0;
            flagged = true;
            payload.on = 0;
            // The byte form passes the value through unchanged, so values other than 0 and 1 reach
            // the payload.
            payload.on = value;
        }

        /**
         * Checks the type code 0 set by the constructors, not the on/off value held in payload.on.
         */
        @Override
        public boolean isOn() { return brightness == 0; }
    }
    /**
     * 数值型活动上下文
     * @see ActContext.ValueContext.ValueType
     */
    public static abstract class ValueContext extends StatefulContext<ValueContext>
    {
        /**
         * 数字型活动的数字类型
         */
        public static enum ValueType
        {
            /**
             * Every constant has code 0 and starts with scale 1, so only the label and the
             * [min,max] range tell them apart.
             */
            CommValue(0, "CommValue", 0, 255),
            Percent(0, "CommPercent", 0, 255),
            DisEnable(0, "CommDisEnable", 0, 1),
            PauseOrPlay(0, "PauseOrPlay", 0, 1),
            Temperature(0, "Termperature", 0, 255),
            Wind(0, "Wind", 0, 3),
            Humidity(0, "Humidity", 0, 2),
            Warm(0, "Warm", 0, 255),
            Fire(0, "Fire", 0, 255),
            WaterFlow(0, "WaterFlow", 0, 255),
            Power(0, "Power", 0, 255),;

            public int code;
            public String label;
            public int scale;
            public int min;
            public int max;
            public boolean enabled = false;

            ValueType(int code, String label, int min, int max) {
                this.code = code;
                this.label = label;
                this.scale = 1;
                this.min = min;
                this.max = max;
            }

            /**
             * When inverted, returns range times the absolute percent, with no min added and no
             * clamping; otherwise returns durationMs. Example: Wind (0..3) with percent -0.5 gives
             * (long)(3 * 0.5) = 1.
             */
            public long resolve(FixedValueContext c) {
                long value;
                int range = max - min;
                if (c.inverted) {
                    value = (long) (range * (c.percent > 0 ? c.percent : -c.percent));
                } else {
                    value = c.durationMs;
                }
                return value;
            }

            /**
             * When inverted, maps percent linearly onto [min,max] and clamps the result: Humidity
             * (0..2) with percent 0.6 gives (long)(0 + 2 * 0.6) = 1, and percent 2.0 gives 4,
             * which is clamped to 2. Otherwise returns durationMs unclamped.
             */
            public long resolve(PercentValueContext c) {
                long value;
                int range = max - min;
                if (c.inverted) {
                    value = (long) (min + range * c.percent);
                    if (value < min) {
                        value = min;
                    }
                    if (value > max) {
                        value = max;
                    }
                } else {
                    value = c.durationMs;
                }
                return value;
            }

            @Override
            public String toString() {
                // Example output for Wind: Wind(0:[0,3]/1).
                return label + "(" + code + ":[" + min + "," + max + "]/" + scale + ")";
            }
        }
    }

    public static class ModeContext extends StatefulContext<ModeContext>
    {
        public ProtocolMessages.MessageBase.ChannelPayload payload = new ProtocolMessages.MessageBase.ChannelPayload();

        /**
         * Private, so only code inside ActContext, such as IndexedModeContext, can build one; both
         * bytes go into the payload as given.
         */
        private ModeContext(byte mode, byte hold) {
            super();
            brightness = 7;
            flagged = true;
            payload.hold = hold;
            payload.mode = mode;
        }

        @Override
        public boolean isOn() { return brightness == 7; }
    }

    public static class IndexedModeContext extends ModeContext
    {
        public IndexedModeContext(int mode, int hold) {
            // Keeps only the low byte of each argument: mode 0x1FF is stored as 0xFF.
            super((byte) (mode & 0xFF), (byte) (hold & 0xFF));
        }

        public IndexedModeContext(int mode, boolean state) {
            // Turns an index into a one-bit mask: mode 3 with state true gives mode 0x08 and hold
            // 0x08, and with false gives hold 0. An index of 8 or more shifts the bit out of the
            // byte, so the mask becomes 0.
            this((byte) (0x1 << mode), (byte) (state ? (0x1 << mode) : 0x0));
        }
    }
    /**
     * 固定数值活动
     */
    public static class FixedValueContext extends ValueContext
    {
        private ValueType valueType = ValueType.Wind;
        public boolean inverted = false;
        public double percent = 0d;
        public long durationMs = 0l;
        public double threshold = 0.3d;

        public FixedValueContext(ValueType type, long durationMs) {
            this(type, durationMs, 0.3d);
        }

        public FixedValueContext(ValueType type, long durationMs, double threshold) {
            super();
            brightness = 5;
            this.valueType = type;
            this.durationMs = durationMs;
            this.inverted = false;
            this.threshold = threshold;
        }

        @Override
        public boolean isOn() { return brightness == 5; }

        public ProtocolMessages.MessageBase.TimedPayload toProto() {
            ProtocolMessages.MessageBase.TimedPayload s = new ProtocolMessages.MessageBase.TimedPayload();
            // subOp is 0 when enabled and 1 when disabled.
            s.subOp = enabled ? (byte) 0 : (byte) 1;
            // mode is 1 when the active input is positive (percent if inverted, durationMs
            // otherwise). A negative percent gives mode 0, even though resolve uses its absolute
            // value.
            s.mode = (inverted ? percent : durationMs) > 0 ? (byte) 1 : (byte) 0;
            // resolve's long is narrowed to int, so a durationMs above Integer.MAX_VALUE keeps
            // only its low 32 bits.
            s.value = (int) valueType.resolve(this);
            return s;
        }
    }
    /**
     * 百分比函数值活动
     */
    public static class PercentValueContext extends ValueContext
    {
        private ValueType valueType = ValueType.Wind;
        public boolean inverted = false;
        public double percent = 0d;
        public long durationMs = 0l;
        public double threshold = 0.3d;
        /**
         * No constructor sets this; toProto passes the array reference on, which is null until a
         * caller assigns one.
         */
        public byte[] data;

        public PercentValueContext(ValueType type, long durationMs) {
            this(type, durationMs, 0.3d);
        }

        public PercentValueContext(ValueType type, long durationMs, double threshold) {
            super();
            brightness = 4;
            this.valueType = type;
            this.durationMs = durationMs;
            this.inverted = false;
            this.threshold = threshold;
        }

        @Override
        public boolean isOn() { return brightness == 4; }

        public ProtocolMessages.MessageBase.BytesPayload toProto() {
            ProtocolMessages.MessageBase.BytesPayload s = new ProtocolMessages.MessageBase.BytesPayload();
            s.subOp = enabled ? (byte) 0 : (byte) 1;
            s.value = (int) valueType.resolve(this);
            s.bytes = data;
            return s;
        }
    }

    public static class FastDataContext extends BaseContext
    {
        public ProtocolMessages.BytePayload payload = null;

        public FastDataContext(byte cmd, byte[] content) {
            // Content of at least one byte is accepted; null or empty content throws
            // IllegalArgumentException before any field is set.
            if (null == content || content.length < 1) {
                throw new IllegalArgumentException("CommonFastDataContext's cont should longer than 1 byte: " + Arrays.toString(content));
            }
            brightness = 15;
            payload = new ProtocolMessages.BytePayload(cmd, false, false, content);
        }

        /**
         * True whenever a payload exists, which the constructor ensures unless payload is later
         * set to null.
         */
        @Override
        public boolean isOn() { return null != payload; }
    }
    /**
     * 带启用状态的活动上下文
     */
    public static abstract class StatefulContext<Type> extends BaseContext
    {
        /*
         * 是否启用
         */
        protected boolean enabled = true;
        protected boolean dirty = false;
        protected boolean flagged = false;

        public boolean isEnabled() { return enabled; }
    }
    /**
     * 基本活动上下文
     */
    public static abstract class BaseContext
    {
        /**
         * 活动的类型/状态值
         */
        public int brightness = 127;
        public boolean locked = false;

        /**
         * The subclasses shown compare brightness with their own type code, except
         * FastDataContext, which checks that its payload is non-null.
         */
        public abstract boolean isOn();
    }
    /**
     * RGBCW彩光活动上下文
     */
    public static class RGBCWContext extends StatefulContext<RGBCWContext>
    {
        private final int maxNodes = 16;
        public ProtocolMessages.MessageBase.RgbcwCurve packet = new ProtocolMessages.MessageBase.RgbcwCurve(0);
        /**
         * Static, so every RGBCWContext shares them. When SysConfig.maintainLastRgbcw is on,
         * addColor, addCw and setNode update them, and addColor and addCw read them to fill the
         * other half of a new node.
         */
        public static Util.UIColor lastColor = new Util.UIColor(0d, 0d, 0d);
        public static Util.ColorXY lastCw = new Util.ColorXY(0, 0);
        /**
         * Hold value used for nodes that are not mature, and the base value that computeWarm adds
         * to.
         */
        private final int defaultMode = 2;
        private final double threshold = 0.6d;

        public RGBCWContext() {
            super();
            brightness = 3;
        }

        /**
         * The gradient value 0.3 is used when SysConfig.defGradientLighting is set, 0 otherwise;
         * it becomes the node value v, with hold time 0.
         */
        public RGBCWContext(Util.UIColor color) { this(color, SysConfig.defGradientLighting ? 0.3d : 0.0d, 0d); }

        public RGBCWContext(Util.ColorXY cw) { this(cw, SysConfig.defGradientLighting ? 0.3d : 0.0d, 0d); }

        public RGBCWContext(Util.UIColor color, boolean mature) {
            super();
            brightness = 3;
            if (null != color) {
                // Read before addColor, which may overwrite lastColor. The value -1 marks that
                // there is no previous level, which makes computeWarm return 2.
                double lastLevel = null == lastColor ? -1 : lastColor.getBrightness();
                addColor(color, SysConfig.defGradientLighting ? 0.3d : 0.0d, 0);
                // A mature colour gets a hold computed from the change in brightness; otherwise
                // the first node's hold is defaultMode 2.
                packet.nodes.get(0).hold = mature ? (byte) computeWarm(color.getBrightness(), lastLevel) : defaultMode;
                if (mature) {
                    packet.setFlagBit(true);
                }
            }
        }

        public RGBCWContext(Util.ColorXY cw, boolean mature) {
            super();
            brightness = 3;
            if (null != cw) {
                // The previous level is read from the last cool/warm setting.
                double lastLevel = null == lastCw ? -1 : lastCw.brightness;
                addCw(cw, SysConfig.defGradientLighting ? 0.3d : 0.0d, 0);
                packet.nodes.get(0).hold = mature ? (byte) computeWarm(cw.brightness, lastLevel) : defaultMode;
                if (mature) {
                    packet.setFlagBit(true);
                }
            }
        }

        /**
         * The brightness parameter is the node value v, so the type code must be written through
         * this.brightness.
         */
        public RGBCWContext(Util.UIColor color, double brightness, double holdTime) {
            super();
            this.brightness = 3;
            addColor(color, brightness, holdTime);
        }

        public RGBCWContext(Util.ColorXY cw, double brightness, double holdTime) {
            super();
            this.brightness = 3;
            addCw(cw, brightness, holdTime);
        }

        public RGBCWContext(double defaultBright, double[] seq, int hueIdx, int cwIdx) {
            super();
            brightness = 3;
            // Replaces the empty curve made by the field initializer.
            packet = new ProtocolMessages.MessageBase.RgbcwCurve(defaultBright, seq, hueIdx, cwIdx);
        }

        public RGBCWContext(ProtocolMessages.MessageBase.RgbcwCurve curve) {
            super();
            brightness = 3;
            packet = curve;
        }

        /**
         * If brightness is within 1e-5 of 0, the result is defaultMode 2. Otherwise the change
         * from the last level is capped at 0.6, and warm = 2 + 14 * (0.6 - diff) / 0.6 * (1 -
         * brightness)^3, truncated. Example: brightness 0.5, unchanged from the last level, gives
         * 2 + 14 * 1 * 0.125 = 3.75, so 3. With no last level (-1), diff is 1, capped to 0.6,
         * which gives 2.
         */
        private int computeWarm(double brightness, double lastBright) {
            int warm;
            double weig = defaultMode;
            double deno = threshold;
            double diff = lastBright >= 0 ? Math.abs(lastBright - brightness) : 1;
            if (Math.abs(brightness) < 1e-5) {
                brightness = 0;
            }
            if (brightness == 0) {
                warm = (int) weig;
            } else {
                diff = diff > threshold ? threshold : diff;
                warm = (int) (weig + 14 * ((deno - diff) / deno) * Math.pow(1 - brightness, 3));
            }
            return warm;
        }

        public static RGBCWContext fromArrays(double[][] curve) { return fromArrays(curve, true); }

        public static RGBCWContext fromArrays(double[][] curve, boolean smooth) {
            // The auto-bright bit is set only for curves with more than one row; setFlag with -128
            // sets or clears bit 0x80 of the byte flag.
            RGBCWContext context = new RGBCWContext().setAutoBright(curve.length > 1);
            ProtocolMessages.MessageBase.RgbcwCurve data = context.packet;
            if (smooth && curve.length > 1) {
                // Smoothing adds bit 0x20, again only for curves with more than one row.
                data.flag |= 0x20;
            }
            for (double[] c : curve) {
                // Each row is read as colour in [0..2], cool/warm in [3..4] in ColorXY argument
                // order, v in [5] and h in [6]; a row shorter than seven values throws
                // ArrayIndexOutOfBoundsException.
                context.setNode(new Util.UIColor(c[0], c[1], c[2]), new Util.ColorXY(c[3], c[4]), c[5], c[6]);
            }
            return context;
        }

        private final void setFlag(int flag, boolean on) {
            if (null != packet) {
                // Bits are OR-ed in or masked out on the byte flag; a null packet is left
                // unchanged.
                packet.flag = on ? (byte) (packet.flag | flag) : (byte) (packet.flag & ~flag);
            }
        }

        public RGBCWContext setAutoBright(boolean aub) {
            setFlag(-128, aub);
            return this; }

        public RGBCWContext addColor(Util.UIColor color, double v, double h) {
            if (null != color) {
                addNode(color, null, v, h);
                if (SysConfig.maintainLastRgbcw) {
                    // The new colour node takes the remembered cool/warm values so that both
                    // halves are sent; only after that is the colour itself remembered.
                    packet.nodes.get(packet.nodes.size() - 1).setCoolWarm(lastCw.brightness, lastCw.temp);
                    lastColor = new Util.UIColor(color.getHue(), color.getSaturation(), color.getBrightness());
                }
            }
            return this;
        }

        public RGBCWContext addCw(Util.ColorXY cw, double v, double h) {
            if (null != cw) {
                addNode(null, cw, v, h);
                if (SysConfig.maintainLastRgbcw) {
                    packet.nodes.get(packet.nodes.size() - 1).setRgb(lastColor.getHue(), lastColor.getSaturation(), lastColor.getBrightness());
                    // The constructor argument order is (temp, brightness), as in setNode.
                    lastCw = new Util.ColorXY(cw.temp, cw.brightness);
                }
            }
            return this;
        }

        public RGBCWContext addNode(Util.UIColor color, Util.ColorXY cw, double v, double h) {
            boolean first = packet.nodes.isEmpty();
            // last is the previous node, or null for the first one, and is handed to the CurveNode
            // constructor.
            ProtocolMessages.MessageBase.RgbcwCurve.CurveNode last = first ? null : packet.nodes.get(packet.nodes.size() - 1);
            ProtocolMessages.MessageBase.RgbcwCurve.CurveNode node =
                    new ProtocolMessages.MessageBase.RgbcwCurve.CurveNode(color, cw, v, h, last, packet.flag);
            // For the first node, mixWith sees a trial node, and then the stored node is built
            // fresh from the same arguments, reading packet.flag again after mixWith has run.
            if (first) {
                packet.mixWith(v, h, node);
                node = new ProtocolMessages.MessageBase.RgbcwCurve.CurveNode(color, cw, v, h, last, packet.flag);
            }
            packet.nodes.add(node);
            return this;
        }

        public RGBCWContext setNode(Util.UIColor color, Util.ColorXY cw, double v, double h) {
            if (null != color || null != cw) {
                // Unlike addColor and addCw, this copies nothing remembered into the node; it only
                // updates the remembered values from whichever of colour and cool/warm is given.
                // Null for both adds nothing.
                addNode(color, cw, v, h);
                if (SysConfig.maintainLastRgbcw) {
                    if (null != color) {
                        lastColor = new Util.UIColor(color.getHue(), color.getSaturation(), color.getBrightness());
                    }
                    if (null != cw) {
                        lastCw = new Util.ColorXY(cw.temp, cw.brightness);
                    }
                }
            }
            return this;
        }

        @Override
        public boolean isOn() { return brightness == 3; }

        /**
         * An editable breathing preset: its nodes are NodeConf entries, copy and clone make deep
         * copies, and save and restore move the fields into and out of a map under fixed keys.
         */
        public static final class CustomedBreath implements ISaveRestore
        {
            public static final class NodeConf implements ISaveRestore
            {
                public double hue;
                public double saturation;
                public double colorBrightness;
                public double warmRatio;
                public double cwBrightness;
                public double transTime;
                public double keepTime;

                /**
                 * clone returns this field-by-field copy rather than calling Object.clone.
                 */
                public NodeConf copy() {
                    NodeConf copy = new NodeConf();
                    copy.hue = hue;
                    copy.saturation = saturation;
                    copy.colorBrightness = colorBrightness;
                    copy.warmRatio = warmRatio;
                    copy.cwBrightness = cwBrightness;
                    copy.transTime = transTime;
                    copy.keepTime = keepTime;
                    return copy;
                }

                @Override
                public void save(Map<String, Object> m) {
                    // Some keys differ from the field names ("sat", "colorBrt", "cwBrt"); restore
                    // must read the same keys.
                    ISRUtil.put(hue, "hue", m);
                    ISRUtil.put(saturation, "sat", m);
                    ISRUtil.put(colorBrightness, "colorBrt", m);
                    ISRUtil.put(warmRatio, "warmRatio", m);
                    ISRUtil.put(cwBrightness, "cwBrt", m);
                    ISRUtil.put(transTime, "transTime", m);
                    ISRUtil.put(keepTime, "keepTime", m);
                }

                @Override
                public Object restore(Map<String, Object> m) {
                    // Each field keeps its current value when its key is missing from the map.
                    hue = ISRUtil.optDouble(hue, "hue", m);
                    saturation = ISRUtil.optDouble(saturation, "sat", m);
                    colorBrightness = ISRUtil.optDouble(colorBrightness, "colorBrt", m);
                    warmRatio = ISRUtil.optDouble(warmRatio, "warmRatio", m);
                    cwBrightness = ISRUtil.optDouble(cwBrightness, "cwBrt", m);
                    transTime = ISRUtil.optDouble(transTime, "transTime", m);
                    keepTime = ISRUtil.optDouble(keepTime, "keepTime", m);
                    return this;
                }

                @Override
                public Object clone() { return copy(); }
            }

            public int mode = -128;
            public LinkedList<NodeConf> nodes = new LinkedList<>();
            public String name = "Colorful";
            public String imgUri = "";
            public boolean enabled = true;

            public CustomedBreath copy() {
                CustomedBreath copy = new CustomedBreath();
                copy.mode = mode;
                copy.nodes.clear();
                for (NodeConf nc : nodes) {
                    copy.nodes.add(nc.copy());
                }
                copy.name = name;
                copy.imgUri = imgUri;
                copy.enabled = enabled;
                return copy;
            }

            @Override
            public void save(Map<String, Object> m) {
                ISRUtil.put(mode, "mode", m);
                // The enabled field is stored as 1 or 0.
                ISRUtil.put(enabled ? 1 : 0, "enabled", m);
                ISRUtil.put(nodes, "nodes", m);
                ISRUtil.put(name, "name", m);
                ISRUtil.put(imgUri, "imgUri", m);
            }

            @Override
            public Object restore(Map<String, Object> m) {
                mode = ISRUtil.optInt(mode, "mode", m);
                // Any nonzero stored int reads as enabled, and a missing key keeps the current
                // state.
                enabled = ISRUtil.optInt(enabled ? 1 : 0, "enabled", m) != 0;
                nodes.clear();
                // The list is cleared first; if "nodes" is missing, restore hands back the cleared
                // list.
                nodes = ISRUtil.restore(nodes, "nodes", m);
                // As with imgUri below, the current value is the fallback when the key is missing.
                name = ISRUtil.restore(name, "name", m);
                new String();
                imgUri = ISRUtil.restore(imgUri, "imgUri", m);
                return this;
            }

            @Override
            public Object clone() { return copy(); }
        }
    }

    public static class StateContext extends StatefulContext<StateContext>
    {
        public ProtocolMessages.MessageBase.CwNode state;

        /**
         * No constructor sets brightness here, so it stays at the inherited 127 and this returns
         * true only after a caller sets brightness to 6.
         */
        @Override
        public boolean isOn() { return brightness == 6; }
    }
    /**
     * 可编码为协议的上下文
     */
    public static abstract class ProtocolContext extends BrightnessContext
    {
        public abstract ProtocolMessages encode(NetworkModels.DeviceInfo local);
    }

    public static class BrightnessContext extends BaseContext
    {
        public int mode = 1;

        public BrightnessContext() {
            super();
            // 224 is above the threshold of 127 used by isOn, so a fresh context reads as on.
            brightness = 224;
        }

        /**
         * Compares against 127, the BaseContext default: 128 and above are on, and 127 or below
         * are off.
         */
        @Override
        public boolean isOn() { return brightness > 127; }
    }
}
