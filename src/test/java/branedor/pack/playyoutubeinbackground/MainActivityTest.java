/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what its two WebViews
 * load, and how it reacts to connectivity, phone calls, the menu, the back key, rotation and going
 * to the background. They also check what it reports to analytics. Each test gets a fresh
 * controller and can switch the network with online() before or after launch(). It then inspects
 * the main page and the ad view through their shadows. The Timers shadow is installed for the
 * whole class by @Config and records whether WebView timers are paused, which paused() reads.
 */
package branedor.pack.playyoutubeinbackground;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Timers.class)
public class MainActivityTest {
    /**
     * Local asset the main page is expected to show whenever there is no active network or a load
     * fails.
     */
    static final String NO_CONNECTION = "file:///android_asset/NoConnection.html";
    /**
     * Start page; links under this https prefix stay in the WebView, while the tests show the http
     * form of the same path opens outside.
     */
    static final String PAGE = "https://media-host.example/youtubeapp/";
    /**
     * Ad page, loaded into the separate ad WebView only while online.
     */
    static final String ADS = "http://media-host.example/Math/ads.html";

    /** Robolectric's WebView keeps no timer state; this one records it. */
    @Implements(WebView.class)
    public static class Timers extends ShadowWebView {
        /**
         * Set by pauseTimers and cleared by resumeTimers; false for each new WebView.
         */
        boolean paused;

        @Implementation
        protected void pauseTimers() { paused = true; }

        @Implementation
        protected void resumeTimers() { paused = false; }
    }

    /**
     * JUnit builds a new instance for each test method, so every test starts with its own
     * controller and the default active network.
     */
    final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    /**
     * The default network is kept here so online(true) can restore it after online(false) cleared
     * it.
     */
    final NetworkInfo network = connectivity.getActiveNetworkInfo();
    /**
     * Only built here; setup() in launch() runs create, start and resume, so online(false) must
     * come first to affect the first load.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity activity;
    WebView page;

    /**
     * A null active network is how offline is simulated.
     */
    void online(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    void launch() {
        activity = controller.setup().get();
        // Every helper below reads this view or the activity, so launch() must run before them.
        page = activity.findViewById(R.id.webview);
    }

    String url() {
        return shadowOf(page).getLastLoadedUrl();
    }

    ShadowWebView ad() {
        return shadowOf((WebView) activity.findViewById(R.id.AdWebview));
    }

    boolean paused() {
        // Shadow.extract yields a Timers here only because of the class's @Config; without it this
        // cast fails.
        return ((Timers) Shadow.extract(page)).paused;
    }

    /**
     * Passes a link to the activity's WebViewClient and requires true, meaning the client handled
     * the link itself instead of letting WebView load it.
     */
    void follow(String url) {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    @Test
    public void start() throws Exception {
        launch();
        assertEquals(PAGE, url());
        assertEquals(ADS, ad().getLastLoadedUrl());
        // Masks the window flags to check that the keep-screen-on bit is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertNotNull(activity.getAssets().open("NoConnection.html"));
    }

    @Test
    public void offlineStartThenLinkOnline() {
        online(false);
        launch();
        assertEquals(NO_CONNECTION, url());
        // Offline, the ad view is given empty data instead of a URL, so it has no last loaded URL.
        assertEquals("", ad().getLastLoadData().data);
        assertNull(ad().getLastLoadedUrl());
        online(true);
        follow(PAGE + "watch");
        assertEquals(PAGE + "watch", url());
        assertEquals(ADS, ad().getLastLoadedUrl());
        // Each of these must open in another activity through an intent and leave the page on the
        // last in-app URL.
        for (String other : new String[] {"http://media-host.example/youtubeapp/", "https://other.example/"}) {
            follow(other);
            assertEquals(PAGE + "watch", url());
            assertEquals(other, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void linkOffline() {
        launch();
        online(false);
        follow(PAGE + "watch");
        assertEquals(NO_CONNECTION, url());
        assertEquals("", ad().getLastLoadData().data);
    }

    @Test
    public void failedLoad() {
        launch();
        // The error code passed equals WebViewClient.ERROR_HOST_LOOKUP; the failed load must
        // switch the page to the offline asset.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no host", PAGE);
        assertEquals(NO_CONNECTION, url());
    }

    @Test
    public void callRingingOrTakenPausesVideoAndIdleDoesNothing() {
        launch();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Timers are paused first so the idle case can show that the call listener leaves them and
        // the URL alone.
        page.pauseTimers();
        shadowOf(telephony).setCallState(CALL_STATE_IDLE, "555");
        assertEquals(PAGE, url());
        assertTrue(paused());
        for (int state : new int[] {CALL_STATE_RINGING, CALL_STATE_OFFHOOK}) {
            page.pauseTimers();
            // Resets the last URL so the next assert proves a fresh pauseVideo script was loaded
            // for this call state.
            page.loadUrl("about:blank");
            shadowOf(telephony).setCallState(state, "555");
            assertEquals("javascript:player.pauseVideo();", url());
            // A ringing or off-hook call must also resume the timers paused just before.
            assertFalse(paused());
        }
    }

    @Test
    public void javascriptBridge() throws Exception {
        launch();
        // From SDK 17 on, pages reach only @JavascriptInterface methods.
        assertTrue(activity.getApplicationInfo().targetSdkVersion >= 17);
        for (String name : new String[] {"pauseTimers", "resumeTimers", "myLocalValue"})
            assertTrue(JsInterface.class.getMethod(name).isAnnotationPresent(JavascriptInterface.class));
        // Fetches the object the activity registered under the name JSInterface.
        JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface("JSInterface");
        bridge.pauseTimers();
        assertTrue(paused());
        bridge.resumeTimers();
        assertFalse(paused());
        // The bridge is expected to upper-case the SIM country code, so "us" becomes "US".
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        assertEquals("US", bridge.myLocalValue());
    }

    @Test
    public void notificationInBackgroundUnlessClosing() {
        launch();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        controller.pause();
        assertTrue(paused());
        // Id 1 is where the activity's notification is expected; its title, text, icon and tap
        // target are checked in turn.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Youtube on background", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(page.getTitle(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, shown.icon);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        controller.resume();
        assertNull(shadowOf(notifications).getNotification(1));
        // closeApp is set directly, as the menu and back key do, to show that pausing while
        // closing posts nothing.
        activity.closeApp = true;
        controller.pause();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void turningKeepsActivityAndResumesTimers() {
        launch();
        page.pauseTimers();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the same activity and calls onConfigurationChanged only if the
        // activity declares it handles the change; otherwise it recreates it, and assertSame
        // fails.
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        assertFalse(paused());
    }

    @Test
    public void closeMenuItemClosesAndAnotherDoesNothing() {
        launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // An item without the close id must leave closeApp false.
        activity.onOptionsItemSelected(menu.add("Share"));
        assertFalse(activity.closeApp);
        // The item with id menu_settings is the one expected to set closeApp.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        assertTrue(activity.closeApp);
    }

    @Test
    public void backKeyGoesBackOrCloses() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(page).setCanGoBack(true);
        // With history the key goes back once in the WebView; without history it closes the app.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.closeApp);
        shadowOf(page).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.closeApp);
    }

    @Test
    public void analyticsToldOfStartAndStop() {
        launch();
        // EasyTracker logs each call under its own tag with the activity's simple name, so setup()
        // and stop() must leave exactly these two entries, in this order.
        controller.stop();
        assertEquals(List.of("activityStart MainActivity", "activityStop MainActivity"),
                ShadowLog.getLogsForTag("EasyTracker").stream().map(item -> item.msg).toList());
    }
}
