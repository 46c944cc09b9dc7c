/*
 * Shows a Google map with a single marker at the latitude and longitude held in MySingleton. The
 * marker's title is the current user, and its snippet holds the coordinates and the server
 * address. The camera first jumps to zoom 15 on the point, then animates out to zoom 10.
 */
package com.elnotia.kolportazpojemnikow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnotia.app.MySingleton;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Mapa extends FragmentActivity {
    private GoogleMap map;
    /**
     * The initial value is replaced in onCreate before it is used.
     */
    private LatLng pozycja = new LatLng(53.558, 9.927); 
    private LatLng KIEL = new LatLng(53.551, 9.993);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa);

    	GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Getting a reference to the map
        SupportMapFragment smF = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // getMap can return null when the map is not ready, which the check below guards.
        map = smF.getMap();

        pozycja = new LatLng(MySingleton.getInstance().getLat(),MySingleton.getInstance().getLng()); 
        // Check if we were successful in obtaining the map.
        if (map != null) {
            String msg = "Lat: "+MySingleton.getInstance().getLat()+" Lng: "+MySingleton.getInstance().getLng()+"  "+MySingleton.getInstance().getAddress()+" ";
    		String usr = MySingleton.getInstance().getUser();
    		// A missing user gives the marker an empty title.
    		if (usr==null)
    			usr = "";
            map.addMarker(new MarkerOptions().position(pozycja)
                    .title(usr)
                	.snippet(msg));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pozycja, 15));
            // The duration is in milliseconds, so 2000 gives a two-second zoom from 15 to 10, with
            // no callback.
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

        }
        
        
    }

}
