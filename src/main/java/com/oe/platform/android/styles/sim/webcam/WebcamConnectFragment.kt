/*
 * Walks a webcam through Wi-Fi setup and cloud registration, then opens the add-webcam page.
 * onViewCreated reads serial, code, SSID and password from the arguments and enters START. START
 * starts the SDK Wi-Fi config with configWifiCallback and arms a 55 s timeout. A Wi-Fi-connected
 * callback moves to REGISTERING, which re-arms the timeout. A platform-registered callback cancels
 * the timer and goes straight to SUCCESS. If a timeout fires first, the device is probed on a
 * background thread and the result picks success or the failure panel. All state flags are touched
 * on the main thread.
 */
package com.oe.platform.android.styles.sim.webcam

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants.EZWifiConfigStatus
import com.videogo.openapi.EZOpenSDKListener
import com.videogo.openapi.bean.EZProbeDeviceInfo
import com.videogo.util.LogUtil
import com.dalvetec.utils.ColorUtils
import java.util.Timer
import java.util.TimerTask

/**
 * The view must hold panels llIng, llSuccess and llFailed, plus tvReason, tvAgain and ivBack.
 */
class WebcamConnectFragment : BaseFragment() {

    private val TAG = WebcamConnectFragment::class.java.simpleName

    /**
     * changeStatus acts only on START, REGISTERING and SUCCESS; any other value does nothing
     * there.
     */
    private val STATUS_START = 100
    private val STATUS_REGISTERING = 101
    private val STATUS_SUCCESS = 102
    private val STATUS_FAILED = 103
    private val STATUS_CONNECTING = 104
    private val STATUS_ONLINE = 105

    /**
     * showFailed tells apart only ERROR_REGISTER_FAILED from every other code.
     */
    private val ERROR_WIFI_TIMEOUT = 1000
    private val ERROR_REGISTER_FAILED = 1001
    private val ERROR_UNKNOWN = 1002

    /**
     * Each timeout timer is armed 5 s early: (60 - 5) * 1000 = 55000 ms.
     */
    private val WIFI_TIMEOUT_SECONDS = 60
    private val REGISTER_TIMEOUT_SECONDS = 60
    private val RETRY_INTERVAL = 15

    /**
     * Filled from the fragment arguments in onViewCreated, defaulting to empty strings;
     * startConfig and the probes read serial, ssid and password.
     */
    private var serial = ""
    private var veryCode = ""
    private var ssid = ""
    private var password = ""

    /**
     * Epoch-millisecond stamps for each stage; START sets startTime and statusTime and zeroes the
     * stage stamps.
     */
    private var startTime = 0L
    private var wifiConnectTime = 0L
    private var platConnectTime = 0L
    private var serverInfoTime = 0L
    private var probeTime = 0L
    private var statusTime = 0L
    private val MAX_RETRY = 3
    private var retryCount = 0
    private var lastErrorCode = -1
    private var pendingInfo = ""
    private var overtimeTimer: Timer? = null

    /**
     * SDK progress arrives here and is re-posted to the main thread, so the flags below are only
     * read and written there.
     */
    private val configWifiCallback: EZOpenSDKListener.EZStartConfigWifiCallback = object : EZOpenSDKListener.EZStartConfigWifiCallback {
        override fun onStartConfigWifiCallback(deviceSerial: String, ezWifiConfigStatus: EZWifiConfigStatus) {
            runOnMainThread(Runnable {
                // The CONNECTING status is ignored, and so is any status other than CONNECTED and
                // PLATFORM_REGISTED.
                if (ezWifiConfigStatus !== EZWifiConfigStatus.DEVICE_WIFI_CONNECTING) {
                    if (ezWifiConfigStatus === EZWifiConfigStatus.DEVICE_WIFI_CONNECTED) {
                        // 如果wifi已连接完成
                        if (isWifiConnected) {
                            return@Runnable
                        }
                        LogUtil.debugLog(TAG, "接收到设备连接上WIFI  " + serial)
                        // Setting isWifiTimedOut here makes a later start-timeout failure report
                        // ERROR_REGISTER_FAILED instead of ERROR_WIFI_TIMEOUT.
                        isWifiTimedOut = true
                        isWifiConnected = true
                        wifiConnectTime = System.currentTimeMillis()
                        // Config is stopped off the main thread before the REGISTERING timer is
                        // armed.
                        stopConfigThread()
                        changeStatus(STATUS_REGISTERING)
                    } else if (ezWifiConfigStatus === EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED) {
                        // 如果平台已成功发送了信息
                        LogUtil.debugLog(TAG, "接收到设备连接上PLAT信息 " + serial)
                        if (isPlatConnected) {
                            LogUtil.i(TAG, "defiveFindHandler: receiver PLAT while isPlatConnected is true")
                            return@Runnable
                        }
                        isPlatRegistered = true
                        isPlatConnected = true
                        platConnectTime = System.currentTimeMillis()
                        // Cancelling stops the pending REGISTERING timeout from probing and
                        // reporting after success has been shown.
                        cancelOvertimeTimer()
                        changeStatus(STATUS_SUCCESS)
                    }
                }
            })
        }
    }

