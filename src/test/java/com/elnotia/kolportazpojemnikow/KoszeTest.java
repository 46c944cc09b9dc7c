/*
 * Tests MainActivity end to end: district, street and number are chosen through spinners,
 * containers are counted with the size buttons, a comment is attached through DodajKomentarz, and
 * the record is saved. Each test then checks what the fake SerwerBiura received at kolportaz.php.
 * dane() runs before every test and prepares the server, pobierzDane for "ankieter", the database
 * and a fixed position in MySingleton. Saves hand their upload to AsyncTask.SERIAL_EXECUTOR, so
 * poZadaniach is called before the server or database is read. Spinner changes and activity
 * results are followed by main-looper idling so listeners run before any assertion.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.NrAdapter;
import com.elnotia.serwer.SerwerBiura;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The container screen MainActivity with DodajKomentarz and DodajNr. */
@RunWith(RobolectricTestRunner.class)
public class KoszeTest {

    /**
     * Fake server from PomocTestow; odebrane returns, for a script name, the records posted to it
     * as key-value maps.
     */
    private SerwerBiura serwer;
    /**
     * Database handle used to look up addresses and street numbers, count kept GPS points and
     * confirm the container list is empty after upload.
     */
    private BazaDanych baza;

    @Before
    public void dane() {
        // spinners select as on a device: the listener gets the selected row after layout
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        serwer = PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        baza = PomocTestow.baza();
        // Fixed position; the uploaded lat "53.43" and the sprawdzPunkty counts are compared
        // against it.
        MySingleton.getInstance().setGeo(53.43, 14.55);
    }

