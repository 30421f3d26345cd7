/*
 * Builds a tablet home screen with a clock, the signed-in account, connection icons, local weather
 * and a tab pager. The pager has a recent page, one page per room tag of the current network and a
 * create-room page. onViewCreated sets everything up once a network is known: it starts the
 * one-second clock, registers the account listener and network observer, loads tags on a
 * background thread and asks for permissions. Location comes from Android LocationManager
 * providers and a LocationClient running side by side, and each fix stores coordinates and city in
 * AppConfig.unknownWeather, fetches weather and redraws the weather block. Timeout runnables fall
 * back to other providers and finally show a locate-failed message, and onDestroyViewHook removes
 * the handler callbacks, observers and location listeners added along the way.
 */
package com.oe.platform.android.styles.sim

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bumptech.glide.Glide
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.base.ServiceInfoListener
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.constant.ResourceIds.DrawableIds
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.ServiceInfo
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.recent.MusicController
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.weather.WeatherApi
import com.oe.platform.android.widget.replace.ReplacePagerAdapter
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ws.api.Account
import com.ws.a.message.AccountListener
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels.BatchRecord
import com.ws.up.frame.network.NetworkModels.ConditionRecord
import com.dalvetec.utils.BackPressHandler
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.floor

/**
 * As a BackPressHandler, its onData opens a room for the ConditionRecord it receives. As a
 * ServiceInfoListener, it opens the page class carried by a ServiceInfo.
 */
class PadHomeFragment : BaseFragment(), ServiceInfoListener, BackPressHandler<Any> {
    private val tag: String = PadHomeFragment::class.java.simpleName
    /**
     * Room tags of the current network in pager order: tag i is shown at pager position i + 1.
     * reloadNetwork replaces the whole list and onCeReceived edits it in place, both from
     * runnables posted with postRunnable.
     */
    private var tags = mutableListOf<ConditionRecord>()
    /**
     * Add menu, built on the first tap of ivAdd and reused afterwards; it stays null until then.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Main-looper handler used only for the clock loop; onDestroyViewHook clears everything posted
     * to it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each LocationListener registered by startLocationUpdates adds itself here, so
     * removeLocationListeners can unregister all of them from locationManager.
     */
    private val locationListeners = mutableListOf<LocationListener>()
    /**
     * Manager the tracked listeners were registered with. requestLocation sets it only after the
     * old listeners have been removed.
     */
    private var locationManager: LocationManager? = null
    /**
     * 24-hour hours and minutes in the device locale, for example 14:05.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Registered by setupAccount and removed in onDestroyViewHook. It stamps lastUpdateTime and
     * calls reload(false), so a profile change redraws the avatar and name without starting
     * another daily fetch.
     */
    private val accountListener = object : AccountListener {
        override fun onUserInfoChanged() {
            AppConfig.lastUpdateTime = System.currentTimeMillis()
            postRunnable(object : Runnable {
                override fun run() {
                    reload(false)
                }
            })
        }
    }

    /**
     * Inflates the pad layout and inserts a transparent spacer as its first child. The spacer
     * spans the full width (-1 is MATCH_PARENT) and is as tall as the status bar, or 25 when
     * AppSettings has no value. It works together with isFullscreen, which returns true.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?,
    ): LinearLayout {
        val view = inflater.inflate(R.layout.frag_sim_home_for_pad, group, false) as LinearLayout
        val height =
            AppSettings.getDimenPixels("status_bar_height", 25)
        val statusBarView = View(getContext())
        statusBarView.layoutParams = ViewGroup.LayoutParams(-1, height)
        statusBarView.setBackgroundColor(Color.TRANSPARENT)
        view.addView(statusBarView, 0)
        return view
    }

    /**
     * Opens whatever page class the ServiceInfo carries.
     */
    override fun onServiceInfo(serviceInfo: ServiceInfo) {
        openPage(serviceInfo.clazz)
    }

    override fun onNetworkLoaded(
        network: GlobalNetwork?,
        hasBle: Boolean,
        hasNet: Boolean,
        hasAuth: Boolean,
    ) {
        super.onNetworkLoaded(network, hasBle, hasNet, hasAuth)
        // The icons exist only after the view is inflated and only in layouts that contain them.
        // Checking ivBleState guards both updates, so ivWifiState is expected to be present
        // whenever ivBleState is.
        if (view?.findViewById<View?>(ViewIds.ivBleState) != null) {
            requireView().findViewById<ImageView>(ViewIds.ivBleState)
                .setImageResource(if (hasBle) R.drawable.ble_connected_white else R.drawable.ble_disconnected_white)
            requireView().findViewById<ImageView>(ViewIds.ivWifiState)
                .setImageResource(if (hasNet) R.drawable.wifi_connected_white else R.drawable.wifi_disconnected_white)
        }
    }

