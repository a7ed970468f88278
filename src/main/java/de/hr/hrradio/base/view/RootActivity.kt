/*
 * Hosts the main screen: a toolbar with a station title view, a tab layout, a bottom navigation
 * bar that swaps content fragments, a program dial pinned above the navigation, and a big player
 * dialog. Setup runs in two phases. onCreate builds views, the playback controller and listeners
 * at once. After ServiceUrlLoader reports that the service configuration has loaded, the activity
 * shows the first fragment, creates the big player, connects playback and handles onboarding.
 * Every fragment switch goes through pushFragment, which also sets tab, station logo and
 * swipe-to-refresh visibility, and station changes recolour the tabs and navigation.
 */
package de.hr.hrradio.base.view

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import de.hr.appcommonslibrary.networking.view.DataLoadingManager
import de.hr.appcommonslibrary.networking.view.ExtendedSwipeRefreshLayout
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.onboarding.OnboardingDialog
import de.hr.hrradio.bigplayer.bigplayerbottomsheet.view.BigPlayerDialog
import de.hr.hrradio.bigplayer.bigplayerbottomsheet.view.BigPlayerFragment
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.RadioStationManager.RadioStationChangeListener
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil
import de.hr.hrradio.more.view.MoreFragment
import de.hr.hrradio.news.view.NewsFragment
import de.hr.hrradio.programdial.view.ProgramDial
import de.hr.hrradio.programdial.view.ProgramDialListener
import de.hr.hrradio.radio.RadioFragment
import de.hr.hrradio.traffic.view.TrafficFragment
import de.hr.hrradio.weather.view.WeatherFragment

class RootActivity : AppCompatActivity() {

    /**
     * Assigned first in initBeforeConfigLoaded, because initSwipeRefreshLayout reads the window
     * height from it.
     */
    private lateinit var windowUtil: WindowUtil

    private var toolbarManager: ToolbarManager? = null
    private var dataLoadingManager: DataLoadingManager? = null
    private var programDial: ProgramDial? = null

    private var toolbar: Toolbar? = null
    /**
     * Whether it is enabled is decided both by adjustSwipeToRefresh and by the program dial state
     * listener.
     */
    var swipeRefreshLayout: ExtendedSwipeRefreshLayout? = null
    private var programDialContainer: FrameLayout? = null
    var bottomNavigationView: BottomNavigationView? = null
        private set
    var toolbarContainer: View? = null
        private set
    var tabLayout: TabLayout? = null
        private set
    private var customToolbarStationTitleView: CustomToolbarStationTitleView? = null
    private var bigPlayerFragmentContainer: FragmentContainerView? = null

    // Big Player
    private var bigPlayerDialog: BigPlayerDialog? = null
    /**
     * Set only in injectFragmentToContentContainer; back handling, swipe reload, dial state
     * changes and onSaveInstanceState all read it.
     */
    var currentFragment: Fragment? = null
        private set