    private var probeInfo: EZProbeDeviceInfo? = null
    /**
     * isWifiConnected and isPlatConnected turn repeat callbacks and late timeout probes into
     * no-ops; startConfig clears them for each run.
     */
    private var isWifiConnected = false
    private var isWifiTimedOut = false
    private var isPlatConnected = false
    private var isPlatRegistered = false
    private var isPlatTimedOut = false

    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        // The layout root must be a LinearLayout, or the cast throws ClassCastException.
        return inflater.inflate(R.layout.frag_sim_webcam_config, group, false) as LinearLayout
    }

    override fun onResumeHook() {
        super.onResumeHook()
        val view = statusBarView
        if (view != null) {
            view.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
        }
    }

    /**
     * The timer is cancelled and config stopped before the view goes, so a pending timeout does
     * not start a probe afterwards.
     */
    override fun onDestroyView() {
        cancelOvertimeTimer()
        stopConfigThread()
        super.onDestroyView()
    }

    private fun showSuccess() {
        // 成功搜索并上报的
        postRunnable(Runnable {
            // Exactly one of the three panels is left visible.
            requireView().findViewById<View>(ViewIds.llIng).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.llFailed).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.llSuccess).visibility = View.VISIBLE

            // The 1000 ms delay keeps the success panel on screen before the add-webcam page
            // opens; the back stack is kept.
            postRunnableDelayed(Runnable {

                val bundle = Bundle()
                bundle.putString("serial", serial)
                // veryCode is put only when non-empty, so the next page sees the key missing
                // rather than an empty value.
                if (!TextUtils.isEmpty(veryCode)) {
                    bundle.putString("veryCode", veryCode)
                }
                openPageKeepBack(
                    AddWebcamFragment::class.java as Class<out BaseFragment?>,
                    bundle
                )
            }, 1000)
        })

    }

    private fun showFailed(code: Int, errorCode: Int) {
        // errorCode是连接次数，code区分是wifi还是平台的错误
        postRunnable(Runnable {
            requireView().findViewById<View>(ViewIds.llSuccess).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.llIng).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.llFailed).visibility = View.VISIBLE
            val tvReason = requireView().findViewById<TextView>(ViewIds.tvReason)

            // The if expression both installs the tvAgain action and yields the reason text shown
            // in tvReason.
            tvReason.setText(
                if (code == ERROR_REGISTER_FAILED) {
                    // 重新注册
                    requireView().findViewById<TextView>(ViewIds.tvAgain)
                        .setOnClickListener(object : View.OnClickListener {
                            // Retrying re-enters REGISTERING, which arms a fresh 55 s timer and
                            // probes again when it fires; Wi-Fi config is not restarted.
                            override fun onClick(v: View?) {
                                changeStatus(STATUS_REGISTERING)
                            }
                        })
                    AppHelper.getFormattedString(
                        R.string.webcam_register_failed,
                        errorCode
                    )
                } else {
                    // 返回上一个页面
                    requireView().findViewById<TextView>(ViewIds.tvAgain)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                popBack()
                            }
                        })
                    AppHelper.getFormattedString(
                        R.string.configured_wifi_failed,
                        errorCode
                    )
                }
            )
        })
    }

    /**
     * Only one timer is kept: any earlier one is cancelled and replaced. The task fires once after
     * millis on the Timer's own thread, then hands runnable to the main thread.
     */
    private fun startOvertimeTimer(millis: Long, runnable: Runnable) {
        LogUtil.i(TAG, "Enter startOvertimeTimer: $runnable")
        if (overtimeTimer != null) {
            LogUtil.i(TAG, " overTimeTimer.cancel: $overtimeTimer")
            overtimeTimer!!.cancel()
            overtimeTimer = null
        }
        overtimeTimer = Timer()
        overtimeTimer!!.schedule(object : TimerTask() {
            override fun run() {
                LogUtil.debugLog(TAG, "startOvertimeTimer")
                runOnMainThread(runnable)
            }
        }, millis)
        LogUtil.i(TAG, " startOvertimeTimer: timer:$overtimeTimer runnable:$runnable")
    }

    /**
     * Returns 0 when probe info is found, 1 when the SDK returns null, or else the SDK error code.
     * It blocks on the SDK, so callers run it through AppHelper.runInBackground.
     */
    private fun probeDevice(deviceSerial: String): Int {
        try {
            probeInfo = App.getOpenSdk().probeDeviceInfo(
                deviceSerial
            )
            return if (probeInfo != null) {
                0
            } else {
                1
            }
        } catch (e: BaseException) {
            e.printStackTrace()
            // The exception's payload is cast to ErrorInfo, and its errorCode is returned. The
            // timeout handlers compare it with 0 and 120021.
            val errorInfo = e.`object` as ErrorInfo
            LogUtil.debugLog(TAG, errorInfo.toString())
            LogUtil.infoLog(TAG, e.toString())
            return errorInfo.errorCode
        }
    }

    /**
     * START resets timing and begins config. REGISTERING re-arms the timeout with a probe
     * fallback. SUCCESS shows the success panel and schedules navigation.
     */
    private fun changeStatus(status: Int) {
        if (status == STATUS_START) {
            showProgress()
            statusTime = System.currentTimeMillis()
            startTime = System.currentTimeMillis()
            wifiConnectTime = 0
            platConnectTime = 0
            serverInfoTime = 0
            probeTime = 0
            retryCount = 0
            lastErrorCode = -1
            startConfig()
        } else if (status == STATUS_REGISTERING) {
            LogUtil.i(TAG, "change status to REGISTING")
            cancelOvertimeTimer()
            LogUtil.i(TAG, "in STATUS_REGISTING: startOvertimeTimer")
            startOvertimeTimer(
                ((REGISTER_TIMEOUT_SECONDS - 5) * 1000).toLong(),
                Runnable {
                    // Config is stopped before probing, so the SDK stops sending callbacks for
                    // this attempt.
                    App.getOpenSdk().stopConfigWiFi()
                    val probeSuccess = Runnable {
                        var isInfoValid: Boolean
                        // If the platform-registered callback already led to success, the late
                        // probe result is dropped.
                        if (isPlatConnected) {
                            return@Runnable
                        }
                        if (!isPlatTimedOut && !TextUtils.isEmpty(pendingInfo)) {
                            if ("NULL" == pendingInfo) {
                                isInfoValid = false
                            } else {
                                isInfoValid = true
                            }
                        }
                        isPlatConnected = true
                        serverInfoTime = System.currentTimeMillis()
                        changeStatus(STATUS_SUCCESS)
                        LogUtil.debugLog(
                            TAG,
                            "STATUS_REGISTING 超时从服务器获取设备信息成功"
                        )
                    }
                    val probeFailure = Runnable {
                        serverInfoTime = System.currentTimeMillis()
                        LogUtil.debugLog(TAG, "超时从服务器获取设备信息失败")
                        showFailed(ERROR_REGISTER_FAILED, retryCount)
                    }
                    // probeDevice blocks, so it runs in the background; each outcome is posted
                    // back to the main thread.
                    AppHelper.runInBackground(
                        Runnable {
                            LogUtil.i(
                                TAG,
                                "in change status STATUS_REGISTING, begin probeDeviceInfo"
                            )
                            val probeResult =
                                probeDevice(serial)
                            LogUtil.i(
                                TAG,
                                "in change status STATUS_REGISTING, got probeDeviceInfo"
                            )
                            // A result of 0 with probe info, or a result of 120021, both count as
                            // success. Anything else, including 1 for a null result, shows the
                            // register failure. For example, 120021 runs probeSuccess.
                            if (probeResult == 0 && probeInfo != null) {
                                LogUtil.i(
                                    TAG,
                                    "in change status STATUS_REGISTING, probeDeviceInfo success, " + probeInfo
                                )
                                runOnMainThread(Runnable { probeSuccess.run() })
                            } else if (probeResult == 120021) {
                                LogUtil.i(
                                    TAG,
                                    "in change status STATUS_REGISTING,  probeDeviceInfo error:ERROR_WEB_DIVICE_ONLINE_NOT_ADD"
                                )
                                runOnMainThread(Runnable { probeSuccess.run() })
                            } else {
                                LogUtil.i(
                                    TAG,
                                    "in change status STATUS_REGISTING, probeDeviceInfo camera not online"
                                )
                                runOnMainThread(Runnable { probeFailure.run() })
                            }
                        })
                })
        } else if (status == STATUS_SUCCESS) {
            lastErrorCode = -1
            LogUtil.debugLog(TAG, "服务器获取设备信息成功")
            serverInfoTime = System.currentTimeMillis()
            showSuccess()
        }
    }

    /**
     * Clears the progress flags, arms the first 55 s timeout, then restarts SDK Wi-Fi config with
     * the current credentials.
     */
    private fun startConfig() {
        isWifiConnected = false
        isPlatConnected = false
        isWifiTimedOut = false
        isPlatRegistered = false
        LogUtil.i(
            TAG,
            "in start: startOvertimeTimer"
        )
        startOvertimeTimer(
            ((WIFI_TIMEOUT_SECONDS - 5) * 1000).toLong(),
            Runnable {
                val probeSuccess =
                    Runnable {
                        var isInfoValid: Boolean
                        if (isPlatConnected) {
                            return@Runnable
                        }
                        if (!isPlatTimedOut && !TextUtils.isEmpty(pendingInfo)) {
                            if ("NULL" == pendingInfo) {
                                isInfoValid = false
                            } else {
                                isInfoValid = true
                            }
                        }
                        isPlatConnected = true
                        serverInfoTime = System.currentTimeMillis()
                        changeStatus(STATUS_SUCCESS)
                        LogUtil.debugLog(
                            TAG,
                            "start 超时从服务器获取设备信息成功"
                        )
                    }
                val probeFailure =
                    Runnable {
                        val errorNum: Int
                        serverInfoTime = System.currentTimeMillis()
                        LogUtil.debugLog(TAG, "超时从服务器获取设备信息失败")
                        // If Wi-Fi had connected, the failure is reported as a registration
                        // failure; otherwise it is a Wi-Fi timeout. retryCount is passed as the
                        // number shown.
                        if (isWifiTimedOut) {
                            errorNum = ERROR_REGISTER_FAILED
                        } else {
                            errorNum = ERROR_WIFI_TIMEOUT
                        }
                        showFailed(errorNum, retryCount)
                    }
                AppHelper.runInBackground(
                    Runnable {
                        LogUtil.i(
                            TAG,
                            "in start, begin probeDeviceInfo"
                        )
                        val probeResult =
                            probeDevice(serial)
                        LogUtil.i(
                            TAG,
                            "in start, got probeDeviceInfo"
                        )
                        if (probeResult == 0 && probeInfo != null) {
                            LogUtil.i(
                                TAG,
                                "in start, probeDeviceInfo success,$probeInfo"
                            )
                            runOnMainThread(Runnable { probeSuccess.run() })
                        } else if (probeResult == 120021) {
                            LogUtil.i(
                                TAG,
                                "in start, probeDeviceInfo error:ERROR_WEB_DIVICE_ONLINE_NOT_ADD"
                            )
                            runOnMainThread(Runnable { probeSuccess.run() })
                        } else {
                            LogUtil.i(
                                TAG,
                                "in start, probeDeviceInfo camera not online"
                            )
                            runOnMainThread(Runnable { probeFailure.run() })
                        }
                    })
            })
        // With no context, config is not started, but the timer is already armed, so the timeout
        // probe still runs.
        val context = context
        if (context != null) {
            // Stopping first ends any earlier config run before a new one is started with
            // configWifiCallback.
            App.getOpenSdk().stopConfigWiFi()
            App.getOpenSdk().startConfigWifi(
                context, serial, ssid, password, configWifiCallback
            )
        }
    }

    /**
     * The lock covers only creating and starting the thread. stopConfigWiFi itself runs on the new
     * thread, keeping the main-thread callback from blocking.
     */
    @Synchronized
    private fun stopConfigThread() {
        Thread(Runnable {
            val startTime = System.currentTimeMillis()
            App.getOpenSdk().stopConfigWiFi()
            val endTime = System.currentTimeMillis()
            LogUtil.debugLog(
                TAG,
                "stopBonjourOnThread .cost time = " + (endTime - startTime) + "ms"
            )
        }).start()
        LogUtil.debugLog(TAG, "stopBonjourOnThread ..................")
    }

    /**
     * Cancelling a Timer twice has no further effect. The field keeps its reference until
     * startOvertimeTimer replaces it.
     */
    private fun cancelOvertimeTimer() {
        LogUtil.i(TAG, "Enter cancelOvertimeTimer: ")
        if (overtimeTimer != null) {
            LogUtil.i(TAG, " cancelOvertimeTimer: $overtimeTimer")
            overtimeTimer!!.cancel()
        }
    }

    private fun showProgress() {
        postRunnable(Runnable {
            requireView().findViewById<View>(ViewIds.llIng).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.llFailed).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.llSuccess).visibility = View.GONE
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            // The arguments are read before changeStatus(STATUS_START), because startConfig uses
            // serial, ssid and password straight away.
            serial = getString("serial", "") ?: ""
            veryCode = getString("veryCode", "") ?: ""
            ssid = getString("ssid", "") ?: ""
            password = getString("password", "") ?: ""
        }
        val ivBack = requireView().findViewById<ImageView?>(ViewIds.ivBack)
        ivBack?.run {
            ivBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    popBack()
                }
            })
        }
        changeStatus(STATUS_START)
    }

}
