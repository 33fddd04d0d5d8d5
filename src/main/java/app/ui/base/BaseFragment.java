/*
 * Fragment parent whose static getDatabaseHelper hands subclasses the database held by the
 * KeysApplication singleton, the same source BaseActivity uses.
 */
package app.ui.base;

import androidx.fragment.app.Fragment;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;

import app.resources.KeysApplication;

public class BaseFragment extends Fragment {

    public static DatabaseHelper getDatabaseHelper() {
        return KeysApplication.getInstance().getDatabase();
    }
}
