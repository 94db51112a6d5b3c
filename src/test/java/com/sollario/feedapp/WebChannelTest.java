/*
 * Robolectric tests that play the Dart side of the WebChannel and PageViewController method
 * channels, then check the Android screens those calls open and the calls sent back. The loadweb
 * tests follow an outgoing intent into the activity it names and inspect that activity's WebView.
 * The pager test drives a ViewPager built as a platform view and compares the channel traffic it
 * sends back, in order.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebChannelTest {

    /**
     * Sends loadweb as if from Dart and returns the next activity started by the host, so each
     * test can assert on the intent and then build the activity it targets.
     */
    private static Intent loadweb(DartSide app, Object arguments) {
        app.dart.callFromDart("WebChannel", "loadweb", arguments);
        return DartSide.nextStartedActivity(app.activity);
    }

    @Test
    public void loadwebOpensTheBrowserWithTheCookiesSet() {
        DartSide app = new DartSide();
        // The cookies travel as a JSON array string, not a list, and the browser screen has to
        // parse it into the CookieManager before it loads the page.
        Intent intent = loadweb(app, DartSide.map("url", "https://example.com/account", "isPWA", false,
                "cookies", "[{\"name\":\"session\",\"value\":\"abc\",\"domain\":\"example.com\",\"path\":\"/\"}]"));
        assertEquals(webview.class.getName(), intent.getComponent().getClassName());

        webview browser = Robolectric.buildActivity(webview.class, intent).setup().get();

        assertTrue(CookieManager.getInstance().getCookie("https://example.com/account").contains("session=abc"));
        assertEquals("https://example.com/account", shadowOf((WebView) browser.findViewById(R.id.webview2)).getLastLoadedUrl());

        // A page whose certificate fails is not loaded, even when the user taps Continue.
        boolean[] proceeded = {false};
        // Only proceed is overridden, so the flag shows whether anything accepted the certificate
        // error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };
        WebView page = browser.findViewById(R.id.webview2);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("example.com", "Unknown CA", "", ""), "https://example.com/account"));
        // Taps the dialog's positive button, which the test's own comment calls Continue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper, so a delayed proceed would already
        // have set the flag before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }

    @Test
    public void loadwebAsPwaOpensThePwaScreenInsteadOfTheHost() {
        DartSide app = new DartSide();
        Intent intent = loadweb(app, DartSide.map("url", "https://example.com/app", "isPWA", true));
        assertEquals(WebViewPWA.class.getName(), intent.getComponent().getClassName());
        // With isPWA true the host activity finishes itself, so the PWA screen replaces it rather
        // than stacking above it.
        assertTrue(app.activity.isFinishing());

        WebViewPWA pwa = Robolectric.buildActivity(WebViewPWA.class, intent).setup().get();

        assertEquals("https://example.com/app", shadowOf((WebView) pwa.findViewById(R.id.webview2)).getLastLoadedUrl());
    }

    @Test
    public void loadwebWithoutUrlOpensTheBrowserOnTheTextNull() {
        DartSide app = new DartSide();
        Intent intent = loadweb(app, DartSide.map("isPWA", false));
        assertNull(intent.getStringExtra("url"));

        webview browser = Robolectric.buildActivity(webview.class, intent).setup().get();

        // The missing url reaches the WebView as the four-letter text "null", not as a null value.
        assertEquals("null", shadowOf((WebView) browser.findViewById(R.id.webview2)).getLastLoadedUrl());
    }

    @Test
    public void articlePagerViewMovesOnPageViewControllerCallsAndTellsDart() {
        DartSide app = new DartSide();
        // Index is passed as the string "1", and the pager still opens on page 1.
        ViewPager pager = (ViewPager) app.engine.getPlatformViewsController().createView("WebChannel", DartSide.map(
                "webViewData", ArticleTest.webViewData("loggedout", 0, 0, "metered", "free", "free"), "index", "1")).getView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        app.dart.callFromDart("PageViewController", "prev", null);
        assertEquals(0, pager.getCurrentItem());
        // Last then first leaves the pager on page 0, so next brings it back to 1, and the
        // expected log below shows index 2 and then 0 between them.
        app.dart.callFromDart("PageViewController", "last", null);
        app.dart.callFromDart("PageViewController", "first", null);
        app.dart.callFromDart("PageViewController", "next", null);
        assertEquals(1, pager.getCurrentItem());
        app.dart.callFromDart("PageViewController", "updateTextSize", DartSide.map("textSize", 1.4));
        // The font-size script runs only after the main looper idles, on the page held at position
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ((MyPagerAdapter) pager.getAdapter()).containers.get(1);
        assertEquals("multiplyFontSize(1.4)", shadowOf(page).getLastEvaluatedJavascript());
        ArticleTest.tap(page, "app://gallery");
        // An outbound link opens with a token parameter appended to its existing query string.
        ArticleTest.tap(page, "https://my.publisher.example/a?b=c");
        assertEquals("https://my.publisher.example/a?b=c&token=t0k", DartSide.nextStartedActivity(app.activity).getStringExtra("url"));

        // The gallery tap is reported with index 1, the page the pager shows at that time.
        assertEquals(List.of("incrementMetering true", "pageIndex {index=0}", "pageIndex {index=2}",
                "incrementMetering true", "pageIndex {index=0}", "pageIndex {index=1}", "galleryRequested 1"),
                ArticleTest.methods(app, "WebChannel"));
    }
}
