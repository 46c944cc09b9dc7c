/*
 * Tests ListaAnkiet: each row and its camera button open Ankieta with ID_ANKIETY and PHOTO_MODE
 * extras, an empty list shows a notice, the map button needs a position in MySingleton, logout
 * clears the stored login and opens Login, and a double Back finishes the screen and stops
 * MyServiceGPS. otworz prepares the database before every screen is built.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.MyServiceGPS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaAnkietTest {

    /**
     * The database is prepared first so the screen reads a known state when it is created.
     */
    private static ListaAnkiet otworz() {
        PomocTestow.baza();
        return Robolectric.buildActivity(ListaAnkiet.class).setup().get();
    }

    @Test
    public void wierszIAparatOtwierajaAnkiete() {
        PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        ListaAnkiet lista = otworz();
        ListView lv = lista.findViewById(R.id.lista_ankiet);
        // populateItems lays out the list so its rows exist as children that can be clicked.
        shadowOf(lv).populateItems();
        assertEquals(2, lv.getChildCount());
        for (int i = 0; i < 2; i++) {
            View wiersz = lv.getChildAt(i);
            String nazwa = ((TextView) wiersz.findViewById(R.id.text)).getText().toString();
            // Row order is not assumed: the expected ID_ANKIETY comes from the row's text, "10"
            // for that one name and "11" otherwise.
            String kategoria = nazwa.equals("Ankieta mieszkańców") ? "10" : "11";
            wiersz.performClick();
            Intent zwykla = shadowOf(lista).getNextStartedActivity();
            assertEquals(Ankieta.class.getName(), zwykla.getComponent().getClassName());
            assertEquals(kategoria, zwykla.getStringExtra("ID_ANKIETY"));
            assertEquals("false", zwykla.getStringExtra("PHOTO_MODE"));
            // The camera button in the same row opens the same Ankieta with PHOTO_MODE "true".
            wiersz.findViewById(R.id.ib_aparat).performClick();
            Intent foto = shadowOf(lista).getNextStartedActivity();
            assertEquals(kategoria, foto.getStringExtra("ID_ANKIETY"));
            assertEquals("true", foto.getStringExtra("PHOTO_MODE"));
        }
    }

    @Test
    public void bezAnkietPokazujeInformacje() {
        ListaAnkiet lista = otworz();
        // Without pobierzDane the list has no rows and the tv_info_brak notice is visible.
        assertEquals(View.VISIBLE, lista.findViewById(R.id.tv_info_brak).getVisibility());
        assertEquals(0, ((ListView) lista.findViewById(R.id.lista_ankiet)).getCount());
    }

    @Test
    public void mapaOtwieraSieDopieroZPozycja() {
        ListaAnkiet lista = otworz();
        lista.findViewById(R.id.map_button).performClick();
        // With no position in MySingleton the map is refused with a toast and nothing is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Brak lokalizacji"));
        assertNull(shadowOf(lista).getNextStartedActivity());
        MySingleton.getInstance().setGeo(53.43, 14.55);
        lista.findViewById(R.id.map_button).performClick();
        assertEquals(Mapa.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wylogowanieCzysciBazeIOtwieraLogin() {
        PomocTestow.baza().ustawUser("ankieter");
        ListaAnkiet lista = otworz();
        lista.findViewById(R.id.ib_wyloguj).performClick();
        // Logout is expected to blank the stored "zalogowany" setting before opening Login.
        assertEquals("", PomocTestow.baza().pobierzUstawienie("zalogowany"));
        assertEquals(Login.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lista.isFinishing());
    }

    @Test
    public void drugieWsteczKonczyIZatrzymujeGps() {
        ListaAnkiet lista = otworz();
        String usluga = MyServiceGPS.class.getName();
        // Creating ListaAnkiet starts MyServiceGPS; the first Back only shows a warning toast, and
        // the second finishes the screen and stops the service.
        assertEquals(usluga, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        lista.onBackPressed();
        assertEquals("Aby wyjść z aplikacji wciśnij ponownie przycisk 'Back'", ShadowToast.getTextOfLatestToast());
        assertFalse(lista.isFinishing());
        // No stopped service after the first Back confirms that GPS keeps running.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        lista.onBackPressed();
        assertTrue(lista.isFinishing());
        assertEquals(usluga, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
