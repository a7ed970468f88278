/*
 * Runs the full RootActivity under Robolectric against a stub HTTP server on the default port,
 * started once and shared by the whole class. Before each test the media player shadow is given
 * one-hour streams and the selected station is reset to the build flavor's. After each test every
 * activity started through start is torn down, because both the station manager and the launched
 * list are static. launch starts the activity and waits until the Radio tab's timeline has more
 * than ten items, so each test begins with data loaded from the stub.
 */
package de.hr.hrradio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.hr.hrradio.Await;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.bigplayer.bigplayerbottomsheet.view.BigPlayerDialog;
import de.hr.hrradio.commons.audiostreaming.AudioServiceUiConnector;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.programdial.view.ProgramDial;
import de.hr.hrradio.radio.RadioFragment;
import de.hr.hrradio.radio.timeline.view.TimelineAdapter;
import de.hr.hrradio.weather.view.WeatherFragment;
import stubs.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private static HttpServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Uses the fixed default port, which the unreachable-server test also stops and restarts.
        stub = ServiceStub.start(ServiceStub.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop(0);
    }

    @Before
    public void selectFlavorStationAndProvideStreams() {
        provideStreamsAndSelectFlavorStation();
    }

    public static void provideStreamsAndSelectFlavorStation() {
        // Every data source reports a duration of 3,600,000 ms, which is one hour, and a
        // preparation delay of 500 ms. Playback therefore starts only after the main looper has
        // advanced half a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 500));
        RadioStationManager manager = RadioStationManager.getInstance();
        // The manager is a shared instance, so a station picked in an earlier test would otherwise
        // carry over.
        manager.setSelectedStation(manager.getStationForBuildFlavor());
    }

    /**
     * Holds each controller built through start until the teardown helper destroys it.
     */
    private static final List<ActivityController<RootActivity>> launched = new ArrayList<>();

    @After
    public void destroyActivities() {
        destroyLaunched();
    }

    public static void destroyLaunched() {
        for (ActivityController<RootActivity> controller : launched) {
            // Skips activities that are already destroyed and drives the others through pause,
            // stop and destroy, so none of them outlives the test.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        launched.clear();
    }

    static ActivityController<RootActivity> start() {
        // setup moves the activity through create, start and resume and makes it visible;
        // recording the controller lets the @After hook destroy it.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        launched.add(controller);
        return controller;
    }

    /** Starts RootActivity as the launcher does and waits for the Radio tab's timeline. */
    public static ActivityController<RootActivity> launch() throws InterruptedException {
        ActivityController<RootActivity> controller = start();
        RootActivity root = controller.get();
        // The fragment's root view is cast to the timeline RecyclerView; more than ten items is
        // taken as the sign that the stub's data has arrived.
        Await.until(() -> root.getCurrentFragment() != null && root.getCurrentFragment().getView() != null
                && ((RecyclerView) root.getCurrentFragment().getView()).getAdapter().getItemCount() > 10);
        return controller;
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(RootActivity root) {
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection; calling it stands in for a pull gesture.
        return ReflectionHelpers.getField(root.getSwipeRefreshLayout(), "mListener");
    }

    private static int color(RootActivity root, int colorRes) {
        return root.getResources().getColor(colorRes);
    }

    private static int logoRes(RootActivity root) {
        ImageView logo = root.findViewById(R.id.stationLogo);
        // Returns the resource id the logo drawable was created from, or 0 while the logo is not
        // visible.
        return logo.getVisibility() == View.VISIBLE ? shadowOf(logo.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void startsWithTheRadioTabToolbarBottomBarAndProgramDial() throws Exception {
        RootActivity root = launch().get();
        assertTrue(root.getCurrentFragment() instanceof RadioFragment);
        // The build flavor's station is YOU FM, shown by its logo and by the mini player's station
        // name.
        assertEquals(R.drawable.logo_youfm, logoRes(root));
        assertEquals(5, root.getBottomNavigationView().getMenu().size());
        View dial = ((ViewGroup) root.findViewById(R.id.programDialContainer)).getChildAt(0);
        assertTrue(dial instanceof ProgramDial);
        // The dial's bottom margin equals 56 dp converted to pixels for this screen density.
        assertEquals(DpPixelUtil.dpToPx(56), ((ViewGroup.MarginLayoutParams) dial.getLayoutParams()).bottomMargin);
        assertEquals("YOU FM", ((TextView) root.findViewById(R.id.miniPlayerStation)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.dataLoadingProgressBar).getVisibility());
        assertNotNull(root.getSystemService(NotificationManager.class).getNotificationChannel("radio"));
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // Stops the stub before the activity starts, so the first data load fails and no fragment
        // is shown.
        stub.stop(0);
        try {
            RootActivity root = start().get();
            View error = root.findViewById(R.id.dataLoadingError);
            Await.until(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(null, root.getCurrentFragment());

            // The stub is back on the same port before retry is pressed, and the progress bar
            // shows at once on the click.
            stub = ServiceStub.start(ServiceStub.DEFAULT_PORT);
            root.findViewById(R.id.dataLoadingRetryButton).performClick();
            assertEquals(View.VISIBLE, root.findViewById(R.id.dataLoadingProgressBar).getVisibility());
            Await.until(() -> root.getCurrentFragment() instanceof RadioFragment);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Restarts the stub if the test ended while it was down, so later tests in the class
            // still reach it.
            if (stub.getAddress() == null) stub = ServiceStub.start(ServiceStub.DEFAULT_PORT);
        }
    }

    @Test
    public void theOnboardingShowsUntilDismissedAndItsDismissalAllowsTracking() throws Exception {
        RootActivity root = launch().get();
        Dialog onboarding = ShadowDialog.getLatestDialog();
        assertTrue(onboarding instanceof de.hr.hrradio.base.view.onboarding.OnboardingDialog && onboarding.isShowing());
        MyApplication application = (MyApplication) root.getApplication();
        // Tracking stays disallowed until the onboarding's OK button is pressed.
        assertFalse(application.getTracking().isTrackingAllowed());

        onboarding.findViewById(R.id.onboardingOkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(application.getTracking().isTrackingAllowed());
        // A second launch must not add a shown dialog, which proves the dismissal is remembered
        // across activities.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBottomItemsSwitchTabsAndBackReturnsToRadioThenLeaves() throws Exception {
        RootActivity root = launch().get();
        // The weather tab hides the tab layout and the station logo and disables pull to refresh.
        root.getBottomNavigationView().setSelectedItemId(R.id.navigation_weather);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getCurrentFragment() instanceof WeatherFragment);
        assertEquals(View.GONE, root.getTabLayout().getVisibility());
        assertEquals(0, logoRes(root));
        assertFalse(root.getSwipeRefreshLayout().isEnabled());
        // Opening and closing the program dial must leave refresh disabled on a tab that had it
        // disabled.
        root.findViewById(R.id.programDialToggle).performClick();
        root.findViewById(R.id.programDialToggle).performClick();
        assertFalse(root.getSwipeRefreshLayout().isEnabled());

        // Back from another tab returns to Radio and selects the home item; only a second back
        // finishes the activity.
        root.onBackPressed();
        assertTrue(root.getCurrentFragment() instanceof RadioFragment);
        assertEquals(R.id.navigation_home, root.getBottomNavigationView().getSelectedItemId());
        assertEquals(R.drawable.logo_youfm, logoRes(root));
        assertTrue(root.getSwipeRefreshLayout().isEnabled());
        assertFalse(root.isFinishing());

        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndReselectingRadioScrollsToTop() throws Exception {
        RootActivity root = launch().get();
        RecyclerView timeline = (RecyclerView) root.getCurrentFragment().getView();
        TimelineAdapter adapter = (TimelineAdapter) timeline.getAdapter();
        // Points YOU FM's program guide URL at hr3's, so reloaded data can be told apart by teaser
        // ids starting with hr3-. The finally block clears the override even if the wait throws.
        ServiceUrlLoader.URL_CONFIG.getEpg().setYoufm(ServiceUrlLoader.URL_CONFIG.getEpg().getHr3());
        try {
            refreshListener(root).onRefresh();
            Await.until(() -> adapter.getRadioTimelineWrappers().get(1).getRadioProgramTeaser().getId().startsWith("hr3-"));
        } finally {
            ServiceUrlLoader.URL_CONFIG.getEpg().setYoufm(null);
        }

        // Scrolls to the end, then taps the already selected home item, which must bring the
        // timeline back to position 0.
        timeline.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) timeline.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void recreationRestoresTheLastTab() throws Exception {
        ActivityController<RootActivity> controller = launch();
        controller.get().getBottomNavigationView().setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity; the wait lets the restored tab's fragment attach before
        // the test checks that it is More.
        controller.recreate();
        Await.until(() -> controller.get().getCurrentFragment() != null);
        assertTrue(controller.get().getCurrentFragment() instanceof de.hr.hrradio.more.view.MoreFragment);
    }

    @Test
    public void pickingAStationInTheDialRecoloursAndChangesTheLogo() throws Exception {
        RootActivity root = launch().get();
        // Opening the dial lists the stations and disables pull to refresh while the list is open.
        root.findViewById(R.id.programDialToggle).performClick();
        assertFalse(root.getSwipeRefreshLayout().isEnabled());
        ViewGroup stations = root.findViewById(R.id.stationList);
        assertEquals(View.VISIBLE, stations.getVisibility());

        // The third entry is expected to be hr3. Picking it closes the list, re-enables refresh
        // and recolours the tabs, the indicator and the bottom bar, while the unselected states
        // stay gray.
        stations.getChildAt(2).performClick();
        int hr3 = color(root, R.color.hr3);
        assertEquals(View.GONE, stations.getVisibility());
        assertTrue(root.getSwipeRefreshLayout().isEnabled());
        assertEquals(R.drawable.logo_hr3, logoRes(root));
        assertEquals(hr3, root.getTabLayout().getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(color(root, R.color.gray), root.getTabLayout().getTabTextColors().getDefaultColor());
        // The tab indicator colour has no getter, so it is read from the TabLayout's private
        // field.
        assertEquals(hr3, (int) ReflectionHelpers.getField(root.getTabLayout(), "tabSelectedIndicatorColor"));
        assertEquals(hr3, root.getBottomNavigationView().getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(color(root, R.color.gray2), root.getBottomNavigationView().getItemTextColor().getDefaultColor());
        assertEquals("hr3", ((TextView) root.findViewById(R.id.miniPlayerStation)).getText().toString());
    }

    @Test
    public void theMiniPlayerOpensTheBigPlayerWhichPlaysLiveAndStops() throws Exception {
        RootActivity root = launch().get();
        // The connector reports whether the audio service is running, which is the state that play
        // and stop switch.
        AudioServiceUiConnector connector = ((MyApplication) root.getApplication()).getAudioPlaybackController().getAudioServiceUiConnector();
        root.findViewById(R.id.miniPlayer).performClick();
        Dialog bigPlayer = ShadowDialog.getLatestDialog();
        assertTrue(bigPlayer instanceof BigPlayerDialog && bigPlayer.isShowing());
        assertEquals("YOU FM", ((TextView) bigPlayer.findViewById(R.id.bigPlayerStation)).getText().toString());

        bigPlayer.findViewById(R.id.bigPlayerPlay).performClick();
        // One second of looper time covers the 500 ms preparation delay, after which both players
        // read Live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(connector.isRunning());
        assertEquals("Live", ((TextView) bigPlayer.findViewById(R.id.bigPlayerState)).getText().toString());
        assertEquals("Live", ((TextView) root.findViewById(R.id.miniPlayerState)).getText().toString());

        // Stopping takes effect without idling: the connector stops at once and the state reads
        // Gestoppt.
        bigPlayer.findViewById(R.id.bigPlayerStop).performClick();
        assertFalse(connector.isRunning());
        assertEquals("Gestoppt", ((TextView) bigPlayer.findViewById(R.id.bigPlayerState)).getText().toString());

        // Back first closes the big player dialog and does not finish the activity.
        root.onBackPressed();
        assertFalse(bigPlayer.isShowing());
        assertFalse(root.isFinishing());
    }

    @Test
    public void stoppingTheScreenDisconnectsOnlyWhenNothingPlays() throws Exception {
        ActivityController<RootActivity> controller = launch();
        AudioPlaybackController playback = ((MyApplication) controller.get().getApplication()).getAudioPlaybackController();
        // Counts the playlist loads reported through onTracksChanged while the screen is stopped.
        AtomicInteger playlistLoads = new AtomicInteger();
        playback.addListener(new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
                playlistLoads.incrementAndGet();
            }
        });
        playback.playLive();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While live audio plays, stopping the screen keeps the connection, so one playlist load
        // arrives after 31 seconds of looper time. The wait lets that HTTP load post back.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Await.until(() -> playlistLoads.get() == 1);

        // With playback stopped, a restart and stop disconnects. After 31 more seconds of looper
        // time and a half-second real wait for any load to post back, the count must still be 1.
        playback.stop();
        controller.restart().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, playlistLoads.get());
    }
}
