/*
 * Lets the user pick a prepared comment or type one, and on save stores the text in MySingleton
 * through setSmieciKomentarz before closing. Choosing a spinner entry copies its text into the
 * edit field, so the saved value is whatever the field holds when the button is pressed.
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

import com.elnotia.app.MySingleton;

public class DodajKomentarz extends Activity{

	private EditText ed;
	private Spinner komentarze;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dodaj_komentarz);
		 setStuff();
	}
	
	private void setStuff(){
		final Button zapisz = (Button)findViewById(R.id.buttonZapisz);
		ed = (EditText)findViewById(R.id.editText_komentarz);
		View.OnClickListener onClic = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String komenta = ed.getText().toString();
				// The text is stored even when the field is empty.
				MySingleton.getInstance().setSmieciKomentarz(komenta);
				finish();
			}
		};
		zapisz.setOnClickListener(onClic);
		
		final AdapterView.OnItemSelectedListener spin_komentarze_handler = new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		        // The selected row view may be null, and then the field is left unchanged.
		        TextView tv=(TextView)v;
		        if(tv!=null) {
		            String vv=tv.getText().toString();
		            // The placeholder text must match the first element of lista_komentarzy
		            // exactly; choosing it clears the field instead of inserting the placeholder.
		            if(vv.equals("--Wybierz komentarz--")){
		            	vv = "";
		            }
		            ed.setText(vv);
		        }
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		komentarze=(Spinner)findViewById(R.id.spinner_komentarze);
		komentarze.setOnItemSelectedListener(spin_komentarze_handler);
		final String[] lista_komentarzy={"--Wybierz komentarz--", "Brak nr domu", "Brak ulicy", "Brak umowy", 
				"Więcej adresów niż w bazie", "Nieruchomość w budowie", "Brak pojemnika", "Brak widocznego pojemnika", 
				"Dom wielorodzinny", "Dom niezamieszkały"};
		final ArrayAdapter<String> spinner_adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista_komentarzy);
		spinner_adapter.setDropDownViewResource(R.layout.custom_spiner_list);
		komentarze.setAdapter(spinner_adapter);
	}
}
