/*
 * Tests each hop of the start chain on its own. Each test builds one screen with the intent its
 * predecessor sends, performs one user action or waits, then asserts the next activity started,
 * its extras, and the resulting application state. start() builds and sets up an activity. next()
 * takes the started intent and checks its target. idle() advances the paused main looper in fake
 * time. Clicks are re-enabled before each test and the executor is reset after it, because several
 * tests swap in an inline executor so that key initialisation finishes synchronously.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import app.resources.Id;
import app.resources.KeysApplication;

import com.belbeza.lucid.mobile.app.ui.InitActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.SplashScreenActivity;
import com.belbeza.lucid.mobile.app.views.disclaimer.DisclaimerActivity;
import com.belbeza.lucid.mobile.app.views.intro.IntroHomeActivity;
import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The start chain as the shipped flags run it: launcher -> InitActivity -> SplashScreenActivity
 * -> DisclaimerActivity -> IntroHomeActivity ("action:startKey:main") -> WelcomeActivity ->
 * MainActivity. Each step starts its screen with the intent the previous screen sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Before
    public void enableClicks() {
        // The clicks flag is static, so state left over from an earlier test would otherwise
        // swallow this test's first click.
        RunAppTest.enableClicks();
    }

    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume to visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Taking the intent removes it from the shadow's queue, so a later call returns the next
        // start or null; the splash test relies on this to show there was only one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        // Compares the component's class name, so it suits explicit intents; the disclaimer's
        // action intent is resolved through the package manager instead.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within millis of fake time without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherStartsInitWhichOpensTheSplashAfterItsDelay() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        assertEquals(InitActivity.class.getName(), info.activityInfo.name);

        InitActivity init = start(InitActivity.class, launcher);
        // Nothing has started after 1000 ms, but something has after 1600 ms in total, so
        // InitActivity's delay lies between those bounds.
        idle(1000);
        assertEquals(null, shadowOf(init).getNextStartedActivity());
        idle(600);
        next(init, SplashScreenActivity.class);
        assertTrue(init.isFinishing());
    }

    @Test
    public void backOnInitCancelsTheDelayedStart() {
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        InitActivity init = controller.get();
        // Back, followed by full teardown; idling 2000 ms, past the normal delay, then shows the
        // pending start was dropped.
        init.onBackPressed();
        controller.pause().stop().destroy();
        idle(2000);
        assertEquals(null, shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void splashTapOpensTheDisclaimerOnce() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        splash.findViewById(Id.image_view).performClick();
        next(splash, DisclaimerActivity.class);
        assertTrue(splash.isFinishing());
        // Idling long after the tap shows the tap left no second start queued on the main looper.
        idle(6000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashTimerOpensTheDisclaimerWithoutATap() throws InterruptedException {
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        // java.util.Timer runs on real time (5500 ms), then hands the start to the main looper
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        next(splash, DisclaimerActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disclaimerShowsItsPageAndContinueOpensTheIntro() {
        DisclaimerActivity disclaimer = start(DisclaimerActivity.class, new Intent());
        WebView page = disclaimer.findViewById(Id.web_view);
        // The page is loaded from the app's assets.
        assertEquals("file:///android_asset/html/disclaimer.html", shadowOf(page).getLastLoadedUrl());

        disclaimer.findViewById(Id.continue_button).performClick();
        Intent intent = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(disclaimer.getString(app.resources.StringResources.intro_action_name), intent.getAction());
        assertTrue(intent.getBooleanExtra("_on_start", false));
        ResolveInfo info = disclaimer.getPackageManager().resolveActivity(intent, 0);
        assertEquals(IntroHomeActivity.class.getName(), info.activityInfo.name);
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void introStartKeyLinkInitialisesTheKeyAndOpensTheWelcome() {
        // Runs key initialisation inline, so the current key and its counts are set before the
        // assertions below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent fromDisclaimer = new Intent(RuntimeEnvironment.getApplication().getString(
                app.resources.StringResources.intro_action_name)).putExtra("_on_start", true)
                .setClass(RuntimeEnvironment.getApplication(), IntroHomeActivity.class);
        IntroHomeActivity intro = start(IntroHomeActivity.class, fromDisclaimer);

        // handleUrl returns true when it handles the link; the web view argument is null, as in
        // RunAppTest.
        assertTrue(intro.handleUrl(null, "action:startKey:main"));
        idle(1000);
        Intent intent = next(intro, WelcomeActivity.class);
        // Reads the extra with a default of true, so an intent that lacks the extra also fails.
        assertTrue(!intent.getBooleanExtra("_on_start", true));
        KeysApplication app = KeysApplication.getInstance();
        assertEquals("main", app.getCurrentKey().name);
        // Seven entities match the default key "main"; this agrees with the "Remaining (7)" title
        // asserted below.
        assertEquals(7, app.getKeySelector().countMatchingEntities());
    }

    @Test
    public void introShowsTheDownloadsPromptOnceAcrossARotation() {
        Intent fromDisclaimer = new Intent(RuntimeEnvironment.getApplication(), IntroHomeActivity.class)
                .putExtra("_on_start", true);
        // recreate() rebuilds the activity as a rotation does; a count of exactly 1 shows the
        // restored screen does not add a second prompt.
        IntroHomeActivity intro = Robolectric.buildActivity(IntroHomeActivity.class, fromDisclaimer).setup().recreate().get();
        idle(0);
        assertEquals(1, intro.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "_confirm_dialog".equals(fragment.getTag())).count());
    }

    @Test
    public void welcomeContinueOpensTheMainScreenAndIsNotShownAgain() {
        Intent fromNavigator = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("_content_path", "html/welcome.html").putExtra("_on_start", false);
        WelcomeActivity welcome = start(WelcomeActivity.class, fromNavigator);
        WebView page = welcome.findViewById(Id.web_view);
        assertEquals("file:///android_asset/html/welcome.html", shadowOf(page).getLastLoadedUrl());
        // Set once the welcome screen is created, before any tap.
        assertTrue(KeysApplication.getInstance().welcomeShown);

        welcome.findViewById(Id.continue_button).performClick();
        Intent intent = next(welcome, MainActivity.class);
        assertTrue(intent.getBooleanExtra("_on_start", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeWithInitOnStartInitialisesMainBeforeOpeningTheMainScreen() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent fromInit = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("_content_path", "html/welcome.html").putExtra("_init_on_start", true);
        WelcomeActivity welcome = start(WelcomeActivity.class, fromInit);

        welcome.findViewById(Id.continue_button).performClick();
        idle(100);
        next(welcome, MainActivity.class);
        assertEquals("main", KeysApplication.getInstance().getCurrentKey().name);
        assertTrue(KeysApplication.getInstance().getKeySelector().initialized);
    }

    @Test
    public void mainScreenInitialisesTheDefaultKeyAndShowsItsCounts() {
        // the intent Init/Splash/Disclaimer send when no intro or welcome page is configured
        Intent fromInit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("_init_on_start", true).putExtra("_welcome_on_start", false).putExtra("_on_start", true);
        MainActivity main = start(MainActivity.class, fromInit);
        assertTrue(KeysApplication.getInstance().getKeySelector().initialized);
        // Three pages; the toolbar and page titles carry counts for the default key, 3 features
        // and 7 remaining.
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertEquals("Features (3)", main.getSupportActionBar().getTitle());
        assertEquals("Remaining (7)", main.getPageTitle(2));
        ListView drawer = main.findViewById(Id.left_drawer);
        // The first drawer row, flattened with the shared helper.
        assertEquals("Pond animals", RunAppTest.texts(drawer.getAdapter().getView(0, null, drawer)));
    }
}