    // Player
    private var audioPlaybackController: AudioPlaybackController? = null
    /**
     * Kept so onDestroy can remove the same listener instance that was added.
     */
    private var audioPlaybackListener: AudioPlaybackController.AudioPlaybackListener? = null
    private var radioStationChangeListener: RadioStationChangeListener? = null
    /**
     * Held because fragment restoration happens only later, in the asynchronous configuration
     * callback, not during onCreate.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Becomes true only after the first successful configuration load; until then onStart does not
     * reconnect playback.
     */
    private var viewInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        setContentView(R.layout.activity_root)
        // Views and dataLoadingManager must exist before loadServiceUrls, which hands that manager
        // to the loader.
        initBeforeConfigLoaded()
        // Goes through the overridden setTitle, so the action bar title stays empty.
        title = ""
        loadServiceUrls()
    }

    /**
     * The callback finishes setup. dataLoadingManager's retry action calls this method again, so a
     * failed load can be retried.
     */
    private fun loadServiceUrls() {
        ServiceUrlLoader.getInstance().loadServiceUrls(this, {
            initAfterConfigLoaded()
            viewInitialized = true
        }, dataLoadingManager)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (currentFragment != null) {
            // A Class object is Serializable, so the fragment type survives recreation and
            // restoreFragmentState reads it back.
            outState.putSerializable(LAST_SELECTED_MENU_ITEM_KEY, currentFragment!!.javaClass)
        }

    }

    /**
     * Falls back to RadioFragment when there is no bundle or no stored class. For example, after a
     * rotation while WeatherFragment is shown, WeatherFragment::class.java is pushed again.
     */
    private fun restoreFragmentState(savedInstanceState: Bundle?) {
        val lastFragmentClass =
            if (savedInstanceState != null && savedInstanceState.getSerializable(LAST_SELECTED_MENU_ITEM_KEY) != null)
                savedInstanceState.getSerializable(LAST_SELECTED_MENU_ITEM_KEY) as Class<*>?
            else RadioFragment::class.java
        pushFragment(lastFragmentClass)
    }

    override fun onStart() {
        super.onStart()
        // The first connection happens in initAfterConfigLoaded. Later starts reconnect and reload
        // the configuration without a callback or loading UI.
        if (viewInitialized) {
            audioPlaybackController?.connect()
            ServiceUrlLoader.getInstance().loadServiceUrls(this, null, null)
        }
    }

    override fun onStop() {
        super.onStop()
        // Disconnects only when a UI connector exists and reports it is not running. While it is
        // running, the connection is kept across stop.
        if (audioPlaybackController != null && audioPlaybackController!!.audioServiceUiConnector != null) {
            if (!audioPlaybackController!!.audioServiceUiConnector!!.isRunning) {
                audioPlaybackController!!.disconnect()
            }
        }
    }

    override fun onDestroy() {
        // Releases dial resources and unregisters the station and playback listeners, so the
        // singletons and controller do not keep calling into a destroyed activity.
        if (programDial != null) {
            programDial!!.releaseRessources()
        }
        radioStationChangeListener?.let {
            RadioStationManager.getInstance().removeRadioStationListener(it)
        }
        audioPlaybackController?.disconnect()
        audioPlaybackController?.removeListener(audioPlaybackListener)
        bigPlayerDialog?.dismiss()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes an open big player. Otherwise it leaves the app only from
        // RadioFragment, and from any other fragment it returns to RadioFragment and marks the
        // home item selected.
        if (bigPlayerDialog != null && bigPlayerDialog!!.isShowing) {
            if (bigPlayerDialog != null) {
                bigPlayerDialog!!.dismiss()
            }
        } else {
            if (currentFragment?.javaClass == RadioFragment::class.java) {
                super.onBackPressed()
            } else {
                pushFragment(RadioFragment::class.java)
                if (bottomNavigationView != null) {
                    bottomNavigationView!!.selectedItemId = R.id.navigation_home
                }
            }
        }
    }

    /**
     * Any title text is shown in the custom station title view, while the framework title is
     * always cleared.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle("")
        if (customToolbarStationTitleView != null) {
            customToolbarStationTitleView!!.setTitle(title.toString())
        }
    }

    /**
     * Order matters. The playback controller is created before the program dial that receives it,
     * and initLayout looks up the views before the swipe, toolbar and navigation setup use them.
     */
    private fun initBeforeConfigLoaded() {
        windowUtil = WindowUtil(this)

        initAudioPlaybackController()
        initLayout()
        initSwipeRefreshLayout()
        initDataLoadingManager()
        initToolbar()
        initToolbarManager()
        initBottomNavigationView()
        initProgramDial()
        initRadioStationManagerListener()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so the low-importance channel is
            // created only there.
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW))
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * Runs inside the configuration callback. Fragments, the big player and the playback
     * connection are set up only after service URLs are available.
     */
    private fun initAfterConfigLoaded() {
        adjustForTablet()
        initBigPlayer()
        restoreFragmentState(savedInstanceState)
        audioPlaybackController?.connect()
        handleOnboarding()
        // Asks for notification permission with request code 0.
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    private fun initLayout() {
        setContentView(R.layout.activity_root)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        toolbarContainer = findViewById(R.id.toolbarContainer)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tabLayout)
        customToolbarStationTitleView = findViewById(R.id.customToolbarStationTitleView)
        programDialContainer = findViewById(R.id.programDialContainer)
        bottomNavigationView = findViewById(R.id.navigation)
        bigPlayerFragmentContainer = findViewById(R.id.bigPlayerFragmentContainer)
        // configure app to draw beyond the status bar
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout?.setOnRefreshListener { reloadCurrentFragment() }
        // The pull distance is 30% of the window height. For example, a 2000 px window needs a 600
        // px pull to trigger reload.
        swipeRefreshLayout?.setDistanceToTriggerSync((windowUtil.getWindowHeightInPx() * SWIPE_TO_REFRESH_FRACTION).toInt())
    }

    private fun initDataLoadingManager() {
        val selectedStationLinkColorResId: Int =
            RadioStationManager.getInstance().selectedStationLinkColorResId
        // Uses the selected station's link colour for its loading UI, and its retry action reruns
        // loadServiceUrls.
        dataLoadingManager = DataLoadingManager(this, selectedStationLinkColorResId) {
            loadServiceUrls()
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setHomeButtonEnabled(false)
        }
    }

    private fun initToolbarManager() {
        toolbarManager = ToolbarManager(this, toolbarContainer)
    }

    private fun initBottomNavigationView() {
        // Returning true marks the tapped item as selected. An unknown id returns false, so the
        // selection stays unchanged.
        bottomNavigationView?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    pushFragment(RadioFragment::class.java)
                    true
                }
                R.id.navigation_weather -> {
                    pushFragment(WeatherFragment::class.java)
                    true
                }
                R.id.navigation_traffic -> {
                    pushFragment(TrafficFragment::class.java)
                    true
                }
                R.id.navigation_news -> {
                    pushFragment(NewsFragment::class.java)
                    true
                }
                R.id.navigation_more -> {
                    pushFragment(MoreFragment::class.java)
                    true
                }
                else -> {

                    false
                }
            }
        }
    }

    private fun initProgramDial() {
        programDial = ProgramDial(this, audioPlaybackController)
        // The dial spans the full width, wraps its height and sits at the bottom of its container.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        val bottomMarginInDps = 56 // height of the bottomNavigationView
        // The 56 dp margin keeps the dial above the bottom navigation. At a density of 3, this is
        // 168 px.
        layoutParams.bottomMargin = DpPixelUtil.dpToPx(bottomMarginInDps)
        programDial!!.setLayoutParams(layoutParams)
        programDialContainer?.addView(programDial)
        programDial!!.setProgramDialListener(object : ProgramDialListener {
            override fun miniPlayerClicked() {
                // Does nothing if initBigPlayer has not yet created the dialog.
                bigPlayerDialog?.show()
            }

            override fun dialStateChanged(programDialState: ProgramDial.State) {
                // Swipe-to-refresh is enabled only while the dial is CLOSED and, as in
                // adjustSwipeToRefresh, only for a Reloadable fragment.
                swipeRefreshLayout?.isEnabled = programDialState == ProgramDial.State.CLOSED && currentFragment is Reloadable
            }
        })
    }

    private fun initBigPlayer() {
        // Without a controller, no dialog is created and bigPlayerDialog stays null.
        val audioPlaybackController = audioPlaybackController ?: return

        val isTablet: Boolean = TabletSupportUtil.isTablet(this)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // This is true only for a device that is not a tablet and is in landscape orientation.
        val shouldAdjustBigPlayerTabletLandscapeLayout: Boolean = !isTablet && isLandscape
        bigPlayerDialog = BigPlayerDialog(this, audioPlaybackController, shouldAdjustBigPlayerTabletLandscapeLayout)
    }

    private fun initAudioPlaybackController() {
        // Created before the program dial, which takes this controller in its constructor.
        audioPlaybackController = AudioPlaybackController(this)
        val listener = object : AudioPlaybackController.AudioPlaybackListener {
            override fun onPlayerStateChanged(
                playerState: PlayerDevice.State,
                timeOffsetToLive: Long,
                isLive: Boolean,
                sleepTimeSeconds: Int?
            ) {
                // If playback reaches ENDING while the activity is not resumed, the controller
                // disconnects. A resumed activity keeps its connection.
                if (playerState === PlayerDevice.State.ENDING && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    audioPlaybackController?.disconnect()
                }
            }

            override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
                // doesn't matter here
            }

            override fun backToLive() {
                // doesn't matter here
            }
        }
        audioPlaybackListener = listener
        audioPlaybackController?.addListener(listener)
        // If the application is not a MyApplication, the controller is not registered with it.
        val myApplication = application as? MyApplication ?: return
        myApplication.setAudioPlaybackController(audioPlaybackController)
    }

    private fun initRadioStationManagerListener() {
        radioStationChangeListener = object : RadioStationChangeListener {
            override fun onStationChange(selectedStation: Station) {
                // Forwards to the activity's own onStationChange, which recolours the UI.
                this@RootActivity.onStationChange(selectedStation)
            }
        }
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener!!)
    }


    private fun adjustForTablet() {
        // Only layouts that contain a big player container, as used on tablets, embed the big
        // player fragment beside the content.
        if (bigPlayerFragmentContainer == null) {
            return
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val bigPlayerFragment = BigPlayerFragment.newInstance()
        // The replace call means a repeated call swaps in a fresh BigPlayerFragment rather than
        // stacking another one.
        fragmentTransaction.replace(R.id.bigPlayerFragmentContainer, bigPlayerFragment)
            .commit()
    }

    private fun handleOnboarding() {
        if (showOnboarding()) {
            val onboardingDialog = OnboardingDialog(this)
            // On dismiss, onboarding is turned off for future launches and tracking is allowed.
            onboardingDialog.setOnDismissListener { dialog: DialogInterface? ->
                saveOnboardingSetting(false)
                val application = application as? MyApplication
                application?.tracking?.allowTracking()
            }
            onboardingDialog.show()
        }
    }

    private fun showOnboarding(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The default is true, so onboarding appears until saveOnboardingSetting(false) has stored
        // the flag.
        return preferences.getBoolean(SHOW_ONBOARING_PREFERENCES_KEY, true)
    }

    private fun saveOnboardingSetting(value: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        editor.putBoolean(SHOW_ONBOARING_PREFERENCES_KEY, value)
        // apply writes to disk in the background. The in-memory value is visible to showOnboarding
        // at once.
        editor.apply()
    }

    private fun onStationChange(selectedStation: Station) {
        updateStationLogo(selectedStation)
        updateTabPageIndicatorColor(selectedStation)
        updateBottomNavigationTintColor(selectedStation)
    }

    private fun updateStationLogo(selectedStation: Station) {
        if (customToolbarStationTitleView == null) return
        customToolbarStationTitleView!!.setStationLogoFor(selectedStation)
    }

    /**
     * Unselected tab text is gray, while selected text and the indicator take the station's link
     * colour.
     */
    private fun updateTabPageIndicatorColor(selectedStation: Station) {
        if (tabLayout == null) return
        tabLayout!!.setTabTextColors(
            resources.getColor(R.color.gray),
            resources.getColor(selectedStation.linkColor)
        )
        tabLayout!!.setSelectedTabIndicatorColor(resources.getColor(selectedStation.linkColor))
    }

    private fun updateBottomNavigationTintColor(selectedStation: Station) {
        val selectedColor: Int = resources.getColor(selectedStation.linkColor)
        val colors = intArrayOf(
            resources.getColor(R.color.gray2),
            selectedColor
        )
        // A negative attribute means "not checked". The state list matches in order, so unchecked
        // items get gray2 and checked items get the station colour.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val colorList = ColorStateList(states, colors)
        bottomNavigationView?.itemIconTintList = colorList
        bottomNavigationView?.itemTextColor = colorList
    }

    private fun pushFragment(fragmentClass: Class<*>?) {
        // Null classes and classes that are not Fragment subclasses are ignored. The toolbar is
        // shown again after either branch.
        if (fragmentClass != null && Fragment::class.java.isAssignableFrom(fragmentClass)) {
            // Reselecting the shown fragment type scrolls it to the top instead of recreating it,
            // but only if it is Scrollable.
            if (currentFragment?.javaClass == fragmentClass && currentFragment is Scrollable) {
                scrollCurrentFragmentToTop()
            } else {
                // Class.newInstance needs an accessible no-argument constructor, and any exception
                // it throws propagates out of this method.
                val fragment = fragmentClass.newInstance() as? Fragment
                if (fragment == null) {
                    return
                }
                // The adjust calls below inspect the new instance. It has the same class as any
                // reused fragment, so the type checks give the same result.
                injectFragmentToContentContainer(fragment)
                adjustTabLayoutVisiblity(fragment)
                adjustCustomToolbarStationViewVisiblity(fragment)
                adjustSwipeToRefresh(fragment)
            }
            toolbarManager?.showToolbar()
        }
    }

    private fun injectFragmentToContentContainer(fragment: Fragment) {
        val oldFragment =
            supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (oldFragment == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.setPrimaryNavigationFragment(fragment)
            // replace removes whatever fragment the content container held, and
            // setPrimaryNavigationFragment makes this one primary for back handling inside the
            // fragment.
            transaction.replace(R.id.contentContainer, fragment, fragment.javaClass.name)
            transaction.commit()
            currentFragment = fragment
        } else {
            currentFragment = oldFragment
        }
    }

    private fun adjustTabLayoutVisiblity(fragment: Fragment?) {
        val rootFragment = fragment as? RootFragment
        // The tab layout shows only for a RootFragment that asks for it; it is hidden for all
        // other fragments.
        if (rootFragment != null && rootFragment.needsRootTabLayout()) {
            tabLayout?.visibility = View.VISIBLE
        } else {
            tabLayout?.visibility = View.GONE
        }
    }

    private fun adjustCustomToolbarStationViewVisiblity(fragment: Fragment?) {
        // The station logo appears only for RadioFragment.
        val showStationLogoInToolbar = fragment is RadioFragment
        if (showStationLogoInToolbar) {
            customToolbarStationTitleView?.setStationLogoVisibility(View.VISIBLE)
        } else {
            customToolbarStationTitleView?.setStationLogoVisibility(View.GONE)
        }
    }

    private fun adjustSwipeToRefresh(fragment: Fragment?) {
        swipeRefreshLayout?.let {
            // Enabled only for Reloadable fragments. The dial listener additionally turns it off
            // while the dial is not CLOSED.
            it.isEnabled = fragment is Reloadable
        }
    }

    private fun reloadCurrentFragment() {
        // If the current fragment is not Reloadable, a refresh gesture does nothing here.
        val reloadable = currentFragment as? Reloadable
        reloadable?.reload()
    }

    private fun scrollCurrentFragmentToTop() {
        val scrollable = currentFragment as? Scrollable
        scrollable?.jumpToTop()
        // pushFragment also calls showToolbar after this, so the toolbar is shown twice on
        // reselection.
        toolbarManager?.showToolbar()
    }

    fun setProgramDialWidth(width: Int) {
        // If the activity has no program dial container, the call returns without doing anything.
        val layoutParams =
            programDialContainer?.layoutParams ?: return
        layoutParams.width = width
    }

    fun setToolbarWidth(width: Int) {
        val layoutParams =
            toolbarContainer?.layoutParams ?: return
        layoutParams.width = width
    }

    companion object {
        // Onboarding
        private const val SHOW_ONBOARING_PREFERENCES_KEY = "showOnboarding"

        // Notifications
        private const val CHANNEL_ID = "radio"
        private const val CHANNEL_NAME = "Radio"

        // Saved instance state
        private const val LAST_SELECTED_MENU_ITEM_KEY = "lastFragmentClass"

        // Swipe Refresh Layout
        private const val SWIPE_TO_REFRESH_FRACTION = 0.3
    }
}
