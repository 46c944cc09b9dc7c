/*
 * Holds process-wide state shared between screens: the last GPS coordinates and Location, user
 * data, the current address choice, the photo list, connectivity flags and the single BazaDanych.
 * initInstance must run before getInstance, which otherwise returns null. initDB must run before
 * getBaza returns anything, and getAddress reads its setting through getBaza. The class also
 * starts and stops MyServiceGPS, tracking whether it issued the start, and answers connectivity
 * questions through ConnectivityManager.
 */
package com.elnotia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.elnotia.entity.MyServiceGPS;

public class MySingleton {

	/**
	 * Null until initInstance runs. Each later call to initInstance replaces the object, and every
	 * value stored in the old one is lost.
	 */
	private static MySingleton instance;
	private double 	geo_lat=0.0,geo_lng=0.0;
	private Location location;
	private BazaDanych bazaDanych;
	private Intent gpsIntant;
	/**
	 * blokujKopieGPS starts true, and BazaDanych.PobierzBlokujKopieGPS returns it when no stored
	 * setting exists.
	 */
	private Boolean serviceStarted=false,blokujKopieGPS = true;
	/**
	 * zdjecie starts as an empty string, and the appending setter calls equals on it. If the
	 * forced setter stores null, the next append throws NullPointerException.
	 */
	private String user="",dodanyAdres = "",appInfo="",userId="0",v_softu="",sprzet="",zdjecie="",smieciKomentarz="";
	private int currAdres;
	private  Uri imageTake = null;
	private  Boolean gps_state = false,siec_state=false;
	private  Boolean pracuj_offline = false,punktyTestowe = false;
	private Context ankContext = null;
	private String address = "";
	private MySingleton(){
		
	}
	public static void initInstance(){
		 instance = new MySingleton();
		
	}
	public static MySingleton getInstance(){
		return instance;
		
	}

	public void setGeo(double lat,double lng){
		geo_lat = lat;
		geo_lng = lng;
	}
	public double getLat(){
		return geo_lat;
		
	}
	public double getLng(){
		return geo_lng;
	}
	
	public void setBlokujKopieGPS(Boolean flaga){
		blokujKopieGPS = flaga;
}
	public Boolean getPunktyTestowe(){
		return punktyTestowe;
}
	public void setPunktyTestowe(Boolean testowe){
		punktyTestowe = testowe;
}
	public Boolean getBlokujKopieGPS(){
	return blokujKopieGPS;
	}
	public  void setGeoLocation(Location location){
		this.location = location;
	}
	public Location getLastLocation(){
		return location;
	}
	public void initDB(Context con){
		bazaDanych = new BazaDanych(con);
	}
	public BazaDanych getBaza(){
		return bazaDanych;
	}
	/**
	 * The Intent is built once and reused. serviceStarted becomes true only when startService
	 * returns without throwing, and any exception is swallowed. A second call while started sends
	 * another start request to the same service.
	 */
	public void startGPSService(Context con){
		if(!serviceStarted){
			if(gpsIntant==null) gpsIntant = new Intent(con, MyServiceGPS.class);
		}
		try{
			con.startService(gpsIntant);
			serviceStarted = true;
		}catch(Exception e){}
	
	}
	public void stopGPSService(Context con){
		
		// A stop is sent only when this object recorded a start. The flag is cleared even if
		// stopService throws.
		if(serviceStarted){
			if(gpsIntant!=null){
				try{
				con.stopService(gpsIntant);
				}catch(Exception e){}
				serviceStarted = false;
			}
		}

	}
	public void setUser(String uName){
		user = uName;
	}
	public String getUser(){
		return user;
	}
	public int getAdres(){
		return currAdres;
	}
	public void ustawAdres(int adr){
		currAdres = adr;	
	}
	public void ustawDodanyAdres(String adr){
		dodanyAdres = adr;	
	}
	public String getDodanyAdres(){
		return dodanyAdres;
	}
	
	/**
	 * The comment picked in DodajKomentarz for the next container record; cleared after a save.
	 */
	public void setSmieciKomentarz(String komentarz){
		smieciKomentarz = komentarz;
	}
	public String getSmieciKomentarz(){
		return smieciKomentarz;
	}
	public void zerujSmieciKomentarz(){
		smieciKomentarz = "";
	}
	
