/*
 * Reuses DetailScreensTest: it holds an instance to call its set-up and tear-down, and uses its
 * static helpers to start activities, run the main looper and read started intents. Selections go
 * straight to the engine before a screen is started, so the screen is built from them.
 * whyDiscarded taps an entity page's button and reads back the HTML that the bottom sheet's
 * WebView received, and the tests search that text for each feature's label, choice and key value.
 */
package com.belbeza.lucid.mobile.app;

import static com.belbeza.lucid.mobile.app.DetailScreensTest.content;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.engine;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.idle;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.next;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import app.content.EntityHelper;
import app.resources.Id;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the detail screens rest on: why an entity was discarded (multistate and numeric
 * features) and where a link inside a fact sheet leads.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

    private final DetailScreensTest setup = new DetailScreensTest();

    @Before
    public void initKey() {
        setup.initKey();
    }

    @After
    public void reset() {
        setup.reset();
    }

    /** Opens the entity page, taps "why discarded" and returns the HTML the bottom sheet shows. */
    static String whyDiscarded(int entityId) {
        // The "_item_id" extra picks the entity. The idle after the click lets the bottom sheet be
        // added before it is looked up by its tag.
        EntityActivity host = start(EntityActivity.class, new Intent().putExtra("_item_id", entityId));
        ((EntityFragment) content(host)).mDiscardedLayout.findViewById(Id.button_why_discarded).performClick();
        idle();
        WhyDiscardedFragment sheet = (WhyDiscardedFragment) host.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        // The shadow hands back the data last passed to loadDataWithBaseURL, which is the sheet's
        // generated page.
        return shadowOf(sheet.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void whyDiscardedListsOnlyTheFeaturesThatDiscardTheEntity() {
        engine().selectState(4); // shell present: the ramshorn snail matches
        // 50 lies above even the outer bound of 30, so length alone discards entity 3, while shell
        // present still matches it; that is why the sheet may list only Length.
        engine().selectFeature(5, NumericInputHolder.eq("50")); // its length is 10-25 (8-30) mm
        assertTrue(engine().discardedEntities.get(3));

        String html = whyDiscarded(3);
        assertTrue(html, html.contains("<strong>Length</strong>"));
        assertTrue(html, html.contains("You chose&#58;&nbsp;50  mm"));
        // The page escapes the colon as &#58; and joins with &nbsp;. The key's range prints its
        // outer values in brackets around the usual 10.0-25.0.
        assertTrue(html, html.contains("The key says&#58;&nbsp;(8.0-)10.0-25.0(-30.0) mm"));
        assertFalse(html, html.contains("Shell"));
    }

    @Test
    public void aFeatureWithoutImagesShowsItsStatesImages() {
        // Shell (3) has no images of its own; its state Present (4) has one.
        List<Image> images = EntityHelper.getFeatureImages(3);
        assertEquals(1, images.size());
        assertEquals("great_pond_snail_1.png", images.get(0).getFilename());
    }

    @Test
    public void factSheetLinksResolveToEntitiesContentPagesOrTheSystemViewer() {
        EntityActivity host = start(EntityActivity.class, new Intent().putExtra("_item_id", 4));
        WebView page = ((EntityFragment) content(host)).mWebView;
        WebViewClient client = shadowOf(page).getWebViewClient();

        // a fact sheet that no entity has (the legs feature's) opens as a content page
        assertTrue(client.shouldOverrideUrlLoading(page, "file:///android_asset/main/text/legs.html"));
        Intent sheet = next(host, IntroContentActivity.class);
        assertEquals("main/text/legs.html", sheet.getStringExtra("_content_path"));
        assertTrue(sheet.getBooleanExtra("_back_navigation", false));


        // a missing asset is consumed and opens nothing
        assertTrue(client.shouldOverrideUrlLoading(page, "file:///android_asset/main/text/missing.html"));
        // The link is still reported as handled, so the WebView does not try to load it, yet no
        // activity starts.
        assertNull(shadowOf(host).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/pond"));
        Intent external = shadowOf(host).getNextStartedActivity();
        // An address outside the assets becomes an ACTION_VIEW intent carrying the same URL, for
        // the system to open.
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/pond", external.getDataString());
    }
}
