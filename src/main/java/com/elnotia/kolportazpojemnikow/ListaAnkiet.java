/*
 * Reads surveys from the local database into index-aligned arrays of names, ids and category ids,
 * and hands the names and category ids to a list adapter. It also records in the singleton whether
 * the network should count as available, wires the map, logout and options buttons, and warns when
 * the GPS provider is off. The map opens only when a position is known, and logout returns to the
 * Login screen.
 */
package com.elnotia.kolportazpojemnikow;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.ListaAnkietAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Survey list screen. It starts the GPS service on entry and stops it on the second Back press or
 * on logout.
 */
public class ListaAnkiet extends FragmentActivity implements View.OnClickListener
{
        
	   /**
	    * Database rows, each read by the keys nazwa_ankiety, id and id_kategorii.
	    */
	   private ArrayList<HashMap<String, String>> ankiety;
	   private ImageButton b_mapa,b_wyloguj;
	   private  Button opcje;
	   private String[] mStrings;
	   private String[] katId;
	   private String[] mId;
	   /**
	    * Counts Back presses and is never reset, so after the first press any later press exits.
	    */
	   private int back_press=0;

	  
	   
  
	    @Override public void onCreate(Bundle savedInstanceState) {
	       
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.lista_ankiet);
	        

	        
	        MySingleton.getInstance().startGPSService(this) ;
	        
	        this.ankiety = MySingleton.getInstance().getBaza().pobierzListeAnkiet();
	        
	        // On a null or empty list the arrays stay null, no adapter is set and the network flag
	        // below is not updated.
	        if(this.ankiety==null || this.ankiety.size() == 0){
	        	 TextView tv_info_brak = (TextView) findViewById(R.id.tv_info_brak);
			     if(tv_info_brak!=null)
			        tv_info_brak.setVisibility(TextView.VISIBLE);

	        }else{
	        	int iloscAnkiet = this.ankiety.size();	
	        	HashMap<String, String> wiersz;
	
	        	try{
	        		mStrings = new String[iloscAnkiet];
	        		mId = new String[iloscAnkiet];
	        		katId = new String[iloscAnkiet];
	        		
		        	for(int i =0;i<iloscAnkiet;i++){
		        		wiersz =  this.ankiety.get(i);
		       		 	// A row without one of the keys leaves null at that index, since
		       		 	// HashMap.get returns null for a missing key.
		       		 	mStrings[i] = wiersz.get("nazwa_ankiety");
		       		 	this.mId[i] = wiersz.get("id");
		       		 	this.katId[i] = wiersz.get("id_kategorii");
		        		
		        	}
		        	
		        	
		        	// The network counts as available only when the device is connected and the
		        	// user did not choose offline work; connected with offline mode chosen gives
		        	// false.
		        	if (MySingleton.getInstance().isConnected(this) && !MySingleton.getInstance().getPracujOffline())
		            { 
		        		MySingleton.getInstance().setSiecState(true);
		        		
		            } else {
		        		MySingleton.getInstance().setSiecState(false);
		            	
		            }
		   
		           ListView lista_ankiet = (ListView) findViewById(R.id.lista_ankiet);
		           ListaAnkietAdapter lista_adapter = new ListaAnkietAdapter(this,mStrings,katId);
	               lista_ankiet.setAdapter(lista_adapter);
	               
	        	}catch(Exception ss){
	        		ss.getMessage();
	        		int x=0;
	        		
	        		for(x=0;x<10;x++){
	        			
	        		}
	        	}
	            
	        }
	        
	       this.b_mapa = (ImageButton) findViewById(R.id.map_button);
	       this.b_mapa.setOnClickListener(this);

	       this.b_wyloguj = (ImageButton) findViewById(R.id.ib_wyloguj);
	       this.b_wyloguj.setOnClickListener(this);
	       
	       this.opcje = (Button) findViewById(R.id.ib_opcje);
	       this.opcje.setOnClickListener(this);
	      
	       TextView wersja = (TextView) findViewById(R.id.tv_versja);
	       wersja.setText("wersja:"+MySingleton.getInstance().getVsoft());
	       
	       
	       LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	       // Only the GPS provider is checked; network-based location is not considered.
	       boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	       if (!enabled) {
	    	   Toast.makeText(getApplicationContext(), "Usługa GPS jest wyłączona", Toast.LENGTH_LONG).show();
	       }
	    
	    } 
	  
	  
	    @Override
	    public void onBackPressed() {
	    	
	    	if(this.back_press ==1){
	    		MySingleton.getInstance().stopGPSService(ListaAnkiet.this);
	    		//Zamykamy aktywnosc przy drugim nacisnieciu przycisku Wstecz
	    		this.finish();
	    		super.onBackPressed();
	    	}
	    	else{
			
			Toast.makeText(getApplicationContext(), "Aby wyjść z aplikacji wciśnij ponownie przycisk 'Back'", Toast.LENGTH_SHORT).show();
	    	this.back_press++;
	    	}
	    }
	
		@Override
		public void onClick(View v) {
		
			
			if (v.getId()==R.id.map_button)
			{
				  
				  // A coordinate of exactly 0 counts as no fix: lat 52.2 with lng 0 shows the
				  // toast with both values instead of opening the map.
				  if(MySingleton.getInstance().getLat() == 0 || MySingleton.getInstance().getLng() == 0 ){
					  Toast.makeText(getApplicationContext(), "Brak lokalizacji do pokazania na mapie"+" Lat = "+
					  String.valueOf(MySingleton.getInstance().getLat())+ " Lng:"+ String.valueOf(MySingleton.getInstance().getLng())
							  , Toast.LENGTH_SHORT).show();
				  }else{
				  
				  Intent a = new Intent(getApplicationContext(), Mapa.class);
				  startActivity(a);
				  }
		  			 
		   }else if (v.getId()==R.id.ib_wyloguj)
			{
				// The stored user is cleared before Login opens, and finishing keeps this list off
				// the back stack.
				MySingleton.getInstance().getBaza().wylogujUser();
				MySingleton.getInstance().stopGPSService(ListaAnkiet.this);
				Intent a = new Intent(getApplicationContext(),Login.class);
				startActivity(a);
				this.finish();
			}else if (v.getId()==R.id.ib_opcje){
				
				// Options open as a dialog fragment over this screen, held by the support fragment
				// manager under this tag.
				DialogFragment dialog = new Opcje();
                dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
				
			}
			
		}

}
