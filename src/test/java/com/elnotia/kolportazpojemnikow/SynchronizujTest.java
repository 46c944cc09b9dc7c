/*
 * Each test starts from dane: a server from PomocTestow, data prepared for ankieter with id 7, and
 * that user stored in the database. Rows saved with zapiszKosze are listed on the status screen.
 * Aktualizacja sends them to kolportaz.php and removes them, or keeps them when the script fails.
 * The tests also cover a database copy, logout with result 876 closing the calling MainActivity,
 * and the cases of nothing to send and no network. Waiting on background sends goes through
 * AsyncTask.SERIAL_EXECUTOR.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.BazaDanych;
import com.elnotia.serwer.SerwerBiura;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The status screen Synchronizuj and the send screen Aktualizacja. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizujTest {

    private SerwerBiura serwer;
    private BazaDanych baza;

    @Before
    public void dane() {
        serwer = PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        baza = PomocTestow.baza();
        // The same user field is emptied by logout, as the last check of
        // listaKopiaBazyIWylogowanie shows.
        baza.ustawUser("ankieter");
    }

    @Test
    public void listaKopiaBazyIWylogowanie() throws Exception {
        // zapiszKosze returns the new row's id, which updateKosze takes as a string to mark that
        // row sent; the second row stays unsent.
        int wyslany = baza.zapiszKosze(0, 1, 0, 0, 0, "", 53.2, 14.2, baza.getAdress("31", "3"));
        baza.updateKosze(String.valueOf(wyslany));
        // Worked example for the list below: getAdress("32", "5") is shown as "Kopernika 5", and
        // the counts 2 and 1 in the first and fourth places appear as "80l: 2szt 240l: 1szt", with
        // the zero counts left out.
        baza.zapiszKosze(2, 0, 0, 1, 0, "", 53.1, 14.1, baza.getAdress("32", "5"));
        MainActivity ekran = Robolectric.buildActivity(MainActivity.class).setup().get();
        ekran.findViewById(R.id.ib_status).performClick();
        // MainActivity starts the status screen for a result; building Synchronizuj from that same
        // intent lets the result be handed back at the end.
        ShadowActivity.IntentForResult wywolanie = shadowOf(ekran).getNextStartedActivityForResult();
        Synchronizuj status = Robolectric.buildActivity(Synchronizuj.class, wywolanie.intent).setup().get();

        ListView lista = status.findViewById(R.id.listView_kosze);
        assertEquals(2, lista.getAdapter().getCount());
        // Position 0 is the row saved last, so the list runs newest first, and sent rows stay on
        // it.
        View nowszy = lista.getAdapter().getView(0, null, lista);
        assertEquals("Kopernika 5\nankieter 80l: 2szt 240l: 1szt", tekst(nowszy, R.id.text));
        assertEquals("niewysłane", tekst(nowszy, R.id.status_fail));
        assertEquals("wysłane", tekst(lista.getAdapter().getView(1, null, lista), R.id.status_ok));

        status.findViewById(R.id.buttonKopiaDanych).performClick();
        assertEquals("Kopia danych zapisana pomyślnie", ShadowToast.getTextOfLatestToast());
        // The copy has a fixed name under KolportazPojemnikow and must equal the database file
        // byte for byte.
        File kopia = new File(Environment.getExternalStorageDirectory(), "KolportazPojemnikow/bazaDanychKolportaz");
        assertArrayEquals(Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("baza").toPath()),
                Files.readAllBytes(kopia.toPath()));

        status.findViewById(R.id.buttonWyloguj).performClick();
        // Logout asks for confirmation first; the positive button confirms it, and the idle runs
        // what that posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isFinishing());
        assertEquals(876, shadowOf(status).getResultCode());
        // Robolectric does not pass the result back by itself, so result 876 is handed to
        // MainActivity here, which must then finish as well.
        shadowOf(ekran).receiveResult(wywolanie.intent, 876, null);
        assertTrue(ekran.isFinishing());
        assertEquals("", baza.pobierzUser().get(0).get("user"));
    }

    @Test
    public void aktualizacjaWysylaNiewyslane() {
        baza.zapiszKosze(1, 0, 0, 0, 0, "Nieruchomość w budowie", 53.1, 14.1, baza.getAdress("31", "3"));
        baza.zapiszKosze(0, 0, 3, 0, 0, "", 53.2, 14.2, baza.getAdress("33", "40"));
        Synchronizuj status = Robolectric.buildActivity(Synchronizuj.class).setup().get();
        // The Zapisz button starts Aktualizacja, which is then built from that intent.
        status.findViewById(R.id.buttonZapisz).performClick();
        Aktualizacja wysylka = Robolectric.buildActivity(Aktualizacja.class,
                shadowOf(status).getNextStartedActivity()).setup().get();
        CountDownLatch koniec = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch reaches zero only
        // after AsyncTask work queued before it; the wait also needs Aktualizacja to have finished
        // itself.
        AsyncTask.SERIAL_EXECUTOR.execute(koniec::countDown);
        PomocTestow.czekaj(() -> koniec.getCount() == 0 && wysylka.isFinishing());
        // One request per unsent row, in save order: the first carries its comment, and the second
        // carries the count 3 from the third place as ib120.
        assertEquals(2, serwer.odebrane("kolportaz.php").size());
        assertEquals("Nieruchomość w budowie", serwer.odebrane("kolportaz.php").get(0).get("komentarz"));
        assertEquals("3", serwer.odebrane("kolportaz.php").get(1).get("ib120"));
        // After everything is sent, pobierzKoszeLista gives null rather than an empty list.
        assertNull(baza.pobierzKoszeLista());
    }

    @Test
    public void aktualizacjaBezRekordowIBezSieci() {
        // With no rows saved, Aktualizacja only shows a toast and finishes during setup.
        Aktualizacja wysylka = Robolectric.buildActivity(Aktualizacja.class).setup().get();
        assertEquals("Lista aktualna", ShadowToast.getTextOfLatestToast());
        assertTrue(wysylka.isFinishing());

        // An empty address is enough here, because the run stops at the network check.
        baza.zapiszKosze(1, 0, 0, 0, 0, "", 53.1, 14.1, "");
        ConnectivityManager siec = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every network and setting no active network info leaves the screen no
        // connection to find.
        shadowOf(siec).clearAllNetworks();
        shadowOf(siec).setActiveNetworkInfo(null);
        wysylka = Robolectric.buildActivity(Aktualizacja.class).setup().get();
        assertEquals("Brak połączenia internetowego. Aktualizacja niemożliwa.", ShadowToast.getTextOfLatestToast());
        assertTrue(wysylka.isFinishing());
        // No request reached kolportaz.php, so the network check comes before any send.
        assertEquals(0, serwer.odebrane("kolportaz.php").size());
    }

    private static String tekst(View wiersz, int id) {
        return ((TextView) wiersz.findViewById(id)).getText().toString();
    }

    @Test
    public void aktualizacjaPoBledzieSerweraZamykaEkran() {
        baza.zapiszKosze(1, 0, 0, 0, 0, "", 53.1, 14.1, baza.getAdress("31", "3"));
        baza.zapiszKosze(0, 0, 3, 0, 0, "", 53.2, 14.2, baza.getAdress("33", "40"));
        // After bladSkryptu on kolportaz.php, the send must end with an error toast, close the
        // screen and keep both rows.
        serwer.bladSkryptu("kolportaz.php");
        Aktualizacja wysylka = Robolectric.buildActivity(Aktualizacja.class).setup().get();
        CountDownLatch koniec = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(koniec::countDown);
        PomocTestow.czekaj(() -> koniec.getCount() == 0);
        // The latch only shows that the background work is done; this idle runs what that work
        // posted to the main thread, such as the toast and the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wysylka.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Błąd przy synchronizacji danych"));
        assertEquals(2, baza.pobierzKoszeLista().size());
    }
}
