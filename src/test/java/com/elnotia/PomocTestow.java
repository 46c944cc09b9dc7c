package com.elnotia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.kolportazpojemnikow.AktualizacjaBazyTelefon;
import com.elnotia.serwer.SerwerBiura;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests and the start command share: the server stand-in, the database, waiting. */
public final class PomocTestow {

    private PomocTestow() {
    }

    /** The office server stand-in, clean, with the app's address setting pointing at it. */
    public static SerwerBiura serwer() {
        SerwerBiura serwer = SerwerBiura.uruchom();
        serwer.wyczysc();
        baza().ustawUstawienie("adres_docelowy", serwer.adres());
        return serwer;
    }

    /** The app's database, opened as Login opens it. */
    public static BazaDanych baza() {
        if (MySingleton.getInstance().getBaza() == null) {
            MySingleton.getInstance().initDB(RuntimeEnvironment.getApplication());
        }
        return MySingleton.getInstance().getBaza();
    }

    /** Runs the main looper, where AsyncTasks and threads post their results, until the condition holds. */
    public static void czekaj(BooleanSupplier warunek) {
        long koniec = System.currentTimeMillis() + 30000;
        while (!warunek.getAsBoolean()) {
            if (System.currentTimeMillis() > koniec) {
                throw new AssertionError("Nie doczekano się wyniku");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The surveyor logged in, then the update screen downloads surveys and the address base. */
    public static void pobierzDane(String user, String userId) {
        MySingleton.getInstance().setUser(user);
        MySingleton.getInstance().setUserId(userId);
        AktualizacjaBazyTelefon ekran = Robolectric.buildActivity(AktualizacjaBazyTelefon.class).setup().get();
        czekaj(ekran::isFinishing);
    }
}
