/*
 * Uploads locally stored container records to a server one at a time and marks each accepted
 * record in the local database. onCreate first checks for any network, then reads the pending list
 * from MySingleton's database. With no connection or an empty list it shows a toast and closes;
 * otherwise it starts ZapiszDane with the screen's progress bar. The activity and the task share
 * the kosze list: onPreExecute reads its size, doInBackground posts each row and calls updateKosze
 * with the row's id when the server answers corr equal to true, and onPostExecute shows any error
 * and closes the screen.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Aktualizacja extends Activity{

	/**
	 * Rows loaded in onCreate, one map of column values per record; they supply both the form
	 * fields and the id passed to updateKosze.
	 */
	private ArrayList<HashMap<String, String>> kosze;
	private TextView aktualizacja_info;
	private ProgressBar intProgress;
	private Boolean conectedI;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aktualizacja);
		aktualizacja_info = (TextView)findViewById(R.id.textView_aktualizacja);
		aktualizacja_info.setText("Synchronizacja danych z serwerem segregacja");		
		if(!isConnected(getApplicationContext())){ //sprawdź połączenie				
			final String wiadomosc = "Brak połączenia internetowego. Aktualizacja niemożliwa.";
			Toast.makeText(Aktualizacja.this, wiadomosc, Toast.LENGTH_LONG).show();
			finish();
		}else{
				// Must be set before the task starts, because the task reads this field from its
				// own thread.
				kosze = MySingleton.getInstance().getBaza().pobierzKoszeLista();
				if(kosze == null || kosze.size() == 0){
					final String wiadomosc = "Lista aktualna";
					Toast.makeText(Aktualizacja.this, wiadomosc, Toast.LENGTH_LONG).show();
					finish();
				}else{
					intProgress = (ProgressBar)findViewById(R.id.progressBar_aktualizacja);
					ZapiszDane zapiszDane = new ZapiszDane(intProgress);
					// doInBackground does not use the string argument.
					zapiszDane.execute("");
				}
 		}
	}
	/**
	 * Left empty so the back key cannot close the screen while the upload runs; it closes only
	 * through finish in onCreate or onPostExecute.
	 */
	@Override
	   public void onBackPressed() {	   
	   }
	
	/**
	 * Joins the lines with no separator, so line breaks in the server reply are dropped; closing
	 * the reader also closes the wrapped stream.
	 */
	private StringBuilder inputStreamToString(InputStream is) throws IOException {
	    String line = "";
	    StringBuilder total = new StringBuilder();
	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	    // Read response until the end
	    
	    while ((line = rd.readLine()) != null) {
	        total.append(line); 
	    }
	    rd.close();
	    // Return full string
	    return total;
	}
	
	/**
	 * Checks Wi-Fi, then mobile data, then the active network, and returns true if any of them is
	 * connected or connecting. A null NetworkInfo counts as not connected, and the result is false
	 * only when all three fail.
	 */
	public boolean isConnected(Context context){
        boolean polaczony = true;
        ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork == null || !wifiNetwork.isConnectedOrConnecting()) {
            NetworkInfo mobileNetwork = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork == null || !mobileNetwork.isConnectedOrConnecting()) {
                NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                    polaczony = false;
                }
            }
        }
        return polaczony;
  }
	
	/**
	 * Runs the upload off the UI thread and publishes the percentage of rows started to pbM. It
	 * returns null on success or an error message on failure.
	 */
	public class ZapiszDane extends AsyncTask<String, Integer, String> {
		
		private ProgressBar pbM;
		private String[] syncList;
		/**
		 * Index of the last row, set in onPreExecute and compared with syncCount in onPostExecute
		 * to tell whether the loop reached the final row.
		 */
		private int ilosc = 0;
		/**
		 * Index of the row being sent, updated at the start of each pass.
		 */
		private int syncCount = 0;
		public ZapiszDane(ProgressBar pb) {
			pbM = pb;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbM.setVisibility(View.VISIBLE);
			if(kosze == null || kosze.size() == 0){
				return;
			}
			// For example, 4 rows give ilosc 3, and after a full loop syncCount also ends at 3.
			ilosc = kosze.size() -1 ;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress[0]);
			pbM.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String v) {
			super.onPostExecute(v);
			pbM.setVisibility(View.INVISIBLE);
			pbM.setProgress(0);
			if(v != null){
				Toast.makeText(Aktualizacja.this, v, Toast.LENGTH_LONG).show();
			}
			// On success the screen closes only once the last row index was reached; when there is
			// an error message it always closes.
			if(syncCount == ilosc || v != null){
				finish();
			}
		}
		
		@Override
		protected String doInBackground(String... string) {
			long total = 0;
			int iloscKoszy = kosze.size();
			String testowe; 
			// The flag is sent with every row as the text true or false.
			if(MySingleton.getInstance().getPunktyTestowe()){
				testowe = "true";
			}else{
				testowe = "false";
			}
			HttpClient httpclient = new DefaultHttpClient();
	        // The same POST object is reused for every row; only its entity is replaced on each
	        // pass.
	        HttpPost httppost = new HttpPost("http://segregacja.example/clients/_segregacja/templates/kolportaz.php");	   
			try{
				if(kosze == null || kosze.size() == 0){
					return null;
				}
				// total stays 0, so this shows 0% before the first row.
				publishProgress((int) ((total * 100) / iloscKoszy));
				
				for(int i=0; i< kosze.size(); i++){
					
				
				syncCount = i;
				// With 4 rows this publishes 0, 25, 50 and 75; onPostExecute hides the bar rather
				// than setting it to 100.
				publishProgress((int) ((i * 100) / iloscKoszy));
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(17);
		        nameValuePairs.add(new BasicNameValuePair("kolpo","true"));
		        nameValuePairs.add(new BasicNameValuePair("city","stetin"));
		        nameValuePairs.add(new BasicNameValuePair("lat", kosze.get(i).get("lat")));
		        nameValuePairs.add(new BasicNameValuePair("lng", kosze.get(i).get("lng")));
		        nameValuePairs.add(new BasicNameValuePair("ib80", kosze.get(i).get("ib80")));
		        nameValuePairs.add(new BasicNameValuePair("ib110", kosze.get(i).get("ib110")));
		        nameValuePairs.add(new BasicNameValuePair("ib120", kosze.get(i).get("ib120")));
		        nameValuePairs.add(new BasicNameValuePair("ib240",kosze.get(i).get("ib240")));
		        nameValuePairs.add(new BasicNameValuePair("ibinny", kosze.get(i).get("ibinny")));
		        nameValuePairs.add(new BasicNameValuePair("komentarz", kosze.get(i).get("komentarz")));
		        nameValuePairs.add(new BasicNameValuePair("data_dodania", kosze.get(i).get("data_dodania")));
		        nameValuePairs.add(new BasicNameValuePair("user", kosze.get(i).get("user")));
		        nameValuePairs.add(new BasicNameValuePair("ulica_id", kosze.get(i).get("ulica_id")));
		        // The server field kwadrat takes the row's osiedle value.
		        nameValuePairs.add(new BasicNameValuePair("kwadrat", kosze.get(i).get("osiedle")));
		        nameValuePairs.add(new BasicNameValuePair("nr", kosze.get(i).get("nr")));
		        nameValuePairs.add(new BasicNameValuePair("adres_id", kosze.get(i).get("adres_id")));
		        nameValuePairs.add(new BasicNameValuePair("testowe", testowe));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        String stringJson = inputStreamToString(response.getEntity().getContent()).toString();
		        JSONObject jsonObject = new JSONObject(stringJson);
		        // getString throws when the reply has no corr key, and the catch below then ends
		        // the whole loop.
		        String odp = jsonObject.getString("corr");
		        // Only rows the server accepted are marked through updateKosze; a row answered
		        // otherwise is not retried in this run.
		        if(odp != null && odp.equals("true")){
		        	MySingleton.getInstance().getBaza().updateKosze(kosze.get(i).get("id"));
		        }
		        // Waits one second between rows on the background thread.
		        SystemClock.sleep(1000);
				}
			}catch (Exception e) {
				// Any failure skips the remaining rows, while rows already marked stay marked.
				return "Błąd przy synchronizacji danych ="+e.getMessage();
			}finally{
				// Runs after either return and releases the client's connections.
				httpclient.getConnectionManager().shutdown();
			}	
			return null;
		}
	  
	}//asyncTask

}
