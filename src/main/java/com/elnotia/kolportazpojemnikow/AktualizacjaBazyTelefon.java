/*
 * Shows a waiting screen that, when the device is online, starts a database download after a
 * three-second delay, and lets the user leave for offline work or log out. onCreate fills the
 * labels and schedules the delayed start on a background thread, and the UI-thread callback calls
 * aktualizuj_start only if startUpdate is still true. Once the download is running, jedziemy is
 * set: Back then shows a hint, and onConfigurationChanged skips its superclass.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AsyncAktualizacja;
import com.elnotia.app.MySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AktualizacjaBazyTelefon extends Activity implements View.OnClickListener{

	
	private ProgressBar pb;
	/**
	 * Null until aktualizuj_start runs, which is why both buttons wrap cancel in a try block.
	 */
	private AsyncAktualizacja downloadFile;

	private TextView info;
	private ImageButton wyloguj,praca_offline;
	/**
	 * Set to true once the download has started; nothing in this class resets it.
	 */
	private Boolean jedziemy = false;
	private Boolean startUpdate = true;
	private Typeface font;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.aktualizacja_bazy_telefon);
	        Bundle extras = getIntent().getExtras();
	        if (extras!=null)
	        {
	        	// Only the literal string "true" triggers the hint that content must be downloaded
	        	// first.
	        	if(extras.getString("PUSTE_ANKIETY").equals("true")){
	        		Toast.makeText(getApplicationContext(), "Aby móc korzystać z aplikacji należy pobrać treści", Toast.LENGTH_SHORT).show();
	            	
	        	}
	        }
	
	        
	         font = Typeface.createFromAsset(getAssets(), "arial.ttf");
	         // Every entry to this screen resets to online mode; only the offline button sets the
	         // flag back to true.
	         MySingleton.getInstance().setPracujOffline(false);
	 		
		     wypelnij();
		  
		    
		       if(!MySingleton.getInstance().isConnected(getApplicationContext())){
		  	   Toast.makeText(getApplicationContext(), "Brak połączenia z internetem, aby korzystać z aplikacji" +
		  		   		" należy wybrać tryb offline.", Toast.LENGTH_LONG).show();
		       }else{
		    	   // The delay runs off the UI thread so the screen is not blocked, while the
		    	   // download itself is started back on the UI thread through runOnUiThread.
		    	   Thread thread = new Thread(){
				         @Override
				         public void run(){
				                try {
				                       // Object.wait needs the monitor of the object it is called
				                       // on, here the thread itself; without this block it would
				                       // throw IllegalMonitorStateException.
				                       synchronized(this) {
				                             wait(3000);
				                             AktualizacjaBazyTelefon.this.runOnUiThread(new Runnable() {
		
				                            @Override
				                         public void run() {
				                            	  // startUpdate is read after the delay, so pressing
				                            	  // offline or logout during the wait stops the
				                            	  // download from starting.
				                            	  if (AktualizacjaBazyTelefon.this.startUpdate) {
					                            		
				                            		  AktualizacjaBazyTelefon.this.aktualizuj_start();
				                            	  }
					                            
				                        	   
				                      }
				                   });
				                }
				                } catch(InterruptedException e) {
				                       // An interrupted wait ends the thread without starting the
				                       // download.
				                       e.printStackTrace();
				                }
				         }
				  };
				  
				  thread.start();
		       }
		
		}
	
	 private void wypelnij(){
		 
		   this.info = (TextView) findViewById(R.id.tv_aktualizacja_info);
		   this.info.setTypeface(font);
		  
	       this.pb = (ProgressBar)findViewById(R.id.progressBar_aktualizuj);
	     
	       
	       TextView wersja = (TextView) findViewById(R.id.tv_versja);
	       wersja.setText("wersja: "+ MySingleton.getInstance().getVsoft());
	       wersja.setTypeface(font);
	
	       TextView autor = (TextView) findViewById(R.id.tv_user);
	       autor.setText("autor: "+ MySingleton.getInstance().getUser());
	       autor.setTypeface(font);
	       
	       TextView data = (TextView) findViewById(R.id.tv_data);
	       // The time shown is when the screen was created, as year/month/day with a 24-hour
	       // clock, and it is not refreshed.
	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	       String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
	       data.setText("data:  "+ currentDateandTime);
	       data.setTypeface(font);

	       this.wyloguj = (ImageButton) findViewById(R.id.ib_wyloguj);
	       this.wyloguj.setOnClickListener(this);
	       
	       this.praca_offline = (ImageButton) findViewById(R.id.ib_pracujoffline);
	       this.praca_offline.setOnClickListener(this);
	        
	 }
	
	
	
    public void aktualizuj_start(){
    	
	 TextView aktualizujtv = (TextView) findViewById(R.id.tv_aktualizacja_info);
	 aktualizujtv.setTypeface(font);
	 // The task receives the progress bar, this activity and the info label, and runs with a
	 // single empty-string argument.
	 this.downloadFile = new AsyncAktualizacja(this.pb,this,aktualizujtv);
	 this.downloadFile.execute("");
	 this.jedziemy=true;
	 this.info.setText("Trwa pobieranie aktualizacji");
     
    }
	
	@Override
	public void onClick(View v) {
		// Going offline does not finish this activity; the survey list opens on top of it.
		if(v.getId()==R.id.ib_pracujoffline){
			try{
			// If the delayed start has not fired yet, downloadFile is still null and the exception
			// is swallowed; the flag below then blocks the later start.
			this.downloadFile.cancel(true);
			}catch(Exception e){
				
			}
			this.startUpdate = false;
			MySingleton.getInstance().setPracujOffline(true);
			Intent lista = new Intent(getApplicationContext(),ListaAnkiet.class);
	 	  	startActivity(lista);
			
		}else if(v.getId()==R.id.ib_wyloguj){
			try{
			this.downloadFile.cancel(true);
			}catch(Exception e){
				
			}
			this.startUpdate = false;
			// as the survey list's logout: a remembered login is forgotten
			MySingleton.getInstance().getBaza().wylogujUser();
			this.finish();
		}
		
	}

	
	  @Override
      public void onBackPressed() {
          // Back is consumed without calling super, so it never closes this screen; the hint
          // appears only after the download has begun.
          if(this.jedziemy){
          	Toast.makeText(getApplicationContext(), "Aby móc korzystać z aplikacji należy pobrać treści", Toast.LENGTH_SHORT).show();
          	
          }
      }

     
      @Override  
      public void onConfigurationChanged(Configuration newConfig) {  
	       // While the download runs, the superclass handler is not called.
	       if (!this.jedziemy) {
	           super.onConfigurationChanged(newConfig);
	       }

	   }  

}
