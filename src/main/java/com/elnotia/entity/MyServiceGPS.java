/*
 * On start, the service registers itself for updates from the "gps" provider (100 ms, 1 m) and the
 * "network" provider (1000 ms, 30 m), then runs SubmitLocationTask. Each fix overwrites the
 * latitude, longitude and accuracy fields and is pushed to MySingleton. The task starts a 10 s
 * timer on the main thread, then busy-waits in the background until a usable accuracy arrives or
 * the timer fires. On success it removes the updates.
 */
package com.elnotia.entity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Service that registers for GPS and network fixes, keeps the latest one in fields and hands it to
 * MySingleton, and reports it once it is accurate enough or the wait runs out.
 */
public class MyServiceGPS extends Service implements LocationListener {
	private final	String	DEBUG_TAG="[GPS Ping]";
	private	double	latitude;
	private	double	longitude;
	private	LocationManager	lm;
	/**
	 * This field is volatile because the listener writes it on the main thread while the
	 * background loop in doInBackground reads it.
	 */
	private	volatile double	accuracy;

	private boolean locationReported=false;
	/**
	 * The 10 s timer sets this flag and the wait loop reads it, so it lets the loop end when no
	 * good fix arrives.
	 */
	private volatile boolean locationTimeExpired=false;

	@Override
	public	void	onLocationChanged(Location location){
		Log.d(DEBUG_TAG,"onLocationChanged");
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		// Accuracy is in metres. The wait loop treats 0 as "no fix yet".
		accuracy=location.getAccuracy();
		MySingleton.getInstance().setGeo(latitude,longitude);
		MySingleton.getInstance().setGeoLocation(location);
		Toast.makeText(getApplicationContext(),"Lat = "+latitude+" Lng = "+longitude+" accuracy = "+accuracy,Toast.LENGTH_LONG).show();
	}

	@Override
	public	void	onProviderDisabled(String	provider){
		Log.d(DEBUG_TAG,"onProviderDisabled");
		Toast.makeText(getApplicationContext(),"Attempted to ping your location, and GPS was disabled.",Toast.LENGTH_LONG).show();
	}

	@Override
	public	void	onProviderEnabled(String provider)	{
		Log.d(DEBUG_TAG,"onProviderEnabled");
		// This registers for "gps" again, with the same 100 ms and 1 m as onStart, whichever
		// provider was enabled.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,	100,	1,	this);
	}

	@Override
	public	void	onStatusChanged(String	provider,	int	status,	Bundle	extras)	{
		Log.d(DEBUG_TAG,"onStatusChanged");
		Toast.makeText(getApplicationContext(),"Zmieniony status",Toast.LENGTH_LONG).show();
	}

	@Override
	public	void	onCreate()	{
		Log.d(DEBUG_TAG,"onCreate");
	}

	@Override
	public	void	onDestroy()	{
		Log.d(DEBUG_TAG,"onDestroy");
		// lm is assigned only in onStart.
		lm.removeUpdates(this);
	}

	@Override
	public	IBinder	onBind(Intent	intent)	{
		Log.d(DEBUG_TAG,"onBind");
		return	null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.d(DEBUG_TAG,"onStart");
		Criteria	criteria;
		criteria=new	Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);


		lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		String	providerName=lm.getBestProvider(criteria,	true);
		// The listener gets updates at most every 100 ms and after at least 1 m of movement. The
		// network line below uses 1000 ms and 30 m.
		lm.requestLocationUpdates("gps",100,1,this);
		lm.requestLocationUpdates("network",1000,30,this);
		Log.d(DEBUG_TAG,lm.toString());
		// The task starts after registration, so fixes can arrive while it waits.
		new SubmitLocationTask(this).execute();

	}

	private class SubmitLocationTask extends AsyncTask<String, Void, Boolean>{
		private Service service;
        private Context	context;
		public SubmitLocationTask(Service service){
			this.service = service;
			this.context = service;
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the Handler inside locationTimer posts to
			// the main looper.
			locationTimer();
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// success is false only when doInBackground threw. locationReported is set in the same
			// step that returns true.
			if (success && locationReported){
				lm.removeUpdates(MyServiceGPS.this);
				MyServiceGPS.this.onDestroy();			
			}
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			try{
				SimpleDateFormat	df=new	SimpleDateFormat("M/d/yy h:mm a");
				Date	todaysDate=new	Date(System.currentTimeMillis());
				String	currentDateTime=df.format(todaysDate);

				// The loop exits once the accuracy is nonzero and at most 100. For example, 0 or
				// 150 keeps waiting and 40 stops it. After 10 s it stops anyway and reports the
				// latest values, which may still be zero.
				while ((accuracy > 100 || accuracy == 0) && !locationTimeExpired){//wait for valid location fix...				
				}
				Toast.makeText(getApplicationContext(),currentDateTime +" Lat = "+latitude+" Lng = "+longitude+" dokładność = "+accuracy,Toast.LENGTH_LONG).show();

				locationReported = true;
				return true;
			} catch (Exception e){
				return false;
			}
		}

	}
	private void locationTimer()
	{
		// The timer runs once: after 10000 ms it sets locationTimeExpired, which ends the wait
		// loop.
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		        locationTimeExpired = true;
		    }
		}, 10000);
				
	}
}
