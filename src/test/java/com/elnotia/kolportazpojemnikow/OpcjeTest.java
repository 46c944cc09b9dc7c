/*
 * Opens the options dialog from the options button of ListaAnkiet and checks what it does. Its two
 * checkboxes are saved as the siec_newsy and siec_zdjecie settings and come back ticked in a new
 * dialog. The service address section is shown for id "1", and a new address is written to both
 * the database and MySingleton. Its buttons start the answer list and copy the database file to
 * external storage.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpcjeTest {

    /**
     * Kept between calls within one test so a second otworzOpcje taps the same activity; JUnit
     * makes a new instance for each test, so every test starts with null.
     */
    private ListaAnkiet lista;

    /** Opens the dialog the way the user does: the options button of the survey list. */
    private AlertDialog otworzOpcje(String userId) {
        // Set before the tap, so the dialog built by this tap sees this user id.
        MySingleton.getInstance().setUserId(userId);
        PomocTestow.baza();
        if (lista == null) {
            lista = Robolectric.buildActivity(ListaAnkiet.class).setup().get();
        }
        lista.findViewById(R.id.ib_opcje).performClick();
        // Idling the main looper runs whatever the click posted before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Taps the positive button, then idles the looper so work its listener posts is done before
     * the asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ustawieniaZapisaneIZaznaczonePoPonownymOtwarciu() {
        AlertDialog dialog = otworzOpcje("7");
        // With user id 7 the service address section is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.serwis_address).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBox2)).setChecked(true);
        ok(dialog);
        assertEquals("true", PomocTestow.baza().pobierzUstawienie("siec_newsy"));
        assertEquals("true", PomocTestow.baza().pobierzUstawienie("siec_zdjecie"));
        AlertDialog pierwszy = dialog;
        dialog = otworzOpcje("7");
        // A different dialog object is required, so the ticks checked below come from the saved
        // settings and not from views of the first dialog.
        assertNotSame(pierwszy, dialog);
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox2)).isChecked());
    }

    @Test
    public void adresSerwisuTylkoDlaAdministratora() {
        // Read before any change, as the value that an emptied field must leave in place.
        String domyslny = MySingleton.getInstance().getAddress();
        AlertDialog dialog = otworzOpcje("1");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.serwis_address).getVisibility());
        EditText adres = dialog.findViewById(R.id.serwis_docelowy_adres);
        assertEquals(domyslny, adres.getText().toString());
        // An empty address counts as no change: MySingleton keeps the address it had.
        adres.setText("");
        ok(dialog);
        assertEquals(domyslny, MySingleton.getInstance().getAddress());
        dialog = otworzOpcje("1488");
        ((EditText) dialog.findViewById(R.id.serwis_docelowy_adres)).setText("http://inny.example/panel");
        ok(dialog);
        assertEquals("http://inny.example/panel", PomocTestow.baza().pobierzUstawienie("adres_docelowy"));
        assertEquals("http://inny.example/panel", MySingleton.getInstance().getAddress());
    }

    @Test
    public void listaOdpowiedziIKopiaBazy() throws Exception {
        AlertDialog dialog = otworzOpcje("7");
        // The answer list is started from ListaAnkiet, so its intent is read from that activity.
        dialog.findViewById(R.id.b_lista_odpowiedzi).performClick();
        assertEquals(ListaOdpowiedziAnkietera.class.getName(),
                shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.b_kopia_bazy_danych).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kopia danych zapisana pomyślnie"));
        File[] kopie = new File(Environment.getExternalStorageDirectory(), "AnkietySzczecin").listFiles();
        // Exactly one file is expected, so the folder must be empty when the test starts.
        assertEquals(1, kopie.length);
        assertTrue(kopie[0].getName().startsWith("baza_danych_ankiety"));
        // Byte equality with the database file "baza" shows the copy is the file unchanged.
        assertArrayEquals(Files.readAllBytes(lista.getDatabasePath("baza").toPath()), Files.readAllBytes(kopie[0].toPath()));
    }
}
