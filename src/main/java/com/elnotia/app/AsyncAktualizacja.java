/*
 * Synchronises survey data and address bases from the server into local storage on a background
 * thread, showing progress on a bar and an optional text label. doInBackground reads the last
 * update date and the local survey ids, then runs five stages in order, each through the same HTTP
 * client and URL: surveys with their questions and answers, address bases, their districts, their
 * streets and their points. Each finished stage raises syncCount. onPostExecute opens the survey
 * list and closes the calling activity only when all five stages have counted. The new update date
 * is written only after the last stage, so a failed run is asked for again from the same date.
 */
package com.elnotia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.kolportazpojemnikow.ListaAnkiet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask whose String result is always null and unused; the Integer progress values are
 * percentages from 0 upward, passed to the progress bar.
 */
public class AsyncAktualizacja extends AsyncTask<String,Integer,String> {

	private ProgressBar pbM;
	private Activity activity;
	private TextView infoTv;
	/**
	 * Number of stages finished so far; onPostExecute compares it with ilosc to tell a full run
	 * from one stopped by an exception.
	 */
	private int syncCount = 0;
	/**
	 * Count of syncCount increments in doInBackground that make a run complete; changing the
	 * number of stages needs this changed too.
	 */
	private int ilosc = 5;
	/**
	 * Denominator of the progress percentage; each stage resets it to its own item total, or to
	 * the server's "cnt" in the paged stages.
	 */
	private int ilosc_pozycji = 0;
	/**
	 * Numerator of the progress percentage: items handled so far in the current stage, also shown
	 * as "done/total" in the label.
	 */
	private int posrednia = 0;
	/**
	 * Stage label put in front of the counters in the info text.
	 */
	private String typ = "";
	
	
	/**
	 * Leaves infoTv null, so every label update is skipped and only the bar is shown.
	 */
	public AsyncAktualizacja(ProgressBar pb, Activity act){
		this.pbM = pb;
		this.activity = act;
	}
	
	/**
	 * Same as the two-argument form, plus a label that shows the stage name and item counters.
	 */
	public AsyncAktualizacja(ProgressBar pb, Activity act, TextView i){
		this.pbM = pb;
		this.activity = act;
		this.infoTv = i;
	}
	
