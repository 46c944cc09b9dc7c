/*
 * Starts the app by restoring or creating a login session and then opening
 * AktualizacjaBazyTelefon. onCreate sets up the database in MySingleton, stores the device and app
 * version text there, and then calls sprawdzLogowanie. sprawdzLogowanie skips the form when a
 * stored user row is marked "zalogowany", and wires the two buttons in every case. The login
 * button posts the typed credentials and the device fields to the server on a background thread,
 * then parses the JSON reply on the UI thread. The anonymous button sets a fixed user with no
 * server call.
 */
package com.elnotia.kolportazpojemnikow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnotia.app.BazaDanych;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class Login extends Activity
 {
	 
	 private ImageButton zaloguj;
	 /**
	  * Device name, model and SDK level are read once in onCreate and sent with every login
	  * request.
	  */
	 private String urzadzenie;
	 private String myDeviceModel;
	 private String os;
	 /**
	  * Stays empty if the package lookup fails, so the request still carries an "app" field.
	  */
	 private String appInfo="";
	 private CheckBox chB = null;
	 private PackageInfo pinfo;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  // Only on API levels above Gingerbread is the thread policy replaced with one that permits
	  // every operation.
	  if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
		  // Must come before sprawdzLogowanie, which reads users through getBaza.
		  MySingleton.getInstance().initDB(this);

		  setContentView(R.layout.login);

		  myDeviceModel = android.os.Build.MODEL;  // model
		  urzadzenie = android.os.Build.DEVICE; // urządzenie
		  os = String.valueOf(android.os.Build.VERSION.SDK_INT);  // os
		  String versionName="";
		  try {
				 pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
				int versionNumber = pinfo.versionCode;
				versionName = pinfo.versionName;
		        // With versionName "1.2" and versionCode 5 this gives "wersja aplikacji: 1.2,
		        // kodu: 5".
		        appInfo = "wersja aplikacji: "+versionName+", kodu: "+versionNumber;

				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		  // With device "X", model "Y" and SDK 19 this gives "urzadzenie:X; model:Y; os=19".
		  String informacje = "urzadzenie:"+urzadzenie                 //zbieranie informacji o urządzeniu
		                       +"; model:"+myDeviceModel      
		                       +"; os="+ os;
		  MySingleton.getInstance().setAppInfo(appInfo);
		  MySingleton.getInstance().setSprzet(informacje);
		  MySingleton.getInstance().setVsoft(versionName);
		  
		  // Runs after the singleton holds the device and version data, because the next screen
		  // may start from here.
		  sprawdzLogowanie();
	 	  findViewById(R.id.mainLayout).requestFocus(); 

	 }
	 
	 // sprawdza logowanie, jeśli użytkownik nie wylogował się poprzednim razem wywołana zostaje AktualizacjaBazyTelefon
	 // a nie ekran logowania
	 private void sprawdzLogowanie() 
	 { 
		 BazaDanych baza = MySingleton.getInstance().getBaza();
		 ArrayList<HashMap<String, String>> user = baza.pobierzUser();
		 Boolean zalogowany = false;
		 if (user  != null)
		 {
			 // Every row with a non-empty login and the value "zalogowany" sets the singleton
			 // user. If several rows match, the last one wins.
			 for (int j = 0; j < user.size(); j++)
			 {
				 String userLogin = user.get(j).get("user");
	    		 String zalogowanyText = user.get(j).get("wartosc");
	    		 if (userLogin != null && !userLogin.equals("") && zalogowanyText != null )
	    		 {
	    			 if (zalogowanyText.equals("zalogowany"))
	        		 {
	    				 // The id is taken from the same index j as the user row, so both lists
	    				 // are read in parallel.
	    				 ArrayList<HashMap<String, String>> userId = baza.pobierzUserId();
	    				 if  (userId != null)
		    				 MySingleton.getInstance().setUserId(userId.get(j).get("userId"));
	    				 MySingleton.getInstance().setUser(userLogin);
	    				 zalogowany = true;
	        		 }
	    		 }
	    	 }
	     }
		 if (zalogowany)
		 {
			 Intent main = new Intent(getApplicationContext(), AktualizacjaBazyTelefon.class);
			 startActivity(main); 
		 }
		 // the buttons are set either way: logout on the update screen comes back to this Login
		 setButton();
	 }
	 private void setButton()
	 {
		 Typeface.createFromAsset(this.getAssets(),"arial.ttf"); 
		 zaloguj = (ImageButton)findViewById(R.id.buttonZaloguj);
	     View.OnClickListener listener = new View.OnClickListener() 
	     {
	        @Override
	        public void onClick(View v)
	        {

		  		EditText login         = (EditText)findViewById(R.id.editText_login);
		  		EditText haslo         = (EditText)findViewById(R.id.editText_haslo);
		  		// The fields are read at click time, and the anonymous task captures these values.
		  		String sLogin = login.getText().toString();
		  		String sHaslo = haslo.getText().toString();
		  		chB=(CheckBox)findViewById(R.id.chb_zapamietaj);
		  		// the request waits for the server off the UI thread; its reply is handled back on it
		  		new AsyncTask<String, Integer, String>() {
		  		@Override
		  		protected String doInBackground(String... params) {
		  		HttpClient httpclient = new DefaultHttpClient();
		  		try 
		  		{
		  			// The endpoint is the singleton's server address plus a fixed script path.
		  			HttpPost httppost = new HttpPost(MySingleton.getInstance().getAddress() + "/templates/mobile_login_kolportaz.php");
		  			List<NameValuePair> nameValuePairs;
		  			// Eight form fields are sent url-encoded: two fixed flags, the credentials,
		  			// the three device fields and the app version text.
		  			nameValuePairs = new ArrayList<NameValuePair>(8);
		  			nameValuePairs.add(new BasicNameValuePair("kolpo", "true"));
		  			nameValuePairs.add(new BasicNameValuePair("city", "stetin"));
		  			nameValuePairs.add(new BasicNameValuePair("user", sLogin));
		  			nameValuePairs.add(new BasicNameValuePair("haslo", sHaslo));
		  			nameValuePairs.add(new BasicNameValuePair("urzadzenie",urzadzenie));
		  			nameValuePairs.add(new BasicNameValuePair("os",os));
		  			nameValuePairs.add(new BasicNameValuePair("model",myDeviceModel));
		  			nameValuePairs.add(new BasicNameValuePair("app",appInfo));

		  			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		  			// Execute HTTP Post Request
		  			HttpResponse response = httpclient.execute(httppost);
		  			// The body is joined into one string and handed to onPostExecute.
		  			return inputStreamToString(response.getEntity().getContent()).toString();
		  		} catch (ClientProtocolException e) {
		  		} catch (IOException e) {
		  		} finally {
		  			// Runs on success and on failure, so each click builds and releases its own
		  			// client.
		  			httpclient.getConnectionManager().shutdown();
		  		}
		  		// no reply: onPostExecute tells the user
		  		return null;
		  		}

		  		@Override
		  		protected void onPostExecute(String stringJson) {
		  		if (stringJson == null)
		  		{
		  			Toast.makeText(Login.this, "Brak połączenia z serwerem", Toast.LENGTH_LONG).show();
		  			return;
		  		}
		  		try 
		  		{
		  			JSONObject jsonObject = new JSONObject(stringJson);
		  			

		  			// getString throws JSONException when the key is missing, which leads to the
		  			// same failure toast as a wrong answer.
		  			String odp = jsonObject.getString("zalogowany");
		  			// Only this exact value counts as a successful login, and any other value
		  			// shows the failure toast.
		  			if(odp!=null&&odp.equals("razDwaTrzy"))  
		  			{
		  				// The login is passed to ustawUser only when the remember box is ticked.
		  				// The in-memory user below is set either way.
		  				if (chB.isChecked())
		  				{
		  					MySingleton.getInstance().getBaza().ustawUser(sLogin);
		  				}
		  				MySingleton.getInstance().setUser(sLogin);
		  				// The reply's "gtd" field becomes the user id, both in memory and in the
		  				// database.
		  				MySingleton.getInstance().setUserId(jsonObject.getString("gtd"));
		  				MySingleton.getInstance().getBaza().ustawUserId(jsonObject.getString("gtd"));
		  				Intent main = new Intent(getApplicationContext(), AktualizacjaBazyTelefon.class);
		  					  				startActivity(main);
		  			}
		  			else           //niezalogowano
		  			{
		  				Toast.makeText(Login.this, "Nieudana próba logowania", Toast.LENGTH_LONG).show();
		  			}
		  			} catch (JSONException e) {
		  			e.printStackTrace();
		  			Toast.makeText(Login.this, "Nieudana próba logowania", Toast.LENGTH_LONG).show();
		  		}
		  		}
		  		}.execute("");
		  		
	        }
	     };
	     zaloguj.setOnClickListener(listener);
	     
	     ImageButton anonim = (ImageButton)findViewById(R.id.buttonAnonim);
	     View.OnClickListener listener2 = new View.OnClickListener() 
	     {
	        @Override
	        public void onClick(View v)
	        {
	        		// Anonymous use gets the fixed login "anonim" and the id "-1" without
	        		// contacting the server.
	        		MySingleton.getInstance().setUser("anonim");
	        		MySingleton.getInstance().setUserId("-1");
		            Intent main = new Intent(getApplicationContext(), AktualizacjaBazyTelefon.class);
		              	  startActivity(main);

	        }
	     };
	     anonim.setOnClickListener(listener2);
	     
	 }
	 
		/**
		 * Reads until end of stream using the platform default charset and drops line separators,
		 * so "{\"a\":\n1}" becomes "{\"a\":1}".
		 */
		private StringBuilder inputStreamToString(InputStream is) throws IOException 
		{
			String line = "";
			StringBuilder total = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			while ((line = rd.readLine()) != null) 
			{
				total.append(line);
			}
			return total;
		}
}
