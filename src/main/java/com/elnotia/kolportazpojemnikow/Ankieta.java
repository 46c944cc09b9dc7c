/*
 * Builds a questionnaire screen from the local database for the survey id passed in the Intent,
 * saves the answers locally, then either hands off to an AsyncJob or beeps and reloads an empty
 * form. komponujAnkiete inflates one view per question and records, under keys "mojeId_<index>",
 * the view and its answer ids. zapiszAnkiete reads those views back by the same index and writes
 * one row per chosen answer, all stamped with the form's pd_id. A footer shows GPS, network, date,
 * coordinates and a geocoded address; a Handler chain refreshes it every minute while the activity
 * is resumed. Photos, the network flag, coordinates and the user are shared through MySingleton.
 * wyslijOdpowiedziNaSerwer posts unsent rows and then their photos.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.AsyncJob;
import com.elnotia.entity.CustomSpinnerAdapter;
import com.elnotia.entity.MyReciver;
import com.elnotia.entity.NrAdapter;
import com.elnotia.entity.PhotoHandlerSynhroniczny;
import com.elnotia.entity.UploadFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * One instance shows one filled-in form. Each save replaces the activity with a new one through
 * wyczyscLayout, so every field and map here starts empty for each form.
 */
public class Ankieta extends Activity implements View.OnClickListener{

	public static final String DEBUG_TAG = "MakePhotoActivity";
	private Uri imageFileUri;
	private MyReciver alarm;
	/**
	 * Parallel arrays filled in database row order: index i holds the title, id and numeric type
	 * string of the same question. The question at index 0 is drawn last, after all others.
	 */
	String[] mTytul;
	String[] mId;
	String[] mTyp;
	
	Integer compositionCount = 0;
	String idAnkiety = "";
	String photoMode = "";
	
	private ImageButton b_siec_state;


	/**
	 * Both maps use keys "mojeId_<question index>". mapaPytania holds the question's inflated
	 * view. mapaOdpowiedzi holds its answer ids in the order the choices were added, so a chosen
	 * position maps straight to an answer id.
	 */
	Map<String, RelativeLayout> mapaPytania;
	Map<String, String[]> mapaOdpowiedzi;
	
	private TextView lokacja;
	/**
	 * Form id stamped on every answer saved from this form. It is set once in onCreate, and each
	 * reload by wyczyscLayout gets a new one.
	 */
	private Long pd_id;
	private MediaPlayer mpF;
	private MediaPlayer mpOK;
	
