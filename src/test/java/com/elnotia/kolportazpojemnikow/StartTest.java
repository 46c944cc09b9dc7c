/*
 * Checks that Robolectric runs the app as MyApplication, and that building Login leaves a database
 * in MySingleton and shows the login field, the password field and a version line.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.elnotia.app.MyApplication;
import com.elnotia.app.MySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginOpensThroughTheApplication() {
        // Robolectric takes the application class from the manifest, so this fails if a plain
        // Application is used.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(MySingleton.getInstance().getBaza());
        assertNotNull((EditText) login.findViewById(R.id.editText_login));
        assertNotNull((EditText) login.findViewById(R.id.editText_haslo));
        // Menu_Login shows the app's version
        assertTrue(((TextView) login.findViewById(R.id.tv_info)).getText().toString().startsWith("wersja aplikacji: "));
    }
}