	/**
	 * Runs on the UI thread before the background work, showing the bar and, when given, the
	 * label.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pbM.setVisibility(ProgressBar.VISIBLE);
		if(infoTv != null){
			this.infoTv.setVisibility(TextView.VISIBLE);
		}
	}
	
    @Override
    protected void onProgressUpdate (Integer... values) {
        super.onProgressUpdate(values[0]);
        this.pbM.setProgress(values[0]);
        if(infoTv != null){
        	// Built from fields that doInBackground set before calling publishProgress; for stage
        	// "Dane ankiet" with 5 of 20 items done it reads "Dane ankiet: 5/20".
        	String tmp = this.typ+": "+String.valueOf(this.posrednia)+"/"+String.valueOf(this.ilosc_pozycji);
        	this.infoTv.setText(tmp);
        }
    }
    
    /**
     * Always hides and zeroes the bar, but navigates away only when every stage finished; after an
     * exception the label stays visible and the activity stays open.
     */
    @Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		this.pbM.setVisibility(ProgressBar.INVISIBLE);
		this.pbM.setProgress(0);
		if(this.syncCount == this.ilosc){
			if(infoTv != null){
	        	this.infoTv.setVisibility(TextView.INVISIBLE);
	        }
			Toast.makeText(this.activity,"Aktualizacja zakończona",Toast.LENGTH_LONG).show();
			//AKTUALIZACJA JEST ZAKONCZONA
			Intent stronaGlowna = new Intent(this.activity,ListaAnkiet.class);
			// Starting the survey list before finish() makes it replace the current screen rather
			// than returning to the one below.
			this.activity.startActivity(stronaGlowna);
			this.activity.finish();
		}	
	}

	/**
	 * Runs the whole synchronisation and returns null; any exception from the network, JSON
	 * parsing or storage jumps to the catch below and skips every later stage, including the date
	 * update.
	 */
	@Override
	protected String doInBackground(String... params) {
    	int paczka = 0;
    	int tmp_ilosc_pozycji = 0;
    	String[] ress_ankiety;	
	 	String [] ress_pytania;
	 	String [] ress_odpowiedzi;
	 	String message;
	 	String [] ress_ankiety_aktualne;	
	 	String [] id_bazy_adresowej = new String[0];
	 	String [] local_ankietyId = null;
	 	String [] ankiety_id = null;
	 	// Date of the last successful run, sent with every request so the server can limit its
	 	// replies.
	 	String data_aktualizacji = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();
	 	ArrayList<HashMap<String, String>> ankiety_lokalne = MySingleton.getInstance().getBaza().pobierzListeAnkiet();
	 	// Snapshot of the local survey ids taken before any download; they are later compared with
	 	// the server's current list to find surveys to delete.
	 	if(ankiety_lokalne!= null && ankiety_lokalne.size() > 0) {
	 		int iloscAnkiet = ankiety_lokalne.size();	
	 		try {
				local_ankietyId = new String [iloscAnkiet];
				for ( int i = 0; i < iloscAnkiet; i++){
					HashMap<String, String> wiersz = ankiety_lokalne.get(i);
					local_ankietyId[i] = wiersz.get("id");
				}
			} catch (Exception e) {}
	 	} 
	 	
	 	// One client serves every request in the run and is shut down in the finally block whether
	 	// the stages end or fail.
	 	HttpClient httpclient = new DefaultHttpClient();
	 	try {
			this.typ = "Dane ankiet";
			// This HttpPost object is reused for all later requests; only its form entity changes,
			// so every request goes to the same script with a different "utype".
			HttpPost httppost = new HttpPost(MySingleton.getInstance().getAddress()+"/templates/mobile/mobile_aktualizacja.php");
			List<NameValuePair> nameValuePairs; 
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
			nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
			nameValuePairs.add(new BasicNameValuePair("utype", "ank"));
			nameValuePairs.add(new BasicNameValuePair("id_user", MySingleton.getInstance().getUserId()));
						
           	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
           	HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String result = inputStreamToString(is).toString().trim();         
			
			// Cleans the reply before parsing: a non-brace first character drops exactly one
			// character, and a non-brace last character cuts everything after the last "}". So
			// "#{"mm":"true"}xyz" becomes {"mm":"true"}. An empty reply makes substring throw and
			// ends the run through the catch.
			String tmp_string = result.substring(0,1);
			if(!tmp_string.equals("{")){
				result = result.substring(1);
			}
			
			tmp_string = result.substring(result.length()-1);
			if(!tmp_string.equals("}")){
				result = result.substring(0,result.lastIndexOf("}")+1);
			}
			
			// "mm" must be present or getString throws; only the value "true" makes the arrays
			// below get read, any other value leaves all three lists empty.
			JSONObject jsonObject = new JSONObject(result);
			message = jsonObject.getString("mm");

			JSONArray a_ress_ankiety = null;
			JSONArray a_ress_pytania = null;
			JSONArray a_ress_odpowiedzi = null;
			
			ress_ankiety = new String[0];
			ress_pytania = new String[0];
			ress_odpowiedzi = new String[0];			
			
			if(message != null && message.equals("true")){
				a_ress_ankiety = new JSONArray(jsonObject.getString("ankiety"));
				a_ress_pytania = new JSONArray(jsonObject.getString("pytania"));
				a_ress_odpowiedzi = new JSONArray(jsonObject.getString("odpowiedzi"));
			}
			
			
			// id_bazy_adresowej is filled only here. If no survey array arrives it stays empty, and
			// the address-base stages below have nothing to fetch.
			if(a_ress_ankiety != null){
				ress_ankiety = new String[a_ress_ankiety.length()];
				// Sized to the survey count so each survey's address-base id sits at the same
				// index as the survey.
				id_bazy_adresowej = new String[a_ress_ankiety.length()];
				 for (int i = 0; i < a_ress_ankiety.length(); i++){
					 ress_ankiety[i] = a_ress_ankiety.get(i).toString();
				 }
			}
			
			if(a_ress_pytania != null){
				ress_pytania = new String[a_ress_pytania.length()];
				 for (int i = 0; i < a_ress_pytania.length(); i++){
					 ress_pytania[i] = a_ress_pytania.get(i).toString();
				 }
			}		
			
			if(a_ress_odpowiedzi != null){
				ress_odpowiedzi = new String[a_ress_odpowiedzi.length()];
				 for (int i = 0; i < a_ress_odpowiedzi.length(); i++){
					 ress_odpowiedzi[i] = a_ress_odpowiedzi.get(i).toString();
				}
			}
			
			// One progress scale for the whole first stage; with 3 surveys, 5 questions and 12
			// answers it is 20, and after the fifth item the bar shows 5*100/20 = 25. When all
			// lists are empty no loop runs, so the zero total is never divided by.
			this.ilosc_pozycji = ress_ankiety.length+ress_pytania.length+ress_odpowiedzi.length;
			
			// Counts the first stage before its rows are written; an exception in the loops below
			// still leaves this count in place.
			this.syncCount++;
			this.posrednia = 0;
			for (int i = 0; i < ress_ankiety.length; i++){
				this.posrednia++;
				this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
				JSONObject ankieta = new JSONObject(ress_ankiety[i]);
				// Address-base ids are collected in survey order and may repeat when two surveys
				// share a base; the later stages skip repeats.
				id_bazy_adresowej[i] = ankieta.getString("id_bazy_adresowej");
				MySingleton.getInstance().getBaza().updateAnkiety(ankieta.getString("id"), ankieta.getString("id_kategorii"), ankieta.getString("id_bazy_adresowej"), ankieta.getString("opis"), ankieta.getString("opublikowana"));
				// A short pause between writes, taken for every row of this stage.
				SystemClock.sleep(10);
			}
			
			for (int i = 0; i < ress_pytania.length; i++){
				this.posrednia++;
				this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
				JSONObject pytania = new JSONObject(ress_pytania[i]);
				MySingleton.getInstance().getBaza().updatePytania(pytania.getString("id"), pytania.getString("id_ankiety"), pytania.getString("tytul"), pytania.getString("typ"));
				SystemClock.sleep(10);
			}
				
			for (int i = 0; i < ress_odpowiedzi.length; i++){
				this.posrednia++;
				this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
				JSONObject odpowiedzi = new JSONObject(ress_odpowiedzi[i]);
				odpowiedzi.getString("id");
				odpowiedzi.getString("id_pytania");
				odpowiedzi.getString("odpowiedz");
				MySingleton.getInstance().getBaza().updateOdpowiedzi(odpowiedzi.getString("id"), odpowiedzi.getString("id_pytania"), odpowiedzi.getString("odpowiedz"), odpowiedzi.getString("domyslnie_zaznaczona"), odpowiedzi.getString("wartosc_tekstowa"));
				SystemClock.sleep(10);
			}
			
			// Second request of the stage: the list of surveys currently valid for this user, used
			// only for deleting local surveys.
			this.typ = "Dane aktualnych ankiet"; 
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
			nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
			nameValuePairs.add(new BasicNameValuePair("utype", "ank_aktualizacja_user"));
			nameValuePairs.add(new BasicNameValuePair("id_user", MySingleton.getInstance().getUserId()));			
           	// Only the entity is replaced; the earlier request object and its URL are reused.
           	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
           	
           	response = httpclient.execute(httppost);	
			entity = response.getEntity();
			is = entity.getContent();
			result = inputStreamToString(is).toString().trim();         
			
			tmp_string = result.substring(0,1);
			if(!tmp_string.equals("{")){
				result = result.substring(1);
			}
			
			tmp_string = result.substring(result.length()-1);
			if(!tmp_string.equals("}")){
				result = result.substring(0,result.lastIndexOf("}")+1);
			}
			
			JSONObject jsonObject2 = new JSONObject(result);
			message = jsonObject2.getString("mm");

			JSONArray a_ress_ankiety_aktualne = null;
			
			ress_ankiety_aktualne = new String[0];		
			
			// ankiety_id stays null unless the reply says "true", which turns off deletion below.
			if(message != null && message.equals("true")){
				a_ress_ankiety_aktualne = new JSONArray(jsonObject2.getString("ankiety"));
			}
			
			if(a_ress_ankiety_aktualne != null){
				ress_ankiety_aktualne = new String[a_ress_ankiety_aktualne.length()];
				ankiety_id = new String[a_ress_ankiety_aktualne.length()];
				 for (int i = 0; i < a_ress_ankiety_aktualne.length(); i++){
					 ress_ankiety_aktualne[i] = a_ress_ankiety_aktualne.get(i).toString();
				 }
			}
			
			for (int i = 0; i < ress_ankiety_aktualne.length; i++){
				JSONObject ankieta = new JSONObject(ress_ankiety_aktualne[i]);
				ankiety_id[i] = ankieta.getString("id");
			}
	
			
	     	// Deletes any survey known locally before the run that is missing from the server's
	     	// current list. Nothing is deleted when the server list is missing or empty, or when
	     	// there were no local surveys.
	     	if(local_ankietyId!= null && ankiety_id != null && ankiety_id.length > 0) {
		 		for ( int k =0; k < local_ankietyId.length; k++){
		 			if (!Arrays.asList(ankiety_id).contains(local_ankietyId[k])) {
		 				MySingleton.getInstance().getBaza().usunAnkiete(local_ankietyId[k]);
		 			}
		 		}
    		}
		       	
			// Joins the collected base ids with commas, so ["4","7","4"] becomes "4,7,4"; repeats
			// are sent as they are.
			String all_ids = "";
			for (int j = 0; j < id_bazy_adresowej.length; j++){	
				if(j==0){
					all_ids = id_bazy_adresowej[j];
				}
				else{
					all_ids = all_ids + "," + id_bazy_adresowej[j]; 
				}
			}
			Log.e("AAAAAAAA","all_ids "+all_ids+" /all_ids");
			// Without any surveys the string stays empty and the check request is not sent.
			if(!all_ids.equals("")){
				nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
				nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
				nameValuePairs.add(new BasicNameValuePair("utype", "badr_check"));
				nameValuePairs.add(new BasicNameValuePair("id_bazy_adresowej", all_ids));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
				entity = response.getEntity();
				is = entity.getContent();
				result = inputStreamToString(is).toString().trim();         
	
				// Unlike the other replies, this one is parsed without the brace trimming, so any
				// extra character around the JSON makes the constructor throw.
				JSONObject jsonObject3 = new JSONObject(result);
				message = jsonObject3.getString("mm");
	
				JSONArray a_ress_bazy_adresowe_checked = null;
				String [] ress_bazy_adresowe_checked;
				ress_bazy_adresowe_checked = new String[0];		
				
				if(message != null && message.equals("true")){
					a_ress_bazy_adresowe_checked = new JSONArray(jsonObject3.getString("bazy_adresowe"));
				}
				
				if(a_ress_bazy_adresowe_checked != null){
						ress_bazy_adresowe_checked = new String[a_ress_bazy_adresowe_checked.length()];
						// When the check reply says "true", its "bazy_adresowe" ids replace the
						// survey-derived list and its length, and every later stage works from
						// this new list.
						id_bazy_adresowej = new String[a_ress_bazy_adresowe_checked.length()];
						 for (int i = 0; i < a_ress_bazy_adresowe_checked.length(); i++){
							 ress_bazy_adresowe_checked[i] = a_ress_bazy_adresowe_checked.get(i).toString();
					}
				}
	
				 for (int i = 0; i < ress_bazy_adresowe_checked.length; i++){
						JSONObject ankieta = new JSONObject(ress_bazy_adresowe_checked[i]);
						id_bazy_adresowej[i] = ankieta.getString("id");
						SystemClock.sleep(10);
					}
	
			}
			
			// Address-base stage: one request per distinct base id, writing the base records.
			this.typ = "Bazy adresowe";
			Log.e("AAAAAAAA","id_bazy_adresowej.lengt "+id_bazy_adresowej.length+" /id_bazy_adresowej.lengt");
			// Holds the ids already requested in this stage at the index where they were first
			// met; all slots start null. contains() on the growing array skips repeated ids, so
			// "4,7,4" leads to requests for 4 and 7 only.
			String[] tmp_id_bazy_adresowej = new String[id_bazy_adresowej.length];
			for (int j = 0; j < id_bazy_adresowej.length; j++){	
				if (!Arrays.asList(tmp_id_bazy_adresowej).contains(id_bazy_adresowej[j])) {
					tmp_id_bazy_adresowej[j] = id_bazy_adresowej[j];
					nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
					nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
					nameValuePairs.add(new BasicNameValuePair("utype", "badr"));
					nameValuePairs.add(new BasicNameValuePair("id_bazy_adresowej", id_bazy_adresowej[j]));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpclient.execute(httppost);
					entity = response.getEntity();
					is = entity.getContent();
					result = inputStreamToString(is).toString().trim();         
					
					tmp_string = result.substring(0,1);
					if(!tmp_string.equals("{")){
						result = result.substring(1);
					}
					
					tmp_string = result.substring(result.length()-1);
					if(!tmp_string.equals("}")){
						result = result.substring(0,result.lastIndexOf("}")+1);
					}
					
					jsonObject2 = new JSONObject(result);
					
					message = jsonObject2.getString("mm");
		
					JSONArray a_ress_bazy_adresowe = null;
					String [] ress_bazy_adresowe;
					ress_bazy_adresowe = new String[0];		
					
					if(message != null && message.equals("true")){
						a_ress_bazy_adresowe = new JSONArray(jsonObject2.getString("bazy_adresowe"));
					}
					
					if(a_ress_bazy_adresowe != null){
							ress_bazy_adresowe = new String[a_ress_bazy_adresowe.length()];
							for (int i = 0; i < a_ress_bazy_adresowe.length(); i++){
								ress_bazy_adresowe[i] = a_ress_bazy_adresowe.get(i).toString();
						}
					}
		
					// Progress here is rows in the current reply over the number of ids, and
					// posrednia restarts for every base.
					this.ilosc_pozycji = id_bazy_adresowej.length;
					this.posrednia = 0;
					for (int i = 0; i < ress_bazy_adresowe.length; i++){
						this.posrednia++;
						this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
						JSONObject baza_adresowa = new JSONObject(ress_bazy_adresowe[i]);
		               
						// Writes one address-base row with its name, date and modification date.
						MySingleton.getInstance().getBaza().updateBazyAdresowe(baza_adresowa.getString("id"), baza_adresowa.getString("nazwa"), baza_adresowa.getString("data"), baza_adresowa.getString("data_modyfikacji"));
						SystemClock.sleep(10);
					}
				}
			}

			// Counts the address-base stage, which has no increment of its own, together with the
			// start of the district stage.
			this.syncCount++;
			this.typ = "Dzielnice baz adresowych";
			this.posrednia = 0;
			// A fresh tracking array, so the repeat check restarts for this stage.
			tmp_id_bazy_adresowej = new String[id_bazy_adresowej.length];
			for (int j = 0; j < id_bazy_adresowej.length; j++){
				if (!Arrays.asList(tmp_id_bazy_adresowej).contains(id_bazy_adresowej[j])) {
					tmp_id_bazy_adresowej[j] = id_bazy_adresowej[j];
					
					nameValuePairs = new ArrayList<NameValuePair>(5);
					nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
					nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
					nameValuePairs.add(new BasicNameValuePair("utype", "badr_dzielnice"));
					nameValuePairs.add(new BasicNameValuePair("id_bazy_adresowej", id_bazy_adresowej[j]));
					// paczka has not been changed yet at this point, so every district request
					// asks from offset 0 in a single request.
					nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(paczka)));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpclient.execute(httppost);
					entity = response.getEntity();
					is = entity.getContent();
					result = inputStreamToString(is).toString().trim();         
		
					tmp_string = result.substring(0,1);
					if(!tmp_string.equals("{")){
						result = result.substring(1);
					}
					
					tmp_string = result.substring(result.length()-1);
					if(!tmp_string.equals("}")){
						result = result.substring(0,result.lastIndexOf("}")+1);
					}
					
					jsonObject2 = new JSONObject(result);
					message = jsonObject2.getString("mm");
		
					JSONArray a_ress_dzielnice_bazy_adresowej = null;
					String [] ress_dzielnice_bazy_adresowej;
					ress_dzielnice_bazy_adresowej = new String[0];		
					
					if(message != null && message.equals("true")){
						a_ress_dzielnice_bazy_adresowej = new JSONArray(jsonObject2.getString("dzielnice_bazy_adresowe"));
					}
					
					if(a_ress_dzielnice_bazy_adresowej != null){
							ress_dzielnice_bazy_adresowej = new String[a_ress_dzielnice_bazy_adresowej.length()];
							for (int i = 0; i < a_ress_dzielnice_bazy_adresowej.length(); i++){
								ress_dzielnice_bazy_adresowej[i] = a_ress_dzielnice_bazy_adresowej.get(i).toString();
						}
					}
		
					// Totals reset per base while posrednia keeps counting across bases in this
					// stage.
					this.ilosc_pozycji = ress_dzielnice_bazy_adresowej.length;
					for (int i = 0; i < ress_dzielnice_bazy_adresowej.length; i++){
						this.posrednia++;
						this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
						JSONObject dzielnice_bazy = new JSONObject(ress_dzielnice_bazy_adresowej[i]);
		               
						// The district is stored with the base id it was requested for, taken from
						// the outer loop, together with a constant "1".
						MySingleton.getInstance().getBaza().updateDzielniceBazyAdresowe(dzielnice_bazy.getString("id"), dzielnice_bazy.getString("nazwa"), "1", id_bazy_adresowej[j]);
						SystemClock.sleep(1);
					}
				}
			}
			
			// Counts the district stage; the street stage follows with its own paging.
			this.syncCount++;
			this.typ = "Ulice baz adresowych";
			this.posrednia = 0;
			tmp_id_bazy_adresowej = new String[id_bazy_adresowej.length];
			for (int j = 0; j < id_bazy_adresowej.length; j++){
				if (!Arrays.asList(tmp_id_bazy_adresowej).contains(id_bazy_adresowej[j])) {
					tmp_id_bazy_adresowej[j] = id_bazy_adresowej[j];
					// Offset and remaining count restart for each base, so a new base is fetched
					// from its first row.
					paczka = 0;
					tmp_ilosc_pozycji = 0;
					
					// fetched in packages of 100 rows until the reported count is exhausted
					do{
						nameValuePairs = new ArrayList<NameValuePair>(5);
						nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
						nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
						nameValuePairs.add(new BasicNameValuePair("utype", "badr_ulice"));
						nameValuePairs.add(new BasicNameValuePair("id_bazy_adresowej", id_bazy_adresowej[j]));
						nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(paczka)));
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						response = httpclient.execute(httppost);
						entity = response.getEntity();
						is = entity.getContent();
						result = inputStreamToString(is).toString().trim();         
			
						tmp_string = result.substring(0,1);
						if(!tmp_string.equals("{")){
							result = result.substring(1);
						}
						
						tmp_string = result.substring(result.length()-1);
						if(!tmp_string.equals("}")){
							result = result.substring(0,result.lastIndexOf("}")+1);
						}
						
						jsonObject2 = new JSONObject(result);
						
						message = jsonObject2.getString("mm");
			
						JSONArray a_ress_ulice_bazy_adresowej = null;
						String [] ress_ulice_bazy_adresowej;
						ress_ulice_bazy_adresowej = new String[0];		
						
						if(message != null && message.equals("true")){
							a_ress_ulice_bazy_adresowej = new JSONArray(jsonObject2.getString("ulice_bazy_adresowej"));
						}
						
						if(a_ress_ulice_bazy_adresowej != null){
							ress_ulice_bazy_adresowej = new String[a_ress_ulice_bazy_adresowej.length()];
							for (int i = 0; i < a_ress_ulice_bazy_adresowej.length(); i++){
								ress_ulice_bazy_adresowej[i] = a_ress_ulice_bazy_adresowej.get(i).toString();
							}
						}
			
						// "cnt" is the total row count the server reports for this base. Only the
						// first reply for a base sets tmp_ilosc_pozycji, which then drops by 100 per
						// request while paczka moves the offset by 100. For cnt = 250 the requests
						// go out with limit 0, 100 and 200, and the counter goes 250, 150, 50,
						// -50.
						this.ilosc_pozycji = Integer.parseInt(jsonObject2.getString("cnt"));	
						if (tmp_ilosc_pozycji == 0){
							tmp_ilosc_pozycji = this.ilosc_pozycji;
						}
						// A "cnt" of 0 skips the progress call, avoiding a division by zero; the
						// do-while still ends after one request because the remaining count drops
						// to -100.
						if(this.ilosc_pozycji > 0){
							this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
						}
						
						// Street rows are stored under the base id from the outer loop; posrednia
						// counts every row across pages for progress.
						for (int i = 0; i < ress_ulice_bazy_adresowej.length; i++){
							this.posrednia++;
							JSONObject ulice_bazy = new JSONObject(ress_ulice_bazy_adresowej[i]);
			               
							MySingleton.getInstance().getBaza().updateUliceBazyAdresowe(ulice_bazy.getString("id"), ulice_bazy.getString("nazwa"), id_bazy_adresowej[j]);
						}
						SystemClock.sleep(1);
						tmp_ilosc_pozycji-=100;
						paczka+=100;
						
					}while(tmp_ilosc_pozycji > 0);

				}
			}	
			
			// Counts the street stage; the point stage follows with the same paging as streets.
			this.syncCount++;
			this.typ = "Punkty baz adresowych";
			
			tmp_id_bazy_adresowej = new String[id_bazy_adresowej.length];
			this.posrednia = 0;
			// posrednia is reset once for the whole stage, so the percentage counts points across
			// all bases against the current base's "cnt".
			tmp_ilosc_pozycji = 0;
			paczka = 0;
			for (int j = 0; j < id_bazy_adresowej.length; j++){
				if (!Arrays.asList(tmp_id_bazy_adresowej).contains(id_bazy_adresowej[j])) {
					tmp_id_bazy_adresowej[j] = id_bazy_adresowej[j];
					paczka = 0;
					tmp_ilosc_pozycji = 0;
					do{
						
						nameValuePairs = new ArrayList<NameValuePair>(5);
						nameValuePairs.add(new BasicNameValuePair("data", data_aktualizacji));
						nameValuePairs.add(new BasicNameValuePair("app", "szczecin"));
						nameValuePairs.add(new BasicNameValuePair("utype", "badr_pkt"));
						nameValuePairs.add(new BasicNameValuePair("id_bazy_adresowej", id_bazy_adresowej[j]));
						nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(paczka)));
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						response = httpclient.execute(httppost);
						entity = response.getEntity();
						is = entity.getContent();
						result = inputStreamToString(is).toString().trim();         
			
						tmp_string = result.substring(0,1);
						if(!tmp_string.equals("{")){
							result = result.substring(1);
						}
						
						tmp_string = result.substring(result.length()-1);
						if(!tmp_string.equals("}")){
							result = result.substring(0,result.lastIndexOf("}")+1);
						}
						
						jsonObject2 = new JSONObject(result);
						message = jsonObject2.getString("mm");
			
						JSONArray a_ress_punkty_bazy_adresowej = null;
						String [] ress_punkty_bazy_adresowej;
						ress_punkty_bazy_adresowej = new String[0];		
						
						if(message != null && message.equals("true")){
							a_ress_punkty_bazy_adresowej = new JSONArray(jsonObject2.getString("punkty_bazy_adresowej"));
						}
						
						if(a_ress_punkty_bazy_adresowej != null){
							ress_punkty_bazy_adresowej = new String[a_ress_punkty_bazy_adresowej.length()];
							for (int i = 0; i < a_ress_punkty_bazy_adresowej.length(); i++){
								ress_punkty_bazy_adresowej[i] = a_ress_punkty_bazy_adresowej.get(i).toString();
							}
						}
			
						this.ilosc_pozycji = Integer.parseInt(jsonObject2.getString("cnt"));	
						if (tmp_ilosc_pozycji == 0){
							tmp_ilosc_pozycji = this.ilosc_pozycji;
						}
						
						// Sized to the page, so each index holds one point's fields across all
						// seven arrays.
						String [] pkt_id = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_id_bazy_adresowej = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_ulica_id = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_nr = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_miasto_id = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_dzielnica_id = new String[ress_punkty_bazy_adresowej.length];
						String [] pkt_kod_pocztowy = new String[ress_punkty_bazy_adresowej.length];
						Boolean saPunkty = false;
						if(this.ilosc_pozycji > 0){
							this.publishProgress((this.posrednia*100)/this.ilosc_pozycji);
						}
						for (int i = 0; i < ress_punkty_bazy_adresowej.length; i++){
							this.posrednia++;
							
							JSONObject punkty_bazy = new JSONObject(ress_punkty_bazy_adresowej[i]);

							pkt_id[i] = punkty_bazy.getString("id");
							pkt_id_bazy_adresowej[i] = punkty_bazy.getString("id_bazy_adresowej");
							pkt_ulica_id[i] = punkty_bazy.getString("ulica_id");
							pkt_nr[i] = punkty_bazy.getString("nr");
							pkt_miasto_id[i] = punkty_bazy.getString("miasto_id");
							pkt_dzielnica_id[i] = punkty_bazy.getString("dzielnica_id");
							pkt_kod_pocztowy[i] = punkty_bazy.getString("kod_pocztowy");
							saPunkty = true;
						}
						// The whole page of points is written in one call as seven parallel arrays
						// that share the same index. saPunkty skips that call when the page has no
						// rows.
						if (saPunkty){									
							MySingleton.getInstance().getBaza().updatePunktyBazyAdresowe(pkt_id, pkt_id_bazy_adresowej, pkt_ulica_id, pkt_nr, pkt_miasto_id, pkt_dzielnica_id, pkt_kod_pocztowy);
						}
						
						SystemClock.sleep(1);
						tmp_ilosc_pozycji-=100;
						// Beyond an offset of 13000 each page also logs the remaining count,
						// offset and progress counter.
						if(paczka > 13000){
							Log.e("EEEEEE ilosc pozycji", String.valueOf(tmp_ilosc_pozycji));
							Log.e("EEEEEE paczka", String.valueOf(paczka));
							Log.e("EEEEEE posrednia", String.valueOf(this.posrednia));
						}
						paczka+=100;
						
					}while(tmp_ilosc_pozycji > 0);
				}
			}	

			// Fifth increment, which makes syncCount equal ilosc and lets onPostExecute open the
			// survey list.
			this.syncCount++;
			
			//ustawiamy prawidłową datę aktualizacji

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// Today's date as yyyy/MM/dd, stored as the date to send on the next run; reaching
			// this line means every stage before it completed.
			data_aktualizacji = sdf.format(new java.sql.Date(System.currentTimeMillis()));                
			MySingleton.getInstance().getBaza().ustawDateAktualizacji(data_aktualizacji);
	 	}
	 	catch(Exception second) {
	 		// getMessage may be null; String.valueOf turns that into the text "null" so the log
	 		// call always gets a string.
	 		String e = String.valueOf(second.getMessage());	
	 		Log.e("EEEEEERRORRR", e);
    	}
	 	finally {
	 		// Releases the client's connections whether the stages succeeded or threw.
	 		httpclient.getConnectionManager().shutdown();
	 	}

		return null;
	}
	
    /**
     * Reads the whole stream as UTF-8 through a 2048-character buffer. readLine drops line breaks,
     * so a multi-line reply is joined into one line before trimming and JSON parsing.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
    	String line = "";
    	StringBuilder total = new StringBuilder();

    BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 2048);

    while ((line = rd.readLine()) != null) {
    	total.append(line);
    }
    return total;
   
   	}
}
