package in.lorvolix.archerytms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import com.getcapacitor.Bridge;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {

    @Before
    public void installWebView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebResourceResponse get(Bridge bridge, String url) {
        WebView webView = bridge.getWebView();
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    @Test
    public void launchLoadsTheBundledWebApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("in.lorvolix.archerytms");
        for (int i = 0; i < 2; i++) {
            MainActivity activity = start(launch).get();
            Bridge bridge = activity.getBridge();
            assertEquals("Archery TMS", activity.getString(R.string.app_name));
            assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
            WebResourceResponse page = get(bridge, "https://localhost/");
            assertEquals(200, page.getStatusCode());
            assertTrue(new Scanner(page.getData()).useDelimiter("\\A").next().contains("<h1>Archery TMS</h1>"));
            assertEquals(404, get(bridge, "https://localhost/missing.js").getStatusCode());
        }
    }
}
