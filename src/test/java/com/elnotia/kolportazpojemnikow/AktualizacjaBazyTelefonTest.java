/*
 * Drives AktualizacjaBazyTelefon against SerwerBiura and checks what the update requests, what it
 * stores and which screen it opens. Each test prepares the server, opens the screen through ekran
 * or PomocTestow.pobierzDane, and runs the main looper with PomocTestow.czekaj until the screen
 * finishes. Tests in which no update may run wait out the screen's start delay with poOpoznieniu
 * before asserting that the server got no requests. Row counts are read straight from SQLite
 * through ile.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.serwer.SerwerBiura;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The update screen (AktualizacjaBazyTelefon + AsyncAktualizacja). */
@RunWith(RobolectricTestRunner.class)
public class AktualizacjaBazyTelefonTest {

    /**
     * The user is set before the screen is built, because the screen shows the name and sends the
     * id as id_user, as the first test checks.
     */
    private static AktualizacjaBazyTelefon ekran() {
        MySingleton.getInstance().setUser("ankieter");
        MySingleton.getInstance().setUserId("7");
        return Robolectric.buildActivity(AktualizacjaBazyTelefon.class).setup().get();
    }

    /**
     * tabela is concatenated into the SQL, and every caller here passes a literal table name.
     */
    private static int ile(String tabela) {
        SQLiteDatabase db = PomocTestow.baza().getHelper().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tabela, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Waits out the screen's 3 s delay before the update starts on its own. */
    private static void poOpoznieniu() {
        // 3500 ms leaves 500 ms past the 3 s delay.
        long koniec = System.currentTimeMillis() + 3500;
        PomocTestow.czekaj(() -> System.currentTimeMillis() > koniec);
    }

    @Test
    public void aktualizacjaZapisujeWszystkoIOtwieraListeAnkiet() {
        SerwerBiura serwer = PomocTestow.serwer();
        AktualizacjaBazyTelefon ekran = ekran();
        assertEquals("autor: ankieter", ((TextView) ekran.findViewById(R.id.tv_user)).getText().toString());
        // isFinishing becomes true once the update has ended and the list has been opened, so this
        // waits through every request.
        PomocTestow.czekaj(ekran::isFinishing);

        assertEquals("Aktualizacja zakończona", ShadowToast.getTextOfLatestToast());
        List<String> zadania = new ArrayList<>();
        for (Map<String, String> p : serwer.odebrane("mobile_aktualizacja.php")) {
            // Each request is reduced to its utype, plus ":limit" when paged, so the whole order
            // of calls compares as one list.
            zadania.add(p.get("utype") + (p.containsKey("limit") ? ":" + p.get("limit") : ""));
        }
        // Order: surveys, surveys for the user, the address-base check, the base, then districts,
        // streets and points paged by limit; points take pages 0 and 100 because there are 150 of
        // them, as counted below.
        assertEquals(List.of("ank", "ank_aktualizacja_user", "badr_check", "badr", "badr_dzielnice:0",
                "badr_ulice:0", "badr_pkt:0", "badr_pkt:100"), zadania);
        assertEquals("7", serwer.odebrane("mobile_aktualizacja.php").get(0).get("id_user"));

        BazaDanych baza = PomocTestow.baza();
        assertEquals(2, ile("mobile_ankiety"));
        assertEquals(12, ile("mobile_pytania"));
        assertEquals(5, baza.pobierzListePytan("10").size());
        assertEquals(1, baza.pobierzListeAdresow("10").size());
        assertEquals(3, baza.pobierzListeOdpowiedzi("102").size());
        assertEquals(1, ile("mobile_bazy_adresowe"));
        assertEquals(2, ile("mobile_dzielnice_bazy_adresowej"));
        assertEquals(3, ile("mobile_ulice_bazy_adresowej"));
        assertEquals(150, ile("mobile_punkty_bazy_adresowej"));
        // The stored update date is today's, written as yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), baza.pobierzDataAktualizacji());

        // The finished screen must have started ListaAnkiet; building that screen from the intent
        // shows both surveys, with the first title checked.
        Intent lista = shadowOf(ekran).getNextStartedActivity();
        assertEquals(ListaAnkiet.class.getName(), lista.getComponent().getClassName());
        ListView ankiety = Robolectric.buildActivity(ListaAnkiet.class, lista).setup().get().findViewById(R.id.lista_ankiet);
        assertEquals(2, ankiety.getAdapter().getCount());
        TextView pierwsza = ankiety.getAdapter().getView(0, null, ankiety).findViewById(R.id.text);
        assertEquals("Ankieta mieszkańców", pierwsza.getText().toString());
    }

    @Test
    public void ankietaWycofanaNaSerwerzeZnikaPrzyNastepnejAktualizacji() {
        SerwerBiura serwer = PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        // Withdrawing survey 2 on the server and updating again must delete it locally, leaving
        // only survey 1.
        serwer.wycofajAnkiete("2");
        PomocTestow.pobierzDane("ankieter", "7");
        List<Map<String, String>> ankiety = new ArrayList<>(PomocTestow.baza().pobierzListeAnkiet());
        assertEquals(1, ankiety.size());
        assertEquals("1", ankiety.get(0).get("id"));
    }

    @Test
    public void offlineIWylogujNieUruchamiajaAktualizacji() {
        SerwerBiura serwer = PomocTestow.serwer();
        AktualizacjaBazyTelefon offline = ekran();
        // Working offline opens the survey list at once and sets the singleton's offline flag.
        offline.findViewById(R.id.ib_pracujoffline).performClick();
        Intent lista = shadowOf(offline).getNextStartedActivity();
        assertEquals(ListaAnkiet.class.getName(), lista.getComponent().getClassName());
        assertTrue(MySingleton.getInstance().getPracujOffline());

        AktualizacjaBazyTelefon wyloguj = ekran();
        // Logging out only finishes the screen.
        wyloguj.findViewById(R.id.ib_wyloguj).performClick();
        assertTrue(wyloguj.isFinishing());

        // After the delay neither screen may have sent a request, and the logged-out one must have
        // started nothing.
        poOpoznieniu();
        assertEquals(List.of(), serwer.odebrane("mobile_aktualizacja.php"));
        assertNull(shadowOf(wyloguj).getNextStartedActivity());
    }

    @Test
    public void bezSieciAktualizacjaNieStartuje() {
        SerwerBiura serwer = PomocTestow.serwer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both reported disconnected and no network is active, so the screen
        // must show its no-internet toast and never contact the server.
        for (int typ : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(typ, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    typ, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        ekran();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Brak połączenia z internetem"));
        poOpoznieniu();
        assertEquals(List.of(), serwer.odebrane("mobile_aktualizacja.php"));
    }

    @Test
    public void drugaBazaAdresowaPobieranaOdPierwszejStronyMimoZnakuPoJson() {
        SerwerBiura serwer = PomocTestow.serwer();
        // Survey 2 is given address base 5, so the update fetches two bases, 4 and 5.
        serwer.ustawBazeAnkiety("2", "5");
        serwer.ustawDopisek("\uFEFF"); // a BOM after the closing brace
        PomocTestow.pobierzDane("ankieter", "7");
        List<String> strony = new ArrayList<>();
        for (Map<String, String> p : serwer.odebrane("mobile_aktualizacja.php")) {
            if (p.containsKey("limit")) strony.add(p.get("utype") + ":" + p.get("id_bazy_adresowej") + ":" + p.get("limit"));
        }
        // Each base is paged from limit 0 on its own: base 5 has 120 streets and 120 points, each
        // needing pages 0 and 100, while base 4's 3 streets fit in one page; the BOM after the
        // JSON must not stop base 5 from starting at page 0.
        assertEquals(List.of("badr_dzielnice:4:0", "badr_dzielnice:5:0", "badr_ulice:4:0", "badr_ulice:5:0",
                "badr_ulice:5:100", "badr_pkt:4:0", "badr_pkt:4:100", "badr_pkt:5:0", "badr_pkt:5:100"), strony);
        assertEquals(2, ile("mobile_bazy_adresowe"));
        assertEquals(3 + 120, ile("mobile_ulice_bazy_adresowej"));
        assertEquals(150 + 120, ile("mobile_punkty_bazy_adresowej"));
    }

    @Test
    public void pustaBazaIBrakNowychAnkietNiePrzerywajaAktualizacji() {
        SerwerBiura serwer = PomocTestow.serwer();
        // Base 6 brings no points, yet the update still stores both bases and base 4's 150 points.
        serwer.ustawBazeAnkiety("2", "6");
        PomocTestow.pobierzDane("ankieter", "7");
        assertEquals(2, ile("mobile_bazy_adresowe"));
        assertEquals(150, ile("mobile_punkty_bazy_adresowej"));

        // With both surveys withdrawn the server has none to send; the older date set here must
        // still be replaced by today's, which shows the update ran to its end.
        serwer.wycofajAnkiete("1");
        serwer.wycofajAnkiete("2");
        PomocTestow.baza().ustawDateAktualizacji("2020/01/01");
        PomocTestow.pobierzDane("ankieter", "7");
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), PomocTestow.baza().pobierzDataAktualizacji());
    }
}