    /**
     * Passes the tag id as the string argument uniId, the same key the pager uses for its own room
     * pages.
     */
    fun openRoom(tag: ConditionRecord) {
        val bundle = Bundle()
        bundle.putString("uniId", tag.tagId.toString())
        openPageKeepBack(SingleRoomFragment::class.java, bundle)
    }

    override fun dispatchChildEvent(event: Int) {
        super.dispatchChildEvent(event)
        // Every child event, whatever its value, restarts the location lookup with onAlert false.
        // That restart also clears the provider listeners left from the previous lookup.
        requestLocation(false)
    }

    /**
     * Closes the add menu and reports true when the menu is showing. Otherwise the base class
     * decides.
     */
    override fun isNestedChild(): Boolean {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
            return true
        }
        return super.isNestedChild()
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    /**
     * Undoes what onViewCreated, setupAccount and requestLocation set up: the clock loop, the
     * network observer, the account listener and all provider listeners.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // Ends the self-reposting clock runnable, along with anything else posted to handler.
        handler.removeCallbacksAndMessages(null)
        CoreData.getInstance().networkEventObservers.remove(networkListener)
        val account = Account.getInstance()
        account.refresher.listeners.remove(accountListener)
        removeLocationListeners()
    }

    /**
     * Unregisters each tracked listener from the last manager and then forgets all of them. If no
     * manager was set yet, the list is only cleared.
     */
    private fun removeLocationListeners() {
        locationListeners.forEach { locationManager?.removeUpdates(it) }
        locationListeners.clear()
    }

    /**
     * Shows the failure text only while no weather has been loaded, meaning temperature still
     * holds the Double.MIN_VALUE marker. Once a reading exists, that reading stays on screen.
     */
    private fun showWeatherFailed() {
        if (AppConfig.unknownWeather.temperature != Double.MIN_VALUE) {
            return
        }
        requireView().findViewById<TextView>(ViewIds.tvMsg)
            .setText(R.string.get_weather_failed)
        requireView().findViewById<TextView>(ViewIds.tvMsg)
            .setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(ViewIds.llWeather)
            .setVisibility(View.INVISIBLE)
    }

    /**
     * Uses the same guard as showWeatherFailed, so a late locate timeout never hides weather that
     * a lookup already delivered.
     */
    private fun showLocateFailed() {
        if (AppConfig.unknownWeather.temperature != Double.MIN_VALUE) {
            return
        }
        requireView().findViewById<TextView>(ViewIds.tvMsg)
            .setText(R.string.locate_failed)
        requireView().findViewById<TextView>(ViewIds.tvMsg)
            .setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(ViewIds.llWeather)
            .setVisibility(View.INVISIBLE)
    }

