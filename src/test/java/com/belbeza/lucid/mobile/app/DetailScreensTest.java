/*
 * Starts each detail screen under Robolectric with the intent the app would send, then checks what
 * it shows and what it starts next. initKey makes AsyncTask work and RxJava io work run inline and
 * sets the key to "main"; reset undoes both and clears the preferences. The static helpers, which
 * DetailRulesTest also uses, start an activity and run the main looper, read the next started
 * intent, find page fragments and list rows, and turn a link's text in a shipped page into the
 * address that a tap would load. A test starts the next screen with the intent the previous one
 * sent, so each step is checked with the data the app really passes.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.item.ActionItem;
import app.gallery.GalleryBridge;
import app.gallery.WebViewFragment;
import app.gallery.model.GalleryImage;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.keyselect.KeySelector;
import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.KeysApplication;
import app.resources.StringResources;
import app.tasks.AboutTask;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityFragment;
import com.belbeza.lucid.mobile.app.ui.EntityPagerActivity;
import com.belbeza.lucid.mobile.app.ui.FeatureActivity;
import com.belbeza.lucid.mobile.app.ui.FeatureFragment;
import com.belbeza.lucid.mobile.app.ui.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.StateActivity;
import com.belbeza.lucid.mobile.app.ui.StateFragment;
import com.belbeza.lucid.mobile.app.ui.StatePagerActivity;
import com.belbeza.lucid.mobile.app.views.content.ContentActivity;
import com.belbeza.lucid.mobile.app.views.entities.discarded.DiscardedActivity;
import com.belbeza.lucid.mobile.app.views.entities.discarded.DiscardedFragment;
import com.belbeza.lucid.mobile.app.views.factsheet.FactsheetActivity;
import com.belbeza.lucid.mobile.app.views.features.available.AvailableFragment;
import com.belbeza.lucid.mobile.app.views.images.grid.ImageGridFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.intro.IntroHomeActivity;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The detail screens on the sample key "main", each started with the intent the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void initKey() {
        // AsyncTask bodies run on the calling thread, and RxJava's io scheduler becomes the
        // trampoline, so background loads finish inside the test's own call and idle() sees their
        // results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Unlike KeySelectorTest, the key is set directly by name rather than through
        // initDefaultKey, so the stored settings play no part.
        KeysApplication.getInstance().setKey(KeysApplication.getInstance().findKeyByName("main"));
    }

    @After
    public void reset() {
        // Both scheduler hooks are global and would carry into the next test, as would preferences
        // such as the pager hint count, so all three are reset.
        RxJavaPlugins.reset();
        ShadowPausedAsyncTask.reset();
        AppPreferences.getInstance().preferences.edit().clear().commit();
    }

    static KeySelector engine() {
        return KeysApplication.getInstance().getKeySelector();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fills in the component, so the intent matches what the app sends. setup()
        // drives the activity through create, start and resume until visible, and idle() then runs
        // the work that was posted.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // idleFor moves the main looper's clock ahead by 200 ms and runs every task due within
        // that time, including short delays; anything delayed longer stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // started after it. The target is compared by class name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String title(AppCompatActivity activity) {
        // String.valueOf turns a missing title into "null" instead of throwing, so a failing
        // assert shows it.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    static Fragment content(AppCompatActivity activity) {
        // The detail activities place their page in Id.fragment_container, so this finds the page
        // whatever its class.
        return activity.getSupportFragmentManager().findFragmentById(Id.fragment_container);
    }

    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The address that a tap on the shipped page's link with this text asks the WebView for. */
    public static String link(String page, String text) throws IOException {
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern expects href as the anchor's first attribute and the link text to match
        // exactly; Pattern.quote keeps characters in the text literal.
        Matcher anchor = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue("no link " + text + " in " + page, anchor.find());
        return URI.create("file:///android_asset/" + page).resolve(anchor.group(1)).toString()
                .replaceFirst("^file:/", "file:///");
    }

    /** Hands the link to the page's client as the WebView does on a tap; true when the app took it. */
    public static boolean tap(WebView page, String url) {
        // true means the app took the link; false lets the WebView load it in place. The idle lets
        // any activity start or page change settle before the caller checks it.
        boolean taken = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle();
        return taken;
    }

    static boolean italic(CharSequence text) {
        // The text must be Spanned or the cast throws. Only the style ITALIC counts; a BOLD_ITALIC
        // span would not.
        for (StyleSpan span : ((Spanned) text).getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.ITALIC) return true;
        }
        return false;
    }

    @Test
    public void entityPageShowsNamesFactSheetImagesWhyDiscardedFabAndSendsReportAndShare() {
        engine().selectState(2); // six legs: the great pond snail (no legs) is discarded
        EntityActivity activity = start(EntityActivity.class, new Intent().putExtra("_item_id", 2));

        assertEquals("Great pond snail (Lymnaea stagnalis)", title(activity));
        EntityFragment page = (EntityFragment) content(activity);
        assertEquals("Great pond snail", page.mName.getText().toString());
        assertEquals("Lymnaea stagnalis", page.mOtherName.getText().toString());
        assertTrue(italic(page.mName.getText()) && italic(page.mOtherName.getText()));
        // The fact sheet is loaded by URL straight from the assets.
        assertEquals("file:///android_asset/main/text/great_pond_snail.html", loaded(page.mWebView));
        assertTrue(page.getChildFragmentManager().findFragmentById(Id.gallery_container) instanceof ImageGridFragment);

        // The layout only shows because six legs discards entity 2.
        assertEquals(View.VISIBLE, page.mDiscardedLayout.getVisibility()); // why discarded: its own test

        // The FAB stays hidden until a scroll passes the activity's threshold; scrolling one pixel
        // further than the threshold shows it.
        assertEquals(View.GONE, activity.mFab.getVisibility());
        page.scrollListener.onScrolled(0, activity.scrollThreshold + 1);
        assertEquals(View.VISIBLE, activity.mFab.getVisibility());

        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(Id.share_factsheet));
        // Report and share are both sent as intents. Both carry the entity's id, 2, and the item
        // type byte 3, checked in the loop below.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(Id.submit_report));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(StringResources.reporting_action_name), report.getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(Id.share_factsheet));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(StringResources.share_factsheet_action_name), share.getAction());
        for (Intent sent : Arrays.asList(report, share)) {
            assertEquals(2, sent.getIntExtra("_item_id", -1));
            assertEquals(3, sent.getByteExtra("_item_type", (byte) 0));
        }
    }

    @Test
    public void entityPagerSwipesThroughItsEntitiesAndTheHintGoesByCount() {
        // The stored dismiss count starts at the threshold read from resources. The hint card
        // still shows on first opening, and after a tap on the right button a new pager opens
        // without it.
        int threshold = RuntimeEnvironment.getApplication().getResources().getInteger(IntegerRes.hint_dismiss_threshold);
        AppPreferences.getSharedSettings().getPreferences().edit().putInt("pager_hint_dismiss_count", threshold).commit();
        Intent fromList = new Intent().putExtra("_item_id", 3)
                .putIntegerArrayListExtra("_item_ids", new ArrayList<>(Arrays.asList(2, 3, 4)));
        EntityPagerActivity pager = start(EntityPagerActivity.class, fromList);

        // Entity 3 is at index 1 of the list 2, 3, 4, so the pager opens on it, and the title
        // follows the page that is showing.
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("Ramshorn snail (Planorbis planorbis)", title(pager));
        assertEquals(3, ((EntityFragment) pager.pagerAdapter.currentFragment).itemId);
        pager.viewPager.setCurrentItem(2);
        idle();
        assertEquals("Water boatman (Notonecta glauca)", title(pager));
        assertEquals(4, ((EntityFragment) pager.pagerAdapter.currentFragment).itemId);

        assertEquals(View.VISIBLE, pager.cardView.getVisibility());
        pager.findViewById(Id.button_right).performClick();
        assertEquals(View.GONE, pager.cardView.getVisibility());
        assertEquals(View.GONE, start(EntityPagerActivity.class, fromList).cardView.getVisibility());
    }

    @Test
    public void entityPagerOpensEmptyWhenNoListedEntityHasAFactSheet() {
        EntityPagerActivity pager = start(EntityPagerActivity.class, new Intent().putExtra("_item_id", 7)
                .putIntegerArrayListExtra("_item_ids", new ArrayList<>()));
        // With an empty list the adapter has no pages and getEntityId gives -1, even though the
        // intent named entity 7.
        assertEquals(0, pager.viewPager.getAdapter().getCount());
        assertEquals(-1, pager.getEntityId());
    }

    /** Lays the list out and returns the first row showing the text. */
    static View row(RecyclerView list, String text) {
        // The RecyclerView only creates child rows once it is measured and laid out. A 4000-pixel
        // height lets every row of the short sample list become a child, so the loop can find it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an item_name view are skipped rather than failing the search.
            TextView name = list.getChildAt(i).findViewById(Id.item_name);
            if (name != null && text.equals(name.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static void click(View view) {
        // performClick returns true only when a click listener ran, so the assert catches a view
        // that ignores taps.
        assertTrue(view.performClick());
        idle();
    }

    @Test
    public void featureStateAndStatePagerPagesOpenFromTheirRows() {
        MainActivity main = start(MainActivity.class, new Intent());
        AvailableFragment available = null;
        // The AvailableFragment is found among the main activity's fragments by its type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AvailableFragment) available = (AvailableFragment) fragment;
        }
        // Tapping the Shell row shows its states, so a second layout finds the Present row and the
        // fact-sheet mark inside its tap area.
        click(row(available.mRecyclerView, "Shell"));
        View present = row(available.mRecyclerView, "Present").findViewById(Id.image_layout);
        ImageView factSheetMark = present.findViewById(Id.text_icon); // inside the tap area
        assertEquals(View.VISIBLE, factSheetMark.getVisibility());
        assertNotNull(factSheetMark.getDrawable());
        click(present);
        // The pager is started with the exact intent the row sent from main.
        StatePagerActivity states = start(StatePagerActivity.class, next(main, StatePagerActivity.class));
        assertEquals("Shell", title(states));
        // The pager receives all the feature's states in order and opens on the tapped one,
        // Present at index 0.
        assertEquals(Arrays.asList(4, 5), states.stateIds);
        assertEquals(0, states.pager.getCurrentItem());
        StateFragment statePage = (StateFragment) states.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Present", statePage.mName.getText().toString());
        assertEquals("file:///android_asset/main/text/shell_present.html", loaded(statePage.mWebView));

        StateActivity state = start(StateActivity.class, new Intent().putExtra("_item_id", 5));
        // A state page's title is its feature's name, while the page shows the state's own name.
        assertEquals("Shell", title(state));
        assertEquals("Absent", ((StateFragment) content(state)).mName.getText().toString());

        // Body is expanded to reach Number of legs. A tap on the row's image area opens the
        // feature page, whereas a tap on the row itself is what shows its states further down.
        click(row(available.mRecyclerView, "Body"));
        click(row(available.mRecyclerView, "Number of legs").findViewById(Id.image_layout));
        FeatureActivity feature = start(FeatureActivity.class, next(main, FeatureActivity.class));
        assertEquals("Number of legs", title(feature));
        FeatureFragment featurePage = (FeatureFragment) content(feature);
        assertEquals("Number of legs", featurePage.mName.getText().toString());
        assertEquals("file:///android_asset/main/text/legs.html", loaded(featurePage.mWebView));
        assertTrue(featurePage.getChildFragmentManager().findFragmentById(Id.gallery_container) instanceof ImageGridFragment);

        click(row(available.mRecyclerView, "Number of legs"));
        click(row(available.mRecyclerView, "Six").findViewById(Id.image_layout)); // its thumbnail
        // Six is the second of the feature's three images, so the gallery opens at 2/3 with that
        // image's caption.
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, next(main, ImageGalleryActivity.class));
        assertEquals("2/3", gallery.positionText.getText().toString());
        assertEquals("Six legs", gallery.captionText.getText().toString());
    }

    @Test
    public void factSheetLinkToAnEntityOpensIt() throws Exception {
        EntityActivity activity = start(EntityActivity.class, new Intent().putExtra("_item_id", 2));
        WebView page = ((EntityFragment) content(activity)).mWebView;
        // Taps the fact sheet's real "ramshorn snail" link as the WebView would, and the app
        // answers with a page for entity 3.
        assertTrue(tap(page, link("main/text/great_pond_snail.html", "ramshorn snail")));
        assertEquals(3, next(activity, EntityActivity.class).getIntExtra("_item_id", -1));
    }

    @Test
    public void factSheetDeepLinkShowsTheEntityWhyDiscardedAndUpGoesToItsParent() {
        engine().selectState(1); // no legs: the water boatman is discarded
        String prefix = RuntimeEnvironment.getApplication().getString(StringResources.app_link_prefix);
        // A deep link is the app's link prefix followed by a fact sheet's file name;
        // water_boatman.html leads to entity 4.
        FactsheetActivity activity = start(FactsheetActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + "water_boatman.html")));

        EntityFragment page = (EntityFragment) content(activity);
        assertEquals(4, page.itemId);
        assertEquals("Water boatman (Notonecta glauca)", title(activity));
        click(page.mDiscardedLayout.findViewById(Id.button_why_discarded));
        assertEquals(4, ((WhyDiscardedFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet")).itemId);

        // Up from a deep-linked page starts MainActivity, as no screen of the app lies below it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        next(activity, MainActivity.class);
    }

    @Test
    public void factSheetDeepLinkAgainKeepsOneEntityPage() {
        String prefix = RuntimeEnvironment.getApplication().getString(StringResources.app_link_prefix);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + "water_boatman.html"))
                .setClass(RuntimeEnvironment.getApplication(), FactsheetActivity.class);
        ActivityController<FactsheetActivity> controller = Robolectric.buildActivity(FactsheetActivity.class, link).setup();
        idle();
        // The same link is delivered again through newIntent after a pause, as for a singleTop
        // activity; the page must not be added a second time.
        controller.pause().newIntent(link).resume(); // singleTop: the same link again
        idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof EntityFragment).count());
    }

    @Test
    public void contentPageLinkThatNoAppHandlesLeavesThePageOpen() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The mailto link has no handler, so the page has to take the
        // link and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntroContentActivity page = start(IntroContentActivity.class, new Intent()
                .putExtra("_content_path", "html/howto.html").putExtra("_title", ""));
        assertTrue(tap(page.mWebView, "mailto:info@example.org"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void contentPagesFollowTheirLinksStepBackThroughTheirPagesAndOpenTheGallery() throws Exception {
        IntroHomeActivity home = start(IntroHomeActivity.class, new Intent());
        assertTrue(tap(((WebViewFragment) content(home)).webView, link("intro/home.html", "How to use the key")));
        IntroContentActivity howto = start(IntroContentActivity.class, next(home, IntroContentActivity.class));
        WebView page = howto.mWebView;
        assertEquals("file:///android_asset/html/howto.html", loaded(page));
        assertTrue(tap(page, link("html/howto.html", "water boatman")));
        assertEquals(4, next(howto, EntityActivity.class).getIntExtra("_item_id", -1));

        String glossary = link("html/howto.html", "glossary");
        // false: the glossary is another content page, so the WebView loads it in place rather
        // than the app starting a screen.
        assertFalse(tap(page, glossary)); // the WebView loads it in place
        // The shadow keeps no history of its own, so both entries are pushed by hand, and
        // onPageFinished tells the client which page is showing. Back then calls goBack once; back
        // on the first page finishes the activity.
        shadowOf(page).pushEntryToHistory(loaded(page));
        shadowOf(page).pushEntryToHistory(glossary);
        shadowOf(page).getWebViewClient().onPageFinished(page, glossary);
        howto.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/html/howto.html");
        howto.onBackPressed();
        assertTrue(howto.isFinishing());

        MainActivity main = start(MainActivity.class, new Intent());
        // AboutTask runs inline through the executor set in initKey, and idle() lets it start the
        // about page.
        new AboutTask(main).execute();
        idle();
        IntroContentActivity about = start(IntroContentActivity.class, next(main, IntroContentActivity.class));
        assertEquals("file:///android_asset/html/about.html", loaded(about.mWebView));
        ((GalleryBridge) shadowOf(about.mWebView).getJavascriptInterface("gallery"))
                .open("[\"images/water_boatman.png\"]", "[\"<p>swimming.</p>\"]", 0); // its "Show the picture"
        Intent gallery = next(about, ImageGalleryActivity.class);
        assertEquals(-1, gallery.getIntExtra("_gallery_mode", 0));
        assertEquals(0, gallery.getIntExtra("_gallery_index", -1));
        GalleryImage image = gallery.<GalleryImage>getParcelableArrayListExtra("_gallery_images").get(0);
        assertEquals("images/water_boatman.png", image.filename);
        assertEquals("Swimming", image.caption);

        ContentActivity content = start(ContentActivity.class, new Intent()
                .putExtra("_content_path", "html/howto.html").putExtra("_title", "How to"));
        WebView view = ((WebViewFragment) content(content)).webView;
        assertEquals("file:///android_asset/html/howto.html", loaded(view));
        shadowOf(view).pushEntryToHistory("file:///android_asset/html/howto.html");
        shadowOf(view).pushEntryToHistory("file:///android_asset/html/glossary.html");
        // ContentActivity is told of the finished page through its own onPageLoadFinished; one
        // back press then goes back in the WebView instead of closing.
        content.onPageLoadFinished(view, "file:///android_asset/html/glossary.html");
        content.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(!content.isFinishing());
    }

    @Test
    public void discardedListShowsTheDiscardedAndARowOffersWhyAndOpen() {
        engine().selectState(2);
        DiscardedActivity activity = start(DiscardedActivity.class, new Intent());
        DiscardedFragment list = (DiscardedFragment) content(activity);
        int discarded = engine().countDiscardedEntities();
        assertEquals(3, discarded); // the two pond snails and the leech have no legs
        // The title is the count string formatted with the number of discarded entities.
        assertEquals(activity.getString(StringResources.title_discarded_count, discarded), String.valueOf(activity.getTitle()));

        list.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.mRecyclerView.layout(0, 0, 480, 2000);
        View row = null;
        // Scanning from the last child down leaves row set to the first child that is an entity
        // row, skipping any other kind of row.
        for (int i = list.mRecyclerView.getChildCount() - 1; i >= 0; i--) {
            if (list.mRecyclerView.getChildAt(i).getId() == Id.entity_row_item) row = list.mRecyclerView.getChildAt(i);
        }
        row.performClick();
        idle();
        // Tapping the row opens a bottom menu whose actions are in its arguments. Entries that are
        // not ActionItems are filtered out, so items holds why-discarded first and open second.
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        ArrayList<ActionItem> items = new ArrayList<>();
        for (Object item : menu.getArguments().getParcelableArrayList("_menu_items")) {
            if (item instanceof ActionItem) items.add((ActionItem) item);
        }
        assertEquals(Id.action_why_discarded, items.get(0).actionId);
        assertEquals(Id.action_open, items.get(1).actionId);

        // measure(0, 0) passes UNSPECIFIED specs, so the list takes the size it wants; the layout
        // then creates the view holders that findViewHolderForAdapterPosition needs.
        menu.recyclerView.measure(0, 0);
        menu.recyclerView.layout(0, 0, 480, 2000);
        click(menu.recyclerView.findViewHolderForAdapterPosition(1).itemView); // why discarded
        // The sheet must be for the entity whose row was tapped, and opening it closes the menu.
        WhyDiscardedFragment why = (WhyDiscardedFragment) activity.getSupportFragmentManager().findFragmentByTag("_bottom_sheet");
        assertEquals(items.get(0).itemId, why.itemId);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("_bottom_menu"));
    }

    @Test
    public void whyDiscardedShowsWhatWasChosenAndWhatTheKeySays() {
        engine().selectState(2);
        String html = DetailRulesTest.whyDiscarded(2);
        assertTrue(html, html.contains("<strong>Legs</strong>"));
        assertTrue(html, html.contains("You chose&#58;&nbsp;Six"));
        assertTrue(html, html.contains("The key says&#58;&nbsp;None"));
        // The generated page links the shared template stylesheet, so it is styled like the other
        // content pages.
        assertTrue(html, html.contains("assets/css/template.css"));
    }
}
