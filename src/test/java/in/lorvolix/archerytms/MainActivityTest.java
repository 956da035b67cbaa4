/*
 * Robolectric tests that check three things: the app launches into its bundled web page, its
 * custom link scheme opens MainActivity, and its file provider exposes cache files only. start
 * builds a fully set-up activity after registering a WebView package. get calls the WebView
 * client's request interception directly, so the tests read served content without a network.
 */
package in.lorvolix.archerytms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {

    /**
     * Sets a current WebView package on the shadow before building, so setup sees a WebView
     * provider; setup() then drives the activity through create, start and resume.
     */
    static MainActivity start(Intent intent) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns the status code and the body joined by one space, so an empty body gives for example
     * "404 ". The anonymous request is a main-frame GET with no headers.
     */
    static String get(WebView view, String url) throws Exception {
        var response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        return response.getStatusCode() + " " + new String(response.getData().readAllBytes());
    }

    @Test
    public void launchLoadsTheBundledWebApp() throws Exception {
        var launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("in.lorvolix.archerytms");
        // The same launch intent runs twice, and each new activity must pass every check.
        for (int i = 0; i < 2; i++) {
            var activity = start(launch);
            var view = activity.getBridge().getWebView();
            assertEquals("Archery TMS", activity.getString(R.string.app_name));
            assertEquals("https://localhost", shadowOf(view).getLastLoadedUrl());
            // (?s) lets .* span line breaks, so the heading may sit anywhere in the HTML body.
            assertEquals(true, get(view, "https://localhost/").matches("200 (?s).*<h1>Archery TMS</h1>.*"));
            // A missing asset gives status 404 with an empty body, hence only the trailing space.
            assertEquals("404 ", get(view, "https://localhost/missing.js"));
        }
    }

    @Test
    public void linkInTheAppsSchemeOpensMainActivity() {
        var packages = RuntimeEnvironment.getApplication().getPackageManager();
        var link = new Intent(Intent.ACTION_VIEW, Uri.parse("in.lorvolix.archerytms://event/42"));
        assertEquals(MainActivity.class.getName(), packages.resolveActivity(link, 0).activityInfo.name);
        // The bridge must report the exact link URI that started the activity.
        assertEquals(link.getData(), start(link).getBridge().getIntentUri());
        // resolveActivity returns null when no activity matches, so another scheme is not claimed.
        assertEquals(null, packages.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("other://event/42")), 0));
    }

    @Test
    public void fileProviderSharesCacheFilesOnly() {
        var app = RuntimeEnvironment.getApplication();
        var authority = "in.lorvolix.archerytms.fileprovider";
        // A file in the cache directory maps to the "cache" path segment of the content URI.
        assertEquals("content://" + authority + "/cache/score.csv",
            FileProvider.getUriForFile(app, authority, new File(app.getCacheDir(), "score.csv")).toString());
        // The files directory lies outside the shared paths, so getUriForFile rejects it.
        assertThrows(IllegalArgumentException.class,
            () -> FileProvider.getUriForFile(app, authority, new File(app.getFilesDir(), "score.csv")));
    }
}
