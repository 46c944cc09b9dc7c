/*
 * Smoke test for two screens: WidokZdjecia must come up without finishing, and each button on
 * OknoKontrolne is checked either for the activity it starts or for closing the screen.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EkranyTest {

    @Test
    public void widokZdjeciaIOknoKontrolne() {
        assertFalse(Robolectric.buildActivity(WidokZdjecia.class).setup().get().isFinishing());
        OknoKontrolne okno = Robolectric.buildActivity(OknoKontrolne.class).setup().get();
        okno.findViewById(R.id.b_lista_ankiet).performClick();
        // getNextStartedActivity removes the intent it returns, so the next click's check sees
        // only what that click started.
        assertEquals(ListaAnkiet.class.getName(), shadowOf(okno).getNextStartedActivity().getComponent().getClassName());
        okno.findViewById(R.id.b_logi).performClick();
        assertEquals(ListaOdpowiedziAnkietera.class.getName(), shadowOf(okno).getNextStartedActivity().getComponent().getClassName());
        assertFalse(okno.isFinishing());
        okno.findViewById(R.id.b_ustawienia).performClick();
        assertTrue(okno.isFinishing());
        // A fresh OknoKontrolne is built because the previous one is already finishing after
        // b_ustawienia, so b_wyloguj has to be checked on a screen that was not finishing.
        okno = Robolectric.buildActivity(OknoKontrolne.class).setup().get();
        okno.findViewById(R.id.b_wyloguj).performClick();
        assertTrue(okno.isFinishing());
    }
}
