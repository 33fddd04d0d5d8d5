package app.ui.base;

import android.os.Bundle;

import b.b.k.i_2;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;

import app.resources.KeysApplication;
import app.keyselect.KeySelector;

/**
 * Parent of app activities.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseActivity extends i_2 {

    // Casts the application to KeysApplication, so a different application class throws
    // ClassCastException.
    public KeySelector getAppComponent() {
        return ((KeysApplication) getApplication()).getPlayerConfig();
    }


    // Static, so it needs no activity. It reads through the KeysApplication instance.
    public static DatabaseHelper getDatabaseHelper() {
        return KeysApplication.getInstance().getDatabase();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
