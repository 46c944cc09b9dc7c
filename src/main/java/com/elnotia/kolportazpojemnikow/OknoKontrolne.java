/*
 * Menu screen whose four buttons share one click listener that dispatches on the view id. Two
 * buttons open the ListaAnkiet and ListaOdpowiedziAnkietera screens, and the settings and logout
 * buttons only close this screen.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OknoKontrolne extends Activity implements View.OnClickListener{

	private Button b_lista_ankiet;
	private Button b_ustawienia;
	private Button b_wyloguj;
	private Button b_logi;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.okno_kontrolne);
		wypelnij();
	}
	
	/**
	 * Each of these ids must exist in the okno_kontrolne layout, or setOnClickListener fails on a
	 * null view.
	 */
	private void wypelnij(){
		b_lista_ankiet = (Button)findViewById(R.id.b_lista_ankiet);
		b_lista_ankiet.setOnClickListener(this);
		b_ustawienia = (Button)findViewById(R.id.b_ustawienia);
		b_ustawienia.setOnClickListener(this);
		b_wyloguj = (Button)findViewById(R.id.b_wyloguj);
		b_wyloguj.setOnClickListener(this);
		b_logi = (Button)findViewById(R.id.b_logi);
		b_logi.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A click from any other view matches no branch and does nothing.
		final int id = v.getId();
		if(id == R.id.b_lista_ankiet){
			final Intent main = new Intent(getApplicationContext(), ListaAnkiet.class);
			startActivity(main);
		}else if(id == R.id.b_ustawienia){
			finish();
		}
		else if(id == R.id.b_wyloguj){
			finish();
		}else if(id == R.id.b_logi){
			final Intent main = new Intent(getApplicationContext(), ListaOdpowiedziAnkietera.class);
			startActivity(main);
		}
		
	}
	
}
