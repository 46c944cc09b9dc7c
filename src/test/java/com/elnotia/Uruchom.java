package com.elnotia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.serwer.SerwerBiura;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the program in Robolectric as Android does, through the
 * manifest's Application, with the office server stand-in running, opens the launcher Login or the
 * screen named by -Dekran=..., prints the texts it shows and saves a PNG of it. Any other screen than
 * Login gets the surveys and the address base first, through the update screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Uruchom {

    @Test
    public void uruchom() throws Exception {
        SerwerBiura serwer = PomocTestow.serwer();
        String ekran = System.getProperty("ekran", "Login");
        Intent intent = new Intent();
        if (!ekran.equals("Login")) {
            PomocTestow.pobierzDane("ankieter", "7");
            HashMap<String, String> ankieta = PomocTestow.baza().pobierzListeAnkiet().get(0);
            intent.putExtra("ID_ANKIETY", ankieta.get("id_kategorii"));
            intent.putExtra("PHOTO_MODE", "false");
        }
        Class<?> klasa = Class.forName("com.elnotia.kolportazpojemnikow." + ekran);
        intent.setClassName("com.elnotia.kolportazpojemnikow", klasa.getName());
        Activity activity = Robolectric.buildActivity(klasa.asSubclass(Activity.class), intent).setup().get();
        System.out.println("Serwer biura: " + serwer.adres() + ", użytkownik: " + MySingleton.getInstance().getUser());
        System.out.println("Ekran " + ekran + ":");
        View widok = activity.getWindow().getDecorView();
        wypisz(widok);
        Bitmap obraz = Bitmap.createBitmap(widok.getWidth(), widok.getHeight(), Bitmap.Config.ARGB_8888);
        widok.draw(new Canvas(obraz));
        File plik = new File("target/ekran-" + ekran + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(plik)) {
            obraz.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + plik);
    }

    private static void wypisz(View widok) {
        if (widok.getVisibility() != View.VISIBLE) {
            return;
        }
        if (widok instanceof TextView) {
            TextView tekst = (TextView) widok;
            String napis = tekst.getText().length() > 0 ? tekst.getText().toString() : "[" + tekst.getHint() + "]";
            System.out.println("  " + widok.getClass().getSimpleName() + ": " + napis);
        } else if (widok.getContentDescription() != null) {
            System.out.println("  " + widok.getClass().getSimpleName() + ": " + widok.getContentDescription());
        }
        if (widok instanceof ViewGroup) {
            ViewGroup grupa = (ViewGroup) widok;
            for (int i = 0; i < grupa.getChildCount(); i++) {
                wypisz(grupa.getChildAt(i));
            }
        }
    }
}
