/*
 * Tests ListaOdpowiedziAnkietera. Rows built from answers stored in BazaDanych show their upload
 * status. ib_wyslij sends the answers and their photo files to the fake server, then the screen
 * restarts itself. ib_export writes an XML file, and the empty, offline, map and home cases are
 * also checked. przygotuj runs before each test and sets up the fake server, a media-info provider
 * for ShadowMediaPlayer and the user in MySingleton.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.serwer.SerwerBiura;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ListaOdpowiedziAnkieteraTest {

    private SerwerBiura serwer;

    @Before
    public void przygotuj() {
        serwer = PomocTestow.serwer();
        // Every data source gets MediaInfo(100, 0), so any media the screen prepares opens without
        // a real file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MySingleton.getInstance().setUser("ankieter");
        MySingleton.getInstance().setUserId("7");
    }

    private static ListaOdpowiedziAnkietera otworz() {
        return Robolectric.buildActivity(ListaOdpowiedziAnkietera.class).setup().get();
    }

    /** "text|status_ok|status_fail" of each row the list shows. */
    private static String wiersz(ListaOdpowiedziAnkietera lista, int i) {
        ListView lv = lista.findViewById(R.id.listView_odpowiedzi_ankietera);
        // getView is called on the adapter directly with no recycled view, so rows can be read
        // without laying out the ListView.
        View w = lv.getAdapter().getView(i, null, lv);
        // Status texts are trimmed so padding spaces do not affect the comparison.
        return ((TextView) w.findViewById(R.id.text)).getText() + "|" + ((TextView) w.findViewById(R.id.status_ok)).getText().toString().trim()
                + "|" + ((TextView) w.findViewById(R.id.status_fail)).getText().toString().trim();
    }

    /**
     * Writes a zero-filled file of the given size into the public pictures folder and returns its
     * path; the two sizes let the test tell the uploaded photos apart.
     */
    private static String zdjecie(String nazwa, int rozmiar) throws Exception {
        File plik = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nazwa);
        plik.getParentFile().mkdirs();
        Files.write(plik.toPath(), new byte[rozmiar]);
        return plik.getPath();
    }

    @Test
    public void wyslijWysylaOdpowiedziIZdjeciaAEksportZapisujeXml() throws Exception {
        BazaDanych baza = PomocTestow.baza();
        String duze = zdjecie("__10__Picture_1.jpg", 2000), male = zdjecie("__10__Picture_2.jpg", 50);
        // The rows below show the three stored answers in reverse order of storing: "mały" first
        // and "Blok" last.
        baza.zapiszOdpowiedzAnkietera("102", "1022", "Blok", "", "10", "", 1L);
        baza.zapiszOdpowiedzAnkietera("101", "-1", "Notatka", "uprzejmy", "10", duze, 1L);
        baza.zapiszOdpowiedzAnkietera("101", "-1", "Notatka", "mały", "10", male, 2L);
        // The network is marked available so the send button uploads instead of refusing.
        MySingleton.getInstance().setSiecState(true);
        ListaOdpowiedziAnkietera lista = otworz();
        // Before sending, every status is expected in the fail column.
        assertEquals("Notatka mały||o:f z:f", wiersz(lista, 0));
        assertEquals("Notatka uprzejmy||o:f z:f", wiersz(lista, 1));
        assertEquals("Blok ||o:f", wiersz(lista, 2));
        ListView lv = lista.findViewById(R.id.listView_odpowiedzi_ankietera);
        String data = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_godzina)).getText().toString();
        // Only the shape of the time label is checked, with a one- or two-digit middle field.
        assertTrue(data, data.matches("\\d\\d/\\d{1,2}/\\d\\d \\d\\d:\\d\\d"));

        lista.findViewById(R.id.ib_wyslij).performClick();
        // Sending runs in the background, so the test waits until the screen finishes, which
        // happens once the upload is done.
        PomocTestow.czekaj(lista::isFinishing);
        // All three answers reach the script, and each photo arrives with its full byte count.
        assertEquals(3, serwer.odebrane("mobile_odpowiedzi_ankieterow.php").size());
        assertEquals(2000, serwer.pliki().get("__10__Picture_1.jpg").length);
        assertEquals(50, serwer.pliki().get("__10__Picture_2.jpg").length);
        assertEquals("Synchronizacja zakończona 3/3", ShadowToast.getTextOfLatestToast());
        // The screen restarts itself after sending, so a new instance is opened to read the
        // updated statuses.
        assertEquals(ListaOdpowiedziAnkietera.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        lista = otworz();
        // After sending, statuses move to the ok column, except the smaller photo's status, which
        // stays in the fail column.
        assertEquals("Notatka mały|o:ok|z:f", wiersz(lista, 0));
        assertEquals("Notatka uprzejmy|o:ok z:ok|", wiersz(lista, 1));
        assertEquals("Blok |o:ok|", wiersz(lista, 2));

        lista.findViewById(R.id.ib_export).performClick();
        // The export is expected in the public notifications folder, inside a directory named with
        // today's date in yyyyMMdd form, with the file named after the user.
        File xml = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS),
                "SzczecinAnkiety_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/ankieter.xml");
        assertEquals("Dane zapisane do pliku '" + xml.getPath() + "'", ShadowToast.getTextOfLatestToast());
        // The file is parsed to check that Autor's id combines user and id, and that there is one
        // odpowiedz element per stored answer.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("ankieter:7", ((Element) doc.getElementsByTagName("Autor").item(0)).getAttribute("id"));
        NodeList odpowiedzi = doc.getElementsByTagName("odpowiedz");
        assertEquals(3, odpowiedzi.getLength());
        assertEquals("Notatka uprzejmy", ((Element) odpowiedzi.item(1)).getElementsByTagName("tytul").item(0).getTextContent());
        // The note keeps the id_odpowiedzi "-1" it was stored with.
        assertEquals("-1", ((Element) odpowiedzi.item(1)).getElementsByTagName("id_odpowiedzi").item(0).getTextContent());
    }

    @Test
    public void pustaListaTrybOfflineMapaIDom() {
        ListaOdpowiedziAnkietera lista = otworz();
        // With no stored answers the text_brak_pozycji notice is visible and export is refused.
        assertEquals(View.VISIBLE, lista.findViewById(R.id.text_brak_pozycji).getVisibility());
        lista.findViewById(R.id.ib_export).performClick();
        assertEquals("Brak danych do zapisania", ShadowToast.getTextOfLatestToast());
        // In offline mode sending is refused with a toast, and the server must receive nothing.
        MySingleton.getInstance().setPracujOffline(true);
        lista.findViewById(R.id.ib_wyslij).performClick();
        assertEquals("Aplikacja pracuje w trybie off-line", ShadowToast.getTextOfLatestToast());
        lista.findViewById(R.id.map_button).performClick();
        assertEquals(Mapa.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        lista.findViewById(R.id.home_button).performClick();
        Intent dom = shadowOf(lista).getNextStartedActivity();
        assertEquals(ListaAnkiet.class.getName(), dom.getComponent().getClassName());
        // Home returns to ListaAnkiet with FLAG_ACTIVITY_CLEAR_TOP set, so the activities above it
        // are closed.
        assertTrue((dom.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(serwer.odebrane("mobile_odpowiedzi_ankieterow.php").isEmpty());
    }
}
