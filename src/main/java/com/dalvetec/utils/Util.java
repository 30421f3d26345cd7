package com.dalvetec.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared helpers: byte arrays, JSON maps, throttles, timers, caches and colours. */
public class Util {

    //---------------------------------------------------------------------------------------------
    // Bytes and JSON

    /** Big-endian bytes of value. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The IPv4 address that Android's WifiInfo gives as a little-endian int, as a.b.c.d bytes. */
    public static byte[] intToIpBytes(int ip) {
        return new byte[]{(byte) ip, (byte) (ip >>> 8), (byte) (ip >>> 16), (byte) (ip >>> 24)};
    }

    /** length bytes from offset; null when the range does not fit. */
    public static byte[] subBytes(byte[] src, int offset, int length) {
        if (src == null || offset < 0 || length < 0 || offset + length > src.length) return null;
        byte[] out = new byte[length];
        System.arraycopy(src, offset, out, 0, length);
        return out;
    }

    public static byte[] subArray(byte[] src, int offset, int length) {
        return subBytes(src, offset, length);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** The UTF-8 bytes of text, cut or zero-padded to length. */
    public static byte[] stringToBytes(String text, int length) {
        byte[] out = new byte[length];
        if (text != null) {
            byte[] src = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            System.arraycopy(src, 0, out, 0, Math.min(src.length, length));
        }
        return out;
    }

    /**
     * Parses JSON object text into a map; nested objects become maps and arrays lists. Null text
     * or bad JSON gives an empty map. The second argument names the text's charset or source and
     * is not needed for parsing.
     */
    public static Map<String, Object> jsonToMap(String json, String source) {
        if (json == null) return new HashMap<>();
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /** Puts the members of json into map (nested objects as maps, arrays as lists); returns map. */
    public static Map<String, Object> jsonToMap(Map<String, Object> map, JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.get(key)));
        }
        return map;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        return jsonToMap(new HashMap<>(), json);
    }

    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toPlain(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    //---------------------------------------------------------------------------------------------
    // Throttles and timers

    /**
     * A throttle: a check passes when at least the interval has gone by since the last pass (or
     * mark), and a passing check marks the time. A new or reset gap passes at once.
     */
    public static class Gap {
        private final long interval;
        private long last = 0;

        public Gap(long intervalMs) {
            this.interval = intervalMs;
        }

        public synchronized boolean tryPass() {
            long now = System.currentTimeMillis();
            if (now - last < interval) return false;
            last = now;
            return true;
        }


        /** Whether a check would pass now, without marking the time. */
        public synchronized boolean isReady() {
            return System.currentTimeMillis() - last >= interval;
        }

        public synchronized void mark() {
            last = System.currentTimeMillis();
        }

        /** Lets the next check pass. */
        public synchronized void reset() {
            last = 0;
        }

        public synchronized long elapsedMillis() {
            return System.currentTimeMillis() - last;
        }
    }

    /** A latch that one thread waits on until another releases it. */
    public static class Gate {
        private boolean open = false;

        public synchronized void release() {
            open = true;
            notifyAll();
        }

        /** Waits until released or timeoutMs passes; true when released. */
        public synchronized boolean await(long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!open) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return open;
                }
            }
            return true;
        }
    }

    /**
     * Runs a task on the default TaskScheduler. Nothing runs until the timer is started; then the
     * task runs after the interval and, when the timer repeats (a negative count), again every
     * period. The count and start arguments are the repeat count (negative: without end, 0: once)
     * and the start offset added to the first delay (negative ones count as 0).
     */
    public static class RepeatTimer {
        private final boolean repeat;
        private final long offset;
        private long interval;
        private final long period;
        private final Runnable task;
        private final Runnable tick = this::onTick;
        private volatile boolean active = false;
        private long markTime = System.currentTimeMillis();

        public RepeatTimer(long count, long offset, long interval, Runnable task) {
            this(count, offset, interval, interval, task);
        }

        public RepeatTimer(long count, long offset, long interval, long period, Runnable task) {
            this.repeat = count < 0;
            this.offset = Math.max(offset, 0);
            this.interval = interval;
            this.period = period;
            this.task = task;
        }

        private void onTick() {
            if (!active) return;
            if (repeat) {
                TaskScheduler.getInstance().schedule(tick, period);
            } else {
                active = false;
            }
            task.run();
        }

        /** Starts the timer, or starts it over: the task runs after the interval. */
        public void start() {
            schedule(offset + interval);
        }

        /** Pushes the next run a whole interval away again, as a watchdog that was fed. */

        /** Starts the timer with the first run delayMs from now. */
        public void schedule(long delayMs) {
            active = true;
            TaskScheduler.getInstance().schedule(tick, delayMs);
        }

        /** Moves the next run delayMs from now. */
        public void postpone(long delayMs) {
            schedule(delayMs);
        }

        /** Runs the task now, then goes on as a started timer. */
        public void trigger() {
            schedule(0);
        }


        public void setDelay(long intervalMs) {
            this.interval = intervalMs;
        }

        public void stop() {
            active = false;
            TaskScheduler.getInstance().cancel(tick);
        }


        public boolean isActive() {
            return active;
        }

        /** Stopwatch: notes the time now. */
        public void mark() {
            markTime = System.currentTimeMillis();
        }

        public long elapsedMillis() {
            return System.currentTimeMillis() - markTime;
        }
    }

    //---------------------------------------------------------------------------------------------
    // Rate-limited senders

    /**
     * The step of a CommandSender. It is given the ms since its previous step and the value to
     * send, and returns how many ms must pass before the next step (0 or less: none).
     */
    public interface ExecCallback<T> {
        long exec(long sinceLastMs, T value);
    }

    /**
     * Sends the latest value at most once per wait that the step asks for: values sent while the
     * step is waiting replace each other, and the last one is sent when the wait ends. Steps run
     * on the default TaskScheduler.
     */
    public static class CommandSender<T> {
        private static final Object NONE = new Object();
        private final ExecCallback<? super T> step;
        private Object pending = NONE;
        private boolean waiting = false;
        private long lastRun = 0;
        private final Runnable runner = this::runStep;

        public CommandSender(ExecCallback<? super T> step) {
            this.step = step;
        }

        public void send(T value) {
            synchronized (this) {
                pending = value;
                if (waiting) return;
                waiting = true;
            }
            TaskScheduler.getInstance().post(runner);
        }


        /** Sends a held value now, without waiting for the rest of the wait. */
        public void flush() {
            synchronized (this) {
                if (pending == NONE) return;
                waiting = true;
            }
            TaskScheduler.getInstance().post(runner);
        }

        @SuppressWarnings("unchecked")
        private void runStep() {
            T value;
            synchronized (this) {
                if (pending == NONE) {
                    waiting = false;
                    return;
                }
                value = (T) pending;
                pending = NONE;
            }
            long now = System.currentTimeMillis();
            long since = lastRun == 0 ? 0 : now - lastRun;
            lastRun = now;
            long wait = 0;
            try {
                wait = step.exec(since, value);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (wait > 0) {
                TaskScheduler.getInstance().postDelayed(runner, wait);
            } else {
                synchronized (this) {
                    if (pending == NONE) {
                        waiting = false;
                        return;
                    }
                }
                TaskScheduler.getInstance().post(runner);
            }
        }
    }

    /** A CommandSender fed through trigger. */
    public static class DelayedTrigger<T> extends CommandSender<T> {
        public DelayedTrigger(ExecCallback<? super T> step) {
            super(step);
        }

        public void trigger(T value) {
            send(value);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Caches

    /**
     * One value that is loaded again once it is older than its lifetime. A null load is kept
     * only for the retry time, so a failed load is tried again sooner.
     */
    public static class ExpiringCache<T> {
        public interface Loader<T> {
            T loadRoute(T old);
        }

        private final long lifetime;
        private final long retry;
        private final Loader<T> loader;
        private T value;
        private long loadedAt = 0;

        public ExpiringCache(T initial, long lifetimeMs, Loader<T> loader) {
            this(initial, lifetimeMs, lifetimeMs, loader);
        }

        public ExpiringCache(T initial, long lifetimeMs, long retryMs, Loader<T> loader) {
            this.value = initial;
            this.lifetime = lifetimeMs;
            this.retry = retryMs;
            this.loader = loader;
        }

        public synchronized T get() {
            long age = System.currentTimeMillis() - loadedAt;
            if (age > (value == null ? retry : lifetime)) {
                value = loader.loadRoute(value);
                loadedAt = System.currentTimeMillis();
            }
            return value;
        }

        /** The next get loads again. */
        public synchronized void invalidate() {
            loadedAt = 0;
        }

        public void clear() {
            invalidate();
        }
    }

    /** Gives the value for a key that is missing or expired; old is null for a missing key. */
    public interface KeyLoader<K, V> {
        V load(K key, V old, long storedAt);
    }

    /**
     * A bounded map whose entries expire: get on a missing or expired key asks the loader, keeps
     * a non-null result and drops the entry on null. When full, the oldest entry goes.
     */
    public static class TimedCache<K, V> {
        private static class Entry<V> {
            final V value;
            final long at;

            Entry(V value, long at) {
                this.value = value;
                this.at = at;
            }
        }

        private final long lifetime;
        private final long retry;
        private final KeyLoader<K, V> loader;
        private final LinkedHashMap<K, Entry<V>> map;

        public TimedCache(long lifetimeMs, int maxSize, KeyLoader<K, V> loader) {
            this(lifetimeMs, lifetimeMs, maxSize, loader);
        }

        public TimedCache(long lifetimeMs, long retryMs, final int maxSize, KeyLoader<K, V> loader) {
            this.lifetime = lifetimeMs;
            this.retry = retryMs;
            this.loader = loader;
            this.map = new LinkedHashMap<K, Entry<V>>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
                    return size() > maxSize;
                }
            };
        }

        public synchronized V get(K key) {
            Entry<V> e = map.get(key);
            long now = System.currentTimeMillis();
            if (e != null && now - e.at <= lifetime) return e.value;
            V value = loader.load(key, e == null ? null : e.value, e == null ? 0 : e.at);
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, new Entry<>(value, now));
            }
            return value;
        }

        public synchronized void put(K key, V value) {
            map.put(key, new Entry<>(value, System.currentTimeMillis()));
        }

        /** ms since the key's value was stored; Long.MAX_VALUE when it is not stored. */
        public synchronized long age(K key) {
            Entry<V> e = map.get(key);
            return e == null ? Long.MAX_VALUE : System.currentTimeMillis() - e.at;
        }

        public synchronized void invalidate(K key) {
            map.remove(key);
        }

        public synchronized void clear() {
            map.clear();
        }
    }

    public static class ExpiringMap<K, V> extends TimedCache<K, V> {
        public ExpiringMap(long lifetimeMs, long retryMs, int maxSize, KeyLoader<K, V> loader) {
            super(lifetimeMs, retryMs, maxSize, loader);
        }
    }

    public static class TimedMap<K, V> extends TimedCache<K, V> {
        public TimedMap(long lifetimeMs, int maxSize, KeyLoader<K, V> loader) {
            super(lifetimeMs, maxSize, loader);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Colours

    /** A colour as hue, saturation and brightness, each 0..1. */
    public static class UIColor {
        private final double hue;
        private final double saturation;
        private final double brightness;

        public UIColor(double hue, double saturation, double brightness) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
        }

        /** From red, green and blue, each 0..255. */
        public UIColor(int red, int green, int blue) {
            double r = clamp(red / 255.0), g = clamp(green / 255.0), b = clamp(blue / 255.0);
            double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            double d = max - min;
            double h = 0;
            if (d > 0) {
                if (max == r) h = ((g - b) / d) / 6.0;
                else if (max == g) h = ((b - r) / d + 2) / 6.0;
                else h = ((r - g) / d + 4) / 6.0;
                if (h < 0) h += 1;
            }
            this.hue = h;
            this.saturation = max == 0 ? 0 : d / max;
            this.brightness = max;
        }

        /** From a packed ARGB colour; the alpha is dropped. */
        public UIColor(int argb) {
            this((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff);
        }

        private static double clamp(double v) {
            return v < 0 ? 0 : (v > 1 ? 1 : v);
        }

        public double getHue() { return hue; }
        public double getSaturation() { return saturation; }
        public double getBrightness() { return brightness; }

        /** Red, green and blue, each 0..255. */
        public int getRed() { return (int) Math.round(toRgb()[0] * 255); }
        public int getGreen() { return (int) Math.round(toRgb()[1] * 255); }
        public int getBlue() { return (int) Math.round(toRgb()[2] * 255); }

        /** Red, green and blue, each 0..1. */
        public double[] toRgb() {
            double h = (hue - Math.floor(hue)) * 6.0, s = clamp(saturation), v = clamp(brightness);
            int i = (int) Math.floor(h) % 6;
            double f = h - Math.floor(h);
            double p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
            switch (i) {
                case 0: return new double[]{v, t, p};
                case 1: return new double[]{q, v, p};
                case 2: return new double[]{p, v, t};
                case 3: return new double[]{p, q, v};
                case 4: return new double[]{t, p, v};
                default: return new double[]{v, p, q};
            }
        }

        /** Opaque packed colour. */
        public int toArgb() {
            double[] rgb = toRgb();
            return ColorUtils.argb(255, (int) Math.round(rgb[0] * 255), (int) Math.round(rgb[1] * 255),
                    (int) Math.round(rgb[2] * 255));
        }
    }

    /**
     * A white: temp is the warm share 0..1 (1 = all warm), brightness 0..1. The cold and warm
     * channels (0..255) run at full brightness up to the middle temp and fade towards the ends:
     * the channel of the nearer end is at brightness, the other at brightness * 2 * share.
     */
    public static class ColorXY {
        public double temp;
        public double brightness;

        public ColorXY(double temp, double brightness) {
            this.temp = temp;
            this.brightness = brightness;
        }

        /** From the cold and warm channels, each 0..255. */
        public ColorXY(int cold, int warm) {
            int max = Math.max(cold, warm);
            this.brightness = max / 255.0;
            this.temp = max == 0 ? 0 : (warm >= cold ? 1 - cold / (2.0 * warm) : warm / (2.0 * cold));
        }

        private static double clamp(double v) {
            return v < 0 ? 0 : (v > 1 ? 1 : v);
        }

        public int getCold() {
            return (int) Math.round(clamp(brightness) * Math.min(1, 2 * (1 - clamp(temp))) * 255);
        }

        public int getWarm() {
            return (int) Math.round(clamp(brightness) * Math.min(1, 2 * clamp(temp)) * 255);
        }
    }
}
