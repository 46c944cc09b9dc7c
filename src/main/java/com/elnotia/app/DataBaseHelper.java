/*
 * Ships a prebuilt SQLite file from the app assets and exposes lookups and writes over its tables.
 * createDataBase must run first: if no readable file exists at DB_PATH + DB_NAME, the asset is
 * copied there byte for byte. onCreate and onUpgrade are empty, so every table comes from that
 * asset. Most data methods share one pattern: get a database from SQLiteOpenHelper, keep it in the
 * db field, run one query or write, then close the cursor and the database. Most writes update by
 * key and insert only when the update changed no rows, so the int they return is either a row
 * count or a new rowid.
 */
package com.elnotia.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseHelper extends SQLiteOpenHelper{
	//strukura-baza
	//TABLE   mobile_bazy_adresowe
	//		  id,nazwa,data,data_modyfikacji
	//TABLE   mobile_dzielnice_bazy_adresowej		  
	//	      id,nazwa,id_miasta,id_bazy_adresowej
	//TABLE   mobile_punkty_bazy_adresowej
	//		  id,id_bazy_adresowej, ulica_id,nr,miasto_id,dzielnica_id,kod_pocztowy
	//TABLE   mobile_ulice_bazy_adresowej		
	//	      id,nazwa,id_bazy_adresowej
	
	//TABLE   mobile_odpowiedzi
	//		  id,id_pytania,odpowiedz,domyslnie_zaznaczona,wartosc_tekstowa
	
	// DB Nazwa i ścierzyka 
    private static String DB_PATH = "/data/data/com.elnotia.kolportazpojemnikow/databases/";
    /**
     * The same name is used for the asset opened in copyDataBase, the file under DB_PATH and the
     * helper's database, so the copied file is the one getReadableDatabase later opens.
     */
    private static String DB_NAME = "baza";
    /**
     * Shared handle that openDataBase and nearly every data method overwrite. Each of those
     * methods closes it before returning, so it is not meant to stay open between calls.
     */
    private SQLiteDatabase db; 
    private final Context myContext;

    public DataBaseHelper(Context context) {
    	super(context,DB_NAME, null, 1);
    	this.myContext = context;
    	// Replaces the static literal with the directory Android really uses for this database.
    	// Because DB_PATH is static, the new value applies to every instance from this point on.
    	DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
	/**
	 * Must be called before any query. A file that already opens read-only counts as present and
	 * is left as it is, so a newer asset is never copied over an existing database.
	 */
	public void createDataBase() throws IOException{
		//sprawdza czy baza istnieje
 
    	boolean dbExist = checkDataBase();
   	 	if( dbExist ){
   	 		//gdy istnieje w purzdku gdy istnieje
    	}else{
    		try {
              // Makes the helper create the databases directory and an empty database file, so the
              // FileOutputStream in copyDataBase has a path to write to; the copy then replaces
              // that empty file.
              this.getReadableDatabase();
              copyDataBase();
            } catch (IOException e) {
                // The IOException is rethrown as an Error, so a failed copy stops the caller and
                // is not reported as a normal exception.
                throw new Error("Error copying database");
            }
    	}
 
    }  
	
	
    /**
     * The database counts as present only if it opens read-only; SQLiteException, thrown when the
     * file is missing or unreadable, leaves checkDB null and yields false.
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
	 
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
 
    	if(checkDB != null){
    		// The probe handle is closed at once; it only tests that the file exists and is not
    		// used for any query.
    		checkDB.close();
    	}
 
    	return checkDB != null ? true : false;
    }
        
    /**
     * Streams the asset to DB_PATH + DB_NAME in 1024-byte chunks, creating or truncating the
     * target file. The loop ends when read returns -1 at end of stream.
     */
    private void copyDataBase() throws IOException{
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    	myOutput.write(buffer, 0, length);
    	}
    	 myOutput.flush();
    	 myOutput.close();
    	 myInput.close();
    }
 
    public void openDataBase() throws SQLException{
        String myPath = DB_PATH + DB_NAME;
    	// Opens the copied file read-only into db. Any data method called later replaces db with a
    	// handle from the helper.
    	db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    } @Override
	public synchronized void close() {
    		// db can still be null if openDataBase and every data method were never called, hence
    		// the check before super.close releases the helper's own handle.
    		if(db != null)
    		    db.close();
    		super.close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//wykonuje sie tylko gdy nie ma bazy danych gdy sie tworzy      
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// przy uaktualnieniu wersji
	    }
	/**
	 * Returns the third column of every mobile_dzielnice_bazy_adresowej row for the given
	 * id_bazy_adresowej, so the result depends on the table's column order. An empty array, not
	 * null, comes back when nothing matches.
	 */
	public String[] getOsiedla(String idListyAdresowej){
		String idDzielnicy [] ={};
		String selectQuery = "SELECT * FROM mobile_dzielnice_bazy_adresowej WHERE id_bazy_adresowej = ?";				 
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idListyAdresowej)}); 
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			// The array is sized from the cursor's row count, and i moves forward once per row, so
			// it fills exactly.
			idDzielnicy  = new String[cursor.getCount()];
			int i = 0;
			do {
				idDzielnicy [i]=cursor.getString(2);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return idDzielnicy;
	}
	/**
	 * Same as the one-argument overload, but reads the third column of all rows without filtering
	 * by id_bazy_adresowej.
	 */
	public String[] getOsiedla(){
		String idDzielnicy [] ={};
		String selectQuery = "SELECT * FROM mobile_dzielnice_bazy_adresowej";				 
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null); 
		if (cursor.moveToFirst()) {
			idDzielnicy  = new String[cursor.getCount()];
			int i = 0;
			do {
				idDzielnicy [i]=cursor.getString(2);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return idDzielnicy;
	}
	/**
	 * Returns the id of the mobile_dzielnice_bazy_adresowej row whose nazwa equals the argument.
	 * If several rows match, the loop keeps overwriting id, so the last row the cursor returns
	 * wins; with no match the result is an empty string.
	 */
	public String getDzielnicaSkrot(String nazwa){
		String id ="";
		String selectQuery="SELECT id FROM mobile_dzielnice_bazy_adresowej WHERE nazwa = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(nazwa)});
		
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				id=cursor.getString(0);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return id;
	}
	/**
	 * Returns the distinct nr values for one ulica_id within one dzielnica_id; GROUP BY nr folds
	 * duplicate house numbers into one entry. The arguments bind in the order ulica, then
	 * dzielnica.
	 */
	public String[] getNrUlicy(String ulica, String dzielnica){
		String nr []={};
		String selectQuery = "SELECT nr FROM mobile_punkty_bazy_adresowej WHERE ulica_id = ? AND dzielnica_id = ? GROUP BY nr";				 
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ulica), String.valueOf(dzielnica)}); 
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			nr  = new String[cursor.getCount()];
			int i = 0;
			do {
				nr [i]=cursor.getString(0);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return nr;
	}
	/**
	 * Returns one marker per grouped nr instead of the numbers themselves: "Wprowadzone" when that
	 * row's osiedle column is not null, otherwise "". DodajUlice fills osiedle from its argument,
	 * so points inserted there get the marker whenever that argument is not null.
	 */
	public String[] getNrUlicyWybrane(String ulica, String dzielnica){
		
		String nr []={};
		String selectQuery = "SELECT a.ulica_id, a.osiedle, a.nr "
							 +"FROM mobile_punkty_bazy_adresowej AS a "
							 +"WHERE a.dzielnica_id = ? "
							 +"AND a.ulica_id = ? GROUP BY a.nr";				 
		db = this.getReadableDatabase();
		// The bind order here is dzielnica then ulica, matching the order of placeholders in this
		// query, which is the opposite of getNrUlicy.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dzielnica), String.valueOf(ulica)}); 
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			nr  = new String[cursor.getCount()];
			int i = 0;
			do {
				if(cursor.getString(1)!=null){
				nr [i]="Wprowadzone";
				}else{
				nr [i]="";	
				}
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return nr;
	}
	
	/**
	 * Looks up a street id by its exact nazwa. The last matching row wins, and an empty string
	 * comes back when nothing matches.
	 */
	public String getUlicaId(String name){
		String id="";
		String selectQuery="SELECT id FROM mobile_ulice_bazy_adresowej WHERE nazwa = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
		
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				id=cursor.getString(0);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return id;
	}
	/**
	 * Returns the id of the mobile_punkty_bazy_adresowej row for a given ulica_id and nr, using
	 * the same last-row-wins and empty-string rules as getUlicaId.
	 */
	public String getAdres(String ulicaId, String nr){
		String id="";
		String selectQuery="SELECT id FROM mobile_punkty_bazy_adresowej WHERE ulica_id = ? AND nr = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ulicaId), String.valueOf(nr)});
		
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				id=cursor.getString(0);
				i++;
				} while (cursor.moveToNext());
			}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return id;
	}
	
	
	/**
	 * Returns the third column of each mobile_ulice_bazy_adresowej row whose id shows up as
	 * ulica_id on at least one point in the given dzielnica_id. The subquery's DISTINCT keeps each
	 * street to one row.
	 */
	public String[] getUlice(String dzielnica){
		String ulice []={};	
		// Leading and trailing whitespace is cut before binding, so " 12 " matches dzielnica_id
		// "12".
		dzielnica=dzielnica.trim();
		dzielnica.replaceAll("^\\s+", "");
		dzielnica.replaceAll("\\s+$", "");
		String selectQuery = "SELECT * FROM mobile_ulice_bazy_adresowej WHERE id IN (SELECT DISTINCT(ulica_id) FROM mobile_punkty_bazy_adresowej WHERE dzielnica_id = ?)";
		 
				 db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dzielnica)});
		//looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			ulice  = new String[cursor.getCount()];
			int i = 0;
			do {
				ulice[i]=cursor.getString(2);
				i++;
				} while (cursor.moveToNext());
			}
  	
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return ulice;
	}
	/**
	 * Reads the nazwa stored under key wartosc in the ustawienia key-value table. Any exception is
	 * swallowed, in which case the method returns "" or whatever value it read before the failure.
	 */
	public String PobierzUstawienie(String wartosc){
		String ret="";
		try {
			String selectQuery = "SELECT nazwa FROM ustawienia WHERE wartosc = ?";
			
		    db = this.getReadableDatabase();
			 
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(wartosc)});
			if (cursor != null && cursor.moveToFirst()) {
			    
				int i=0;
				do{
					ret = cursor.getString(0);
					i++;
				} while(cursor.moveToNext());
			}
		  	if (cursor != null && !cursor.isClosed()) {
		  	    cursor.close();         
		  	}
			db.close();
		} 
		catch (Exception e) {
        }
		return ret;
	}
	/**
	 * Upserts one ustawienia entry keyed by wartosc. An existing key returns 1, the number of rows
	 * updated. A new key is inserted and its rowid comes back instead, for example 7, so callers
	 * can only rely on the result being non-zero on success.
	 */
	public int UstawUstawienie(String wartosc, String nazwa){
		int result=0;
		
		ContentValues con = new ContentValues();
		con.put("wartosc",wartosc); 
		con.put("nazwa",nazwa); 
		this.db = this.getWritableDatabase(); 
		try{
			result = db.update("ustawienia", con, "wartosc = ?",new String[]{String.valueOf(wartosc)});
		    if(result==0){
		    	result=(int)db.insertOrThrow("ustawienia", null, con);
		    }
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("ustawienia", null, con);
		}
		db.close();
		return result;
	}
	/**
	 * Reads the value stored under the fixed key data_aktualizacji, which UstawDateAktualizacji
	 * writes. With no such row it returns the "0000/00/00" default.
	 */
	public String PobierzDataAktualizacji(){
		String ret="0000/00/00";
		String selectQuery = "SELECT nazwa FROM ustawienia WHERE wartosc='data_aktualizacji'";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
		    
			int i=0;
			do{
				ret = cursor.getString(0);
				i++;
			} while(cursor.moveToNext());
		}
	  	if (cursor != null && !cursor.isClosed()) {
	  	    cursor.close();         
	  	}
		db.close();
		return ret;
	}
	/**
	 * Takes a comma-separated list of mobile_bazy_adresowe ids and returns, again comma-separated,
	 * those whose data_modyfikacji is below data. If none qualify it returns "0000/00/00". The
	 * comparison is done by SQLite on the stored values, so data must use the column's format for
	 * the result to follow time order.
	 */
	public String SprawdzBazy(String bazy, String data){
		String ret="0000/00/00";
		String[] idsBaz = bazy.split(",");
		StringBuilder placeholders = new StringBuilder();
		String[] args = new String[idsBaz.length + 1];
		// Builds one placeholder per id so each id is bound and never spliced into the SQL. For
		// bazy "3, 5" this gives "?,?" and args {"3", "5", data}, with data always in the last
		// slot.
		for (int j = 0; j < idsBaz.length; j++) {
			if (j > 0) placeholders.append(",");
			placeholders.append("?");
			args[j] = idsBaz[j].trim();
		}
		args[idsBaz.length] = String.valueOf(data);
		String selectQuery = "SELECT id FROM mobile_bazy_adresowe WHERE id IN ("+placeholders+") AND data_modyfikacji < ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args);
		if (cursor != null && cursor.moveToFirst()) {
		    
			int i=0;
			do{
				// The first id replaces the default; each further id is appended after a comma.
				// Three matches 3, 5 and 9 give "3,5,9".
				if(i>0) ret = ret + "," + cursor.getString(0);
				else ret = cursor.getString(0);
				i++;
			} while(cursor.moveToNext());
		}
	  	if (cursor != null && !cursor.isClosed()) {
	  	    cursor.close();         
	  	}
		db.close();
		return ret;
	}
	/**
	 * Single-id form of SprawdzBazy with the same return rules: the id when that base is older
	 * than data, otherwise "0000/00/00".
	 */
	public String SprawdzBaze(String baza, String data){
		String ret="0000/00/00";
		String selectQuery = "SELECT id FROM mobile_bazy_adresowe WHERE id = ? AND data_modyfikacji < ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(baza), String.valueOf(data)});
		if (cursor != null && cursor.moveToFirst()) {
		    
			int i=0;
			do{
				if(i>0) ret = ret + "," + cursor.getString(0);
				else ret = cursor.getString(0);
				i++;
			} while(cursor.moveToNext());
		}
	  	if (cursor != null && !cursor.isClosed()) {
	  	    cursor.close();         
	  	}
		db.close();
		return ret;
	}
	/**
	 * Upserts the data_aktualizacji entry with the same update-then-insert rule as
	 * UstawUstawienie.
	 */
	public int UstawDateAktualizacji(String data_aktualizacji){
		int result=0;
		
		ContentValues con = new ContentValues();
		con.put("wartosc","data_aktualizacji"); 
		con.put("nazwa",data_aktualizacji); 
		this.db = this.getWritableDatabase(); 
		try{
			result = db.update("ustawienia", con, "wartosc = 'data_aktualizacji'",null);
		    if(result==0){
		    	result=(int)db.insertOrThrow("ustawienia", null, con);
		    }
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("ustawienia", null, con);
		}
		db.close();
		return result;
	}
	/**
	 * Returns the ustawienia rows stored under key userId, mapping the second and third columns to
	 * "wartosc" and "userId". With no row it returns null, not an empty list, so callers must
	 * check for null.
	 */
	public ArrayList<HashMap<String, String>> PobierzUserId(){
		ArrayList<HashMap<String, String>> user = null;	
		String selectQuery = "SELECT * FROM ustawienia WHERE wartosc='userId'";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null); 
		if (cursor.moveToFirst()) {
			user  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("wartosc", cursor.getString(1));
				map.put("userId", cursor.getString(2));
				user.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return user;	
	}
	/**
	 * Same as PobierzUserId but for key zalogowany, putting the value under map key "user"; null
	 * when no row exists.
	 */
	public ArrayList<HashMap<String, String>> PobierzUser(){
		ArrayList<HashMap<String, String>> user = null;	
		String selectQuery = "SELECT * FROM ustawienia WHERE wartosc='zalogowany'";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null); 
		if (cursor.moveToFirst()) {
			user  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("wartosc", cursor.getString(1));
				map.put("user", cursor.getString(2));
				user.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return user;	
	}
	/**
	 * Upserts the userId entry; the result is the update count or the new rowid.
	 */
	public int UstawUserId(String userId){
		int result=0;
		ContentValues con = new ContentValues();
		con.put("wartosc","userId"); 
		con.put("nazwa",userId); 
		this.db = this.getWritableDatabase(); 
		try{
			result = db.update("ustawienia", con, "wartosc = 'userId'",null);
		    if(result==0){
		    	result=(int)db.insertOrThrow("ustawienia", null, con);
		    }
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("ustawienia", null, con);
		}
		db.close();
		return result;
	}
	/**
	 * Upserts the zalogowany entry that PobierzUser reads back.
	 */
	public int UstawUser(String user){
		int result=0;
		ContentValues con = new ContentValues();
		con.put("wartosc","zalogowany"); 
		con.put("nazwa",user); 
		this.db = this.getWritableDatabase(); 
		try{
			result = db.update("ustawienia", con, "wartosc = 'zalogowany'",null);
		    if(result==0){
		    	result=(int)db.insertOrThrow("ustawienia", null, con);
		    }
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("ustawienia", null, con);
		}
		db.close();
		return result;
	}
	
	/**
	 * Clears the zalogowany value to "" by update only, so it returns 0 when no such row exists
	 * and inserts nothing.
	 */
	public int WylogujUser(){
		int result;
		MySingleton data=MySingleton.getInstance();
	    String user=data.getUser();
		ContentValues con = new ContentValues();
		con.put("wartosc","zalogowany"); 
		con.put("nazwa",""); 
		this.db = this.getWritableDatabase(); 
		try{
			result = db.update("ustawienia", con, "wartosc = 'zalogowany'",null);
		}
		catch(SQLiteConstraintException e){
		   	// A where clause of "1" matches every row, so on a constraint error this deletes the
		   	// whole ustawienia table and returns how many rows were removed.
		   	result=(int) db.delete("ustawienia", "1", null);
		}
		db.close();
		return result;
		
		
	}
	/**
	 * Inserts a new point and sets dodany to 1. The osiedle argument goes into both osiedle and
	 * dzielnica_id, so the new point shows up in queries filtered by dzielnica_id. The return
	 * value is the new rowid cast to int.
	 */
	public int DodajUlice(String osiedle, String ulica, String nr){
		int result=0;
		ContentValues con = new ContentValues();
		con.put("osiedle",osiedle); 
		con.put("dzielnica_id",osiedle); 
		con.put("ulica_id",ulica); 
		con.put("nr",nr); 
		con.put("dodany",1); 
		this.db = this.getWritableDatabase(); 
		try{
		   	result=(int) db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
		}
		db.close();
		return result;
		
	}
	//uprawnienia
	public int UpdateUprawnienia(String haslo,String email){
		int result;
		ContentValues con = new ContentValues();
		con.put("haslo",haslo);
		con.put("email",email);
		this.db = this.getWritableDatabase();
		try{
			result=db.update("uprawnienia", con, "id = 0",null);
		    if(result==0){
		    	result=(int)db.insertOrThrow("uprawnienia", null, con);
		    }
		}
		catch(SQLiteConstraintException e){
		   	result=(int) db.insertOrThrow("uprawnienia", null, con);
	    }
		db.close();
		return result;
	}
	/**
	 * Returns every uprawnienia row, with the second and third columns under "haslo" and "email";
	 * null when the table is empty.
	 */
	public ArrayList<HashMap<String, String>> PobierzHaslo(){
		ArrayList<HashMap<String, String>> tekstyList = null;
		String selectQuery = "SELECT * FROM uprawnienia WHERE 1";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			tekstyList  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("haslo", cursor.getString(1));
				map.put("email", cursor.getString(2));
				tekstyList.add(map);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
		    cursor.close();
		}
		db.close();
		return tekstyList;
	}
	
	
	/**
	 * Upserts a mobile_ankiety row by id and stamps data_modyfikacji with the device's local time
	 * as "yyyy/MM/dd HH:mm:ss". The zero-padded fields mean string order matches time order.
	 */
	public int UpdateAnkiety(String id,
			 String id_kategorii,
			 String id_bazy_adresowej,
			 String opis,
			 String opublikowana
			 )
	{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		  String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
	      int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("id_kategorii",id_kategorii);
		  con.put("opublikowana",opublikowana);
		  con.put("id_bazy_adresowej",id_bazy_adresowej);
		  con.put("nazwa_ankiety",opis);
		  con.put("data_modyfikacji",currentDateandTime);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_ankiety", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_ankiety", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_ankiety", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Upserts a mobile_pytania row by id with the update-then-insert rule; the result is the
	 * update count or the new rowid.
	 */
	public int UpdatePytania(String id,
			 String id_ankiety,
			 String tytul,
			 String typ
			 )
	{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		  String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
	      int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("id_ankiety",id_ankiety);
		  con.put("tytul",tytul);
		  con.put("typ",typ);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_pytania", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_pytania", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_pytania", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Upserts a mobile_odpowiedzi row by id in the same way as UpdatePytania.
	 */
	public int UpdateOdpowiedzi(String id,
			 String id_pytania,
			 String odpowiedz,
			 String domyslnie_zaznaczona,
			 String wartosc_tekstowa
			 )
	{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		  String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
	      int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("id_pytania",id_pytania);
		  con.put("odpowiedz",odpowiedz);
		  con.put("domyslnie_zaznaczona",domyslnie_zaznaczona);
		  con.put("wartosc_tekstowa",wartosc_tekstowa);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_odpowiedzi", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_odpowiedzi", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_odpowiedzi", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Upserts a mobile_bazy_adresowe row. Its data_modyfikacji is stored exactly as the caller
	 * passes it, and that is the value SprawdzBazy and SprawdzBaze compare against.
	 */
	public int UpdateBazyAdresowe(String id,String nazwa,String data,String data_modyfikacji)
	{
	      int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("nazwa",nazwa);
		  con.put("data",data);
		  con.put("data_modyfikacji",data_modyfikacji);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_bazy_adresowe", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_bazy_adresowe", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_bazy_adresowe", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Upserts a mobile_dzielnice_bazy_adresowej row by id.
	 */
	public int UpdateDzielniceBazyAdresowe(String id, String nazwa,String id_miasta,String id_bazy_adresowej)
	{
		  int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("nazwa",nazwa);
		  con.put("id_miasta",id_miasta);
		  con.put("id_bazy_adresowej",id_bazy_adresowej);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_dzielnice_bazy_adresowej", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_dzielnice_bazy_adresowej", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_dzielnice_bazy_adresowej", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Upserts a mobile_ulice_bazy_adresowej row by id.
	 */
	public int UpdateUliceBazyAdresowe(String id,String nazwa,String id_bazy_adresowej)
	{
	      int result=0;
		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("nazwa",nazwa);
		  con.put("id_bazy_adresowej",id_bazy_adresowej);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_ulice_bazy_adresowej", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_ulice_bazy_adresowej", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_ulice_bazy_adresowej", null, con);
		  }
	      db.close();
	      return result;
	}
	/**
	 * Batch upsert of points over parallel arrays: element i of each array describes the same
	 * point, and every array must be at least id.length long. One database handle serves the whole
	 * loop and is closed once at the end. Only the result for the last element is returned, and an
	 * empty id array returns 0.
	 */
	public int UpdatePunktyBazyAdresowe(String[] id,	String[] id_bazy_adresowej,  String[] ulica_id,	String[] nr,  String[] miasto_id,	String[] dzielnica_id, String[] kod_pocztowy)
	{
	      int result=0;
		  ContentValues con = new ContentValues();
		  this.db = this.getWritableDatabase();
		  for(int i=0; i<id.length;i++){
			  // One ContentValues object is reused, but each pass overwrites all seven keys, so no
			  // value from the previous point carries over.
			  con.put("id",id[i]);
			  con.put("id_bazy_adresowej",id_bazy_adresowej[i]);
			  con.put("ulica_id",ulica_id[i]);
			  con.put("nr",nr[i]);
			  con.put("miasto_id",miasto_id[i]);
			  con.put("dzielnica_id",dzielnica_id[i]);
			  con.put("kod_pocztowy",kod_pocztowy[i]);
			  try {
				  result = db.update("mobile_punkty_bazy_adresowej", con, "id = ?", new String[]{String.valueOf(id[i])});
				  if(result==0){
				      result=(int)db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
				  }
			      
			  }
			  catch (SQLiteConstraintException e) {
				 result=(int) db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
			  } 
		  }
		  db.close();
		  return result;
	}
	/**
	 * Single-point form of the batch overload with the same update-then-insert rule.
	 */
	public int UpdatePunktyBazyAdresowe(String id,	String id_bazy_adresowej,  String ulica_id,	String nr,  String miasto_id,	String dzielnica_id, String kod_pocztowy)
	{
	      int result=0;
  		  ContentValues con = new ContentValues();
		  con.put("id",id);
		  con.put("id_bazy_adresowej",id_bazy_adresowej);
		  con.put("ulica_id",ulica_id);
		  con.put("nr",nr);
		  con.put("miasto_id",miasto_id);
		  con.put("dzielnica_id",dzielnica_id);
		  con.put("kod_pocztowy",kod_pocztowy);
		  this.db = this.getWritableDatabase(); 
		  try {
			  result = db.update("mobile_punkty_bazy_adresowej", con, "id = ?", new String[]{String.valueOf(id)});
			  if(result==0){
			      result=(int)db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
			  }
		      
		  }
		  catch (SQLiteConstraintException e) {
			 result=(int) db.insertOrThrow("mobile_punkty_bazy_adresowej", null, con);
		  }
	      db.close();
	      return result;
	}
	// w wybranym typie oraz gdzie opulikowana = 1
	//ANKIETY
	public ArrayList<HashMap<String, String>> PobierzListeAnkiet(){
		ArrayList<HashMap<String, String>> ankiety = null;	
		Log.e("DB-PobierzListeAnkiet", "start");
		String selectQuery = "SELECT * FROM mobile_ankiety AS ma LEFT JOIN mobile_ankiety_users AS mau ON mau.id_kategorii = ma.id_kategorii WHERE opublikowana = 1";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null); 
		if (cursor.moveToFirst()) {
			ankiety  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("data_modyfikacji", cursor.getString(0));
				map.put("id", cursor.getString(1));
				map.put("id_kategorii", cursor.getString(2));
				map.put("id_bazy_adresowej", cursor.getString(4));
				map.put("nazwa_ankiety", cursor.getString(5));
				ankiety.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();
	Log.e("DB-PobierzListeAnkiet", "end");
	return ankiety;	
	}
	//ADRESOWE
	//jezeli w ankiecie jest pytanie z typem adresowe
	public ArrayList<HashMap<String, String>> PobierzListeAdresowa(String idAnkieta){
		ArrayList<HashMap<String, String>> pytania = null;	
		Log.e("DB-PobierzListeAdresowa", "start");
		String selectQuery = "SELECT mp.*, ma.id_bazy_adresowej "+
							 "FROM mobile_pytania AS mp  "+
							 "LEFT JOIN mobile_ankiety AS ma ON ma.id_kategorii = mp.id_ankiety "+
							 "WHERE mp.typ IN (5) AND mp.id_ankiety = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idAnkieta)}); 
		if (cursor!=null && cursor.moveToFirst()) { 
			pytania  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("id_ankiety", cursor.getString(1));
				map.put("tytul", cursor.getString(2));
				map.put("typ", cursor.getString(3));
				map.put("id_bazy_adresowej", cursor.getString(4));
				pytania.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	Log.e("DB-PobierzListeAdresowa", "end");
	return pytania;	
	}
	
	//PYTANIA
	public ArrayList<HashMap<String, String>> PobierzListePytan(String idAnkieta){
		ArrayList<HashMap<String, String>> pytania = null;	
		Log.e("DB-PobierzListePytan", "start");
		String selectQuery = "SELECT * FROM mobile_pytania AS mp WHERE mp.typ IN (0, 1, 2, 3, 4) AND mp.id_ankiety = ?";
		Log.e("DB-PobierzListePytan", selectQuery);
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idAnkieta)}); 
		if (cursor.moveToFirst()) {
			pytania  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("id_ankiety", cursor.getString(1));
				map.put("tytul", cursor.getString(2));
				map.put("typ", cursor.getString(3));
				pytania.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	Log.e("DB-PobierzListePytan", "end");
	return pytania;	
	}	
	//ODPOWIEDZI
	public ArrayList<HashMap<String, String>> PobierzListeOdpowiedzi(String idPytania){
		ArrayList<HashMap<String, String>> odpowiedzi = null;	
		String selectQuery = "SELECT * FROM mobile_odpowiedzi AS mo WHERE mo.id_pytania = ?";
		Log.e("DB-PobierzListeOdpowiedzi", "start");
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idPytania)}); 
		if (cursor.moveToFirst()) {
			odpowiedzi  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("id_pytania", cursor.getString(1));
				map.put("odpowiedz", cursor.getString(2));
				map.put("domyslnie_zaznaczone", cursor.getString(3));
				map.put("wartosc_tekstowa", cursor.getString(4));
				odpowiedzi.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	Log.e("DB-PobierzListeOdpowiedzi", "end");
	return odpowiedzi;	
	}
	/**
	 * Appends one answer row. sukces_zapisu and sukces_zapisu_zdjecia start as "0" and are later
	 * set by SetPytanieStatus and SetZdjecieStatus. GPS, author, software version and device come
	 * from MySingleton at the time of the call. The new rowid is returned.
	 */
	public int ZapiszOdpowiedzAnkietera(
			String id_pytania,
			String id_odpowiedzi,
			String odpowiedzi,
			String odpowiedz_otwarta,
			String id_ankiety,
			String zdjecie,
			Long pd_id
	) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
		  
		ContentValues con = new ContentValues();
		
		con.put("sukces_zapisu_zdjecia","0");
		con.put("pd_id",pd_id);
		
		
		con.put("id_pytania",id_pytania);
		con.put("id_odpowiedzi",id_odpowiedzi);
		con.put("odpowiedz",odpowiedzi);
		con.put("odpowiedz_otwarta",odpowiedz_otwarta);
		
		con.put("gps_lat",String.valueOf(MySingleton.getInstance().getLat()));
		con.put("gps_lng",String.valueOf(MySingleton.getInstance().getLng()));
		con.put("data_odpowiedzi",currentDateandTime);
		
		String autorId = MySingleton.getInstance().getUserId();
		con.put("autor",autorId);
		con.put("sukces_zapisu","0");
		
		con.put("v_softu",MySingleton.getInstance().getVsoft());
		con.put("sprzet",MySingleton.getInstance().getSprzet());
		
		con.put("id_ankiety",id_ankiety);
		con.put("zdjecie",zdjecie);
		
		Log.e("DB-ZapiszOdpowiedzAnkietera", "start");
		int result=0;
		this.db = this.getWritableDatabase();
		try{
	      result=(int)db.insertOrThrow("mobile_odpowiedzi_ankieterow", null, con);
		} catch (SQLiteConstraintException e) {
		    result=(int) db.insertOrThrow("mobile_odpowiedzi_ankieterow", null, con);
		}
	    db.close();
	    Log.e("DB-ZapiszOdpowiedzAnkietera", "end");
	      
	    return result;   
	}
	/**
	 * Address-question form of the append. It stores the chosen point, street, number, city and
	 * district, but sets neither pd_id nor sukces_zapisu_zdjecia.
	 */
	public int ZapiszOdpowiedzAnkietera(
			String id_pytania,
			String id_odpowiedzi,
			String odpowiedzi,
			String odpowiedz_otwarta,
			String id_punkt_bazy_adresowej,
			String ulica_bazy_adresowej,
			String nr_ulicy,
			String miasto_bazy_adresowej,
			String dzielnica_bazy_adresowej,
			String id_ankiety,
			String zdjecie
	) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
		  
		ContentValues con = new ContentValues();
		
		con.put("id_pytania",id_pytania);
		con.put("id_odpowiedzi",id_odpowiedzi);
		con.put("odpowiedz",odpowiedzi);
		con.put("odpowiedz_otwarta",odpowiedz_otwarta);
		
		con.put("gps_lat",String.valueOf(MySingleton.getInstance().getLat()));
		con.put("gps_lng",String.valueOf(MySingleton.getInstance().getLng()));
		con.put("data_odpowiedzi",currentDateandTime);
		
		String autorId = MySingleton.getInstance().getUserId();
		con.put("autor",autorId);
		con.put("sukces_zapisu","0");
		
		con.put("v_softu",MySingleton.getInstance().getVsoft());
		con.put("sprzet",MySingleton.getInstance().getSprzet());
		
		con.put("id_punkt_bazy_adresowej",id_punkt_bazy_adresowej);
		con.put("ulica_bazy_adresowej",ulica_bazy_adresowej);
		con.put("nr_ulicy",nr_ulicy);
		con.put("miasto_bazy_adresowej",miasto_bazy_adresowej);
		con.put("dzielnica_bazy_adresowej",dzielnica_bazy_adresowej);
		
		con.put("id_ankiety",id_ankiety);
		con.put("zdjecie",zdjecie);
		
		Log.e("DB-ZapiszOdpowiedzAnkietera", "start");
		int result=0;
		this.db = this.getWritableDatabase();
		try{
	      result=(int)db.insertOrThrow("mobile_odpowiedzi_ankieterow", null, con);
		} catch (SQLiteConstraintException e) {
		    result=(int) db.insertOrThrow("mobile_odpowiedzi_ankieterow", null, con);
		}
	    db.close();
	    Log.e("DB-ZapiszOdpowiedzAnkietera", "end");
	      
	    return result;   
	}
	
	/**
	 * conditiion is inserted into the WHERE clause exactly as given, so it must be a complete SQL
	 * expression such as "sukces_zapisu = 0". Rows come newest id first, and null is returned when
	 * none match.
	 */
	public ArrayList<HashMap<String, String>> PobierzOdpowiedziAnkietera(String conditiion){
		ArrayList<HashMap<String, String>> odpowiedzi = null;	
		String selectQuery = "SELECT * FROM mobile_odpowiedzi_ankieterow AS mo WHERE "+ conditiion + " ORDER BY id DESC";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null); 
		if (cursor.moveToFirst()) {
			odpowiedzi  = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				
				// Indices 0 to 16 follow the table's physical column order, which here starts with
				// sukces_zapisu_zdjecia and has id at position 6; adding or reordering columns
				// shifts every key.
				map.put("sukces_zapisu_zdjecia", cursor.getString(0));
				map.put("pd_id", cursor.getString(1));
				map.put("zdjecie", cursor.getString(2));
				map.put("id_ankiety", cursor.getString(3));
				map.put("odpowiedz_otwarta", cursor.getString(4));
				map.put("id_pytania", cursor.getString(5));
				map.put("id", cursor.getString(6));
				map.put("id_odpowiedzi", cursor.getString(7));
				map.put("odpowiedz", cursor.getString(8));
				map.put("gps_lat", cursor.getString(9));
				map.put("gps_lng", cursor.getString(10));
				map.put("data_odpowiedzi", cursor.getString(11));
				map.put("data_dopisania", cursor.getString(12));
				map.put("autor", cursor.getString(13));
				map.put("sukces_zapisu", cursor.getString(14));
				map.put("v_softu", cursor.getString(15));
				map.put("sprzet", cursor.getString(16));			
				odpowiedzi.add(map);
			} while (cursor.moveToNext());
		}
  	if (cursor != null && !cursor.isClosed()) {
  	    cursor.close();         
  	}
	db.close();	
	return odpowiedzi;	
	}
	
	
	/**
	 * Records an answer's sync result: true stores "1" and false stores "0", together with
	 * data_dopisania. A null status throws NullPointerException when it is unboxed.
	 */
	public void SetPytanieStatus(String id_odpowiedzi_ankietera, Boolean status,String data_dopisania){
		ContentValues con = new ContentValues();
		String sukces_zapisu;
		sukces_zapisu = status ? "1" : "0";
		
		con.put("sukces_zapisu",sukces_zapisu);
		con.put("data_dopisania",data_dopisania);
	
		this.db = this.getWritableDatabase();
	  
		try {
			  db.update("mobile_odpowiedzi_ankieterow", con, "id = ?", new String[]{String.valueOf(id_odpowiedzi_ankietera)});
		}
		catch (SQLiteConstraintException e) {
			
		}
	      
		db.close();
	}
	
	/**
	 * Expects zdjecieInfo as "name:size". "a.jpg:2048" marks the photo saved ("1") because 2048 >
	 * 100, while "a.jpg:50" stores "0". Input with no colon or a non-numeric size throws inside
	 * the try and is swallowed, so nothing is written.
	 */
	public void SetZdjecieStatus(String id_odpowiedzi_ankietera,String zdjecieInfo){
			try {
				// zdjecieInfo: "nazwa:rozmiar"
				String name=zdjecieInfo.substring(0, zdjecieInfo.indexOf(":"));
				String zdjecie_size=zdjecieInfo.substring(zdjecieInfo.indexOf(":")+1);
				int sizeZdjecia=Integer.parseInt(zdjecie_size);
				String status="0";
				if(sizeZdjecia>100){
					status="1";
				}
				ContentValues con = new ContentValues();		
				con.put("sukces_zapisu_zdjecia",status);
				
				this.db = this.getWritableDatabase();
				  
				try {
					  db.update("mobile_odpowiedzi_ankieterow", con, "id = ?", new String[]{String.valueOf(id_odpowiedzi_ankietera)});
				}
				catch (SQLiteConstraintException e) {
					
				} 
				db.close();
			}catch (Exception e) {

			}
	}
	/**
	 * Same lookup as getAdres: the id of the point for a street and number, last match wins, and
	 * "" when there is no match.
	 */
	public String GetIdPunktu(String wybranaUlica ,String wybranyNr){
		String idPunktu="";
		String selectQuery="SELECT id FROM mobile_punkty_bazy_adresowej WHERE ulica_id = ? AND nr = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(wybranaUlica), String.valueOf(wybranyNr)});  
		if (cursor != null && cursor.moveToFirst()) {
		    
			int i=0;
			do{
				idPunktu = cursor.getString(0);
				i++;
			} while(cursor.moveToNext());
		}
	  	if (cursor != null && !cursor.isClosed()) {
	  	    cursor.close();         
	  	}
		db.close();
		return idPunktu; 
	}
	/**
	 * Deletes the mobile_ankiety row with the given id; questions and answers that refer to it are
	 * left as they are.
	 */
	public void UsunAnkiete(String id_ankity){
		this.db = this.getWritableDatabase(); 
		try {
			  db.delete("mobile_ankiety","id = ?",new String[]{String.valueOf(id_ankity)});
		}
		catch (SQLiteConstraintException e) {
			  db.delete("mobile_ankiety","id = ?",new String[]{String.valueOf(id_ankity)});
		}
	      
	    db.close();
	}
	//KOSZE
	public int ZapiszKosze(int ib80, int ib110, int ib120, int ib240, int ibinny, String komentarz, double lat, double lng, String adres){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
		ContentValues con = new ContentValues();
		con.put("lat",String.valueOf(lat));
		con.put("lng",String.valueOf(lng));
		con.put("ib80",ib80);
		con.put("ib110",ib110);
		con.put("ib120",ib120);
		con.put("ib240",ib240);
		con.put("ibinny",ibinny);
		con.put("komentarz",komentarz);
		con.put("data_dodania",currentDateandTime);
		con.put("user",MySingleton.getInstance().getUser());
		con.put("adres_id",adres);
		con.put("sync",0);
		this.db = this.getWritableDatabase();
		int result=(int)db.insert("kosze", null, con);
		db.close();
		return result;
	}
	/**
	 * Counts kosze rows with exactly these lat and lng strings. Matching is text equality, so
	 * callers should format coordinates with String.valueOf(double) as ZapiszKosze does, or "50.1"
	 * will not match "50.10".
	 */
	public int SprawdzPunkty(String lat, String lng){
		int ilosc = 0;
		String selectQuery = "SELECT id FROM kosze WHERE lat = ? AND lng = ?";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{lat, lng});
		ilosc = cursor.getCount();
		cursor.close();
		db.close();
		return ilosc;
	}
	public ArrayList<HashMap<String, String>> PobierzKoszeLista(){
		ArrayList<HashMap<String, String>> kosze = null;
		String selectQuery = "SELECT k.id, k.lat, k.lng, k.ib80, k.ib110, k.ib120, k.ib240, k.ibinny, k.komentarz, k.data_dodania, k.user, "
							 +"p.ulica_id, p.dzielnica_id, p.nr, k.adres_id "
							 +"FROM kosze AS k LEFT JOIN mobile_punkty_bazy_adresowej AS p ON p.id = k.adres_id "
							 +"WHERE k.sync = ?";
		// Keys line up with the SELECT list by position; p.dzielnica_id is stored under "osiedle".
		// When adres_id matches no point, the LEFT JOIN leaves ulica_id, osiedle and nr null.
		String[] klucze = {"id", "lat", "lng", "ib80", "ib110", "ib120", "ib240", "ibinny", "komentarz", "data_dodania", "user", "ulica_id", "osiedle", "nr", "adres_id"};
		db = this.getReadableDatabase();
		// Binding "0" selects only records not yet marked by UpdateKosze.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{"0"});
		if (cursor.moveToFirst()) {
			kosze = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < klucze.length; i++) {
					map.put(klucze[i], cursor.getString(i));
				}
				kosze.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return kosze;
	}
	/**
	 * Marks one kosze record as synced (sync 1) so PobierzKoszeLista stops returning it. The
	 * return value is the number of rows updated, 0 for an unknown id.
	 */
	public int UpdateKosze(String id){
		ContentValues con = new ContentValues();
		con.put("sync",1);
		this.db = this.getWritableDatabase();
		int result = db.update("kosze", con, "id = ?", new String[]{String.valueOf(id)});
		db.close();
		return result;
	}
	/**
	 * Lists all kosze records, newest first, with the street name reached through point and street
	 * joins and a text summary of the container counts.
	 */
	public ArrayList<HashMap<String, String>> PobierzKosze(){
		ArrayList<HashMap<String, String>> kosze = null;
		String selectQuery = "SELECT u.nazwa, p.nr, k.user, k.ib80, k.ib110, k.ib120, k.ib240, k.ibinny, k.adres_id, k.data_dodania, k.sync "
							 +"FROM kosze AS k LEFT JOIN mobile_punkty_bazy_adresowej AS p ON p.id = k.adres_id "
							 +"LEFT JOIN mobile_ulice_bazy_adresowej AS u ON u.id = p.ulica_id ORDER BY k.id DESC";
		String[] pojemniki = {"80l", "110l", "120l", "240l", "inne"};
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			kosze = new ArrayList<HashMap<String, String>>();
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nazwa", cursor.getString(0));
				map.put("nr", cursor.getString(1));
				map.put("user", cursor.getString(2));
				String opis = "";
				// Columns 3 to 7 match the labels in pojemniki in order, and only counts above
				// zero are printed. ib80 = 2 and ib240 = 1 give "80l: 2szt 240l: 1szt" once the
				// trailing space is trimmed.
				for (int i = 0; i < pojemniki.length; i++) {
					if (cursor.getInt(3 + i) > 0)
						opis = opis + pojemniki[i] + ": " + cursor.getInt(3 + i) + "szt ";
				}
				map.put("kosze", opis.trim());
				map.put("adres_id", cursor.getString(8));
				map.put("data_dodania", cursor.getString(9));
				map.put("sync", cursor.getString(10));
				kosze.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return kosze;
	}
}