	public void setImageTaken(Uri imag){
		imageTake = imag ;	
	}
	public  Uri getImageTaken(){
		return imageTake;
	}
	public  String getAppInfo(){
		return appInfo;
	}
	public void setAppInfo(String appI){
		appInfo = appI ;	
	}
	public  void setUserId(String id){
		userId = id;	
	}
	public  String getUserId(){
		return userId;
	}
	
	public  void setVsoft(String vSoft){
		v_softu = vSoft;
	}
	public  String getVsoft(){
		return v_softu;
	}
	public  void setSprzet(String ss){
		sprzet = ss;
	}
	public  String getSprzet(){
		return sprzet;
	}
	/**
	 * Replaces the list only when force is true. setZdjecie("", true) is the way to clear it.
	 */
	public  void setZdjecie(String zd,Boolean force){
		if(force) zdjecie = zd;
	}
	public  void setZdjecie(String zd){
		// Appends with a ";" separator: starting from "", adding "a.jpg" gives "a.jpg", and then
		// adding "b.jpg" gives "a.jpg;b.jpg".
		zdjecie = zdjecie.equals("") ? zd : zdjecie + ";" + zd;
	}
	public  String getZdjecie(){
		return zdjecie;
	}
	public void setGpsState(Boolean st){
		gps_state = st;
	}
	public  Boolean getGpsState(){
		return gps_state;
		
	}
	public void setSiecState(Boolean st){
		siec_state = st;
	}
	public  Boolean getSiecState(){
		return siec_state;
		
	}
	public  boolean isMyServiceRunning(Context con) {
		boolean result;
		
	    ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
	    // Asks the system which services are running, with no practical limit, and matches them by
	    // class name. The answer does not depend on the serviceStarted flag.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MyServiceGPS.class.getName().equals(service.service.getClassName())) {
	            result = true;
	            return result;
	        }
	    }
	    result= false;
	    
	    return result;
	}

	/**
	 * Returns true if Wi-Fi, mobile or the active network is connected or connecting, and false
	 * only when all three checks fail.
	 */
	public boolean isConnected(Context context){
	    boolean result = true;
	    ConnectivityManager cm =   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      

	    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (ni == null || !ni.isConnectedOrConnecting()) {
	        // Wi-Fi offline 
	        // Then check mobile network
	        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	        if (ni == null || !ni.isConnectedOrConnecting()) {
	            // Wi-Fi, Mobile  network disabled, check other
		        ni = cm.getActiveNetworkInfo();
		        if (ni == null || !ni.isConnectedOrConnecting()) {
		        	result = false;
		            
		        }
	        }
	    } 
	    return result;
	}
	/**
	 * Runs the same three checks but reports which one passed: 1 for Wi-Fi, 2 for mobile, 3 for
	 * another active network and 0 for none.
	 */
	public int isConnectedInt(Context context){
	    int result = 1;
	    ConnectivityManager cm =   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      

	    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (ni == null || !ni.isConnectedOrConnecting()) {
	        // Wi-Fi offline 
	        // Then check mobile network
	        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	        if (ni == null || !ni.isConnectedOrConnecting()) {
	            // Wi-Fi, Mobile  network disabled, check other
		        ni = cm.getActiveNetworkInfo();
		        if (ni == null || !ni.isConnectedOrConnecting()) {
		        	result = 0;
		            
		        }else result =3;
	        }else result =2;
	    }
	    return result;
	}
	public  void setAnktContext(Context con){
		ankContext = con;
		
	}
	public void setPracujOffline(Boolean pracuj){
		pracuj_offline = pracuj;
	}
	public  Boolean getPracujOffline(){
		return pracuj_offline;
		
	}
	public  void setAddress(String adr){
		address = adr;
	}
	public  String getAddress(){
		// Each call resets the address to the built-in default before reading the stored setting,
		// so a value given to setAddress is replaced here. Any exception, such as a null getBaza()
		// before initDB, is swallowed and leaves the default in place.
		address = "http://ankiety.example/clients/panel";

		try{
			String adr = getBaza().pobierzUstawienie("adres_docelowy");
			if(adr!=null && !adr.equals("")) address = adr;
		}catch(Exception e){}
		return address;
		
	}
	
	
}
