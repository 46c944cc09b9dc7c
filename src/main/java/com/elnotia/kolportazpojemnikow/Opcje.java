/*
 * Builds a settings dialog from the opcje_dialog layout. It has two checkboxes loaded from the
 * stored settings siec_newsy and siec_zdjecie, and a server address field shown only to two user
 * ids. It also has buttons that open the answer list or copy the database file to external
 * storage. Nothing is saved until OK is pressed. OK then stores each checkbox as "true" or
 * "false", updates the singleton network state, and saves a non-empty address as adres_docelowy.
 * Cancel writes nothing. The fields only carry views and the user id from onCreateDialog to the OK
 * handler.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Opcje extends DialogFragment{
	/**
	 * Read once in onCreateDialog and checked again in the OK handler to decide whether the
	 * address is saved.
	 */
	private String user = "";
	private CheckBox siec;
	private CheckBox siec_zdjecie;
	private EditText iloscDni;
	private ArrayAdapter spinner_adapter;
	private EditText pin;
	private EditText email;
	/**
	 * Kept so the OK handler can find the address field after creation.
	 */
	private View v;
	
	  @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // Dodanie elementów o charakterze graficznym (komponenty widoku) do głównego kontenera okna dialogowego
	        LayoutInflater inflater = getActivity().getLayoutInflater();

	        v=inflater.inflate(R.layout.opcje_dialog, null);
            // Without a singleton no dialog is built and null is returned.
            if (MySingleton.getInstance() == null)
            	return  null;
            else
            {
                user = MySingleton.getInstance().getUserId();
                siec = (CheckBox) v.findViewById(R.id.checkBox1);
                siec_zdjecie= (CheckBox) v.findViewById(R.id.checkBox2);
                LinearLayout l_address = (LinearLayout) v.findViewById(R.id.serwis_address); 
                // The address row appears only for ids "1" and "1488", matching the check before
                // saving.
                if (user!=null&&(user.equals("1")||user.equals("1488")))
                {
                	l_address.setVisibility(View.VISIBLE);
                	EditText edT =(EditText) v.findViewById(R.id.serwis_docelowy_adres);
                	edT.setText(MySingleton.getInstance().getAddress());
                }

                
                // A missing or empty setting counts as "false", so the box starts unticked.
                String siecNewsy = MySingleton.getInstance().getBaza().pobierzUstawienie("siec_newsy");
                if (siecNewsy==null||siecNewsy.equals(""))
                	siecNewsy = "false"; 
                String siecZdjecie = MySingleton.getInstance().getBaza().pobierzUstawienie("siec_zdjecie");
                if (siecZdjecie==null||siecZdjecie.equals(""))
                	siecZdjecie = "false";                
                // Only the exact text "true" ticks a box.
                if (siecNewsy!=null&&siecNewsy.equals("true"))
                	siec.setChecked(true);
                if (siecZdjecie!=null&&siecZdjecie.equals("true"))
                	siec_zdjecie.setChecked(true);


                CheckBox.OnCheckedChangeListener check=new CheckBox.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {



                        
                        if((buttonView==siec))
                        {

                            if(siec.isChecked())
                            {

                            }
                            else
                            {

                            }

                        }





                        }





                };
                Button odpowiedzi = (Button) v.findViewById(R.id.b_lista_odpowiedzi);
                odpowiedzi.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View listItem) {

                        Intent intent = new Intent(getActivity().getApplicationContext(), ListaOdpowiedziAnkietera.class);
                        startActivity(intent);

                    }
                });
                // Copies the database file at once, independent of OK or Cancel.
                Button kopia = (Button) v.findViewById(R.id.b_kopia_bazy_danych);
                kopia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View listItem) {
                        exportDB();
                    }
                });


                // Set the layout for the dialog
            builder.setView(v)
	        // Add action buttons
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {

                	  // The network state is set to the opposite of the box: a ticked box gives
                	  // setSiecState(false).
                	  if(siec!=null&&siec.isChecked())
                	  {
                		  MySingleton.getInstance().setSiecState(false);
                		MySingleton.getInstance().getBaza().ustawUstawienie("siec_newsy", "true");
                	  }
                	  else if (siec!=null)
                	  {
                		  MySingleton.getInstance().setSiecState(true);
                		  MySingleton.getInstance().getBaza().ustawUstawienie("siec_newsy", "false");
                	  }
                  	  // Traced through both branches, the final state is true only when both boxes
                  	  // are unticked. For example, with siec ticked and photos unticked, the first
                  	  // branch gives false and the second branch gives false again.
                  	  if(siec_zdjecie!=null&&siec_zdjecie.isChecked())
                	  {
                		  MySingleton.getInstance().setSiecState(false);
                		MySingleton.getInstance().getBaza().ustawUstawienie("siec_zdjecie", "true");
                	  }
                	  else if (siec_zdjecie!=null)
                	  {
                		  // photos may go, but the answers' checkbox above still decides the state
                		  MySingleton.getInstance().setSiecState(siec==null||!siec.isChecked());
                		  MySingleton.getInstance().getBaza().ustawUstawienie("siec_zdjecie", "false");
                	  }
                  	  
                	  if (user!=null&&(user.equals("1")||user.equals("1488")))
                  	  {
                		  
                		  	EditText adr =(EditText) v.findViewById(R.id.serwis_docelowy_adres);
                		  	String val = adr.getText().toString();
                		  	// An empty field leaves the previously stored address unchanged.
                		  	if (val!=null&&!val.equals(""))
                		  		MySingleton.getInstance().getBaza().ustawUstawienie("adres_docelowy", val);
                   	  }

               }
           })
               .setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // Closes the dialog without writing any setting.
                   Opcje.this.getDialog().cancel();
               }
           });      
            return  builder != null ? builder.create() : null;
            }
	    }
	  
	    boolean isEmailValid(CharSequence email) {
	        // The whole sequence must match Android's EMAIL_ADDRESS pattern, not just part of it.
	        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	    }
	    

	    
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

    /**
     * Copies the app database file "baza" into the AnkietySzczecin folder on external storage. The
     * file name ends with a yyyyMMdd_HHmmss timestamp, so copies made in different seconds never
     * collide. Any exception is reported as a toast with its message.
     */
    private void exportDB(){
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            // If external storage is not writable, only a toast is shown and nothing is copied.
            if(sd.canWrite())
            {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = dateFormat.format(new Date());

                String backupDBPath = "AnkietySzczecin/baza_danych_ankiety" + date ;
                File dir = new File(sd.getAbsolutePath()+"/AnkietySzczecin");
                // Creates the folder if it is missing, so the output stream below can open the
                // backup file inside it.
                if (!dir.exists())
                    dir.mkdirs();

                File currentDB = getActivity().getDatabasePath("baza");
                File backupDB = new File(sd, backupDBPath);
                // A file of the same name can only exist from a copy made in the same second, and
                // it is replaced.
                if(backupDB.exists() )
                    backupDB.delete();
                // try-with-resources closes both channels even when the transfer throws.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies src.size() bytes into the target, starting at position 0.
                    dst.transferFrom(src, 0, src.size());
                }


                Toast.makeText(getActivity().getApplicationContext(), "Kopia danych zapisana pomyślnie '" + backupDBPath + "'", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(), "Karta pamięci niedostępna", Toast.LENGTH_LONG).show();

            }
        }
        catch(Exception e){
            String em = e.getMessage();
            Toast.makeText(getActivity().getApplicationContext(), "Błąd przy tworzeniu kopii danych ="+em, Toast.LENGTH_LONG).show();
        }
    }


	  
	  
}
