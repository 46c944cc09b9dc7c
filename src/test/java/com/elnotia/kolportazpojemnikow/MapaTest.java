/*
 * Opens Mapa under Robolectric with a user and a position set in MySingleton, then reads back the
 * GoogleMap held by the map fragment. The map must hold exactly one marker at that position,
 * titled with the user, with a snippet starting with the coordinates and the address, and a camera
 * centred there at zoom 10.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    @Test
    public void znacznikNaBiezacejPozycji() {
        PomocTestow.baza();
        MySingleton.getInstance().setUser("ankieter");
        MySingleton.getInstance().setGeo(53.4285, 14.5528);
        Mapa mapa = Robolectric.buildActivity(Mapa.class).setup().get();
        GoogleMap map = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, map.getMarkers().size());
        MarkerOptions znacznik = map.getMarkers().get(0);
        // A delta of 0 requires exactly the double passed to setGeo.
        assertEquals(53.4285, znacznik.getPosition().latitude, 0);
        assertEquals(14.5528, znacznik.getPosition().longitude, 0);
        assertEquals("ankieter", znacznik.getTitle());
        // Two spaces separate the longitude from the address, and only the start of the snippet is
        // compared.
        assertTrue(znacznik.getSnippet().startsWith("Lat: 53.4285 Lng: 14.5528  " + MySingleton.getInstance().getAddress()));
        assertEquals(53.4285, map.getCameraTarget().latitude, 0);
        assertEquals(14.5528, map.getCameraTarget().longitude, 0);
        assertEquals(10f, map.getCameraZoom(), 0);
    }
}
