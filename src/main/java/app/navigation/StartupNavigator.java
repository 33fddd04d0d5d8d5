/*
 * Picks and starts the first screen when navigate is called with true; a false argument does
 * nothing. The choice is WelcomeActivity with the welcome content path, or MainActivity otherwise,
 * and both go through AppUtils.startActivityDelayed. ResourceConfig and the application's
 * welcomeShown flag are read at each call, so later calls can pick differently once the flag
 * changes.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import app.resources.KeysApplication;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.keys.mobile.core.ui.common.VisibilityListener;
import timber.log.Timber;

public final class StartupNavigator implements VisibilityListener {
    public final Context context;

    public StartupNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void navigate(final boolean show) {
        if (show) {
            // The final local is assigned exactly once on every branch below.
            final boolean shouldShowWelcome;
            // Welcome is chosen only when the config has a welcome page and the application's
            // welcomeShown flag is still false. WelcomeActivity sets that flag when it is shown.
            if (ResourceConfig.hasWelcomePage()) {
                KeysApplication application = KeysApplication.getInstance();
                if (!application.welcomeShown) {
                    shouldShowWelcome = true;
                } else {
                    Timber.d("welcome_message has been shown this session");
                    shouldShowWelcome = false;
                }
            } else {
                shouldShowWelcome = false;
            }

            Intent intent;
            if (shouldShowWelcome) {
                intent = new Intent(context, WelcomeActivity.class);
                // The welcome screen gets its content path from a string resource and is marked as
                // not being the start screen.
                intent.putExtra("_content_path", AppUtils.getStringResource(StringResources.welcome_path));
                intent.putExtra("_on_start", false);
            } else {
                // The main screen is flagged as the start screen, with no welcome shown at start.
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("_welcome_on_start", false);
                intent.putExtra("_on_start", true);
            }

            AppUtils.startActivityDelayed(context, intent);
        }
    }
}
