/*
 * Records how many waste bins of each size were delivered to an address, saves that record
 * locally, and uploads unsent records to a server. The address is picked through three linked
 * spinners: district, then street, then number. Taps on the bin buttons raise per-size counters,
 * and the main button hands them to insertStuff, which writes through the shared MySingleton
 * database. On success it shows a confirmation, then cleanEverything resets the screen and, when
 * online, starts ZapiszDane to post each pending record. The selected district, street and number
 * fields and the counters are shared by all handlers, and the ustawianeSpinnery flag stops the
 * spinner listeners from cascading while onActivityResult restores an address.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NrAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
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

public class MainActivity extends Activity {

	private ImageButton dodajAdres;
	private Spinner spinner_dzielnica;
	private Spinner ulice_spin;
	private Spinner spinner_nr;
	/**
	 * District abbreviation returned by getDzielnicaSkrot; it is the key for the street and number
	 * lookups, while dzielnicaNazaw keeps the display text for the confirmation message.
	 */
	private String wybranaDzielnica;
	private String dzielnicaNazaw;
	/**
	 * Street id from getUlicaId, used with wybranyNr to find the address and with wybranaDzielnica
	 * to fill the number spinner.
	 */
	private String wybranaUlica;
	private String ulicaNazaw;
	/**
	 * Text of the selected house number, or an empty string when the number spinner reports a null
	 * view.
	 */
	private String wybranyNr;
	private Toast mToast;
	
	/**
	 * Per-size counters raised by a tap, zeroed by a long press and after a successful save;
	 * insertStuff refuses to save while all five bin counters are zero.
	 */
	private int ib80_counter = 0;
	private int ib110_counter = 0;
	private int ib120_counter = 0;
	private int ib240_counter = 0;
	private int ibinny_counter = 0;
	private int ibkomentarz_counter = 0;
	/**
	 * Label text built by the last tap or long press, written into the tapped button's
	 * tv_komentarz label.
	 */
	private String textC = ""; 
	private TextView czas;
	private TextView poprzedni_raport;
	/**
	 * Set by onActivityResult before it selects a restored address, so the district and street
	 * listeners skip rebuilding adapters; only the street listener clears it.
	 */
	private Boolean ustawianeSpinnery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		spinnerStuff();

		ImageButton mpButt = (ImageButton) findViewById(R.id.mp_butt);
		View.OnClickListener listenClick = new View.OnClickListener() {
			public void onClick(View v) {

			insertStuff();

			}
		};
		mpButt.setOnClickListener(listenClick);
		
		changeStatus();
		try {
			przyciski();
		} catch (Exception e) {
		}
		
		// Starts GPS tracking, then copies the stored GPS-copy blocking flag into the singleton,
		// where insertStuff and the options menu read it.
		MySingleton.getInstance().startGPSService(this);
		MySingleton.getInstance().setBlokujKopieGPS(MySingleton.getInstance().getBaza().PobierzBlokujKopieGPS());
		
		
		// AktualizacjaBazyTelefon is opened on top of this screen at every creation.
		Intent intent=new Intent(this,AktualizacjaBazyTelefon.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
		startActivity(intent);
		
	
	}

	/**
	 * Wires the cascade: a district choice refills the street spinner, a street choice refills the
	 * number spinner, and a number choice only stores its text; it also hooks up the add-address
	 * and sync buttons.
	 */
	private void spinnerStuff() {
		spinner_dzielnica = (Spinner) findViewById(R.id.spinner_dzielnica);
		ulice_spin = (Spinner) findViewById(R.id.spinner_ulica);
		spinner_nr = (Spinner) findViewById(R.id.spinner_nr);
		
		AdapterView.OnItemSelectedListener spin_dzielnia_handler = new AdapterView.OnItemSelectedListener() {



			// The selected view is cast to TextView and may be null before the spinner has drawn
			// an item, so the null check guards the whole refresh.
			public void  onItemSelected(AdapterView<?> parent,  View selectedView, int position, long rowId) {
				TextView view = (TextView)selectedView; 
				if(view!=null && !ustawianeSpinnery)
				{
				String vv = view.getText().toString();
				dzielnicaNazaw = vv;
				// The shown district name is turned into its abbreviation, because the street
				// query takes the abbreviation.
				vv = MySingleton.getInstance().getBaza().getDzielnicaSkrot(vv);
				
				wybranaDzielnica = vv;
				String [] uliceDB=MySingleton.getInstance().getBaza().getUlice(vv);
				
				ArrayAdapter<String> spinner_ulica_adapter =
						new ArrayAdapter<String>(getApplicationContext(),
							R.layout.custom_spinner,
							uliceDB);
				
				
				spinner_ulica_adapter
						.setDropDownViewResource(R.layout.custom_spiner_list);

				ulice_spin.setAdapter(spinner_ulica_adapter);}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				

			}
		};
		// The listener is registered before the adapter is set, so the spinner's first selection
		// also fills the street spinner.
		spinner_dzielnica.setOnItemSelectedListener(spin_dzielnia_handler);
		
		String [] osiedla=MySingleton.getInstance().getBaza().getOsiedla();
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, osiedla);

		spinner_adapter.setDropDownViewResource(R.layout.custom_spiner_list);

		spinner_dzielnica.setAdapter(spinner_adapter);

		AdapterView.OnItemSelectedListener spin_ulica_handler = new AdapterView.OnItemSelectedListener() {

			public void  onItemSelected(AdapterView<?> parent,  View selectedView, int position, long rowId) {
				TextView view = (TextView)selectedView; 
				if(view!=null && !ustawianeSpinnery)
				{
				String vv = view.getText().toString();
				ulicaNazaw = vv;
				vv = MySingleton.getInstance().getBaza().getUlicaId(vv);
				wybranaUlica = vv;
				odswiezNrSpinner();
				
				
				}
				else{
					ustawianeSpinnery = false;
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				

			}
		};
		ulice_spin.setOnItemSelectedListener(spin_ulica_handler);
		
		AdapterView.OnItemSelectedListener nrListener = new AdapterView.OnItemSelectedListener() {

			
			// There is no flag check here, so even a programmatic selection updates wybranyNr.
			public void  onItemSelected(AdapterView<?> parent, View selectedView, int position, long rowId) {
				TextView tv = (TextView)selectedView;
				if(tv!=null)
				{
				String vv = tv.getText().toString();
				
				wybranyNr  = vv;
				}
				else{
					wybranyNr = "";
					
				}
				}
			public void onNothingSelected(AdapterView<?> parent) {
				

			}
		};
		spinner_nr.setOnItemSelectedListener(nrListener);
		
		
		
		dodajAdres = (ImageButton) findViewById(R.id.ibDodaj);
		View.OnClickListener onAdd = new View.OnClickListener() {
			public void onClick(View v) {

				// The chosen address is not read from the result Intent; onActivityResult takes it
				// from the singleton under request code 128.
				Intent myIntent = new Intent(
						MainActivity.this.getApplicationContext(),
						DodajNr.class);

				// wynik obsługiwany w onActivityResult (kod 128)
				MainActivity.this.startActivityForResult(myIntent,
						128);

			}
		};
		dodajAdres.setOnClickListener(onAdd);
		
		
		
		 ImageButton ibStat = (ImageButton) findViewById(R.id.ib_status);
			View.OnClickListener statOnClick = new View.OnClickListener() {
				public void onClick(View v) {


					// Synchronizuj is started with request code 0; a result code of 876 from it
					// logs the user out in onActivityResult.
					Intent myIntent = new Intent(
							MainActivity.this.getApplicationContext(),
							Synchronizuj.class);
					
					MainActivity.this.startActivityForResult(myIntent,
							0);


				}
			};
			ibStat.setOnClickListener(statOnClick);

		
	}

	/**
	 * Same work as the district listener body, called directly during an address restore because
	 * the listener is muted by ustawianeSpinnery then.
	 */
	private void odswiezSpinnery(String vv) {
		dzielnicaNazaw = vv;
		vv = MySingleton.getInstance().getBaza().getDzielnicaSkrot(vv);
		
		wybranaDzielnica = vv;
		String [] uliceDB=MySingleton.getInstance().getBaza().getUlice(vv);
		
		ArrayAdapter<String> spinner_ulica_adapter =
				new ArrayAdapter<String>(getApplicationContext(),
					R.layout.custom_spinner,
					uliceDB);
		
		
		spinner_ulica_adapter
				.setDropDownViewResource(R.layout.custom_spiner_list);

		ulice_spin.setAdapter(spinner_ulica_adapter);
		
	}
	
	/**
	 * Needs wybranaUlica and wybranaDzielnica set first; both the full number list and the list of
	 * already chosen numbers go to NrAdapter.
	 */
	private void odswiezNrSpinner() {
		String [] uliceDB=MySingleton.getInstance().getBaza().getNrUlicy(wybranaUlica,wybranaDzielnica);
		
		String [] uliceWybrane=MySingleton.getInstance().getBaza().getNrUlicyWybrane(wybranaUlica,wybranaDzielnica);
		
      	
		NrAdapter adapter = new NrAdapter(this, uliceDB, uliceWybrane);

		spinner_nr.setAdapter(adapter);
		
	}

	/**
	 * For request 128 the added address is read from the singleton and at once reset to empty, so
	 * a later return cannot reapply it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		if (requestCode == 128) {
			// adres w formacie "dzielnica;ulica;nr"
			String adr = MySingleton.getInstance().getDodanyAdres();
			MySingleton.getInstance().ustawDodanyAdres("");
			if(adr != null && adr.length()>0){
				ustawianeSpinnery = true;
				// The string splits into district name, street name and number, so "A;B;5" gives
				// {"A","B","5"}, and each part is located by value in its adapter.
				String [] nowyA = adr.split(";");
				ArrayAdapter myAdap = (ArrayAdapter) spinner_dzielnica.getAdapter();
				int spinnerPosition = myAdap.getPosition(nowyA[0]);
				
				spinner_dzielnica.setSelection(spinnerPosition);
				
				// Street adapter and number adapter are rebuilt directly here, in cascade order,
				// before each selection, since the listeners skip their work while the flag is
				// set.
				odswiezSpinnery(nowyA[0]);
				ArrayAdapter myulica = (ArrayAdapter) ulice_spin.getAdapter();
				spinnerPosition = myulica.getPosition(nowyA[1]);
				ulice_spin.setSelection(spinnerPosition);
				
				String vv = MySingleton.getInstance().getBaza().getUlicaId(nowyA[1]);
				wybranaUlica = vv;
				odswiezNrSpinner();
				NrAdapter myNrAdap = (NrAdapter) spinner_nr.getAdapter();
				spinnerPosition = myNrAdap.getPosition(nowyA[2]);
				
				spinner_nr.setSelection(spinnerPosition);
				
			}}
		else if(resultCode == 876){//MENU OPCJE - WYLOGOWANIE
			
			MySingleton.getInstance().getBaza().wylogujUser();
			MySingleton.getInstance().stopGPSService(this);
			this.finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Called once from onCreate, so the icon shows the connection state at start-up only.
	 */
	public void changeStatus() {

		ImageButton ibStat = (ImageButton) findViewById(R.id.ib_status);

		if (isConnected(this)) {
			ibStat.setImageResource(R.drawable.online_pic);

		} else {
			ibStat.setImageResource(R.drawable.offline_pic);

		}

	}

	/**
	 * Returns true if Wi-Fi, mobile or the active network is connected or connecting, checked in
	 * that order; false only when all three are absent or down.
	 */
	public boolean isConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {

			return true;

		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNetwork != null
				&& mobileNetwork.isConnectedOrConnecting()) {

			return true;

		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

			return true;

		}

		return false;

	}


	@Override

	public void onBackPressed() {

		// GPS tracking is stopped before the default back handling closes the activity.
		MySingleton.getInstance().stopGPSService(this);


		super.onBackPressed();

	}
	
	private void insertStuff() {
				// ibkomentarz_counter is not part of this check, so a comment alone cannot be
				// saved.
				if(ib80_counter == 0 && ib110_counter == 0 && ib120_counter == 0 && ib240_counter == 0 && ibinny_counter == 0 ){
					Toast.makeText(this,"Brak koszy do zapisania", Toast.LENGTH_LONG).show();
					return;
				}
				else{
				String adress = MySingleton.getInstance().getBaza().getAdress(wybranaUlica, wybranyNr);
				double lat =  MySingleton.getInstance().getLat();
				double lng =  MySingleton.getInstance().getLng();

				// With blocking on, a save is rejected when sprawdzPunkty finds any stored record
				// at the same coordinates, compared as their string forms.
				if(MySingleton.getInstance().getBlokujKopieGPS() && MySingleton.getInstance().getBaza().sprawdzPunkty(String.valueOf(lat),String.valueOf(lng)) > 0 )
				{
					Toast.makeText(this,"Nie można zapisać informacji dla wykorzystywanego wcześniej punktu GPS", Toast.LENGTH_LONG).show();
					return;
				}
				
				String koment = MySingleton.getInstance().getSmieciKomentarz();
				// A result above zero means the record was stored; otherwise nothing is shown and
				// the counters stay, so the user can try again.
				int adres_dodany =  MySingleton.getInstance().getBaza().zapiszKosze(ib80_counter, ib110_counter, ib120_counter, ib240_counter,
						ibinny_counter, koment , lat, lng, adress);
				if(adres_dodany > 0 ) {
					
					
					// Each size line appears only when its counter is positive: with two 80 l bins
					// and no comment the message is district, street and number, "Kosze 80l:
					// 2szt", then the user line.
					String meg = dzielnicaNazaw + "<br/>Ulica " + ulicaNazaw + " " + wybranyNr + (ib80_counter > 0 ? "<br/>Kosze 80l: " + ib80_counter+"szt" : "") 
							+ (ib110_counter > 0 ? "<br/>Kosze 110l: " + ib110_counter+"szt" : "") 
							+ (ib120_counter > 0 ? "<br/>Kosze 120l: " + ib120_counter+"szt" : "") 
							+ (ib240_counter > 0 ? "<br/>Kosze 240l: " + ib240_counter+"szt" : "") 
							+ (ibinny_counter > 0 ? "<br/>Kosze inne: " + ibinny_counter+"szt" : "") 
							+ ((koment != null && koment.length() > 0) ? "<br/>Komentarz: \""+koment + "\"" : "" )
							+ "<br/>Użytkownik = " + MySingleton.getInstance().getUser();
					// The dialog cannot be cancelled with back; the empty OK handler just lets the
					// button close it.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this)
							.setMessage(Html.fromHtml(meg))
							.setTitle("Udany zapis")
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										
										}
									});
					final AlertDialog alert = dialog.show();
					// automatyczne zamknięcie okna po 7 sekundach
					final Handler handler  = new Handler(); 
					final Runnable runnable = new Runnable() {
					    @Override
					    public void run() {
					        if (alert.isShowing()) {
					            alert.dismiss();
					        }
					    }


					};

					// If the user presses OK first, the pending auto-close task is removed so it
					// does not run on a dialog that is already gone.
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

					    @Override
					    public void onDismiss(DialogInterface dialog) {
					        handler.removeCallbacks(runnable);
					    }

					});
					handler.postDelayed(runnable, 7000);
					// The screen is reset right after the dialog appears, not after it is closed.
					cleanEverything();
					
				}
			
		}
	}

	/**
	 * Zeroes the counters and the stored comment, restores the five button labels, refreshes the
	 * number spinner, uploads pending records when online, and stamps the last report time.
	 */
	private void cleanEverything() {
		
		
		ib80_counter = 0 ;
		ib110_counter = 0 ;
		ib120_counter = 0 ;
		ib240_counter = 0 ;		
		ibinny_counter = 0;
		ibkomentarz_counter = 0;
		MySingleton.getInstance().zerujSmieciKomentarz();
		
		ImageButton ib80 = (ImageButton) findViewById(R.id.ib80);
		ImageButton ib110 = (ImageButton) findViewById(R.id.ib110);
		ImageButton ib120 = (ImageButton) findViewById(R.id.ib120);
		ImageButton ib240 = (ImageButton) findViewById(R.id.ib240);
		ImageButton ibinny = (ImageButton) findViewById(R.id.ibinny);
		String textib80 = "80l";
		String textib110 = "110l";
		String textib120 = "120l";
		String textib240 = "240l";
		String textibinny = "inny";
		
		
		TextView mTv;
		// Each label is found through its button's parent RelativeLayout, so every bin button must
		// sit in its own layout holding a tv_komentarz view.
		RelativeLayout rl = (RelativeLayout) ib80.getParent();
		mTv = (TextView) rl.findViewById(R.id.tv_komentarz);
		mTv.setText(textib80);
		RelativeLayout rl1 = (RelativeLayout) ib110.getParent();
		mTv = (TextView) rl1.findViewById(R.id.tv_komentarz);
		mTv.setText(textib110);
		
		RelativeLayout rl2 = (RelativeLayout) ib120.getParent();
		mTv = (TextView) rl2.findViewById(R.id.tv_komentarz);
		mTv.setText(textib120);
		
		RelativeLayout rl3 = (RelativeLayout) ib240.getParent();
		mTv = (TextView) rl3.findViewById(R.id.tv_komentarz);
		mTv.setText(textib240);
		
		RelativeLayout rl4 = (RelativeLayout) ibinny.getParent();
		mTv = (TextView) rl4.findViewById(R.id.tv_komentarz);
		mTv.setText(textibinny);
		
		// przed wysyłką: ZapiszDane zamyka wspólne połączenie z bazą w swoim wątku
		odswiezNrSpinner();
		if(isConnected(this)){
			 ArrayList<HashMap<String, String>> kosze = MySingleton.getInstance().getBaza().pobierzKoszeLista();
			 // The upload starts only when there is at least one pending record.
			 if (kosze != null && kosze.size() > 0) {
			ZapiszDane zapiszDane = new ZapiszDane(kosze);
			zapiszDane.execute("");
			 }
		}
		//update okna czasowego
		czasowyUpdate(1);
		
	}
	
	@Override

	public boolean onCreateOptionsMenu(Menu menu) {


		getMenuInflater().inflate(R.layout.menu, menu);

		return true;

	}
	
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Relies on menu order: item 0 is the GPS-copy toggle and item 1 the test-points toggle;
		// each title names the action a tap will take.
		MenuItem blokujItem = menu.getItem(0);
		
		if(MySingleton.getInstance().getBlokujKopieGPS()){
			blokujItem.setTitle("odblokuj kopie lokalizacji GPS");
		}
		else{
			blokujItem.setTitle("blokuj kopie lokalizacji GPS");
		}
		
		MenuItem b_test = menu.getItem(1);
		
		if(MySingleton.getInstance().getPunktyTestowe()){
			b_test.setTitle("nie dodawaj punktów testowych");
		}
		else{
			b_test.setTitle("dodaj punkty testowe");
		}
		
		
		
		return super.onPrepareOptionsMenu(menu);

		
		
	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item) {


		boolean handled = false;


		switch (item.getItemId()) {


		case R.id.menu_save:
			
			// The GPS blocking toggle is saved both in the singleton and in the database, which is
			// what onCreate reads back on the next start.
			if(MySingleton.getInstance().getBlokujKopieGPS())
			{
			MySingleton.getInstance().setBlokujKopieGPS(false);
			MySingleton.getInstance().getBaza().ustawBlokujKopieGPS(false);
			}
			else{
				MySingleton.getInstance().setBlokujKopieGPS(true);
				MySingleton.getInstance().getBaza().ustawBlokujKopieGPS(true);
			}
			
			Toast.makeText(this, "Ustawienia zapisane",
					Toast.LENGTH_SHORT).show();

			handled = true;


			break;
			
		case R.id.menu_test:
			//zmiana trybu testowego
		
			if(MySingleton.getInstance().getPunktyTestowe())
			{
			MySingleton.getInstance().setPunktyTestowe(false);
			}
			else{
				MySingleton.getInstance().setPunktyTestowe(true);
			}
			

			handled = true;


			break;
			
		
		}


		if (!handled) {

			handled = super.onOptionsItemSelected(item);

		}


		return handled;

	}


	/**
	 * Joins all lines without separators, which keeps a JSON reply intact, and closes the reader
	 * when done.
	 */
	private StringBuilder inputStreamToString(InputStream is)

			throws IOException {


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
	
	// wysyła niezapisane na serwerze kosze, po jednym rekordzie na żądanie
	public class ZapiszDane extends AsyncTask<String, Integer, String> {

		private String[] syncList;
		private int syncCount = 0;
		private int ilosc = 0;
		ArrayList<HashMap<String, String>> kosze;
		
		
		public ZapiszDane(ArrayList<HashMap<String, String>> akosze) {
					
					kosze = akosze;
					
				}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}



		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress[0]);
			
		}



		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			
		}



		@Override
		protected String doInBackground(String... params) {
			// Sent as the text "true" or "false" with every record.
			String testowe = "false";
			if(MySingleton.getInstance().getPunktyTestowe()) testowe = "true";
			
			HttpClient httpclient = new DefaultHttpClient();
			
			
			// One request object is reused; its form body is replaced for each record.
			HttpPost httppost = new HttpPost(
					"http://serwer.example/clients/_serwis/templates/kolportaz.php");
			try {
	        
			// lista brana dopiero teraz: wcześniejsze zadanie mogło już wysłać część rekordów
			kosze = MySingleton.getInstance().getBaza().pobierzKoszeLista();
			if(kosze == null || kosze.size() == 0){
				return null;}
			for (int i = 0; i < kosze.size(); i++) {
				syncCount = i;
				
			
		        // Seventeen form fields per record; the osiedle value is sent under the name
		        // kwadrat.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(17);
		        nameValuePairs.add(new BasicNameValuePair("kolpo", "true"));
		        nameValuePairs.add(new BasicNameValuePair("city", "stetin"));
		        nameValuePairs.add(new BasicNameValuePair("lat", kosze.get(i).get("lat")));
		        nameValuePairs.add(new BasicNameValuePair("lng", kosze.get(i).get("lng")));
		        nameValuePairs.add(new BasicNameValuePair("ib80", kosze.get(i).get("ib80")));
		        nameValuePairs.add(new BasicNameValuePair("ib110", kosze.get(i).get("ib110")));
		        nameValuePairs.add(new BasicNameValuePair("ib120", kosze.get(i).get("ib120")));
		        nameValuePairs.add(new BasicNameValuePair("ib240", kosze.get(i).get("ib240")));
		        nameValuePairs.add(new BasicNameValuePair("ibinny", kosze.get(i).get("ibinny")));
		        nameValuePairs.add(new BasicNameValuePair("komentarz", kosze.get(i).get("komentarz")));
		        nameValuePairs.add(new BasicNameValuePair("data_dodania", kosze.get(i).get("data_dodania")));
		        nameValuePairs.add(new BasicNameValuePair("user", kosze.get(i).get("user")));
		        nameValuePairs.add(new BasicNameValuePair("ulica_id", kosze.get(i).get("ulica_id")));
		        nameValuePairs.add(new BasicNameValuePair("kwadrat", kosze.get(i).get("osiedle")));
		        nameValuePairs.add(new BasicNameValuePair("nr", kosze.get(i).get("nr")));
		        nameValuePairs.add(new BasicNameValuePair("adres_id", kosze.get(i).get("adres_id")));
		        nameValuePairs.add(new BasicNameValuePair("testowe", testowe));
		      
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				
				
				HttpResponse response = httpclient.execute(httppost);
				
				String stringJson = inputStreamToString(
                        response.getEntity().getContent()).toString();
				JSONObject jsonObject = new JSONObject(stringJson);
				
			
				// Only a reply whose corr value is exactly "true" marks the record by its id;
				// other records stay pending for a later run.
				String odp = jsonObject.getString("corr");
				if (odp != null && odp.equals("true")) {
					MySingleton.getInstance().getBaza().updateKosze(kosze.get(i).get("id"));
				}
				
				// A one second pause after each record, so n records take at least n seconds.
				SystemClock.sleep(1000);
				
			}} catch (Exception e) {
				e.getMessage();
				return null;
			} finally {
				// The connection manager is shut down on every exit path, including the early
				// return for an empty list.
				httpclient.getConnectionManager().shutdown();
			}


			return null;
		}
	}
	
