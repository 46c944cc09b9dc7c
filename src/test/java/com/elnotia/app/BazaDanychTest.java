/*
 * Follows the local database through a restart: starting Login creates the file from the asset,
 * PomocTestow fills it through the update screen with SerwerBiura's data, and after MySingleton is
 * created anew a second Login start reads the same file. The address setting is checked at each
 * stage, including the fall back to the default when it is set to empty.
 */
package com.elnotia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnotia.PomocTestow;
import com.elnotia.kolportazpojemnikow.Login;
import com.elnotia.serwer.SerwerBiura;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: copied from the asset on first start, kept across restarts, read by the address lookups. */
@RunWith(RobolectricTestRunner.class)
public class BazaDanychTest {

    private static final String ADRES_DOMYSLNY = "http://ankiety.example/clients/panel";

    @Test
    public void bazaZAssetuPrzetrwaRestartIZwracaAdresyZAktualizacji() {
        // The file must not exist before Login starts, so the next assertions show that Login
        // created it.
        File plik = RuntimeEnvironment.getApplication().getDatabasePath("baza");
        assertFalse(plik.exists());
        Robolectric.buildActivity(Login.class).setup();
        assertTrue(plik.exists());
        assertEquals(ADRES_DOMYSLNY, MySingleton.getInstance().getAddress());

        SerwerBiura serwer = PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");

        MySingleton.initInstance(); // restart: a new process, the database file stays
        Robolectric.buildActivity(Login.class).setup();
        BazaDanych baza = MySingleton.getInstance().getBaza();
        // The address that PomocTestow.serwer saved is still returned after the restart, so the
        // setting lives in the database file and not in the singleton.
        assertEquals(serwer.adres(), MySingleton.getInstance().getAddress());
        assertEquals(2, baza.pobierzListeAnkiet().size());
        assertArrayEquals(new String[] {"Pogodno", "Niebuszewo"}, baza.getOsiedla("4"));
        assertArrayEquals(new String[] {"Wojska Polskiego", "Kopernika"}, baza.getUlice("21"));
        String[] numery = baza.getNrUlicy("31", "22"); // Wojska Polskiego 26-50 lie in Niebuszewo
        // 25 numbers starting at 26 means the range 26 to 50 inclusive.
        assertEquals(25, numery.length);
        assertEquals("26", numery[0]);
        assertEquals("5057", baza.getAdress("32", "7"));
        assertEquals("5057", baza.getIdPunktu("32", "7"));

        // An empty address setting makes getAddress return the default again.
        baza.ustawUstawienie("adres_docelowy", "");
        assertEquals(ADRES_DOMYSLNY, MySingleton.getInstance().getAddress());
    }
}
