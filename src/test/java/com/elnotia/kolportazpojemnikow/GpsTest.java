/*
 * Tests the GPS path in two ways, both against the shadowed LocationManager. First, MyServiceGPS
 * is started, a simulated fix is expected to reach MySingleton, and fixes sent after the service
 * is destroyed must not. Second, the ib_gps_stat button on Ankieta is expected to start or stop
 * the service, depending on whether the GPS provider is enabled and whether ActivityManager lists
 * the service as running. The main looper is idled after each step so queued listener callbacks
 * and handlers run before anything is asserted.
 */
package com.elnotia.kolportazpojemnikow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.elnotia.PomocTestow;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.MyServiceGPS;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * The shadow of this manager holds the provider states, the registered listeners and the
     * simulated fixes for each test.
     */
    private static LocationManager lokalizacja() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void pozycjaZGpsDocieraDoMySingletonDoZatrzymaniaUslugi() {
        // The provider is enabled before the service starts, so the service has an enabled GPS
        // provider to listen to when simulateLocation is called.
        shadowOf(lokalizacja()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<MyServiceGPS> usluga = Robolectric.buildService(MyServiceGPS.class).create().startCommand(0, 1);
        // Idling lets whatever the service queued on the main looper at start run before the fix
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.4285);
        fix.setLongitude(14.5528);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lokalizacja()).simulateLocation(fix);
        // The fix reaches the listeners through the main looper, so MySingleton is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Delta 0: the coordinates must pass through unchanged.
        assertEquals(53.4285, MySingleton.getInstance().getLat(), 0);
        assertEquals(14.5528, MySingleton.getInstance().getLng(), 0);
        assertEquals(53.4285, MySingleton.getInstance().getLastLocation().getLatitude(), 0);

        // a stopped service gives GPS and network back: later fixes no longer reach MySingleton
        usluga.destroy();
        assertTrue(shadowOf(lokalizacja()).getLocationUpdateListeners().isEmpty());
        // Only the latitude changes, so an unchanged getLat below shows the second fix reached
        // nothing.
        fix.setLatitude(53.44);
        shadowOf(lokalizacja()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(53.4285, MySingleton.getInstance().getLat(), 0);
        // the service's own 10 s wait ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void przelacznikGpsWAnkiecieZatrzymujeIUruchamiaUsluge() {
        // Server data and pobierzDane are prepared before Ankieta is built with ID_ANKIETY "10".
        PomocTestow.serwer();
        PomocTestow.pobierzDane("ankieter", "7");
        shadowOf(lokalizacja()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Ankieta ankieta = Robolectric.buildActivity(Ankieta.class,
                new Intent().putExtra("ID_ANKIETY", "10").putExtra("PHOTO_MODE", "false")).setup().get();
        // Services started while Ankieta was set up are cleared and the toast log is reset, so the
        // checks below see only what the clicks cause.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShadowToast.reset();
        View gps = ankieta.findViewById(R.id.ib_gps_stat);
        // With the provider off, the click is expected to show a toast, leave getGpsState false
        // and start no service.
        gps.performClick();
        assertEquals("Usługa GPS jest wyłączona", ShadowToast.getTextOfLatestToast());
        assertFalse(MySingleton.getInstance().getGpsState());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(lokalizacja()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once the provider is enabled, the same click sets the state true and starts
        // MyServiceGPS.
        gps.performClick();
        assertTrue(MySingleton.getInstance().getGpsState());
        assertEquals(MyServiceGPS.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // on a device getRunningServices lists the app's own running service
        ActivityManager.RunningServiceInfo dziala = new ActivityManager.RunningServiceInfo();
        dziala.service = new ComponentName(ankieta, MyServiceGPS.class);
        // The third click is expected to stop the service only once the service is listed as
        // running; setServices makes the shadow ActivityManager report it.
        shadowOf((ActivityManager) ankieta.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(dziala));
        gps.performClick();
        assertFalse(MySingleton.getInstance().getGpsState());
        assertEquals(MyServiceGPS.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