/**
 * Wires the bin buttons, the comment button and the header labels; czas and poprzedni_raport must
 * be set here before czasowyUpdate or cleanEverything can use them.
 */
private void przyciski() throws PackageManager.NameNotFoundException {
	
	ImageButton ib80 = (ImageButton) findViewById(R.id.ib80);
	ImageButton ib110 = (ImageButton) findViewById(R.id.ib110);
	ImageButton ib120 = (ImageButton) findViewById(R.id.ib120);
	ImageButton ib240 = (ImageButton) findViewById(R.id.ib240);
	ImageButton ibinny = (ImageButton) findViewById(R.id.ibinny);
	ImageButton ibkomentarz = (ImageButton) findViewById(R.id.ibkomentarz);
	
	// DodajKomentarz is opened with request code 0; the comment it leaves is read later from the
	// singleton by insertStuff.
	View.OnClickListener komentarzClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent myIntent = new Intent(
					MainActivity.this.getApplicationContext(),
					DodajKomentarz.class);
			
			MainActivity.this.startActivityForResult(myIntent,
					0);
			
		}
	};
	ibkomentarz.setOnClickListener(komentarzClick);
	
	// One shared listener picks the counter by button id: three taps on ib110 make the counter 3
	// and its label "110l - 3".
	View.OnClickListener onClickI = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton ib = (ImageButton) v;
			int id = ib.getId();
			switch (id) {
			case R.id.ib80:
				ib80_counter += 1;
				textC = "80l - " + String.valueOf(ib80_counter);
				break;
			case R.id.ib110:
				ib110_counter += 1;
				textC = "110l - " + String.valueOf(ib110_counter);
				break;
			case R.id.ib120:
				ib120_counter += 1;
				textC = "120l - " + String.valueOf(ib120_counter);
				break;
			case R.id.ib240:
				ib240_counter += 1;
				textC = "240l - " + String.valueOf(ib240_counter);
				break;
			case R.id.ibinny:
				ibinny_counter += 1;
				textC = "inny - " + String.valueOf(ibinny_counter);
				break;
			
			}
			TextView mTv = (TextView)((RelativeLayout)  ib.getParent()).findViewById(R.id.tv_komentarz);
			mTv.setText(textC);
		}
	};

	ib80.setOnClickListener(onClickI);
	ib110.setOnClickListener(onClickI);
	ib120.setOnClickListener(onClickI);
	ib240.setOnClickListener(onClickI);
	ibinny.setOnClickListener(onClickI);

	// długie przytrzymanie zeruje licznik
	View.OnLongClickListener onLong = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			
			ImageButton ib = (ImageButton) v;
			int id = ib.getId();
			switch (id) {
			case R.id.ib80:
				ib80_counter = 0;
				textC = "80 - " + String.valueOf(ib80_counter);
				break;
			case R.id.ib110:
				ib110_counter = 0;
				textC = "110 - " + String.valueOf(ib110_counter);
				break;
			case R.id.ib120:
				ib120_counter = 0;
				textC = "120 - " + String.valueOf(ib120_counter);
				break;
			case R.id.ib240:
				ib240_counter = 0;
				textC = "240 - " + String.valueOf(ib240_counter);
				break;
			case R.id.ibinny:
				ibinny_counter = 0;
				textC = "inny - " + String.valueOf(ibinny_counter);
				break;
			
			}
			TextView mTv = (TextView)((RelativeLayout)ib.getParent()).findViewById(R.id.tv_komentarz);
			mTv.setText(textC);
			return true;

			
		}
	};

	ib80.setOnLongClickListener(onLong);
	ib110.setOnLongClickListener(onLong);
	ib120.setOnLongClickListener(onLong);
	ib240.setOnLongClickListener(onLong);
	ibinny.setOnLongClickListener(onLong);
	

	TextView operator = (TextView) findViewById(R.id.mp_operator);
	operator.setText("operator  "+MySingleton.getInstance().getUser());
	czas = (TextView) findViewById(R.id.mp_czas);
	czasowyUpdate(0);
	
	poprzedni_raport = (TextView) findViewById(R.id.mp_ostatni_zapis);
	
	try {
		// The installed version name and code are shown; any failure to read them leaves the label
		// unchanged.
		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		int versionNumber = pinfo.versionCode;
		String versionName = pinfo.versionName;
		TextView wersja_apki = (TextView) findViewById(R.id.mp_ostatnia_wersja);
		wersja_apki.setText("wersja aplikacji: "+versionName+", kodu: "+versionNumber);
	} catch (Exception e) {
		
	}


}

/**
 * A control of 0 writes the start time to czas; any other value writes to poprzedni_raport, both
 * as day/month/two-digit year and hours:minutes.
 */
private void czasowyUpdate(int control) {
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");

	Date curDate = new Date(System.currentTimeMillis()); // Ten obiekt zawiera aktualna date
	String currentDateandTime = sdf.format(curDate);
	if(control==0){
		czas.setText("czas uruchomienia "+currentDateandTime);
	}
	else{
		poprzedni_raport.setText("poprzedni raport "+currentDateandTime);
	}
}


}
