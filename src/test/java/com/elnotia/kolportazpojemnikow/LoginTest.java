/*
 * Drives the Login activity through its own widgets under Robolectric. kliknijZaloguj fills the
 * form and taps the button, zaloguj also waits for a toast or a started screen, and nastepny reads
 * which screen was started. The tests check four things: a remembered login skips the form after
 * MySingleton is reinitialised; a wrong password only shows a toast, while the right one stores id
 * "7" and sends both fields to mobile_login_kolportaz.php; anonymous entry sets user "anonim" with
 * id "-1"; and the tap returns while the server still holds the request.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;
import com.elnotia.serwer.SerwerBiura;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher Login, a remembered login, login with a password, anonymous entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * setup() runs create, start and resume, so anything Login does when it starts, such as moving
     * straight to the next screen, has already happened when this returns.
     */
    private static Login start() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void zaloguj(Login login, String user, String haslo, boolean zapamietaj) {
        // The count is taken before the tap so an older toast cannot end the wait; the wait peeks
        // at the started activity, which leaves the intent queued for nastepny to read.
        int toasty = ShadowToast.shownToastCount();
        kliknijZaloguj(login, user, haslo, zapamietaj);
        // the server's reply arrives on the main looper: a toast or the next screen
        PomocTestow.czekaj(() -> ShadowToast.shownToastCount() > toasty || shadowOf(login).peekNextStartedActivity() != null);
    }

    private static void kliknijZaloguj(Login login, String user, String haslo, boolean zapamietaj) {
        ((EditText) login.findViewById(R.id.editText_login)).setText(user);
        ((EditText) login.findViewById(R.id.editText_haslo)).setText(haslo);
        ((CheckBox) login.findViewById(R.id.chb_zapamietaj)).setChecked(zapamietaj);
        login.findViewById(R.id.buttonZaloguj).performClick();
    }

    /** The next screen started, or null. */
    private static String nastepny(Login login) {
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once and a second call with nothing new started gives null.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void zapamietaneLogowaniePomijaEkranLogowaniaPoRestarcie() {
        PomocTestow.serwer();
        Login login = start();
        // zapamietaj is ticked here, which is what the start after the restart depends on.
        zaloguj(login, "ankieter", "haslo123", true);
        assertEquals(AktualizacjaBazyTelefon.class.getName(), nastepny(login));

        MySingleton.initInstance(); // restart: a new process, the database file stays
        Login poRestarcie = start();
        // No tap this time: the new Login leaves the form by itself and fills MySingleton with the
        // remembered user and id.
        assertEquals(AktualizacjaBazyTelefon.class.getName(), nastepny(poRestarcie));
        assertEquals("ankieter", MySingleton.getInstance().getUser());
        assertEquals("7", MySingleton.getInstance().getUserId());

        // logout on the update screen: back on this Login, which logs in again, and the login is forgotten
        Robolectric.buildActivity(AktualizacjaBazyTelefon.class).setup().get().findViewById(R.id.ib_wyloguj).performClick();
        // Logging in as admin with zapamietaj off replaces the remembered login, so after the next
        // reinitialisation start() must start nothing, and null means the form stays.
        zaloguj(poRestarcie, "admin", "admin1", false);
        assertEquals(AktualizacjaBazyTelefon.class.getName(), nastepny(poRestarcie));
        MySingleton.initInstance();
        assertNull(nastepny(start()));
    }

    @Test
    public void logowanieHaslemIBledneHasloPokazujeKomunikat() {
        SerwerBiura serwer = PomocTestow.serwer();
        Login login = start();

        // The wrong password is the first request to the script, which is why the successful one
        // is read at index 1 below.
        zaloguj(login, "ankieter", "zle", false);
        assertEquals("Nieudana próba logowania", ShadowToast.getTextOfLatestToast());
        assertNull(nastepny(login));

        zaloguj(login, "ankieter", "haslo123", false);
        assertEquals(AktualizacjaBazyTelefon.class.getName(), nastepny(login));
        assertEquals("ankieter", MySingleton.getInstance().getUser());
        assertEquals("7", MySingleton.getInstance().getUserId());
        // The id is checked in the database as well as in MySingleton, from the first row of
        // pobierzUserId.
        assertEquals("7", PomocTestow.baza().pobierzUserId().get(0).get("userId"));
        Map<String, String> zadanie = serwer.odebrane("mobile_login_kolportaz.php").get(1);
        assertEquals("ankieter", zadanie.get("user"));
        assertEquals("haslo123", zadanie.get("haslo"));

        // "zapamiętaj" not checked: after a restart the login form stays
        MySingleton.initInstance();
        assertNull(nastepny(start()));
    }

    @Test
    public void wejscieAnonimoweOtwieraAktualizacje() {
        // The click is checked at once, with no wait, so the next screen must be started during
        // the click itself.
        Login login = start();
        login.findViewById(R.id.buttonAnonim).performClick();
        assertEquals(AktualizacjaBazyTelefon.class.getName(), nastepny(login));
        assertEquals("anonim", MySingleton.getInstance().getUser());
        assertEquals("-1", MySingleton.getInstance().getUserId());
    }

    @Test
    public void logowanieNieWstrzymujeEkranuABrakSerweraPokazujeKomunikat() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build
        // adres_docelowy.
        ServerSocket gniazdo = new ServerSocket(0);
        CountDownLatch zerwij = new CountDownLatch(1);
        AtomicBoolean zerwane = new AtomicBoolean();
        new Thread(() -> { // a server that takes the request and answers nothing until told to drop it
            try (ServerSocket s = gniazdo; Socket polaczenie = s.accept()) {
                // The wait is capped at five seconds so the thread still ends if the test stops
                // before countDown.
                zerwij.await(5, TimeUnit.SECONDS);
                zerwane.set(true); // before the connection closes
            } catch (Exception e) {
            }
        }).start();
        // Pointing adres_docelowy at this socket sends the login request to the server that never
        // answers.
        PomocTestow.baza().ustawUstawienie("adres_docelowy", "http://127.0.0.1:" + gniazdo.getLocalPort());
        Login login = start();
        kliknijZaloguj(login, "ankieter", "haslo123", false);
        // If the tap waited on the network, it could only return after the five-second cap had set
        // zerwane, so this check would fail.
        assertFalse(zerwane.get()); // the tap returned while the server still holds the request
        zerwij.countDown();
        // Closing the connection is what turns the pending login into this toast on the main
        // looper.
        PomocTestow.czekaj(() -> "Brak połączenia z serwerem".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nastepny(login));
    }
}
