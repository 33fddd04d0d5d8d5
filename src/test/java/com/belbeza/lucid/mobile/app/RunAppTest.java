/*
 * Drives the app's launcher start chain under Robolectric and prints what each screen shows. run()
 * resolves the current intent to an activity, builds and sets it up, then prints its class and any
 * web page it loaded. leave() then performs that screen's user action and returns the intent the
 * screen started, and that intent is the input for the next step. The loop ends at MainActivity or
 * after eight screens. printMainScreen then dumps the current key, its counts, any warning dialog,
 * the toolbar, page titles, drawer rows and remaining-entity rows. texts(), which flattens a view
 * tree into strings, is shared with StartChainTest.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.keyselect.KeySelector;
import app.resources.Id;
import app.resources.KeysApplication;

import butterknife.internal.DebouncingOnClickListener;

import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.views.entities.remaining.RemainingFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher under Robolectric and walks the start chain as a user does
 * (waits, taps Continue, follows the intro's "start the key" link), printing each screen it passes
 * and what the main screen shows. Run: mvn -B -q test -Dtest=RunAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class RunAppTest {

    @After
    public void reset() {
        // Undoes the executor override made in run(), so later tests in the same process get the
        // default AsyncTask executor back.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * ButterKnife lets one click through, then re-enables clicks from a runnable posted to the main
     * looper; Robolectric drops that runnable when an earlier test ends without idling.
     */
    static void enableClicks() {
        try {
            // The field is static, so setBoolean takes null as the receiver; if the field is
            // missing or renamed, the test fails with an AssertionError instead of skipping the
            // step.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void run() {
        enableClicks();
        // AsyncTask bodies then run on the calling thread, so work started by the intro link is
        // finished before leave() idles and reads the next intent.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Eight steps is a cap, so a screen that loops back or never reaches MainActivity ends the
        // loop and then fails the assertion below.
        for (int step = 0; step < 8 && !(screen instanceof MainActivity); step++) {
            // Re-resolving each time lets both explicit intents and action-only intents, such as
            // the one the disclaimer sends, map to a concrete activity class.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen for " + intent, info);
            Class<? extends Activity> type = load(info.activityInfo.name);
            // setClassName pins the resolved component onto the same intent, so the built screen
            // gets the extras its predecessor attached; setup() takes it to resumed and visible.
            screen = Robolectric.buildActivity(type, intent.setClassName(info.activityInfo.packageName, type.getName()))
                    .setup().get();
            // Only screens with a web view report a page URL; all others print just their class
            // name.
            WebView page = screen.findViewById(Id.web_view);
            System.out.println("screen: " + type.getSimpleName()
                    + (page != null ? "  page: " + shadowOf(page).getLastLoadedUrl() : ""));
            intent = leave(screen);
        }
        assertEquals(MainActivity.class, screen.getClass());
        printMainScreen((MainActivity) screen);
    }

    /** Does what a user does on the screen and returns the intent it then starts. */
    private static Intent leave(Activity screen) {
        // Looked up first but used only when the screen is not the intro, whose start action is a
        // link rather than a button.
        View next = screen.findViewById(Id.continue_button);
        if (screen instanceof IntroHomeActivity) {
            // handleUrl is called directly with a null web view, just as the page link would
            // trigger it.
            System.out.println("  tap link: action:startKey:main");
            ((IntroHomeActivity) screen).handleUrl(null, "action:startKey:main");
        } else if (next != null) {
            System.out.println("  tap: " + ((TextView) next).getText());
            next.performClick();
        } else if (screen.findViewById(Id.image_view) != null && !(screen instanceof MainActivity)) {
            System.out.println("  tap: splash image");
            screen.findViewById(Id.image_view).performClick();
        }
        // 1600 ms covers delayed starts such as InitActivity's, which StartChainTest shows fires
        // between 1000 and 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Returns null if the screen started nothing, and removes the intent from the shadow's
        // queue.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void printMainScreen(MainActivity main) {
        // State comes from the application singleton, which the key initialisation during the
        // chain has filled in.
        KeySelector engine = KeysApplication.getInstance().getKeySelector();
        System.out.println("key: " + KeysApplication.getInstance().getCurrentKey().title
                + "  (remaining " + engine.countMatchingEntities() + ", discarded "
                + engine.countDiscardedEntities() + ")");
        Fragment warning = main.getSupportFragmentManager().findFragmentByTag("warning_dialog");
        // A warning fragment that is missing or has no live dialog prints nothing.
        if (warning instanceof DialogFragment && ((DialogFragment) warning).getDialog() != null) {
            System.out.println("dialog: " + texts(((DialogFragment) warning).getDialog().getWindow().getDecorView()));
        }
        System.out.println("toolbar: " + main.getSupportActionBar().getTitle());
        // Three pages, matching the adapter count asserted in StartChainTest.
        for (int page = 0; page < 3; page++) {
            System.out.println("page " + page + ": " + main.getPageTitle(page));
        }
        ListView drawer = main.findViewById(Id.left_drawer);
        // Each row is inflated fresh, with a null convertView and the drawer as parent, and then
        // flattened by texts().
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("drawer: " + texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        System.out.println("remaining entities: " + remainingEntities(main));
    }

    /** The rows of the remaining-entities page, as its list adapter shows them. */
    private static List<String> remainingEntities(MainActivity main) {
        List<String> rows = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RemainingFragment) {
                RecyclerView list = ((RemainingFragment) fragment).mRecyclerView;
                @SuppressWarnings("unchecked")
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Each position gets its own holder that is created and bound outside any
                    // layout pass, so rows not yet laid out on screen are read too.
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    rows.add(texts(holder.itemView));
                }
            }
        }
        return rows;
    }

    /** The non-empty texts shown in a view and its children. */
    static String texts(View view) {
        // Any TextView subclass, such as a Button, returns its own text even when empty; the
        // parent's loop then drops the empty ones.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // Children with texts "Pond", "" and "7" give "Pond | 7".
                    out.append(out.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> load(String name) {
        try {
            // The cast is unchecked at runtime, so a class that is not an Activity is not caught
            // here.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
