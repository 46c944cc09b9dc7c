/*
 * Adds a new address number for a chosen district and street to the local database. The district
 * spinner is filled from getOsiedla. Picking a district resolves its short code with
 * getDzielnicaSkrot and refills the street spinner from getUlice, and picking a street resolves
 * its id with getUlicaId. The add button passes the stored code, the id and the typed number to
 * dodajUlice; on a positive result it records the readable address and the returned value in
 * MySingleton, then closes.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class DodajNr extends Activity {

	private Spinner spinner_dzielnica, ulice_spin;
	private EditText nr_ulicy;
	/**
	 * The readable names only build the confirmation string, while the selected fields hold the
	 * code and id passed to the database.
	 */
	private String dzielnicaNazwa, ulicaNazwa, selectedDzielnica, selectedUlica;
	private Button dodaj;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dodaj_nr);
		setStuff();
	}
	private void setStuff(){
		spinner_dzielnica=(Spinner)findViewById(R.id.spinner_dzielnica);
		ulice_spin = (Spinner)findViewById(R.id.spinner_ulica);
		nr_ulicy = (EditText)findViewById(R.id.nr_ulicy);

		AdapterView.OnItemSelectedListener spin_dzielnia_handler = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The row view is cast to TextView, so the spinner layouts must provide one.
				final String vv = ((TextView)v).getText().toString();
				dzielnicaNazwa = vv;
				final String dzielnicaSkrot = MySingleton.getInstance().getBaza().getDzielnicaSkrot(vv);
				selectedDzielnica = dzielnicaSkrot;
				// Each district change replaces the whole street list with the streets for that
				// code.
				final String[] uliceDB = MySingleton.getInstance().getBaza().getUlice(dzielnicaSkrot);
				ArrayAdapter<String> spinner_ulica_adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, uliceDB);
				spinner_ulica_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
				ulice_spin.setAdapter(spinner_ulica_adapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};	
		spinner_dzielnica.setOnItemSelectedListener(spin_dzielnia_handler);

		String[] osiedla = MySingleton.getInstance().getBaza().getOsiedla();
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, osiedla);
		spinner_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
		spinner_dzielnica.setAdapter(spinner_adapter);

		AdapterView.OnItemSelectedListener spin_ulica_handler = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				final String vv = ((TextView)v).getText().toString();
				ulicaNazwa = vv;
				final String ulicaId = MySingleton.getInstance().getBaza().getUlicaId(vv);
				// The street id is looked up by its displayed name alone.
				selectedUlica = ulicaId;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};
		ulice_spin.setOnItemSelectedListener(spin_ulica_handler);

		dodaj = (Button) findViewById(R.id.button1);
		View.OnClickListener onDodaj = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final String nr = nr_ulicy.getText().toString();
				// An empty number is rejected before any database call. The code and id used come
				// from the last spinner events.
				if(nr != null && !nr.equals("")){
					final int res = MySingleton.getInstance().getBaza().dodajUlice(selectedDzielnica, selectedUlica, nr);
					// A result above zero counts as success and is also passed to ustawAdres.
					if(res > 0){
						// District, street and number are joined by semicolons; for example,
						// street X in district Y with number 12 gives Y;X;12.
						MySingleton.getInstance().ustawDodanyAdres(dzielnicaNazwa +";"+ ulicaNazwa +";"+ nr);
						MySingleton.getInstance().ustawAdres(res);
						Toast.makeText(DodajNr.this, "Adres pomyślnie dodany", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(DodajNr.this, "Błąd przy dodawaniu adresu", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(DodajNr.this, "Brak adresu do dodania", Toast.LENGTH_LONG).show();
				}
			}
		};
		dodaj.setOnClickListener(onDodaj);
	}
}