	/**
	 * Set by an address list or by a type-5 question. It decides whether the spinners are wired
	 * and whether zapiszAnkiete adds an address row.
	 */
	private Boolean isListaAdresowa = false;
	private String idListyAdresowej = "";
	private String idBazyAdresowej = "";
	private Spinner spinner_dzielnica = null;
	private Spinner ulice_spin = null;
	private Spinner spinner_nr = null;
	/**
	 * While true, the district and street handlers ignore selection events. The street handler
	 * clears it, so at most one street event is skipped.
	 */
	private Boolean ustawianeSpinnery = false;
	/**
	 * Display names of the chosen district and street; together with wybranyNr they make the text
	 * of the saved address answer.
	 */
	private String dzielnicaNazaw = "";
	private String ulicaNazaw = "";
	/**
	 * Keys returned by the database for the chosen street and district; odswiezNrSpinner uses both
	 * to load house numbers.
	 */
	private String wybranaUlica = "";
	private String wybranaDzielnica = "";
	private String wybranyNr = "";
	private Boolean gps_state = false;
	private Boolean siec_state = false;
	private ImageButton b_gps_state;
	private Handler m_handler;
	private String nazwaListyAdresowej = "";
	/**
	 * Address point picked through the number spinner. zapiszAnkiete turns an empty value into "1"
	 * before saving.
	 */
	private String id_punkt_bazy_adresowej = "";
	private int counter = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ankieta);
		
		
		mapaPytania = new HashMap<String, RelativeLayout>();
		mapaOdpowiedzi = new HashMap<String, String[]>();
		
		mpOK = MediaPlayer.create(this, R.raw.beep_6);
		mpF = MediaPlayer.create(this, R.raw.beep_5);

		
		// Without extras, idAnkiety and photoMode stay "". Bundle.getString returns null for a
		// missing key, which is why photoMode is null-checked below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idAnkiety = extras.getString("ID_ANKIETY");
			photoMode = extras.getString("PHOTO_MODE");
		}
		
		// Must run before spinnerStuff, because it sets isListaAdresowa and inflates the spinner
		// views that spinnerStuff looks up.
		komponujAnkiete();
		
		if(isListaAdresowa)
			spinnerStuff();
		
		findViewById(R.id.mainLayout).requestFocus();
		
		MySingleton.getInstance().setAnktContext(this);
		// The millisecond clock plus the user id, so two users saving in the same millisecond
		// still get different ids. For user 42 it is the current millis + 42.
		pd_id = System.currentTimeMillis();
		pd_id = pd_id + Long.valueOf(MySingleton.getInstance().getUserId());
		
		m_handler = new Handler();

		
		// With PHOTO_MODE "true" the camera opens as soon as the form is built. Because
		// wyczyscLayout passes the same flag on, this also happens after every save.
		if(photoMode!=null && photoMode.equals("true")){
			foto();
		}
	}
	
	
	/**
	 * Refreshes the footer, then re-posts itself MINUTE (60,000 ms) later, so one chain runs for
	 * as long as nobody removes it.
	 */
	Runnable m_statusChecker = new Runnable()
	{
	     @Override 
	     public void run() {
	          updateStatus();
	          m_handler.postDelayed(m_statusChecker, MINUTE);
	     }
	};
	
	void startRepeatingTask()
	{
	    // The first refresh runs at once on the calling thread; later ones come through m_handler.
	    m_statusChecker.run(); 
	}

	void stopRepeatingTask()
	{
	    // Removing the pending callback ends the chain. onPause calls this, so the footer is not
	    // refreshed while the activity is paused.
	    m_handler.removeCallbacks(m_statusChecker);
	}
	
	/**
	 * Re-reads the date, coordinates, GPS provider state, version and address on every tick. The
	 * footer views are looked up each time, so the views inflated by komponujAnkiete must be
	 * present.
	 */
	private void updateStatus(){
		
		TextView data = (TextView) findViewById(R.id.tv_data);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
		data.setText("data:  " + currentDateandTime);
		
		TextView latlng = (TextView) findViewById(R.id.tv_latlng);
		
			Double dLat = MySingleton.getInstance().getLat();
			Double dLng = MySingleton.getInstance().getLng();
			String lat = String.valueOf(dLat);
			String lng = String.valueOf(dLng);
			// Coordinates are cut to seven characters of their string form, so 12.3456789 becomes
			// "12.3456". A null Double prints as "null", which is shorter and stays unchanged.
			if(lat != null && lat.length() > 7)
				lat = lat.substring(0, 7);
			if(lng != null && lng.length() > 7)
				lng = lng.substring(0, 7);
			
			String gps_message = "";
			LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
			Boolean enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			// With the GPS provider disabled, the coordinates line shows the warning instead, and
			// a short toast appears on each tick.
			if ( !enabled ) { 
					gps_message = "Usługa GPS jest wyłączona";
					Toast.makeText(getApplicationContext(), gps_message, Toast.LENGTH_SHORT).show();
			}		
			
			if(gps_message.equals(""))
				gps_message = "lat/lng:  " + lat + "/" + lng;
			latlng.setText(gps_message);
			
			TextView wersja = (TextView) findViewById(R.id.tv_versja);
			wersja.setText("wersja:" + MySingleton.getInstance().getVsoft());
			
			
			lokacja = (TextView) findViewById(R.id.tv_location);
			// The geocoder reply goes to a Handler on this thread and can only run after this
			// method returns. It therefore overwrites the "lokalizacja:" placeholder set on the
			// next line, not the other way round.
			getAddressFromLocation(dLat, dLng, this, new GeocoderHandler());
			lokacja.setText("lokalizacja:");
		
	}
	
	@Override
	protected void onPause() {
		stopRepeatingTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each resume starts a new chain. The old one was removed in onPause, so chains do not
		// pile up.
		startRepeatingTask();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Every saved form is a new instance, so its beep players are released here; one still
		// playing (an offline save beeps just before wyczyscLayout) is released when it ends.
		for (MediaPlayer mp : new MediaPlayer[]{mpOK, mpF}) {
			if (mp != null && mp.isPlaying())
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer m) { m.release(); }
				});
			else if (mp != null)
				mp.release();
		}
		super.onDestroy();
	}
	//tworzymy ankiete
	private void komponujAnkiete(){
		// The home button is wired before the question-count check, so it works even for a survey
		// without questions. The save, GPS, network and photo buttons are wired only when there is
		// at least one question.
		ImageButton home_b = (ImageButton) findViewById(R.id.home_button);
		home_b.setOnClickListener(this);
		
		// When several address lists come back, the fields keep the values of the last row. Any
		// row at all turns address mode on; an empty or null list leaves it off.
		ArrayList<HashMap<String, String>> listaAdresowa = MySingleton.getInstance().getBaza().pobierzListeAdresow(idAnkiety);

		if(listaAdresowa!=null)	{
			int iloscBazAdresowaych = listaAdresowa.size();

			for(int i=0; i<iloscBazAdresowaych; i++){
				HashMap<String, String> wiersz = listaAdresowa.get(i);
				 nazwaListyAdresowej = wiersz.get("tytul");
				 idListyAdresowej = wiersz.get("id");
				 idBazyAdresowej = wiersz.get("id_bazy_adresowej");
				 isListaAdresowa = true;
			}
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.kontrolki_slot);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		
		// The address spinners are placed at the top of the form, before any question.
		if(isListaAdresowa){
			view = inflater.inflate(R.layout.adresy_spinners,null);
			layout.addView(view);
		}


		
			//Ankieta  
		ArrayList<HashMap<String, String>> pytania = MySingleton.getInstance().getBaza().pobierzListePytan(idAnkiety);

		// The order the database returns the rows in becomes the index used in every map key and
		// at save time.
		int iloscPytan = pytania.size();
		mTytul = new String[iloscPytan];
		mId = new String[iloscPytan];
		mTyp = new String[iloscPytan];
		
		for(int i=0; i<iloscPytan; i++){
			HashMap<String, String> wiersz = pytania.get(i);
			mTytul[i] = wiersz.get("tytul");
			mId[i] = wiersz.get("id");
			mTyp[i] = wiersz.get("typ");
		}
		
		//KOMPONOWANIE ANKIETY
		int rozmiar = mTytul.length;
		if(rozmiar>0){
			RadioGroup rg = null;
			LinearLayout checkBoxContainer = null;
			Spinner spinner = null;
			String[] str_spinn = null;
			LinearLayout editTextContainer = null;
			
			// Starts at 1, because question 0 is drawn after this loop together with the standard
			// components and the footer.
			for(int j=1; j<rozmiar; j++){
				int kontrolka = 0;
				// mTyp must hold a number. Integer.valueOf throws NumberFormatException on
				// anything else, and that would stop onCreate.
				int typ = Integer.valueOf(mTyp[j]);
				
				// Types 0 to 5 select a layout. Any other value leaves kontrolka at 0, so the
				// question gets no view and no map entries.
				switch(typ) {
			    case 0:
			    	kontrolka = R.layout.kontrolki_spinner;
			        break; 
			    case 1:
			    	kontrolka = R.layout.kontrolki_radiogroup_text_val;
			        break; 
			    case 2:
			    	kontrolka = R.layout.kontrolki_checkbox_text_val;
			        break; 
			    case 3:
			    	kontrolka = R.layout.kontrolki_textinput;
			        break;
			    case 4:
			    	kontrolka = R.layout.ankieta_standard_components;
			    	break;
			    case 5:
			    	kontrolka = R.layout.adresy_spinners;
			    	// Type 5 turns address mode on even without an address list, so onCreate then
			    	// wires the spinners found in this layout.
			    	isListaAdresowa = true;
			    	break;
			
				}

				if(kontrolka != 0){
					View kontrolkaView = inflater.inflate(kontrolka,null);
					TextView tt = (TextView) kontrolkaView.findViewById(R.id.tytulPytania);
					tt.setText(mTytul[j]);
					// The key uses the question index j, the same index zapiszAnkiete uses to pair
					// a view with mId and mTyp.
					String tmp_key = "mojeId_" + String.valueOf(j);
				
					//POBRANIE LISTY ODPOWIEDZI DO PYTANIA
					
					if(typ!=3 || typ!=4 || typ !=5){
						// Answers arrive in database order and idOdpowiedzi keeps that order, so
						// choice k in the control corresponds to answer id k.
						ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzListeOdpowiedzi(mId[j]);
						
						if(odpowiedzi != null){
							int iloscOdpowiedz = odpowiedzi.size();
							// str_spinn is sized only for spinner questions; the other types never
							// write into it.
							if(typ==0)
								str_spinn = new String[iloscOdpowiedz];
							
							String[] idOdpowiedzi = new String[iloscOdpowiedz];
							for(int i=0; i<iloscOdpowiedz; i++){
								HashMap<String, String> wiersz = odpowiedzi.get(i);
								idOdpowiedzi[i] = wiersz.get("id");
								String wartosc_tekstowa =  wiersz.get("wartosc_tekstowa");
								//SPINNER
								if(i==0 && typ == 0){
									spinner = (Spinner) kontrolkaView.findViewById(R.id.spinner);
								}
								//RADIOBUTTON
								else if(i==0 && typ == 1){
										rg = (RadioGroup) kontrolkaView.findViewById(R.id.radioGroup_container);
										editTextContainer = (LinearLayout) kontrolkaView.findViewById(R.id.text_lines_container);
										// The text-line container starts hidden when the first
										// answer's wartosc_tekstowa is "0"; a later answer flagged
										// "1" shows it again. Each answer adds one EditText.
										if(wartosc_tekstowa.equals("0"))
											editTextContainer.setVisibility(View.GONE);
										
									}
								//CHECKBOX
								else if(i==0 && typ == 2){
									checkBoxContainer = (LinearLayout) kontrolkaView.findViewById(R.id.checkbox_container);
									editTextContainer = (LinearLayout) kontrolkaView.findViewById(R.id.text_lines_container);
									if(wartosc_tekstowa.equals("0"))
										editTextContainer.setVisibility(View.GONE);
								}
									
								
								// Spinner questions only collect labels here. The adapter is built
								// once the last label is in.
								if(typ == 0)
									str_spinn[i] =  wiersz.get("odpowiedz");
									
								else if (typ==1){
									RadioButton rb = (RadioButton) inflater.inflate(R.layout.radiobutton_custom,null);
									rb.setText(wiersz.get("odpowiedz"));
									rg.addView(rb);	
									
									if(wartosc_tekstowa.equals("1")){
										EditText edTx = (EditText) inflater.inflate(R.layout.edittext_custom,null);
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
										layoutParams.setMargins(0, 0, 0, 5);
										editTextContainer.addView(edTx, layoutParams);
										editTextContainer.setVisibility(View.VISIBLE);
									}
									else{
										// A choice without a text field keeps an invisible, empty
										// one, so that the pairing by index holds.
										EditText edTx = (EditText) inflater.inflate(R.layout.edittext_custom,null);
										edTx.setVisibility(View.INVISIBLE);
										editTextContainer.addView(edTx);
									}
									
									// Finds the index of the toggled button among its siblings by
									// view id. It then switches the EditText at the same index in
									// the question's text_lines_container: editable with the
									// rounded background when checked, not focusable with the
									// other background when unchecked.
									rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											
											LinearLayout parent = (LinearLayout) buttonView.getParent();
											LinearLayout ll = (LinearLayout) parent.getParent();
											int idd = buttonView.getId();
											// If no sibling matches the id, index 0 is used.
											int selected = 0;
										
												for (int i = 0; i < parent.getChildCount(); i++) {
											        if(parent.getChildAt(i).getId() == idd)
											        	selected = i;
											    }
													
												
												LinearLayout ll_tl = (LinearLayout) ll.findViewById(R.id.text_lines_container);
												// getChildAt returns null past the last child, so a
												// missing field is skipped instead of causing a cast
												// failure.
												if(ll_tl != null && ll_tl.getChildAt(selected) != null){
													if (isChecked){
														((EditText) ll_tl.getChildAt(selected)).setFocusable(true);
														((EditText) ll_tl.getChildAt(selected)).setFocusableInTouchMode(true);
														((EditText) ll_tl.getChildAt(selected)).setBackgroundResource(R.drawable.edittext_smalroundedcorners);
													}
													else{
														((EditText) ll_tl.getChildAt(selected)).setFocusable(false);
														((EditText) ll_tl.getChildAt(selected)).setFocusableInTouchMode(false);
														((EditText) ll_tl.getChildAt(selected)).setBackgroundResource(R.drawable.edittext_small_rc_false);
													}
												}
												
												}
									});	
									}
									
								else if(typ == 2){
									// The id mixes the answer and question index. Question j=2,
									// answer i=3 gives 3+2+246 = 251. Within one question every
									// answer gets a different id, which the listener below needs
									// to find its own position.
									CheckBox czb = new CheckBox(this);
								    czb.setText(wiersz.get("odpowiedz"));
								    czb.setId(i+j+j*123);
								    checkBoxContainer.addView(czb);
								   
								    if(wartosc_tekstowa.equals("1")){
										EditText edTx = (EditText) inflater.inflate(R.layout.edittext_custom,null);
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
										layoutParams.setMargins(0, 0, 0, 10);
										editTextContainer.addView(edTx, layoutParams);
										editTextContainer.setVisibility(View.VISIBLE);
									}
								    else{
										// As with radio buttons, field k stays paired with checkbox k.
										EditText edTx = (EditText) inflater.inflate(R.layout.edittext_custom,null);
										edTx.setVisibility(View.INVISIBLE);
										editTextContainer.addView(edTx);
									}
								    
								    czb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											
											LinearLayout parent = (LinearLayout) buttonView.getParent();
											LinearLayout ll = (LinearLayout) parent.getParent();
											int idd = buttonView.getId();
											int selected = 0;
										
												for (int i = 0; i < parent.getChildCount(); i++) {
											        if(parent.getChildAt(i).getId() == idd)
											        	selected = i;
											    }
													
												
												LinearLayout ll_tl = (LinearLayout) ll.findViewById(R.id.text_lines_container);
												if(ll_tl != null && ll_tl.getChildAt(selected) != null){
													if (isChecked){
														((EditText) ll_tl.getChildAt(selected)).setFocusable(true);
														((EditText) ll_tl.getChildAt(selected)).setFocusableInTouchMode(true);
														((EditText) ll_tl.getChildAt(selected)).setBackgroundResource(R.drawable.edittext_smalroundedcorners);
													}
													else{
														((EditText) ll_tl.getChildAt(selected)).setFocusable(false);
														((EditText) ll_tl.getChildAt(selected)).setFocusableInTouchMode(false);
														((EditText) ll_tl.getChildAt(selected)).setBackgroundResource(R.drawable.edittext_small_rc_false);
													}
												}
												
												}
									});
								    
								    
									
								}
								
								// After the last label the spinner gets its adapter. A spinner
								// question with no answers gets no adapter, so it has no selection
								// when the form is saved.
								if(i == iloscOdpowiedz-1 && typ==0 ){
									CustomSpinnerAdapter spinner_adapter = new CustomSpinnerAdapter(this, str_spinn);
									spinner.setAdapter(spinner_adapter);
									}
								
								}
								
							// Stored only when the answer query returned a list. Without this
							// entry, a chosen position has no id to look up at save time.
							mapaOdpowiedzi.put(tmp_key, idOdpowiedzi);		
							} //pobranie odpowiedzi do pytania
				
						}
				
					
					layout.addView(kontrolkaView);
					try{
						mapaPytania.put(tmp_key, (RelativeLayout) kontrolkaView);
					}catch (NullPointerException npe){
						
					}
					
				}
			}

			// Question 0 is added after all the others, just before the footer, with its title
			// from mTytul[0].
			view = inflater.inflate(R.layout.ankieta_standard_components,null);
			TextView tt = (TextView) view.findViewById(R.id.tytulPytania);
			tt.setText(mTytul[0]);
			String tmp_key = "mojeId_0";
			layout.addView(view);
			view = null;
			try{
			view = inflater.inflate(R.layout.footer_ankieta,null);
			layout.addView(view);
			}catch (Exception e){
				e.getMessage();
			}
			
			
			try{
				// Key mojeId_0 holds the footer view, not the view of question 0. The type-4 save
				// branch looks its fields up in the whole activity rather than in this view.
				mapaPytania.put(tmp_key, (RelativeLayout) view);
			}catch (NullPointerException npe){}
			
			
			ImageButton b_zapisz_ankiete = (ImageButton) findViewById(R.id.b_zapisz_ankiete);
			b_zapisz_ankiete.setOnClickListener(this);
			
			b_gps_state = (ImageButton) findViewById(R.id.ib_gps_stat);
			b_gps_state.setOnClickListener(this);
			
			b_siec_state = (ImageButton) findViewById(R.id.ib_siec_stat);
			b_siec_state.setOnClickListener(this);
			
			ImageButton ib_foto = (ImageButton) findViewById(R.id.ib_foto);
			ib_foto.setOnClickListener(this);
			
			// The same checks as updateStatus, run once when the form is built. This run also
			// writes the network flag to MySingleton, and zapiszAnkiete later reads that flag to
			// choose between sending and local-only.
			String gps_message = "";
			try{
				LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
				Boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER );
				if ( !enabled ) { 
						gps_message = "Usługa GPS jest wyłączona";
						Toast.makeText(getApplicationContext(), gps_message, Toast.LENGTH_LONG).show();
				}	
				
				
				// The GPS indicator shows "on" only when the service is running and the provider
				// is enabled.
				if(MySingleton.getInstance().isMyServiceRunning(this) && gps_message.equals("")){
					b_gps_state.setImageResource(R.drawable.gps_on);
					TextView tvgps = (TextView) findViewById(R.id.tv_gps);
					tvgps.setText("GPS on");
				}
				else{
					b_gps_state.setImageResource(R.drawable.gps_off);
					TextView tvgps = (TextView) findViewById(R.id.tv_gps);
					tvgps.setText("GPS off");
				}
		
				// The form counts as online only when connected and not in offline mode. The
				// result is stored as MySingleton's network flag.
				if(MySingleton.getInstance().isConnected(this) && !MySingleton.getInstance().getPracujOffline()){
					b_siec_state.setImageResource(R.drawable.online_pic);
					TextView tvsiec = (TextView) findViewById(R.id.tv_sieci);
					tvsiec.setText("On-line");
					MySingleton.getInstance().setSiecState(true);
				}
				else{
					b_siec_state.setImageResource(R.drawable.offline_pic);
					TextView tvsiec = (TextView) findViewById(R.id.tv_sieci);
					tvsiec.setText("Off-line");
					MySingleton.getInstance().setSiecState(false);
				}
			}
			catch (NullPointerException npe){ npe.getMessage();	}
			catch (Exception npe){ npe.getMessage();}
			
			TextView autor = (TextView) findViewById(R.id.tv_user);
			autor.setText("autor:  " + MySingleton.getInstance().getUser());
			
			TextView data = (TextView) findViewById(R.id.tv_data);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
			data.setText("data:  " + currentDateandTime);
			
			TextView latlng = (TextView) findViewById(R.id.tv_latlng);
			
				Double dLat = MySingleton.getInstance().getLat();
				Double dLng = MySingleton.getInstance().getLng();
				
				String lat = String.valueOf(dLat);
				String lng = String.valueOf(dLng);
				if(lat != null && lat.length() > 7)
					lat = lat.substring(0, 7);
				if(lng != null && lng.length() > 7)
					lng = lng.substring(0, 7);
			
				if(gps_message.equals(""))
					gps_message = "lat/lng:  " + lat + "/" + lng;
				latlng.setText(gps_message);
				
				TextView wersja = (TextView) findViewById(R.id.tv_versja);
				wersja.setText("wersja:" + MySingleton.getInstance().getVsoft());
				
				
				lokacja = (TextView) findViewById(R.id.tv_location);
				getAddressFromLocation(dLat, dLng, this, new GeocoderHandler());
				lokacja.setText("lokalizacja:");
				
		}

		compositionCount++;
	}
   
	@Override
	public void onClick(View arg0) {
		
		// Dispatches on the clicked view's id. Only the four buttons wired in komponujAnkiete and
		// the home button reach this method.
		if (arg0.getId() == R.id.b_zapisz_ankiete) {
			zapiszAnkiete();	
		}
		else if (arg0.getId() == R.id.ib_foto) {
			foto();
			}
		else if (arg0.getId() == R.id.home_button) {
			finish();
		}
		else if(arg0.getId() == R.id.ib_gps_stat){
			ImageButton ib = (ImageButton) arg0;
			try{
				LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
				Boolean enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
				if ( !enabled ) { 
						Toast.makeText(getApplicationContext(), "Usługa GPS jest wyłączona", Toast.LENGTH_LONG).show();
				}
				else{
					// Flips the stored GPS flag and starts or stops the service to match. The
					// service is touched only when its running state differs from the new flag.
					if(MySingleton.getInstance().getGpsState()){
						MySingleton.getInstance().setGpsState(false);
						if (MySingleton.getInstance().isMyServiceRunning(this)) {
							MySingleton.getInstance().stopGPSService(this); //zatrzymujemy usluge
						}
						ib.setImageResource(R.drawable.gps_off);
					}
					else{
						MySingleton.getInstance().setGpsState(true);
						if (!MySingleton.getInstance().isMyServiceRunning(this)) {	
							MySingleton.getInstance().startGPSService(this);
						}
						ib.setImageResource(R.drawable.gps_on);
					}
					
				}
				
			}catch(Exception e){
				e.getMessage();
			}
			

		}
		else if(arg0.getId() == R.id.ib_siec_stat){
			ImageButton ib = (ImageButton) arg0;
			// In offline mode this button only shows a toast. Otherwise it flips the network flag
			// that decides, at save time, whether sending starts.
			if(MySingleton.getInstance().getPracujOffline()){
				Toast.makeText(this,"Aplikacja pracuje w trybie off-line", Toast.LENGTH_SHORT).show();
			}
			else{
				if(MySingleton.getInstance().getSiecState()){
					MySingleton.getInstance().setSiecState(false);
					ib.setImageResource(R.drawable.offline_pic);
				}
				else{
					MySingleton.getInstance().setSiecState(true);
					ib.setImageResource(R.drawable.online_pic);
				}
			}

		}
		
	}
	
	/**
	 * Reads each question's view by index and writes one local row per chosen answer; a checkbox
	 * question may write several. In address mode it adds one address row, then either starts an
	 * AsyncJob or plays the failure beep and reloads the form.
	 */
	private void zapiszAnkiete(){
		
			String odpowiedz_otwarta = "";
			String zdjecie = "";
			String odpowiedz;
			String id_poj_odpowiedzi;
		// With no house number chosen, the address row points at "1".
		id_punkt_bazy_adresowej = id_punkt_bazy_adresowej.equals("") ? "1" : id_punkt_bazy_adresowej; 
	
		String id_ankiety = idAnkiety;
		int odpowiedzi_zapisane = 0;
			
	    	// Reads keys mojeId_0 up to mojeId_<size-1>. When every question got a view, these are
	    	// exactly the question indexes.
	    	for (int i = 0; i < mapaPytania.size(); i++)  {
	    		odpowiedz_otwarta = "";
	    		zdjecie = "";
	    		String tmp_key = "mojeId_" + String.valueOf(i);
	    		View widokPytania =  mapaPytania.get(tmp_key);
	    		String[] idOdpowiedzi = mapaOdpowiedzi.get(tmp_key);
	    		String id_pytania = mId[i];
	    		
	    		
	    		if(mTyp[i].equals("0")){
	    		    Spinner spinner = (Spinner)  widokPytania.findViewById(R.id.spinner);
	    		    // The spinner position doubles as the index into the answer ids, since both
	    		    // came from the same list in the same order. INVALID_POSITION (no adapter or
	    		    // no items) saves nothing.
	    		    int selected = spinner.getSelectedItemPosition();
	    		    if(selected == AdapterView.INVALID_POSITION){
	    		    		
		    		    }else{
		    		    	id_poj_odpowiedzi = idOdpowiedzi[selected]; 
		    		    	odpowiedz = String.valueOf(spinner.getSelectedItem()); 
		    		    	if(zapiszOdpowiedz(id_pytania, id_poj_odpowiedzi, odpowiedz, odpowiedz_otwarta,id_ankiety,"") > 0)
			    	    		odpowiedzi_zapisane++;
		    		    }
	   	    		
	    		}
	    		else if(mTyp[i].equals("1")){
	    			   RadioGroup radioGroup = (RadioGroup) widokPytania.findViewById(R.id.radioGroup_container);
	    			   LinearLayout textViewContainer = (LinearLayout) widokPytania.findViewById(R.id.text_lines_container);
	    			   int selected = radioGroup.getCheckedRadioButtonId();
	    			   // -1 means no radio button is checked, and nothing is saved for this
	    			   // question.
	    			   if(selected == -1){
		    	   	   }else{
	    			   
			    			   RadioButton zaznaczony = (RadioButton) widokPytania.findViewById(selected);
			    			   // The button's index in the group picks both the answer id and the
			    			   // EditText at the same index. This works because every answer added
			    			   // exactly one field, hidden or not.
			    			   int pozycja = radioGroup.indexOfChild(zaznaczony);
			    			   id_poj_odpowiedzi = idOdpowiedzi[pozycja];
			    			   
			    			   if(textViewContainer != null){
			    				EditText edT = (EditText)  textViewContainer.getChildAt(pozycja);
			    				if(edT != null)
			    					odpowiedz_otwarta = edT.getText().toString();
			    			   }   
			    			   
			    			   odpowiedz = zaznaczony.getText().toString();
			    			   if(zapiszOdpowiedz(id_pytania, id_poj_odpowiedzi, odpowiedz, odpowiedz_otwarta,id_ankiety,"") > 0)
		    	    		odpowiedzi_zapisane++;
		    	   	   }
	    			   }
	    			   else if(mTyp[i].equals("2")){
	    				   Boolean checked=false;
					   		LinearLayout checkBoxContainer = (LinearLayout)  widokPytania.findViewById(R.id.checkbox_container);
					   		LinearLayout textViewContainer = (LinearLayout) widokPytania.findViewById(R.id.text_lines_container);
					   		
					   		// Each checked box writes its own row, with its answer id and the text
					   		// of the field at its index. odpowiedz_otwarta is reset for each box
					   		// so one box's text does not carry over to the next.
					   		for(int j=0; j < checkBoxContainer.getChildCount(); j++){
					  			   View v = checkBoxContainer.getChildAt(j);
					  			   if ( v instanceof CheckBox  && (((CheckBox)v).isChecked()) ){
					  				 checked=true;
					  				 odpowiedz = ((CheckBox)v).getText().toString();
					  				 id_poj_odpowiedzi = idOdpowiedzi[j];
					  				 odpowiedz_otwarta = "";
					  				 
					  				 if(textViewContainer != null){
							    				EditText edT = (EditText)  textViewContainer.getChildAt(j);
							    				if(edT != null)
							    					odpowiedz_otwarta = edT.getText().toString();
							    			}
					  				 if(zapiszOdpowiedz(id_pytania, id_poj_odpowiedzi, odpowiedz, odpowiedz_otwarta,id_ankiety,"") > 0)
			    	    		odpowiedzi_zapisane++;
					  				}
					  			}//for
	    			   }
						   else if(mTyp[i].equals("3")){
							   // For a text question the question title is stored as the answer
							   // and the typed text as the open answer, with answer id "0".
							   TextView tV = (TextView)  widokPytania.findViewById(R.id.tytulPytania);
							   odpowiedz = tV.getText().toString();
							   EditText eT = (EditText)  widokPytania.findViewById(R.id.editText);
							   odpowiedz_otwarta = eT.getText().toString();
							   id_poj_odpowiedzi = "0";
							   if(zapiszOdpowiedz(id_pytania, id_poj_odpowiedzi, odpowiedz, odpowiedz_otwarta,id_ankiety,"") > 0)
			    	    		odpowiedzi_zapisane++;
						   }
						
	    		else if(mTyp[i].equals("4")){
					   // The note is saved with answer text "Notatka", answer id "-1" and the
					   // typed note as the open answer. Photo paths are attached only when the
					   // upload box is checked.
					   EditText tV = (EditText)  findViewById(R.id.et_notatka_ogolna);
					   odpowiedz = tV.getText().toString();
					   id_poj_odpowiedzi = "-1";
					   CheckBox upload_photo = (CheckBox) findViewById(R.id.cb_upload);
					   if(upload_photo!=null && upload_photo.isChecked())
						   zdjecie = MySingleton.getInstance().getZdjecie();
					  
					   if(zapiszOdpowiedz(id_pytania, id_poj_odpowiedzi, "Notatka", odpowiedz, id_ankiety,zdjecie) > 0)
			    	   		odpowiedzi_zapisane++;
				   }
					
				}//for ankiete
		
    	// The address row uses the list id as question id and "-2" as answer id. The third
    	// argument carries the address point id, and the open answer holds "district, street
    	// number", for example "A, B 12".
    	if(isListaAdresowa){
    		 odpowiedz = dzielnicaNazaw + ", " + ulicaNazaw + " " + wybranyNr;
    		id_poj_odpowiedzi = "-2";
    		zdjecie = MySingleton.getInstance().getZdjecie();
		   if(zapiszOdpowiedz(idListyAdresowej, id_poj_odpowiedzi, id_punkt_bazy_adresowej, odpowiedz, id_ankiety,"") > 0)
	    	   		odpowiedzi_zapisane++;
    	}
    	// The toast appears once if at least one insert reported success.
    	if(odpowiedzi_zapisane > 0)
    		Toast.makeText(this, "odpowiedzi zapisane w lokalnej bazie", Toast.LENGTH_SHORT).show();
    	
		// Sending starts only when the network flag is on and offline mode is off. Otherwise the
		// failure beep plays and the form reloads at once, and the saved rows stay local.
		if(MySingleton.getInstance().getSiecState() 
				&& !MySingleton.getInstance().getPracujOffline())		
		{
				AsyncJob wyslijWiadomosc = new AsyncJob(this);
				wyslijWiadomosc.execute("");
		}else{
			zagrajCyganie(false);
			wyczyscLayout();
		}
    	
    	
	}
	//ODPOWIEDZI
	private int zapiszOdpowiedz(String id_pytania, String id_odpowiedzi, String odpowiedz, String odpowiedz_otwarta, String id_ankiety, String zdjecie){
		
		return MySingleton.getInstance().getBaza().zapiszOdpowiedzAnkietera(id_pytania, id_odpowiedzi, odpowiedz, odpowiedz_otwarta, id_ankiety,zdjecie,pd_id);
	}
	
	//ODPOWIEDZI ADRESOWE
		private void zapiszOdpowiedz(String id_pytania, String id_odpowiedzi, String odpowiedz, String odpowiedz_otwarta, String id_punkt_bazy_adresowej, String  ulica_bazy_adresowej, String nr_ulicy, String miasto_bazy_adresowej, String dzielnica_bazy_adresowej, String id_ankiety, String zdjecie){
			
			
			// Variant that takes the address fields: it logs the question id, answer id and photo,
			// then passes everything to the database in one call.
			Log.e("ZAPIS", id_pytania + "|" + id_odpowiedzi + "|" + zdjecie);
			
			MySingleton.getInstance().getBaza().zapiszOdpowiedzAnkietera(id_pytania, id_odpowiedzi, odpowiedz, odpowiedz_otwarta, id_punkt_bazy_adresowej, ulica_bazy_adresowej, nr_ulicy, miasto_bazy_adresowej, dzielnica_bazy_adresowej, id_ankiety, zdjecie);
		}
		
	//USUNIECIE WSZYSTKICH CHECKBOXOW ZAZNACZONYCH
	public void wyczyscLayout(){
		// Clears the stored photo list, then replaces this activity with a fresh one for the same
		// survey and photo mode. The form comes back empty and with a new pd_id.
		System.gc();
		MySingleton.getInstance().setZdjecie("",true);
		Intent refresh = new Intent(this, Ankieta.class);
		refresh.putExtra("ID_ANKIETY", idAnkiety);
		refresh.putExtra("PHOTO_MODE", photoMode);
		finish();
		startActivity(refresh);
	}
	

	/**
	 * Delay between footer refreshes: 60 * 1000 = 60,000 ms.
	 */
	private static final int MINUTE = 60 * 1000;        
	@Override
	public void onBackPressed() {
		// The alarm is cancelled only when one was set on this instance.
		if(alarm != null)
			alarm.CancelAlarm(getApplicationContext());

		super.onBackPressed();

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 1122 is the request code that foto() uses. The result code is not checked, so the URI
	    // stored by foto() is handed on in every case.
	    if (requestCode == 1122) {
	            
	            try {

	    			
	            	PhotoHandlerSynhroniczny ph = new PhotoHandlerSynhroniczny(this);
					ph.pictureTaken(MySingleton.getInstance().getImageTaken());
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.getMessage();
				}
	            
	            try {
	            	// The photo list is rebuilt from scratch from MySingleton's
	            	// semicolon-separated paths, so it always mirrors that string.
	            	LinearLayout zdjecia_ll = (LinearLayout) findViewById(R.id.zdjecia_formatka);
	            	zdjecia_ll.removeAllViews();

	    			String zdjecia = MySingleton.getInstance().getZdjecie();
	    			
	    			
	    			
	    			// Only paths whose file exists get a row. innerCount counts every entry, and
	    			// "".split(";") yields one empty entry, so the panel is made visible even when
	    			// there are no photos.
	    			String[] separated = zdjecia.split(";");
	    			int innerCount = 0;
	    			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, 5);
	    			for (int i = 0; i <separated.length; i++){
	    				 innerCount++;
	    				 File compressedPictureFile = new File(separated[i]);
	    				 Boolean exists = false;
	    				 if(compressedPictureFile.exists()){
	    					 exists = true;
		    				 RelativeLayout rl_pic = (RelativeLayout) inflater.inflate(R.layout.image_text,null);
		    				 TextView zdjecie_nazwa = (TextView) rl_pic.findViewById(R.id.tv_nazwazdjecia);
			    			 zdjecie_nazwa.setText(separated[i]);
			    			 zdjecia_ll.addView(rl_pic, layoutParams);
			    			 zdjecia_ll.refreshDrawableState();
			    			 zdjecia_ll.invalidate();
			    			 
		    			 }
	    			}
	    			 if(innerCount > 0)
	 	    			zdjecia_ll.setVisibility(View.VISIBLE);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }

	    }
	}
	
	
	/**
	 * One folder per day under the public Pictures directory, created if it is missing; foto()
	 * places every photo there.
	 */
	private String getDir() {
        File sdDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = dateFormat.format(new Date());
        File cameraDir = new File (sdDir.getAbsolutePath() +  "/SzczecinAnkiety_" + date);

        if (!cameraDir.exists())
            cameraDir.mkdirs();
        
        return cameraDir.getAbsolutePath();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater blowup = getMenuInflater();
	     blowup.inflate(R.layout.menu_ankiety, menu);
		 return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than the two handled here fall through to the default handling, whose result
		// is returned.
		boolean ret = true;
		Intent intent;
	   	switch(item.getItemId())
	   	{
	   	case R.id.menu_opcje:
			Toast.makeText(this, "menu test", Toast.LENGTH_SHORT).show();
			break;
	   	case R.id.menu_lista_odpowiedzi:
			// Opens the list of the user's saved answers.
			intent = new Intent(this, ListaOdpowiedziAnkietera.class);
			startActivity(intent);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
	   	return ret;
	}
	
	/**
	 * Wires the cascade district to street to number, where each choice loads the next spinner
	 * from the database. Nothing is wired if any of the three spinners is missing from the layout.
	 */
	private void spinnerStuff(){
		spinner_dzielnica = (Spinner) findViewById(R.id.spinner_dzielnica);
		ulice_spin = (Spinner) findViewById(R.id.spinner_ulica);
		spinner_nr = (Spinner) findViewById(R.id.spinner_nr);
		
		if(spinner_dzielnica != null && ulice_spin != null && spinner_nr != null){
		
			AdapterView.OnItemSelectedListener spin_dzielnia_handler = new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView view = (TextView) arg1;
					if(view != null && !ustawianeSpinnery){
				        String vv = view.getText().toString();
				        // Keeps the district name for the address text, and its key for loading
				        // streets and, later, numbers.
				        dzielnicaNazaw = vv;
				        String dzielnicaSkrot = MySingleton.getInstance().getBaza().getDzielnicaSkrot(vv); 
						wybranaDzielnica = dzielnicaSkrot;
						String[] uliceDB = MySingleton.getInstance().getBaza().getUlice(dzielnicaSkrot); 
						ArrayAdapter<String> spinner_ulica_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_spinner, uliceDB);
						spinner_ulica_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
	    				ulice_spin.setAdapter(spinner_ulica_adapter);			
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			};
			

			spinner_dzielnica.setOnItemSelectedListener(spin_dzielnia_handler);
			// Districts come from the address base found by komponujAnkiete. A Spinner reports its
			// first item once an adapter is set, and that selection starts the cascade.
			String[] osiedla = MySingleton.getInstance().getBaza().getOsiedla(idBazyAdresowej); 
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,osiedla);
			spinner_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
			spinner_dzielnica.setAdapter(spinner_adapter);
			
			/*******************************************************
			 * WYBIERAMY ULICE
			 * ****************************************************/
			
			AdapterView.OnItemSelectedListener spin_ulica_handler = new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView view = (TextView) arg1;
					if(view != null && !ustawianeSpinnery){
				        String vv = view.getText().toString();
				        ulicaNazaw = vv;
				        String ulicaId = MySingleton.getInstance().getBaza().getUlicaId(vv); 
				        
				        //utworz spinner z numerami dla wlasnie wybranej ulicy
				        wybranaUlica = ulicaId;
				        // wybranaUlica now holds the street id from the database, which is used
				        // together with wybranaDzielnica to load the house numbers.
				        odswiezNrSpinner();
					
					}else{
						// A skipped event clears the flag, so the next street choice reloads the
						// numbers.
						ustawianeSpinnery = false;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			};
			ulice_spin.setOnItemSelectedListener(spin_ulica_handler);
		
			
			AdapterView.OnItemSelectedListener nrListener = new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				
					TextView tv = (TextView) arg1;
					if(tv != null){
				        String vv = tv.getText().toString();
				        // The number picked here ends the address text built in zapiszAnkiete.
				        wybranyNr = vv;
				        id_punkt_bazy_adresowej = MySingleton.getInstance().getBaza().getIdPunktu(wybranaUlica, wybranyNr);
				        // Both lookups run, and id_punkt_bazy_adresowej keeps the result of
				        // getAdress, which is what zapiszAnkiete saves.
				        id_punkt_bazy_adresowej = MySingleton.getInstance().getBaza().getAdress(wybranaUlica, wybranyNr);
				        
					}
					else{
						// With no item shown the number is cleared, while the address point id
						// keeps its previous value.
						wybranyNr = "";
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			};
			
			spinner_nr.setOnItemSelectedListener(nrListener);
			
		}
	}
	
	
	private void odswiezSpinnery(String vv){
		// Loads streets for the given district name in the same way as the district handler, but
		// without checking ustawianeSpinnery.
		dzielnicaNazaw = vv;
        String dzielnicaSkrot = MySingleton.getInstance().getBaza().getDzielnicaSkrot(vv); 
		wybranaDzielnica = dzielnicaSkrot;
		String[] uliceDB = MySingleton.getInstance().getBaza().getUlice(dzielnicaSkrot); 
		ArrayAdapter<String> spinner_ulica_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_spinner, uliceDB);
		spinner_ulica_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
		ulice_spin.setAdapter(spinner_ulica_adapter);	
	}
	
	//pobieramy nr spinner
	private void odswiezNrSpinner(){
		// Numbers depend on both the street id and the district key; NrAdapter gets an empty
		// second array.
		String[] uliceDB = MySingleton.getInstance().getBaza().getNrUlicy(wybranaUlica, wybranaDzielnica); 
		String uliceWybrane[] = {};
		NrAdapter adapter = new NrAdapter(this, uliceDB, uliceWybrane);
		spinner_nr.setAdapter(adapter);	
	}

	/*******************************
	 * OKREŚLAMY ADRES Z POŁOŻENIA GPS
	 ******************************/
	
	  public static void getAddressFromLocation(final double dLat, final double dLng, final Context context, final Handler handler) {
	        // Geocodes off the main thread. Once started, it always posts one message: what=1 with
	        // an address (or "---" after an IOException), or what=0 when the lookup found nothing.
	        Thread thread = new Thread() {
	            @Override
	            public void run() {
	                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	                String result = null;
	                try {  
	                    List < Address > list = geocoder.getFromLocation(
	                        dLat, dLng, 1);
	                    if (list != null && list.size() > 0) {
	                        Address address = list.get(0);
	                        // sending back first address line and locality
	                        result = address.getAddressLine(0) + ", " +
	                        address.getLocality();
	                        // The address text is also kept in MySingleton.
	                        MySingleton.getInstance().setAddress(result);
	                    }
	                } catch (IOException e) {
	                	result = "---";
	                } finally {
	                    // The message is sent in finally, so the handler gets an answer even when
	                    // geocoding fails.
	                    Message msg = Message.obtain();
	                    msg.setTarget(handler);
	                    if (result != null) {
	                        msg.what = 1;
	                        Bundle bundle = new Bundle();
	                        bundle.putString("address", result);
	                        msg.setData(bundle);
	                    } else
	                        msg.what = 0;
	                    msg.sendToTarget();
	                }
	            }
	        };
	        // Runs only when both coordinates are above 0.0. For 0.0 or any negative value nothing
	        // is posted, and the label keeps its placeholder.
	        if(dLat > 0.0 && dLng > 0.0)
	        	thread.start();
	    }
	  private class ReciverHandler extends Handler {
	        @Override
	        public void handleMessage(Message message) {
	            String result;
	            switch (message.what) {
	            case 1:
	                Bundle bundle = message.getData();
	                result = bundle.getString("address");
	                break;
	            default:
	                result = "--brak danych--";
	            }               
	            lokacja.setText("Jan:" + result);
	        }
	    }
	
	
	/**
	 * A Handler created without a Looper runs on the thread that made it, here the activity's main
	 * thread. That makes it safe for it to write the address, or "--brak danych--", after the
	 * "lokalizacja:" prefix.
	 */
	private class GeocoderHandler extends Handler {
	      @Override
	      public void handleMessage(Message message) {
	          String result;
	          switch (message.what) {
	          case 1:
	              Bundle bundle = message.getData();
	              result = bundle.getString("address");
	              break;
	          default:
	              result = "--brak danych--";
	          }               
	          lokacja.setText("lokalizacja:" + result);
	      }
	  }
	
	//UKRYWAMY WIDOK ZDJECIA
	
	private void usun_widok_zdjecia(View v){
		// v must sit in a RelativeLayout inside a LinearLayout. Every child of that LinearLayout
		// with id zdjecie_lay is removed, and the stored photo list is then cleared.
		RelativeLayout rl = (RelativeLayout) v.getParent();
		LinearLayout vv = (LinearLayout) rl.getParent();
		String zdjecie = MySingleton.getInstance().getZdjecie();
		Boolean exists = false;
		int innerCount =  vv.getChildCount();
		for (int i = 0; i < vv.getChildCount(); i++){
			exists = false;
			View child = vv.getChildAt(i);
			if(R.id.zdjecie_lay == child.getId()){
				vv.removeViewAt(i);
				// Stepping i back after a removal stops the loop from skipping the child that slid
				// into slot i. With children [A, photo, photo, B], both photos are removed.
				i--;
			}
			
		}
	    MySingleton.getInstance().setZdjecie("",true);
	}
	
	//WYSWIETLAMY WIDOK ZDJECIA
	
	private void pokaz_widok_zdjecia(){
		// Passes the whole semicolon-separated photo string to WidokZdjecia under "ZDJECIE".
		String zdjecie = MySingleton.getInstance().getZdjecie();
		Intent intent = new Intent(getApplicationContext(), WidokZdjecia.class);
		intent.putExtra("ZDJECIE", zdjecie);
		startActivity(intent);
	}
	
	/**
	 * Builds "__<idAnkiety>__Picture_<yyyyMMdd_HHmmss>.jpg" in today's folder. The URI is stored
	 * in MySingleton, where onActivityResult reads it back.
	 */
	private void foto(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = dateFormat.format(new Date());
		String photoFile = "__" + idAnkiety + "__Picture_" + date + ".jpg";
		String photoFolder = getDir();
		imageFileUri = Uri.parse("file:///"+ photoFolder + "/" + photoFile);
		MySingleton.getInstance().setImageTaken(imageFileUri);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
	    // onActivityResult reacts only to this request code.
	    startActivityForResult(cameraIntent, 1122);
	}
	
	/**
	 * Posts every unconfirmed row, one request each, then uploads the photos of rows whose photo
	 * is not yet confirmed. It blocks the calling thread, including half-second sleeps between
	 * posts.
	 */
	private void wyslijOdpowiedziNaSerwer(){
		
		// Permitting everything on the thread policy lets the blocking network calls below run on
		// the calling thread without StrictMode's network check throwing.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		try{
			String informacje = MySingleton.getInstance().getSprzet() + "; appinfo:" + MySingleton.getInstance().getAppInfo();
			// Rows the server has not confirmed yet (sukces_zapisu != 1) that belong to the
			// current user.
			String conditiion = " sukces_zapisu != 1 AND autor = " + MySingleton.getInstance().getUserId(); 
			ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
			if(odpowiedzi!=null && odpowiedzi.size() > 0){
				int iloscOdpowiedzi = odpowiedzi.size();
				int increment = 0;
				String[] mTytuly = new String[iloscOdpowiedzi];
				for(int i=0; i<iloscOdpowiedzi; i++){
					increment++;
					HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
					mTytuly[i] = "id_ankiety:" + poj_odpowiedz.get("id_ankiety") + "; id_odpowiedzi:" + poj_odpowiedz.get("id_odpowiedzi") + "; odpowiedz:" + poj_odpowiedz.get("odpowiedz") + "; odpowiedz_otwarta:" +  poj_odpowiedz.get("odpowiedz_otwarta");
		    	    
		    	    
		    	    //WYSYLka POJEDYNCZA
					HttpParams params = new BasicHttpParams();
					HttpProtocolParams.setContentCharset(params, "utf-8");
					HttpClient httpclient = new DefaultHttpClient(params);
					// Each row is sent as its own UTF-8 form POST to the server address from
					// MySingleton plus a fixed script path.
					HttpPost httppost = new HttpPost(MySingleton.getInstance().getAddress() + "/templates/mobile/mobile_odpowiedzi_ankieterow.php");
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);

					String odpowiedz = poj_odpowiedz.get("odpowiedz");
					// Missing answer texts are sent as empty strings instead of null.
					odpowiedz = (odpowiedz == null) ? "" : odpowiedz;
					String odpowiedz_otwarta = poj_odpowiedz.get("odpowiedz_otwarta");
					odpowiedz_otwarta = (odpowiedz_otwarta == null) ? "" : odpowiedz_otwarta;
					String s = poj_odpowiedz.get("id");
					
					nameValuePairs.add(new BasicNameValuePair("ankiety", "true"));
					nameValuePairs.add(new BasicNameValuePair("city", "stetin"));
					nameValuePairs.add(new BasicNameValuePair("kwadrat", "stetin"));
					nameValuePairs.add(new BasicNameValuePair("id_pytania", poj_odpowiedz.get("id_pytania")));
					nameValuePairs.add(new BasicNameValuePair("id_odpowiedzi", poj_odpowiedz.get("id_odpowiedzi")));
					nameValuePairs.add(new BasicNameValuePair("odpowiedz", odpowiedz));
					nameValuePairs.add(new BasicNameValuePair("odpowiedz_otwarta", odpowiedz_otwarta));
					nameValuePairs.add(new BasicNameValuePair("gps_lat", poj_odpowiedz.get("gps_lat")));
					nameValuePairs.add(new BasicNameValuePair("gps_lng", poj_odpowiedz.get("gps_lng")));
					nameValuePairs.add(new BasicNameValuePair("data_odpowiedzi", poj_odpowiedz.get("data_odpowiedzi")));
					nameValuePairs.add(new BasicNameValuePair("autor", poj_odpowiedz.get("autor")));
					nameValuePairs.add(new BasicNameValuePair("v_softu", poj_odpowiedz.get("v_softu")));
					nameValuePairs.add(new BasicNameValuePair("sprzet", poj_odpowiedz.get("sprzet")));
					nameValuePairs.add(new BasicNameValuePair("pd_id", poj_odpowiedz.get("pd_id")));
					nameValuePairs.add(new BasicNameValuePair("id_ankiety", poj_odpowiedz.get("id_ankiety")));
					
					String zdjecie = poj_odpowiedz.get("zdjecie");
						nameValuePairs.add(new BasicNameValuePair("zdjecie", zdjecie ));
					
					
					nameValuePairs.add(new BasicNameValuePair("info", informacje));
					nameValuePairs.add(new BasicNameValuePair("user", MySingleton.getInstance().getUser()));
					nameValuePairs.add(new BasicNameValuePair("testowe", "true"));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					httppost.setHeader("Accept-Charset","utf-8");
					
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity responseEntity = response.getEntity();
					InputStream in = responseEntity.getContent();
					String stringJson = inputStreamToString(in).toString();
					
					
						// The reply must be a JSON object with "corr"; getString throws when a key
						// is missing, and that ends both passes through the outer catch. "true"
						// marks the row as sent, with the server's data_dopisania.
						JSONObject jsonObject = new JSONObject(stringJson);
						String odp =  jsonObject.getString("corr");
						if(odp != null && odp.equals("true")){
							MySingleton.getInstance().getBaza().setPytanieStatus(poj_odpowiedz.get("id"), true, jsonObject.getString("data_dopisania"));
							zagrajCyganie(true);
						}
						else
							zagrajCyganie(false);

                                    // Waits half a second before the next row.
                                    SystemClock.sleep(500);
				} //for koniec
				
			}
			
			// Second pass: rows whose photo upload has not been confirmed, for the same user.
			conditiion = " sukces_zapisu_zdjecia != 1 AND autor = " + MySingleton.getInstance().getUserId(); 
			odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
			if(odpowiedzi!=null && odpowiedzi.size() > 0){
				int iloscOdpowiedzi = odpowiedzi.size();
				for(int i=0; i<iloscOdpowiedzi; i++){
					HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
					String id_odpowiedzi_ankietera = poj_odpowiedz.get("id");
					String zdjecie = poj_odpowiedz.get("zdjecie");
		    	    
		    	    //WYSYLka Zdjecia
					
					try {
						
						// aktualizuj is always "false" here, so the test below reduces to
						// isConnected(this). Photos also need a non-empty path list and the
						// network flag switched on.
						String aktualizuj = "false";
						if(aktualizuj == null || aktualizuj.equals(""))
							aktualizuj = "false";
						if(  aktualizuj != null &&  ((aktualizuj.equals("true") && MySingleton.getInstance().isConnectedInt(this) == 1) || ( aktualizuj.equals("false") && MySingleton.getInstance().isConnected(this) ) ))
							if(zdjecie != null && !zdjecie.equals("")  && MySingleton.getInstance().getSiecState())
							{
		
									String[] separated = zdjecie.split(";");
									// Each path in the semicolon list is uploaded with the row id.
									// The failure beep plays only when the result is exactly that
									// error text; any other result counts as success.
									for (int j = 0; j <separated.length; j++){
										
										UploadFile upp = new UploadFile();
										String resOfUpload = upp.upload(separated[j],id_odpowiedzi_ankietera);
										if(resOfUpload.equals("Błąd podczas uploadu zdjęcia"))
											zagrajCyganie(false);
										else
											zagrajCyganie(true);
									}
									
							}
						
					}catch(Exception e){
					}
		
				} //for aktualizacji poj. zdjęć
				
			}
		}
		catch(Exception e)
		{    
			e.getMessage();
		}
	}
	
	/**
	 * Joins all lines without their line breaks, which is enough for a one-object JSON reply.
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
		  
		  // Return full string
		  return total;
	}
	
	/**
	 * Shows the sync toast and plays the matching beep. An idle player is started; one already
	 * playing is stopped and reset and given a completion listener that releases it.
	 */
	private void zagrajCyganie(Boolean sukces){
		if(sukces){
			Toast.makeText(this, "Synchronizacja zakończona ", Toast.LENGTH_LONG).show();
			if(!mpOK.isPlaying()){
				mpOK.start();
			}
			else
			{
				mpOK.stop();
				try {
					mpOK.reset();
					mpOK.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    @Override
					    public void onCompletion(MediaPlayer mp) {
					        Log.e("MMMMMM", " pamiec zwolniona OK");
					        mp.release();
					    }
					});
					mpOK.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else{
			Toast.makeText(this, "Błąd podczas synchronizacji ", Toast.LENGTH_LONG).show();
			if(!mpF.isPlaying()){
				mpF.start();
			}
			else
			{
				mpF.stop();
				try {
					mpF.reset();
					mpF.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    @Override
					    public void onCompletion(MediaPlayer mp) {
					        Log.e("MMMMMM", " pamiec zwolniona FALSE");
					        mp.release();
					    }
					});
					mpF.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
}
