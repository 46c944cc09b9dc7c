/*
 * Lists locally stored container records and offers upload, logout and a database backup. onCreate
 * reads all rows with pobierzKosze and finishes if there are none. Otherwise it copies each row
 * into parallel arrays indexed by row position and hands them to SynchronizujAdapter. The upload
 * button starts Aktualizacja, the logout button asks for confirmation and returns result code 876,
 * and the backup button copies the database file to external storage through exportDB.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.SynchronizujAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class Synchronizuj extends Activity{

	private String[] mStrings;
	private String[] mSubTytulStrings;
	private String[] mTytulStrings;
	private String[] mId;
	private String[] mData;
	private String[] mSync;
	private SynchronizujAdapter adapter;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.synchronizuj);
		 final ArrayList<HashMap<String, String>> kosze = MySingleton.getInstance().getBaza().pobierzKosze();
		 if(kosze == null || kosze.size() == 0){
			 finish();
		 }else{
			 final int iloscKoszy = kosze.size();			
				try{
					mStrings = new String[iloscKoszy];
					mSubTytulStrings = new String[iloscKoszy];
					mTytulStrings = new String[iloscKoszy];
					mId = new String[iloscKoszy];
					mData = new String[iloscKoszy];
					mSync = new String[iloscKoszy];
					for(int i=0; i<iloscKoszy; i++){
						
						final HashMap<String, String> wiersz = kosze.get(i);
						// The title joins name and number with a space and the subtitle joins user
						// and kosze; a missing key appears as the text null.
						mTytulStrings[i] = wiersz.get("nazwa") +" "+ wiersz.get("nr");
						mSubTytulStrings[i] = wiersz.get("user") +" "+ wiersz.get("kosze");
						mId[i] = wiersz.get("adres_id");
						mData[i] = wiersz.get("data_dodania");
						// Rows with no sync value are shown as 0.
						if(wiersz.get("sync") != null){
							mSync[i] = wiersz.get("sync");
						}else{
							mSync[i] = "0";
						}
					}
					list = (ListView)findViewById(R.id.listView_kosze);
					// The arrays share one length, one entry per row, which the adapter relies on.
					adapter = new SynchronizujAdapter(this, mTytulStrings, mSubTytulStrings, mData, mSync);
					list.setAdapter(adapter);
				}catch(Exception ex){
					ex.getMessage();
				}
				
		 }
		 
		 // The buttons are wired even after finish above, because finish does not stop onCreate.
		 final Button sync = (Button)findViewById(R.id.buttonZapisz);
			View.OnClickListener onZapisz = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent myIntent = new Intent(getApplicationContext(), Aktualizacja.class);
					startActivity(myIntent);
				}
			};
			sync.setOnClickListener(onZapisz);
			
		Button wyloguj = (Button)findViewById(R.id.buttonWyloguj);
			View.OnClickListener onWyloguj = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Synchronizuj.this)
				    .setTitle("Wylogowywanie")
				    .setMessage("Czy napewno chcesz się wylogować?")
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	// This code tells the caller that the user chose to log out rather
				        	// than leave in another way.
				        	setResult(876); //kod wyniku: wylogowanie
							finish();
				        }
				    })
				    .setNegativeButton(R.string.nie, null).show();
				}
			};
			wyloguj.setOnClickListener(onWyloguj);
			
			Button kopiaDanych = (Button)findViewById(R.id.buttonKopiaDanych);
			View.OnClickListener kopiuj = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exportDB();
				}
			};
			kopiaDanych.setOnClickListener(kopiuj);
	}
	
	private void exportDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			// Nothing is written when external storage is not writable, and a toast says so.
			if (sd.canWrite()) {
				final String backupDBPath = "KolportazPojemnikow/bazaDanychKolportaz";
 
				File dir = new File(sd.getAbsolutePath() + "/KolportazPojemnikow");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File currentDB = getDatabasePath("baza");
				File backupDB = new File(sd, backupDBPath);
				if(backupDB.exists()){
					// Any earlier backup at the same path is deleted first.
					backupDB.delete();
				}
 				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = null;
				try{
				dst = new FileOutputStream(backupDB).getChannel();
				// Copies the whole file from offset 0 in one transfer; the finally block closes
				// both channels even if the copy throws.
				dst.transferFrom(src, 0, src.size());
				}finally{
				src.close();
				if(dst != null) dst.close();
				}
				Toast.makeText(Synchronizuj.this, "Kopia danych zapisana pomyślnie", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(Synchronizuj.this, "Karta pamięci niedostępna", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure, including a missing database file, is shown as a toast with the
			// exception's message.
			String em = e.getMessage();
			Toast.makeText(Synchronizuj.this, "Błąd przy tworzeniu kopii danych ="+em, Toast.LENGTH_LONG).show();
		}
	}
}
