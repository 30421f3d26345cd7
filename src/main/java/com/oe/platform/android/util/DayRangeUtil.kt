/*
 * Stateless helpers reached through the companion: they map device codes to scene codes and preset
 * ids to AutoScene presets, write thread dumps to app storage, read files, format throwables and
 * compute today's time window. Methods that take a StringBuilder append to the caller's builder
 * and return text built from all of it, including anything already there. contains checks codes
 * against the fixed sensor list that getCodes builds.
 */
package com.oe.platform.android.util

import android.content.Context
import android.util.Pair
import com.ws.up.frame.UniId
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.scene.AutoScene
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Calendar

class DayRangeUtil {

    companion object CommonUtils {

        // 设备类型对应的场景编号
        fun toSceneCode(deviceCode: Int): Int = when {

            NetworkModels.DeviceCatalog.RemoteTypes.isRemoteOrPanel(deviceCode) -> 34

            deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.doorSensor -> 33

            deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.motionDetector -> 32

            deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.smogDetector -> 45

            // Both gas detector kinds share scene code 43.
            deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector
                    || deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector -> 43

            deviceCode == NetworkModels.DeviceCatalog.SensorTypes2.floodDetector -> 44
            else -> 0
        }


        fun indexOf(value: Int, array: IntArray): Int {
            return array.indexOf(value)
        }

        fun <T> indexOf(value: T, array: Array<T>): Int {
            return array.indexOf(value)
        }

        /**
         * Returns null for a null or unsupported id. A supported id outside the listed presets
         * falls to DEFAULT.
         */
        fun toScene(id: UniId?) = if (id != null && AutoScene.Preset.isSupported(id)) {
            when (id) {
                NetworkModels.BatchRecord.PRESET_7 -> AutoScene.Preset.BATH
                NetworkModels.BatchRecord.PRESET_1 -> AutoScene.Preset.HOME
                NetworkModels.BatchRecord.PRESET_18 -> AutoScene.Preset.DATE
                NetworkModels.BatchRecord.PRESET_6 -> AutoScene.Preset.DINNER
                NetworkModels.BatchRecord.PRESET_2 -> AutoScene.Preset.LEAVE
                NetworkModels.BatchRecord.PRESET_5 -> AutoScene.Preset.NIGHTUP
                NetworkModels.BatchRecord.PRESET_4 -> AutoScene.Preset.UP
                NetworkModels.BatchRecord.PRESET_16 -> AutoScene.Preset.PARTY
                NetworkModels.BatchRecord.PRESET_32 -> AutoScene.Preset.READ
                NetworkModels.BatchRecord.PRESET_34 -> AutoScene.Preset.THINK
                NetworkModels.BatchRecord.PRESET_3 -> AutoScene.Preset.SLEEP
                NetworkModels.BatchRecord.PRESET_17 -> AutoScene.Preset.VIDEO
                NetworkModels.BatchRecord.PRESET_33 -> AutoScene.Preset.WORK
                else -> AutoScene.Preset.DEFAULT
            }
        } else {
            null
        }

        /**
         * Writes one block per live thread (name, id, state, group, frames) after any text already
         * in builder. The result is saved under the app-private trace directory with the current
         * millis as file name. Returns that path, or null on any exception.
         */
        fun dumpThreadTraces(context: Context, builder: StringBuilder): String? {
            try {

                val threadTraceMap = Thread.getAllStackTraces()

                for (key in threadTraceMap.keys) {

                    val thread = key

                    // The value is kept nullable, so a thread without a trace array gets only its
                    // header lines.
                    val stackElements: Array<StackTraceElement>? = threadTraceMap[key]

                    builder.append(
                        "Thread name = " + thread.name + ", id = " + thread.id + ", state = "
                                + thread.state.name + ", group = " + thread.threadGroup + "\n"
                    )

                    builder.append("Stack trace:\n")

                    if (stackElements != null) {
                        for (stackElement in stackElements) {
                            builder.append("at $stackElement\n")
                        }
                    }

                    builder.append("\n")
                    builder.append("\n")
                }

                val traceDir = context.getDir("trace", Context.MODE_PRIVATE)
                val path = traceDir.absolutePath + "/" + System.currentTimeMillis() + ".txt"
                FileOutputStream(path).run {
                    write(builder.toString().toByteArray())
                    close()
                }
                return path
            } catch (ee: Exception) {

            }
            return null
        }

        /**
         * Gives an empty string for a null or missing file and for any read failure, so callers
         * cannot tell an empty file from an error.
         */
        fun readText(file: File?): String {
            if (file == null || !file.exists()) {
                return ""
            }

            var fis: FileInputStream? = null
            var isr: InputStreamReader? = null

            return try {
                fis = FileInputStream(file)
                isr = InputStreamReader(fis, Charsets.UTF_8)
                isr.readText()
            } catch (e: Throwable) {
                ""
            } finally {
                // Closing the reader also closes the file stream it wraps. Errors on close are
                // ignored.
                if (fis != null) {
                    try {
                        isr?.close()
                    } catch (e: Exception) {

                    }
                }
            }
        }

        /**
         * Appends the message ("null" when there is none) and then one frame per line. Causes are
         * not included.
         */
        fun formatThrowable(ta: Throwable, builder: StringBuilder): String {
            val sts = ta.stackTrace
            builder.append(ta.localizedMessage).append("\n")
            for (st in sts) {
                builder.append(st.toString()).append("\n")
            }
            return builder.toString()
        }

        fun getCodes(): Array<Int> {
            // A new array is built on each call, so callers may change it without affecting
            // contains.
            val codes = arrayOf(
                NetworkModels.DeviceCatalog.SensorTypes2.floodDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.smogDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector
            )
            return codes
        }

        /**
         * Local midnight is found by subtracting the time elapsed today. At 13:05:30.250 that is
         * ((13*60+5)*60+30)*1000+250 = 47,130,250 ms. The end is start plus 86,399,999, the last
         * millisecond of a 24-hour span.
         */
        fun getTodayRange(): Pair<Long, Long> {
            val calendar = Calendar.getInstance()
            val h = calendar.get(Calendar.HOUR_OF_DAY)
            val mi = calendar.get(Calendar.MINUTE)
            val s = calendar.get(Calendar.SECOND)
            val ms = calendar.get(Calendar.MILLISECOND)
            // Elapsed time peaks at 86,399,999, so the Int arithmetic stays in range before it is
            // widened to Long.
            val start = calendar.timeInMillis - (((((h * 60) + mi) * 60) + s) * 1000 + ms)
            val end = start + 86400000 - 1
            return Pair(start, end)
        }

        /**
         * True only for floodDetector, smogDetector, naturalGasDetector and coalGasDetector codes.
         * Door and motion sensors are excluded.
         */
        fun contains(code: Int): Boolean = getCodes().contains(code)
    }

}
