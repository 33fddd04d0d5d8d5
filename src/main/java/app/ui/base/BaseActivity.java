/*
 * Abstract activity parent giving subclasses two shortcuts: the key selector of the running
 * application, reached by casting getApplication() to KeysApplication, and the database held by
 * the KeysApplication singleton.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;

import app.resources.KeysApplication;
import app.keyselect.KeySelector;

/**
 * Parent of app activities.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseActivity extends AppCompatActivity {

    // Throws ClassCastException if getApplication() is not a KeysApplication.
    public KeySelector getKeySelector() {
        return ((KeysApplication) getApplication()).getKeySelector();
    }


    // Static, so callers need no activity instance to reach the database.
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
