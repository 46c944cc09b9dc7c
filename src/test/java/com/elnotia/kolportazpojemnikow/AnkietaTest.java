/*
 * Tests the Ankieta form for survey 10 against SerwerBiura. Each test starts from downloaded data
 * and a set GPS position, fills the question views in kontrolki_slot, saves, and checks the rows
 * stored locally and what the server received. An online save sends every answer, finishes the
 * screen and starts a new Ankieta for the same survey, while an offline save keeps its rows with
 * sukces_zapisu 0. The photo tests act as the camera app by writing a JPEG to the intent's output
 * path and delivering the result, then check resizing, the photo list and the upload.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.NrAdapter;
import com.elnotia.serwer.SerwerBiura;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnkietaTest {

    private SerwerBiura serwer;

    @Before
    public void przygotuj() {
        serwer = PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        // Gives every media source a 100 ms length and no preparation delay, so a MediaPlayer that
        // the form creates can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // These coordinates come back as gps_lat and gps_lng in every sent answer.
        MySingleton.getInstance().setGeo(53.43, 14.55);
    }

    private static Ankieta otworz(String foto) {
        // PHOTO_MODE is the string "true" or "false", as ListaAnkietAdapter sends it.
        Intent intent = new Intent().putExtra("ID_ANKIETY", "10").putExtra("PHOTO_MODE", foto);
        return Robolectric.buildActivity(Ankieta.class, intent).setup().get();
    }

    /** The question views in kontrolki_slot, in order (the address block first, the footer last). */
    private static ViewGroup pytanie(Activity a, int i) {
        // Child 0 is the address block, so question i of the form is child i, and the footer is
        // the last child.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.kontrolki_slot)).getChildAt(i);
    }

    private static void wybierz(Spinner s, int pozycja) {
        s.setSelection(pozycja);
        // Idling the main looper delivers the spinner's selection callback, which fills the
        // dependent spinner, such as the streets of a picked district.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<HashMap<String, String>> wiersze(String warunek) {
        ArrayList<HashMap<String, String>> w = PomocTestow.baza().pobierzOdpowiedziAnkietera(warunek);
        // The lookup can return null; that becomes an empty list so callers can count and loop
        // without a check.
        return w == null ? new ArrayList<>() : w;
    }

    @Test
    public void wypelnionaAnkietaZapisujeSieIWysylaOnline() {
        Ankieta a = otworz("false");
        // 7 children: the address block, five questions and the footer.
        assertEquals(7, ((ViewGroup) a.findViewById(R.id.kontrolki_slot)).getChildCount());
        assertEquals("Rodzaj zabudowy", ((TextView) pytanie(a, 1).findViewById(R.id.tytulPytania)).getText().toString());
        assertEquals("Notatka: przedstaw się i powiedz, czemu służy ankieta",
                ((TextView) pytanie(a, 5).findViewById(R.id.tytulPytania)).getText().toString());
        assertNotNull(pytanie(a, 5).findViewById(R.id.et_notatka_ogolna));
        assertEquals("On-line", ((TextView) a.findViewById(R.id.tv_sieci)).getText().toString());

        wybierz((Spinner) pytanie(a, 1).findViewById(R.id.spinner), 1);
        RadioGroup rg = pytanie(a, 2).findViewById(R.id.radioGroup_container);
        LinearLayout liniePytania2 = pytanie(a, 2).findViewById(R.id.text_lines_container);
        assertEquals(3, liniePytania2.getChildCount()); // one per choice, "Nie" has an invisible one
        assertFalse(liniePytania2.getChildAt(1).isFocusable());
        ((RadioButton) rg.getChildAt(1)).setChecked(true);
        assertTrue(liniePytania2.getChildAt(1).isFocusable());
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
        assertTrue(liniePytania2.getChildAt(0).isFocusable());
        assertFalse(liniePytania2.getChildAt(1).isFocusable());
        ((EditText) liniePytania2.getChildAt(0)).setText("zawsze");
        LinearLayout boxy = pytanie(a, 3).findViewById(R.id.checkbox_container);
        EditText liniaInne = (EditText) ((ViewGroup) pytanie(a, 3).findViewById(R.id.text_lines_container)).getChildAt(0);
        ((CheckBox) boxy.getChildAt(0)).setChecked(true);
        // Checking the first box, Inne, makes the checkbox question's text line editable.
        assertTrue(liniaInne.isFocusable());
        liniaInne.setText("baterie");
        ((CheckBox) boxy.getChildAt(2)).setChecked(true);
        ((EditText) pytanie(a, 4).findViewById(R.id.editText)).setText("brak pojemnika");
        ((EditText) a.findViewById(R.id.et_notatka_ogolna)).setText("mieszkaniec uprzejmy");
        wybierz((Spinner) a.findViewById(R.id.spinner_dzielnica), 1);
        Spinner ulice = a.findViewById(R.id.spinner_ulica);
        // The picked district has two streets, so the street spinner holds two entries.
        assertEquals(2, ulice.getCount());
        wybierz(ulice, 1);
        Spinner numery = a.findViewById(R.id.spinner_nr);
        // House number 3 is picked by value, because its position depends on the numbers loaded
        // for the street.
        wybierz(numery, ((NrAdapter) numery.getAdapter()).getPosition("3"));

        a.findViewById(R.id.b_zapisz_ankiete).performClick();
        assertEquals("odpowiedzi zapisane w lokalnej bazie", ShadowToast.getTextOfLatestToast());
        // The online send runs in the background, and the screen finishes only when it is done.
        PomocTestow.czekaj(a::isFinishing);

        List<String> wyslane = new ArrayList<>();
        for (Map<String, String> w : serwer.odebrane("mobile_odpowiedzi_ankieterow.php")) {
            wyslane.add(w.get("id_pytania") + ":" + w.get("id_odpowiedzi") + ":" + w.get("odpowiedz") + ":" + w.get("odpowiedz_otwarta"));
            // Every sent row carries the position set in przygotuj and the user id 7 as autor.
            assertEquals("53.43 14.55 7", w.get("gps_lat") + " " + w.get("gps_lng") + " " + w.get("autor"));
        }
        // Rows arrive in no set order, so they are compared sorted; each string is
        // id_pytania:id_odpowiedzi:odpowiedz:odpowiedz_otwarta, with the note under answer id -1,
        // the open question under 0, and the address under -2 with point id 5103 as its answer.
        Collections.sort(wyslane);
        assertEquals(List.of("101:-1:Notatka:mieszkaniec uprzejmy", "102:1022:Blok:", "103:1031:Tak:zawsze", "104:1041:Inne:baterie",
                "104:1043:Szkło:", "105:0:Uwagi mieszkańca:brak pojemnika", "106:-2:5103:Niebuszewo, Bohaterów Warszawy 3"), wyslane);
        List<HashMap<String, String>> zapisane = wiersze("autor = 7");
        // Seven rows were saved, one per sent answer; they share one pd_id and each has
        // sukces_zapisu 1 once the send succeeded.
        assertEquals(7, zapisane.size());
        for (HashMap<String, String> w : zapisane) {
            assertEquals(zapisane.get(0).get("pd_id"), w.get("pd_id"));
            assertEquals("1", w.get("sukces_zapisu"));
            assertNotNull(w.get("data_dopisania"));
        }
        // After saving, the form starts a new Ankieta for the same survey.
        Intent nowa = shadowOf(a).getNextStartedActivity();
        assertEquals(Ankieta.class.getName(), nowa.getComponent().getClassName());
        assertEquals("10", nowa.getStringExtra("ID_ANKIETY"));
    }

    @Test
    public void offlineOdpowiedziZostajaNiewyslaneAMenuOtwieraListe() {
        Ankieta a = otworz("false");
        // Tapping the network button turns the network state off, so the save below stays local.
        a.findViewById(R.id.ib_siec_stat).performClick();
        assertFalse(MySingleton.getInstance().getSiecState());
        shadowOf(a).clickMenuItem(R.id.menu_lista_odpowiedzi);
        assertEquals(ListaOdpowiedziAnkietera.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.b_zapisz_ankiete).performClick();
        assertTrue(ShadowToast.showedToast("odpowiedzi zapisane w lokalnej bazie"));
        assertTrue(a.isFinishing());
        assertEquals(Ankieta.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The unfilled form still stores four rows, all unsent, and the server gets nothing.
        assertEquals(4, wiersze("autor = 7 AND sukces_zapisu = 0").size());
        assertTrue(serwer.odebrane("mobile_odpowiedzi_ankieterow.php").isEmpty());

        // In offline working mode the form shows Off-line, the network button only shows a toast
        // instead of switching, and a second save adds four more unsent rows, 8 in all.
        MySingleton.getInstance().setPracujOffline(true);
        Ankieta b = otworz("false");
        assertEquals("Off-line", ((TextView) b.findViewById(R.id.tv_sieci)).getText().toString());
        b.findViewById(R.id.ib_siec_stat).performClick();
        assertEquals("Aplikacja pracuje w trybie off-line", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.b_zapisz_ankiete).performClick();
        assertEquals(8, wiersze("autor = 7 AND sukces_zapisu = 0").size());
        assertTrue(serwer.odebrane("mobile_odpowiedzi_ankieterow.php").isEmpty());
    }

    /** The camera app: writes a 2000x1500 JPEG where the intent asks. */
    private static File zdjecieZAparatu(ShadowActivity.IntentForResult aparat) throws Exception {
        // The path comes from the intent's EXTRA_OUTPUT, where a camera app would write the
        // picture.
        File plik = new File(((Uri) aparat.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap obraz = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        obraz.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(plik)) {
            obraz.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return plik;
    }

    @Test
    public void zdjecieZAparatuJestPomniejszaneIWysylaneZNotatka() throws Exception {
        Ankieta a = otworz("true");
        ShadowActivity.IntentForResult aparat = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aparat.intent.getAction());
        // Photo mode starts the camera at once, with request code 1122.
        assertEquals(1122, aparat.requestCode);
        File plik = zdjecieZAparatu(aparat);
        String dzien = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Photos go into a folder under the public Pictures directory named SzczecinAnkiety_ plus
        // the day in yyyyMMdd form.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SzczecinAnkiety_" + dzien),
                plik.getParentFile());
        shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_OK, null);
        BitmapFactory.Options wymiary = new BitmapFactory.Options();
        wymiary.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(plik.getPath(), wymiary);
        // The 2000x1500 picture is rewritten at 500x375, a quarter of each side, keeping the 4:3
        // shape.
        assertEquals(500, wymiary.outWidth);
        assertEquals(375, wymiary.outHeight);
        LinearLayout zdjecia = a.findViewById(R.id.zdjecia_formatka);
        assertEquals(View.VISIBLE, zdjecia.getVisibility());
        assertEquals(1, zdjecia.getChildCount());
        String sciezka = ((TextView) zdjecia.findViewById(R.id.tv_nazwazdjecia)).getText().toString();
        assertEquals(plik, new File(sciezka));
        // A received photo ticks the upload box.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_upload)).isChecked());
        Thread.sleep(1000); // the file name carries the second it was taken in
        a.findViewById(R.id.ib_foto).performClick();
        aparat = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1122, aparat.requestCode);
        File drugi = zdjecieZAparatu(aparat);
        shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_OK, null);
        // The second photo is added below the first rather than replacing it.
        assertEquals(2, zdjecia.getChildCount());
        String druga = ((TextView) zdjecia.getChildAt(1).findViewById(R.id.tv_nazwazdjecia)).getText().toString();
        assertEquals(drugi, new File(druga));

        // Saving uploads both files to upload.php with kat 10, byte for byte as resized, stores
        // both paths joined by ";" in the note row's zdjecie with sukces_zapisu_zdjecia 1, and
        // leaves the singleton's photo text empty.
        a.findViewById(R.id.b_zapisz_ankiete).performClick();
        PomocTestow.czekaj(a::isFinishing);
        assertEquals("10", serwer.odebrane("upload.php").get(0).get("kat"));
        for (File f : new File[] {plik, drugi}) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(f.toPath()), serwer.pliki().get(f.getName())));
        }
        HashMap<String, String> notatka = wiersze("id_odpowiedzi = -1").get(0);
        assertEquals(sciezka + ";" + druga, notatka.get("zdjecie"));
        assertEquals("1", notatka.get("sukces_zapisu_zdjecia"));
        assertEquals("", MySingleton.getInstance().getZdjecie());
    }

    @Test
    public void anulowaneIOdznaczoneZdjecieNieIdzieZNotatka() throws Exception {
        Ankieta a = otworz("false");
        a.findViewById(R.id.ib_foto).performClick();
        ShadowActivity.IntentForResult aparat = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled capture leaves no file, so the form shows the missing-file toast and adds no
        // photo.
        shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Plik Zdjęcia nie istnieje"));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.zdjecia_formatka)).getChildCount());

        a.findViewById(R.id.ib_foto).performClick();
        aparat = shadowOf(a).getNextStartedActivityForResult();
        zdjecieZAparatu(aparat);
        shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_OK, null);
        ((CheckBox) a.findViewById(R.id.cb_upload)).setChecked(false);
        a.findViewById(R.id.b_zapisz_ankiete).performClick();
        PomocTestow.czekaj(a::isFinishing);
        assertEquals("", wiersze("id_odpowiedzi = -1").get(0).get("zdjecie"));
        assertTrue(serwer.pliki().isEmpty());
    }

    @Test
    public void poleTekstoweNalezyDoSwojejOdpowiedziGdyMajaJeTylkoNiektore() {
        // Radio: Tak|1, Czasami, Nie|1; checkboxes: Inne, Papier, Szkło|1.
        PomocTestow.baza().updateOdpowiedzi("1032", "103", "Czasami", "0", "0");
        // The last argument marks whether an answer has a text line: Nie and Szkło keep one, while
        // Czasami and Inne lose theirs.
        PomocTestow.baza().updateOdpowiedzi("1033", "103", "Nie", "0", "1");
        PomocTestow.baza().updateOdpowiedzi("1041", "104", "Inne", "0", "0");
        PomocTestow.baza().updateOdpowiedzi("1043", "104", "Szkło", "0", "1");
        Ankieta a = otworz("false");
        // The network state is turned off so the save stays local and its rows can be read at
        // once.
        a.findViewById(R.id.ib_siec_stat).performClick();
        RadioGroup rg = pytanie(a, 2).findViewById(R.id.radioGroup_container);
        ViewGroup linie = pytanie(a, 2).findViewById(R.id.text_lines_container);
        // Taking the last line checks that Nie's text line belongs to Nie and not to an earlier
        // choice.
        EditText nie = (EditText) linie.getChildAt(linie.getChildCount() - 1);
        ((RadioButton) rg.getChildAt(2)).setChecked(true);
        assertTrue(nie.isFocusable());
        nie.setText("nie ma gdzie");
        LinearLayout boxy = pytanie(a, 3).findViewById(R.id.checkbox_container);
        ViewGroup linieBoxow = pytanie(a, 3).findViewById(R.id.text_lines_container);
        // The checkbox question still shows text lines because Szkło has one, even though Inne
        // does not.
        assertEquals(View.VISIBLE, linieBoxow.getVisibility());
        ((EditText) linieBoxow.getChildAt(linieBoxow.getChildCount() - 1)).setText("słoiki");
        ((CheckBox) boxy.getChildAt(1)).setChecked(true);
        ((CheckBox) boxy.getChildAt(2)).setChecked(true);

        a.findViewById(R.id.b_zapisz_ankiete).performClick();
        List<String> zapisane = new ArrayList<>();
        for (HashMap<String, String> w : wiersze("id_pytania IN (103, 104)")) {
            zapisane.add(w.get("id_odpowiedzi") + ":" + w.get("odpowiedz_otwarta"));
        }
        Collections.sort(zapisane);
        // The radio text lands on 1033 (Nie), the checkbox text on 1043 (Szkło), and Papier, 1042,
        // gets none.
        assertEquals(List.of("1033:nie ma gdzie", "1042:", "1043:słoiki"), zapisane);
    }

    @Test
    public void plikKtoryNieJestObrazemZostajeNietkniety() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, null
        Ankieta a = otworz("false");
        a.findViewById(R.id.ib_foto).performClick();
        ShadowActivity.IntentForResult aparat = shadowOf(a).getNextStartedActivityForResult();
        File plik = new File(((Uri) aparat.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] tresc = "nie obraz".getBytes("UTF-8");
        Files.write(plik.toPath(), tresc);
        shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_OK, null);
        // A file that does not decode as an image is left exactly as written, and no photo is
        // added.
        assertTrue(java.util.Arrays.equals(tresc, Files.readAllBytes(plik.toPath())));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.zdjecia_formatka)).getChildCount());
        assertEquals("", MySingleton.getInstance().getZdjecie());
        // Calling PhotoHandler.pictureTaken directly on the same file must also leave it
        // unchanged.
        new com.elnotia.entity.PhotoHandler(a, a).pictureTaken(Uri.fromFile(plik));
        assertTrue(java.util.Arrays.equals(tresc, Files.readAllBytes(plik.toPath())));
    }
}
