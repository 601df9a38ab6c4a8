package branedor.pack.playyoutubeinbackground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PAGE = "http://media-host.example/youtubeapp/";
    static final String ADS = "http://media-host.example/Math/ads.html";

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity activity;
    WebView page;

    void launch() {
        activity = controller.setup().get();
        page = activity.findViewById(R.id.webview);
    }

    String url() {
        return shadowOf(page).getLastLoadedUrl();
    }

    ShadowWebView ad() {
        return shadowOf((WebView) activity.findViewById(R.id.AdWebview));
    }

    @Test
    public void start() throws Exception {
        launch();
        assertEquals(PAGE, url());
        assertEquals(ADS, ad().getLastLoadedUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertNotNull(activity.getAssets().open("NoConnection.html"));
    }
}