    @After
    public void koniec() {
        // The system property outlives the test, so it is cleared to keep real spinner selection
        // from leaking into later tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void liczenieZapisIWysylkaKoszy() {
        MainActivity ekran = ekran();
        wybierz(ekran, R.id.spinner_dzielnica, 1); // Niebuszewo
        assertEquals(Arrays.asList("Wojska Polskiego", "Bohaterów Warszawy"), pozycje(ekran.findViewById(R.id.spinner_ulica)));
        wybierz(ekran, R.id.spinner_ulica, 1);
        Spinner nr = ekran.findViewById(R.id.spinner_nr);
        // The number spinner is expected to offer 50 entries for this street.
        assertEquals(50, nr.getCount());
        // The position of "7" is looked up through NrAdapter rather than assumed, so the test does
        // not depend on the adapter's ordering.
        wybierz(ekran, R.id.spinner_nr, ((NrAdapter) nr.getAdapter()).getPosition("7"));
        assertEquals("7", ((TextView) nr.getSelectedView()).getText().toString());

        ekran.findViewById(R.id.mp_butt).performClick();
        // Saving with nothing counted is refused with a toast.
        assertEquals("Brak koszy do zapisania", ShadowToast.getTextOfLatestToast());
        ekran.findViewById(R.id.ib80).performClick();
        ekran.findViewById(R.id.ib80).performClick();
        // Each short click adds one to the count shown in the sibling tv_komentarz label, so two
        // clicks give "80l - 2".
        assertEquals("80l - 2", podpis(ekran, R.id.ib80));
        ekran.findViewById(R.id.ib240).performClick();
        ekran.findViewById(R.id.ib240).performLongClick();
        // One click then a long click brings the 240 count from 1 back to 0.
        assertEquals("240 - 0", podpis(ekran, R.id.ib240));

        ekran.findViewById(R.id.ibkomentarz).performClick();
        // DodajKomentarz is built from the intent MainActivity started for a result, so it gets
        // the same extras.
        DodajKomentarz komentarz = Robolectric.buildActivity(DodajKomentarz.class,
                shadowOf(ekran).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 of the comment spinner is the text later expected in both the dialog and the
        // upload.
        wybierz(komentarz, R.id.spinner_komentarze, 4);
        komentarz.findViewById(R.id.buttonZapisz).performClick();
        assertTrue(komentarz.isFinishing());

        ekran.findViewById(R.id.mp_butt).performClick();
        // After a successful save, the dialog shows the comment, the counters fall back to the
        // bare label and the comment held in MySingleton is emptied.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Udany zapis", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Komentarz: \"Więcej adresów niż w bazie\""));
        assertEquals("80l", podpis(ekran, R.id.ib80));
        assertEquals("", MySingleton.getInstance().getSmieciKomentarz());

        // The upload runs off the main thread; poZadaniach waits for it before the server is read.
        poZadaniach();
        List<Map<String, String>> wyslane = serwer.odebrane("kolportaz.php");
        assertEquals(1, wyslane.size());
        Map<String, String> rekord = wyslane.get(0);
        // adres_id must equal the database address for street "33" and number "7"; street "33" is
        // the one picked at position 1 above.
        assertEquals(baza.getAdress("33", "7"), rekord.get("adres_id"));
        assertEquals("2", rekord.get("ib80"));
        assertEquals("0", rekord.get("ib240"));
        assertEquals("Więcej adresów niż w bazie", rekord.get("komentarz"));
        assertEquals("53.43", rekord.get("lat"));
        assertEquals("ankieter", rekord.get("user"));
        assertEquals("33", rekord.get("ulica_id"));
        assertEquals("7", rekord.get("nr"));
        assertEquals("false", rekord.get("testowe"));
        // After a successful upload, no containers remain queued in the database.
        assertNull(baza.pobierzKoszeLista());
    }

    @Test
    public void blokadaKopiiPunktuGpsIMenu() {
        // Blocking of repeated GPS points is expected to be on after setup.
        assertTrue(baza.PobierzBlokujKopieGPS());
        MainActivity ekran = ekran();
        zapisz80(ekran);
        poZadaniach();
        // A second save at the unchanged position is refused, and only one point is kept.
        zapisz80(ekran);
        assertEquals("Nie można zapisać informacji dla wykorzystywanego wcześniej punktu GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(1, baza.sprawdzPunkty("53.43", "14.55"));

        // Clicking menu_save and menu_test toggles both options; the rebuilt menu titles and the
        // next save show the new states.
        shadowOf(ekran).clickMenuItem(R.id.menu_save);
        shadowOf(ekran).clickMenuItem(R.id.menu_test);
        // The menu is created and prepared by hand on a RoboMenu so the item titles can be read.
        Menu menu = new RoboMenu(ekran);
        ekran.onCreateOptionsMenu(menu);
        ekran.onPrepareOptionsMenu(menu);
        assertEquals("blokuj kopie lokalizacji GPS", menu.getItem(0).getTitle().toString());
        assertEquals("nie dodawaj punktów testowych", menu.getItem(1).getTitle().toString());
        // With blocking off, the same point is saved a second time and the record carries testowe
        // "true".
        zapisz80(ekran);
        poZadaniach();
        assertEquals(2, baza.sprawdzPunkty("53.43", "14.55"));
        assertEquals("true", serwer.odebrane("kolportaz.php").get(1).get("testowe"));

        MySingleton.initInstance(); // the program starts again: blocking stays off
        PomocTestow.baza();
        ekran();
        assertFalse(MySingleton.getInstance().getBlokujKopieGPS());
    }

    @Test
    public void dodanyNumerJestWybranyNaEkranie() {
        MainActivity ekran = ekran();
        ekran.findViewById(R.id.ibDodaj).performClick();
        ShadowActivity.IntentForResult wywolanie = shadowOf(ekran).getNextStartedActivityForResult();
        DodajNr dodaj = Robolectric.buildActivity(DodajNr.class, wywolanie.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dodaj.findViewById(R.id.button1).performClick();
        // Saving in DodajNr with no address chosen is refused.
        assertEquals("Brak adresu do dodania", ShadowToast.getTextOfLatestToast());
        wybierz(dodaj, R.id.spinner_dzielnica, 1); // Niebuszewo
        wybierz(dodaj, R.id.spinner_ulica, 1); // Bohaterów Warszawy
        ((EditText) dodaj.findViewById(R.id.nr_ulicy)).setText("7a");
        dodaj.findViewById(R.id.button1).performClick();
        assertTrue(dodaj.isFinishing());

        shadowOf(ekran).receiveResult(wywolanie.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner nr = ekran.findViewById(R.id.spinner_nr);
        assertEquals("7a", ((TextView) nr.getSelectedView()).getText().toString());
        // numery and wprowadzone are parallel arrays for the same arguments: the added number's
        // row is marked "Wprowadzone" and its neighbour is not.
        String[] numery = baza.getNrUlicy("33", "22");
        String[] wprowadzone = baza.getNrUlicyWybrane("33", "22");
        int i = ((NrAdapter) nr.getAdapter()).getPosition("7a");
        assertEquals("7a", numery[i]);
        assertEquals("Wprowadzone", wprowadzone[i]);
        // The modulo keeps the neighbour index inside the array when "7a" is the last entry.
        assertEquals("", wprowadzone[(i + 1) % numery.length]);

        ekran.findViewById(R.id.ib110).performClick();
        ekran.findViewById(R.id.mp_butt).performClick();
        poZadaniach();
        // The uploaded record's adres_id is the database address of the newly added number.
        assertEquals(baza.getAdress("33", "7a"), serwer.odebrane("kolportaz.php").get(0).get("adres_id"));
        wybierz(ekran, R.id.spinner_dzielnica, 0); // the spinners answer the user again
        assertEquals(Arrays.asList("Wojska Polskiego", "Kopernika"), pozycje(ekran.findViewById(R.id.spinner_ulica)));
    }

    /**
     * Builds MainActivity and idles the looper so the initial spinner fills and their listeners
     * finish before the test acts.
     */
    private static MainActivity ekran() {
        MainActivity ekran = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ekran;
    }

    /**
     * Counts one 80 container and saves it at the current MySingleton position.
     */
    private static void zapisz80(MainActivity ekran) {
        ekran.findViewById(R.id.ib80).performClick();
        ekran.findViewById(R.id.mp_butt).performClick();
    }

    /**
     * The looper is idled after selecting because, with real spinner selection, the listener runs
     * only after layout.
     */
    private static void wybierz(Activity ekran, int spinner, int pozycja) {
        ((Spinner) ekran.findViewById(spinner)).setSelection(pozycja);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every item through getItemAtPosition, which needs no laid-out child views.
     */
    private static List<String> pozycje(Spinner spinner) {
        String[] p = new String[spinner.getCount()];
        for (int i = 0; i < p.length; i++) p[i] = String.valueOf(spinner.getItemAtPosition(i));
        return Arrays.asList(p);
    }

    /**
     * The count label is looked up in the button's parent group, since each button shares a group
     * with its own tv_komentarz.
     */
    private static String podpis(Activity ekran, int przycisk) {
        android.view.ViewGroup grupa = (android.view.ViewGroup) ekran.findViewById(przycisk).getParent();
        return ((TextView) grupa.findViewById(R.id.tv_komentarz)).getText().toString();
    }

    /** Waits until the AsyncTasks queued so far (ZapiszDane) have finished, then runs their results. */
    private static void poZadaniach() {
        // A marker task is queued behind all earlier tasks; the serial executor runs them in
        // order, so the countdown means those tasks are done.
        CountDownLatch koniec = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(koniec::countDown);
        PomocTestow.czekaj(() -> koniec.getCount() == 0);
        // Idling then delivers the results those tasks posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dwaZapisyPodRzadWysylajaKazdyRekordRaz() {
        MainActivity ekran = ekran();
        // The latch keeps the executor busy with a blocking task so both saves queue up behind it.
        CountDownLatch wolne = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // an earlier upload still busy: both saves' tasks wait their turn
            try { wolne.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
        });
        zapisz80(ekran);
        // The position changes between saves so the second save is not refused as a repeated GPS
        // point.
        MySingleton.getInstance().setGeo(53.44, 14.56);
        zapisz80(ekran);
        // Releasing the latch lets both queued uploads run; each record must reach the server
        // exactly once.
        wolne.countDown();
        poZadaniach();
        assertEquals(2, serwer.odebrane("kolportaz.php").size());
        assertNull(baza.pobierzKoszeLista());
    }

    @Test
    public void powrotBezDodaniaAdresuZostawiaWybor() {
        MainActivity ekran = ekran();
        wrocZDodawania(ekran, null); // Back on DodajNr, nothing added
        wybierz(ekran, R.id.spinner_dzielnica, 1); // Niebuszewo
        assertEquals(Arrays.asList("Wojska Polskiego", "Bohaterów Warszawy"), pozycje(ekran.findViewById(R.id.spinner_ulica)));

        wrocZDodawania(ekran, "7a");
        wybierz(ekran, R.id.spinner_dzielnica, 0); // Pogodno
        wrocZDodawania(ekran, null); // the number added before is not chosen again
        // After returning with nothing added, the district selection and its street list must stay
        // as they were.
        assertEquals(0, ((Spinner) ekran.findViewById(R.id.spinner_dzielnica)).getSelectedItemPosition());
        assertEquals(Arrays.asList("Wojska Polskiego", "Kopernika"), pozycje(ekran.findViewById(R.id.spinner_ulica)));
    }

    /** Opens DodajNr from the screen, adds `nr` in Niebuszewo, Bohaterów Warszawy unless null, and goes back. */
    private static void wrocZDodawania(MainActivity ekran, String nr) {
        ekran.findViewById(R.id.ibDodaj).performClick();
        ShadowActivity.IntentForResult wywolanie = shadowOf(ekran).getNextStartedActivityForResult();
        // Null skips DodajNr entirely, as pressing Back would.
        if (nr != null) {
            DodajNr dodaj = Robolectric.buildActivity(DodajNr.class, wywolanie.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            wybierz(dodaj, R.id.spinner_dzielnica, 1);
            wybierz(dodaj, R.id.spinner_ulica, 1);
            ((EditText) dodaj.findViewById(R.id.nr_ulicy)).setText(nr);
            dodaj.findViewById(R.id.button1).performClick();
        }
        // RESULT_CANCELED with no data is sent in both cases, yet dodanyNumerJestWybranyNaEkranie
        // still expects the added number to be selected, so the screen must not depend on the
        // result code.
        shadowOf(ekran).receiveResult(wywolanie.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