    @SuppressLint("SetTextI18n")
    private fun updateWeatherView() {
        requireView().findViewById<LinearLayout>(ViewIds.llWeather)
            .setVisibility(if (AppConfig.unknownWeather.temperature == Double.MIN_VALUE) View.INVISIBLE else View.VISIBLE)
        if (AppConfig.unknownWeather.temperature == Double.MIN_VALUE) {
            requireView().findViewById<TextView>(ViewIds.tvMsg)
                .setText(R.string.getting_weather)
            requireView().findViewById<TextView>(ViewIds.tvMsg)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvMsg)
                .setVisibility(View.GONE)
        }
        // floor rounds down, so 23.7 shows 23 and -0.5 shows -1. With the marker the text becomes
        // 0, but the block is hidden at that point.
        requireView().findViewById<TextView>(ViewIds.tvTemp)
            .setText("" + floor(AppConfig.unknownWeather.temperature.toDouble()).toInt())
        // text holds the city name stored by the location callbacks. The city and its divider are
        // shown or hidden together, and an empty or null city hides both.
        val location = AppConfig.unknownWeather.text
        if (!TextUtils.isEmpty(location)) {
            requireView().findViewById<TextView>(ViewIds.tvCity)
                .setText(location)
            requireView().findViewById<TextView>(ViewIds.tvCity)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(ViewIds.tvDivider)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvCity)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(ViewIds.tvDivider)
                .setVisibility(View.GONE)
        }
        // Throws if the current language has no entry in AppConfig.languageOptions.
        val locale =
            AppConfig.languageOptions[AppConfig.getLanguage()]!!.locale
        // Picks the description index: 0 when the selected language's locale country is CN
        // (case-insensitive), 1 for any other country. A weather code with no entry passes null to
        // setText, which leaves the text empty.
        val index = if ("CN".equals(locale.country, ignoreCase = true)) 0 else 1
        requireView().findViewById<TextView>(ViewIds.tvWeather)
            .setText(AppConfig.weatherDescriptions[AppConfig.unknownWeather.code]?.get(index))
    }

    /**
     * Loads the avatar with a placeholder, then shows a name for a logged-in account whose id
     * differs from the fixed id in the check. The nickname is preferred and userName is the
     * fallback. Other accounts keep whatever name text is already there.
     */
    private fun reload(refresh: Boolean) {
        val inst = Account.getInstance()
        Glide.with(this).load(inst.userInfo.baseInfo.avatarUri).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.default_avatar))
            .into(requireView().findViewById<ImageView>(ViewIds.ivAvatar))
        if (inst.isLoggedIn && "00000000-7F00-0000-0000-000100000000" != inst.userId) {
            // Refresh the user profile at most once a day
            if (refresh && System.currentTimeMillis() - AppConfig.lastUpdateTime > 86400000L) {
                // 86400000 ms is 24 hours. Only reload(true), which setupAccount calls, can start
                // this fetch, and only when lastUpdateTime is more than 24 hours old.
                inst.refresher.fetchUserInfo(inst.userId, null)
            }
            val nickName = inst.userInfo.baseInfo.nickName
            if (TextUtils.isEmpty(nickName)) {
                requireView().findViewById<TextView>(ViewIds.tvName)
                    .setText(inst.userName)
            } else {
                requireView().findViewById<TextView>(ViewIds.tvName)
                    .setText(nickName)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocation(onAlert: Boolean) {
        // With no activity, the method returns without showing any message.
        val activity =
            getActivity() ?: return
        // A result of 0 means PERMISSION_GRANTED. The method stops silently only when both fine
        // and coarse location are denied; either one is enough to continue.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != 0 && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != 0
        ) {
            return
        }
        // A missing location service shows the locate-failed message and ends the lookup.
        val manager =
            getContext()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: run {
                showLocateFailed()
                return
            }
        // Old listeners are removed before the manager is replaced, so repeated calls do not pile
        // up provider registrations.
        removeLocationListeners()
        locationManager = manager
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_COARSE
        // A null or empty provider list ends the lookup with the locate-failed message.
        val providers: MutableList<String>? = manager.getAllProviders()
        if (providers == null || providers.isEmpty()) {
            showLocateFailed()
            return
        }
        // Prefers the network provider, then GPS, then the best enabled provider for coarse
        // accuracy. If getBestProvider returns null, the lookup fails with the locate-failed
        // message.
        val provider: String = when {
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            else -> manager.getBestProvider(criteria, true)
        } ?: run {
            showLocateFailed()
            return
        }
        // On each timeout, falls back to the next provider; after the last one, waits for the final timeout
        val timeoutRunnable: Runnable = object : Runnable {
            // Index into providers for the next fallback. It lives as long as this runnable, so
            // each requestLocation call starts again at 0.
            private var attempt = 0

            override fun run() {
                // Trace with two providers: the run at 60 s starts providers[0] and the run at 120
                // s starts providers[1]. The run at 180 s finds attempt 2 and posts locateTimeout,
                // which fires at 240 s unless a fix cancels it first.
                if (attempt >= providers.size) {
                    cancelPostedTask(this)
                    val runnable = locateTimeout
                    val timeout = 60 * 1000.toLong()
                    postRunnableDelayed(runnable, timeout)
                    return
                }
                val timeoutRunnable2 = this
                // The runnable cancels its pending copy before posting itself again for 60 s, then
                // starts updates on the next provider. Listeners from earlier attempts stay
                // registered until removeLocationListeners runs.
                cancelPostedTask(timeoutRunnable2)
                val timeout = 60 * 1000.toLong()
                postRunnableDelayed(timeoutRunnable2 as Runnable, timeout)
                startLocationUpdates(manager, providers[attempt++], timeoutRunnable2 as Runnable)
            }
        }
        // The first timeout is posted before updates start, so a provider that never reports still
        // moves the chain on after 60 s.
        postRunnableDelayed(timeoutRunnable, 60 * 1000.toLong())
        startLocationUpdates(manager, provider, timeoutRunnable)
        val client = LocationClient(getContext())
        // The LocationClient runs alongside the provider listeners. After its first non-null fix,
        // its listener unregisters itself and stops the client. A null fix is ignored and leaves
        // the client running.
        client.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                location?.let { loc ->
                    client.unRegisterLocationListener(this)
                    client.stop()
                    // Cancels both the fallback chain and the overall deadline, so the
                    // locate-failed message is not shown after this fix.
                    cancelPostedTask(timeoutRunnable)
                    cancelPostedTask(locateTimeout)
                    // City and coordinates are written before fetchWeather is called. Latitude
                    // goes into humidity and longitude into windSpeed.
                    AppConfig.unknownWeather.text = loc.city
                    AppConfig.unknownWeather.humidity = loc.latitude
                    AppConfig.unknownWeather.windSpeed = loc.longitude
                    WeatherApi.fetchWeather(object : BoolCallback {
                        override fun onResponse(success: Boolean) {
                            postRunnable(object : Runnable {
                                override fun run() {
                                    if (success) {
                                        // Success redraws the block. Failure shows the failed
                                        // message only if no earlier reading exists.
                                        updateWeatherView()
                                    } else {
                                        showWeatherFailed()
                                    }
                                }
                            })
                        }
                    })
                }
            }
        })
        val locationOption = LocationClientOption()
        locationOption.setIsNeedAddress(true)
        client.setLocOption(locationOption)
        client.start()
        // A first locateTimeout is posted 2 minutes (120000 ms) after the start as the overall
        // deadline. When it fires, it only shows a message while no weather exists yet.
        val runnable = locateTimeout
        val timeout = 2 * 60 * 1000.toLong()
        postRunnableDelayed(runnable, timeout)
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates(
        manager: LocationManager,
        provider: String,
        timeoutRunnable: Runnable,
    ) {
        postRunnable(object : Runnable {
            override fun run() {
                manager.requestLocationUpdates(
                    provider, 10 * 60 * 1000.toLong(), 0.0f,
                    object : LocationListener {
                        init {
                            locationListeners.add(this)
                        }
                        override fun onLocationChanged(location: Location) {
                            // A fix cancels the timeout runnable that was passed in and the
                            // overall deadline. It then resolves the city with Geocoder in a
                            // background task.
                            cancelPostedTask(timeoutRunnable)
                            cancelPostedTask(locateTimeout)
                            postBackgroundTask(object : Runnable {
                                override fun run() {
                                    // With no activity attached, nothing is stored and no weather
                                    // is fetched.
                                    getActivity()?.let { ctx ->
                                        val geocoder =
                                            Geocoder(ctx, Locale.getDefault())
                                        AppConfig.unknownWeather.humidity =
                                            location.latitude
                                        AppConfig.unknownWeather.windSpeed =
                                            location.longitude
                                        try {
                                            // Asks for at most one address. An empty result keeps
                                            // the previous city text but still fetches weather.
                                            val addrList =
                                                geocoder.getFromLocation(
                                                    location.latitude,
                                                    location.longitude,
                                                    1
                                                )
                                            if (addrList.isNotEmpty()) {
                                                AppConfig.unknownWeather.text =
                                                    addrList[0].locality
                                            }
                                        } catch (e: Exception) {
                                            // If the geocoder throws, the task ends without
                                            // fetching weather, although the coordinates above are
                                            // already stored.
                                            return
                                        }
                                        WeatherApi.fetchWeather(object : BoolCallback {
                                            override fun onResponse(success: Boolean) {
                                                postRunnable(object : Runnable {
                                                    override fun run() {
                                                        if (success) {
                                                            updateWeatherView()
                                                        } else {
                                                            showWeatherFailed()
                                                        }
                                                    }
                                                })
                                            }
                                        })
                                    }
                                }
                            })
                        }

                        // Status, enable and disable notifications are ignored; only location
                        // fixes drive the flow.
                        override fun onStatusChanged(
                            provider: String?,
                            status: Int,
                            extras: Bundle?
                        ) {

                        }

                        override fun onProviderEnabled(provider: String?) {

                        }

                        override fun onProviderDisabled(provider: String?) {
                        }
                    })
            }
        })
    }

    override fun onData(data: Any?) {
        // A value that is not a ConditionRecord fails with ClassCastException.
        openRoom(data as ConditionRecord)
    }

    private fun applyHomeBackground(view: View?) {
        var homePageBackgroundForPad =
            UiUtils.getPrefInt("acc", "homePageBackgroundForPad", 0)
        // A stored index outside badgeIcons falls back to 0. For example, 7 with five entries, or
        // -1, both select entry 0.
        if (homePageBackgroundForPad < 0 || homePageBackgroundForPad >= DrawableIds.badgeIcons.size) {
            homePageBackgroundForPad = 0
        }
        // The background goes on the view passed in, while the click handler is attached through
        // requireView.
        if (view != null) {
            view.setBackgroundResource(DrawableIds.badgeIcons[homePageBackgroundForPad])
        }
        requireView().findViewById<LinearLayout>(ViewIds.llBg)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openPage(BackgroundPageFragment::class.java)
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the fine-location result is handled, read from grantResults at the same index as in
        // permissions. Granted (0) restarts the lookup. Denied posts the locate-failed message,
        // which still shows only when no weather exists.
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == 0) {
                requestLocation(false)
            } else {
                postRunnable(object : Runnable {
                    override fun run() {
                        showLocateFailed()
                    }
                })
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The clock, background and account are set up first because they need no network.
        // Everything else happens only when this fragment or CoreData has a network; with none,
        // the pager, menu, icon handlers and permission requests are never set up.
        super.onViewCreated(view, bundle)
        val timeView = requireView().findViewById<TextView?>(ViewIds.tvTime)
        timeView?.setText(timeFormat.format(System.currentTimeMillis()))
        // Clock loop: the time is written now and then every second, with the runnable posting
        // itself again on handler. It looks up tvTime through view each time, so it writes nothing
        // once the view is gone. onDestroyViewHook removes it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                this@PadHomeFragment.view?.findViewById<TextView?>(ViewIds.tvTime)
                    ?.setText(timeFormat.format(System.currentTimeMillis()))
                handler.postDelayed(this, 1000)
            }
        }, 1000)
        applyHomeBackground(view)
        setupAccount()
        val current = network ?: CoreData.getInstance().network
        if (current != null) {
            val title = requireView().findViewById<TextView?>(ViewIds.tvTitle)
            if (title != null) {
                title.text = current.networkName
            }
            // The adapter must exist before reloadNetwork runs, because that method's callback
            // notifies the adapter and binds the TabLayout to the pager.
            setupPager()
            // Normal tab text is black and selected text uses ThemeUtils.getTabIndicatorColors.
            // The indicator is hidden with height 0, and tabs scroll.
            requireView().findViewById<TabLayout?>(ViewIds.tabLayout)
                ?.setTabTextColors(UiUtils.getColor(R.color.black), ThemeUtils.getTabIndicatorColors())
            requireView().findViewById<TabLayout?>(ViewIds.tabLayout)
                ?.setSelectedTabIndicatorHeight(0)
            requireView().findViewById<TabLayout?>(ViewIds.tabLayout)
                ?.setTabMode(TabLayout.MODE_SCROLLABLE)
            val add = requireView().findViewById<ImageView?>(ViewIds.ivAdd)
            add?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The menu is built once and reused, and every item dismisses it before
                    // acting.
                    if (popupWindow == null) {
                        popupWindow = PopupWindow(getContext())
                        val content = layoutInflater.inflate(R.layout.menu_sim_add, null, false)
                        val addDevice = content.findViewById<View>(R.id.ll_add_device) as LinearLayout
                        val addGroup = content.findViewById<View>(R.id.ll_add_group) as LinearLayout
                        val scanQr = content.findViewById<View>(R.id.ll_scan) as LinearLayout
                        val shareToRoom = content.findViewById<View>(R.id.ll_share) as LinearLayout
                        val createRoom = content.findViewById<View>(R.id.ll_add_room) as LinearLayout
                        val createScene = content.findViewById<View>(R.id.ll_add_scene) as LinearLayout
                        val help = content.findViewById<View>(R.id.ll_help) as LinearLayout
                        shareToRoom.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                NetworkUiHelper.refreshAll()
                            }
                        })
                        addDevice.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                UiUtils.showAddGuideDialog(this@PadHomeFragment)
                            }
                        })
                        addGroup.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                NetworkUiHelper.showCreateGroupDialog(
                                    getActivity(),
                                    object : TransDispatcher.TransListener<NetTrans> {
                                        override fun TransProcessed(
                                            taskObj: NetTrans?,
                                            code: Int,
                                            response: String?,
                                        ) {
                                            onGroupFinished(taskObj as NetTrans?, code, response)
                                        }

                                        private fun onGroupFinished(
                                            netTrans: NetTrans?,
                                            code: Int,
                                            response: String?,
                                        ) {
                                            // Maps the result code to a toast: the success text,
                                            // the timeout text, or the unknown-error text followed
                                            // by the code, for example ": 5" for code 5.
                                            val msg: String = if (code == TransDispatcher.CODE_SUCCESS) {
                                                getString(R.string.operate_success)
                                            } else if (code == TransDispatcher.CODE_TIMEOUT) {
                                                getString(R.string.timeout)
                                            } else {
                                                getString(R.string.unknown_error) + ": " + code
                                            }
                                            UiUtils.showToastFlag(msg, false)
                                            // On success the transaction is cast to AddGroupTrans,
                                            // and its new group opens in the edit page with uniId
                                            // and name.
                                            if (code == TransDispatcher.CODE_SUCCESS) {
                                                val trans =
                                                    netTrans as NetTrans.AddGroupTrans
                                                val group = trans.group
                                                val args = Bundle()
                                                args.putString(
                                                    "uniId",
                                                    group.groupId.toString()
                                                )
                                                args.putString("name", group.name)
                                                openPageKeepBack(
                                                    SimEditGroupFragment::class.java,
                                                    args
                                                )
                                            }
                                        }
                                    })
                            }
                        })
                        scanQr.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                NetworkUiHelper.openCamera(
                                    this@PadHomeFragment,
                                    SimAccountFragment::class.java
                                )
                            }
                        })
                        createRoom.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                NetworkUiHelper.showCreateRoomDialog(network, null)
                            }
                        })
                        createScene.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                NetworkUiHelper.showCreateSceneDialog(
                                    network,
                                    object : NetworkUiHelper.GroupCallback {
                                        override fun onResponse(group: BatchRecord?) {
                                            // A null result opens nothing.
                                            if (group == null) {
                                                return
                                            }
                                            val args = Bundle()
                                            args.putString(
                                                "uniId",
                                                group.sceneId.toString()
                                            )
                                            // Pending data is set before the page opens, with the
                                            // scene id passed as uniId.
                                            AppConfig.setPendingData(group)
                                            openPageKeepBack(
                                                SimStyleFragment::class.java,
                                                args
                                            )
                                        }
                                    })
                            }
                        })
                        help.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (popupWindow != null) {
                                    popupWindow!!.dismiss()
                                }
                                val args = Bundle()
                                args.putString(
                                    "url",
                                    "https://help.example/guide"
                                )
                                openPageKeepBack(CategoryPage::class.java, args)
                            }
                        })
                        if (popupWindow != null) {
                            popupWindow!!.contentView = content
                        }
                        if (popupWindow != null) {
                            // -2 is WRAP_CONTENT for both height and width. Being focusable and
                            // having a transparent background lets the popup be dismissed by an
                            // outside tap.
                            popupWindow!!.height = -2
                        }
                        if (popupWindow != null) {
                            popupWindow!!.width = -2
                        }
                        if (popupWindow != null) {
                            popupWindow!!.isFocusable = true
                        }
                        if (popupWindow != null) {
                            popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        }
                        if (popupWindow != null) {
                            popupWindow!!.animationStyle = R.style.SimplePop
                        }
                    }
                    if (popupWindow != null) {
                        // Shows the menu anchored below the tapped add icon.
                        popupWindow!!.showAsDropDown(v)
                    }
                }
            })
            // Tags load in the background, and the observer added next keeps the pager in step
            // with later gateway and tag events.
            reloadNetwork(current)
            CoreData.getInstance().networkEventObservers.add(networkListener)
            // Draws the cached weather right away, or the loading message when none exists yet.
            updateWeatherView()
            val netView = requireView().findViewById<LinearLayout?>(ViewIds.llNet)
            netView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the network list, with the bottom slide animations placed in the first
                    // and last of the four animation slots.
                    openPageWithIds(
                        SimNetlistFragment::class.java,
                        null,
                        intArrayOf(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                    )
                }
            })
            val ivBleState = requireView().findViewById<ImageView?>(ViewIds.ivBleState)
            ivBleState?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UiUtils.pulseView(v)
                    // Both connection icons set the manager timer to 3000 before branching. If the
                    // link is up, they show a toast plus details; otherwise they show a connect
                    // dialog.
                    CoreData.getInstance().networkManager.timer.setTimeout(3000)
                    if (fromCache()) {
                        showToast(R.string.bluetooth_already_connected)
                        UiUtils.showBluetoothDevices(this@PadHomeFragment)
                    } else {
                        showBluetoothDisconnectedDialog()
                    }
                }
            })
            val ivWifiState = requireView().findViewById<ImageView?>(ViewIds.ivWifiState)
            ivWifiState?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UiUtils.pulseView(v)
                    CoreData.getInstance().networkManager.timer.setTimeout(3000)
                    if (fromRemote()) {
                        showToast(R.string.gateway_already_connected)
                        UiUtils.checkReachability(this@PadHomeFragment)
                    } else {
                        showGatewayDialog()
                    }
                }
            })
            // requestEach emits one Permission per requested name, so each name is handled on its
            // own and each denial shows its own error dialog.
            RxPermissions(this).requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe(object : Consumer<Permission> {
                override fun accept(t: Permission) {
                    if (t.granted) {
                        when (t.name) {
                            // Location is requested at startup only once AppConfig.startTime has
                            // expired. Other paths, such as dispatchChildEvent, request it
                            // regardless.
                            Manifest.permission.ACCESS_FINE_LOCATION -> if (AppConfig.startTime.tryPass()) {
                                requestLocation(true)
                            }

                            // Granted storage loads music, and the finished callback only posts an
                            // empty runnable. A granted RECORD_AUDIO matches no branch and does
                            // nothing.
                            Manifest.permission.READ_EXTERNAL_STORAGE -> MusicController.loadMusic(
                                object : MusicController.MusicListCallback {
                                    override fun onFinished(musicList: MutableList<MusicController.MusicInfo>) {
                                        postRunnable(Runnable { })
                                    }
                                })

                        }
                    } else {
                        showErrorDialog(
                            UiUtils.getString(R.string.pad_home_permission_req)
                        )
                    }
                }
            })
        }
    }

    fun refreshNetwork() {
        // Goes through the adapter's notifyDataSetChanged override, so every existing page is
        // rebuilt, and then restyles the tabs.
        view?.findViewById<ViewPager?>(ViewIds.pager)?.adapter?.notifyDataSetChanged()
        UiUtils.postStyleTabLayout(view?.findViewById<TabLayout?>(ViewIds.tabLayout))
    }

    private fun setupAccount() {
        val inst = Account.getInstance()
        // The listener is added before the first reload(true), which may start the daily profile
        // fetch.
        inst.refresher.listeners.add(accountListener)
        reload(true)
        requireView().findViewById<LinearLayout?>(ViewIds.llAccount)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val clazz: Class<*>
                    // Uses the same login and fixed-id test as reload: the profile page for a real
                    // account, otherwise the account page.
                    if (inst.isLoggedIn && "00000000-7F00-0000-0000-000100000000" != inst.userId) {
                        clazz = UserInfoFragment::class.java
                    } else {
                        clazz = SimAccountFragment::class.java
                    }
                    openPage(clazz)
                }
            })
    }

    private fun setupPager() {
        // Page layout: position 0 is the recent page, count - 1 is the create-room page, and each
        // position p in between shows tags[p - 1]. With two tags, count is 4: positions 1 and 2
        // are rooms and 3 creates a room. With no tags, only the two fixed pages exist.
        val pager = requireView().findViewById<ViewPager?>(ViewIds.pager)
        pager?.setAdapter(object : ReplacePagerAdapter(childFragmentManager) {
            // Number of upcoming getItemPosition calls that must answer POSITION_NONE.
            // notifyDataSetChanged sets it to count.
            private var init = 0

            override fun getItemPosition(`object`: Any): Int {
                // POSITION_NONE makes ViewPager drop and recreate the page, so after a tag change
                // no page keeps stale content. With count 5, the next five calls answer
                // POSITION_NONE and later calls defer to the base class.
                if (init > 0) {
                    init--
                    return POSITION_NONE
                }
                return super.getItemPosition(`object`)
            }

            override fun getItem(position: Int): BaseFragment {
                val fragment: BaseFragment
                if (position == 0) {
                    fragment = RecentFragment()
                } else if (position == count - 1) {
                    fragment = CreateRoomFragment()
                } else {
                    fragment = SingleRoomFragment()
                }
                // Every page gets arguments that hide its title, enable corners and mark it as a
                // home page. Room pages also get their tag id as uniId.
                val bundle = Bundle()
                bundle.putBoolean("showTitle", false)
                bundle.putBoolean("corner", true)
                bundle.putBoolean("home", true)
                if (fragment is SingleRoomFragment) {
                    bundle.putString("uniId", tags[position - 1].tagId.toString())
                }
                fragment.setArguments(bundle)
                return fragment
            }

            override fun getCount(): Int {
                return tags.size + 2
            }

            override fun getItemId(position: Int): Long {
                val itemId: Long
                // Position 0 uses the network id hash, or 0 when there is none. The last page uses
                // 31 times that hash, or 31 × (count - 1) without a network id, for example 93
                // with count 4. Rooms use the tag's own long id.
                if (position == 0) {
                    itemId = if (network != null) {
                        (if (network!!.networkId != null) network!!.networkId.hashCode() else 0).toLong()
                    } else {
                        0
                    }
                } else if (position == count - 1) {
                    itemId = 31L * (if (network != null) {
                        if (network!!.networkId != null) network!!.networkId.hashCode() else count - 1
                    } else {
                        count - 1
                    })
                } else {
                    itemId = tags.get(position - 1).getLongId()
                }
                return itemId
            }

            override fun getPageTitle(position: Int): CharSequence? {
                var title: String?
                if (position == 0) {
                    title = UiUtils.getString(R.string.recent)
                } else if (position == count - 1) {
                    title = UiUtils.getString(R.string.create_a_room)
                } else {
                    title = tags[position - 1].name
                }
                return title
            }

            override fun notifyDataSetChanged() {
                // Arms the rebuild counter with the current count before the base class notifies
                // the pager.
                init = count
                super.notifyDataSetChanged()
            }
        })
    }

    private fun reloadNetwork(network: GlobalNetwork) {
        // Reads tags on a background thread, then swaps the list and refreshes in a posted
        // runnable. The swap comes first so getCount and getItem see the new tags. Rebinding the
        // TabLayout rebuilds the tabs from the new page titles.
        postBackgroundTask(object : Runnable {
            override fun run() {
                val tags = network.getTags()
                postRunnable(object : Runnable {
                    override fun run() {
                        this@PadHomeFragment.tags = tags
                        view?.findViewById<ViewPager?>(ViewIds.pager)
                            ?.adapter?.notifyDataSetChanged()
                        view?.findViewById<TabLayout?>(ViewIds.tabLayout)
                            ?.setupWithViewPager(view?.findViewById<ViewPager?>(ViewIds.pager))
                        UiUtils.postStyleTabLayout(view?.findViewById<TabLayout?>(ViewIds.tabLayout))
                    }
                })
            }
        })
    }

    /**
     * Overall locate deadline, posted by requestLocation and at the end of the fallback chain, and
     * cancelled by either kind of fix. When it fires, it shows the message only when no weather
     * exists.
     */
    private val locateTimeout: Runnable = object : Runnable {
        override fun run() {
            showLocateFailed()
        }
    }

    /**
     * Added in onViewCreated only when a network exists, and removed in onDestroyViewHook.
     */
    private val networkListener: NetworkDispatcher.NoOpListener =
        object : NetworkDispatcher.NoOpListener() {
            override fun onGatewayChanged(gateway: GlobalNetwork?) {
                super.onGatewayChanged(gateway)
                network = getGlobalNetwork()

                // Only a change on the network currently shown reloads its tags. Events for other
                // gateways just update network.
                if (gateway != null && gateway.networkId == network.networkId) {
                    reloadNetwork(network)
                }
            }

            // Tag events for the shown network edit tags in a posted runnable. Type 0 adds an
            // absent tag, type 1 removes a present one, and type 2 refreshes without changing the
            // list.
            override fun onCeReceived(
                gateway: GlobalNetwork?,
                tag: ConditionRecord,
                type: Int,
            ) {
                // Events from other gateways, or arriving with no current network, are ignored.
                if (gateway != null && network != null && network.networkId == gateway.networkId) {
                    postRunnable(object : Runnable {
                        override fun run() {
                            // Adding a tag that is already present, removing one that is absent,
                            // or any type other than 0, 1 or 2 returns without refreshing.
                            if (type == 1) {
                                if (tags.indexOf(tag) != -1) {
                                    tags.remove(tag)
                                } else {
                                    return
                                }
                            } else if (type == 0) {
                                if (-1 == tags.indexOf(tag)) {
                                    tags.add(tag)
                                } else {
                                    return
                                }
                            } else if (type != 2) {
                                return
                            }

                            // Rebuilds every page, because the adapter's counter forces
                            // POSITION_NONE for each page.
                            refreshNetwork()
                        }
                    })
                }

            }
        }
}
