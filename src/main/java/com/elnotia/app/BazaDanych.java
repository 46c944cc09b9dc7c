/*
 * Wraps one DataBaseHelper and forwards each query or update to it, so callers work with a single
 * object instead of the helper itself. The constructor asks the helper to create the database and
 * then to open it. The other methods assume both steps succeeded, since none of them checks or
 * reopens the connection. Most methods pass their arguments through unchanged and return the
 * helper's result as is. The permissions update and the two GPS-copy flag methods add logic of
 * their own. MySingleton builds the instance in initDB and hands it out through getBaza.
 */
package com.elnotia.app;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BazaDanych{
	
		/**
		 * Set once in the constructor and shared by every method here; getHelper exposes it for
		 * helper calls that have no wrapper in this class.
		 */
		private DataBaseHelper myDbHelper;
		
		public BazaDanych(Context c){
			myDbHelper = new DataBaseHelper(c);
	        
	 	   	// Creation runs before opening, so openDataBase always finds a database file to open.
	 	   	// An IOException from it is turned into an Error, which is not caught by catch
	 	   	// (Exception) blocks in callers, so building the object fails outright.
	 	   	try {
	 	   		myDbHelper.createDataBase();
	     	} catch (IOException ioe) {
	     		throw new Error("Unable to create database");
	     	}
	     	 
	     	// Opening is attempted only after creation returned normally.
	     	try {
	     		myDbHelper.openDataBase();
	     		 
	     	}catch(SQLException sqle){
	     		
	     		// android.database.SQLException is unchecked, so it is rethrown to the caller
	     		// unchanged and the constructor needs no throws clause.
	     		throw sqle;
	     	}
			
		}
		/**
		 * Lets code reach helper operations directly, sharing the same connection as every wrapper
		 * in this class.
		 */
		public DataBaseHelper getHelper(){
			return myDbHelper;
		}
		
		public int wylogujUser(){
			return myDbHelper.WylogujUser();
		}
		
		public String getDzielnicaSkrot( String nazwa){
			return myDbHelper.getDzielnicaSkrot(nazwa);
		}
		public String getUlicaId( String name){
			return myDbHelper.getUlicaId(name);
		}
		public String[] getUlice(String dzielnica){
			String[] ulice = myDbHelper.getUlice(dzielnica);
			return ulice;
			
		}
		public String[] getNrUlicy(String ulica,String dzielnica){
			String[] ulice = myDbHelper.getNrUlicy(ulica,dzielnica);
			return ulice;
			
		}
		public String[] getNrUlicyWybrane(String ulica,String dzielnica){
			String[] ulice = myDbHelper.getNrUlicyWybrane(ulica,dzielnica);
			return ulice;
			
		}
		public ArrayList<HashMap<String, String>> pobierzUserId() {
			return myDbHelper.PobierzUserId();
		}
		public ArrayList<HashMap<String, String>> pobierzUser() {
			ArrayList<HashMap<String, String>> user = myDbHelper.PobierzUser();
			return user;
		}
		public String getAdress(String ulicaId,String nr){
			return myDbHelper.getAdres(ulicaId, nr);
		}
		public int ustawUserId(String userId){
			return myDbHelper.UstawUserId(userId);	
		}
		public int ustawUser(String login){
			return myDbHelper.UstawUser(login);
			
		}
		public int dodajUlice(String osieString,String ulica, String nr){
			return myDbHelper.DodajUlice(osieString,ulica, nr);
			
		}
		/**
		 * Nulls become empty strings, so the helper never receives null for either argument; for
		 * example setUprawnienia(null, "x") forwards ("", "x").
		 */
		public int setUprawnienia(String haslo,String email){
			if(haslo==null) haslo = "";
			if(email==null) email = "";
			
			return myDbHelper.UpdateUprawnienia(haslo,email);
			
		}	
		public ArrayList<HashMap<String, String>> pobierzHaslo() {
			ArrayList<HashMap<String, String>> haslo = myDbHelper.PobierzHaslo();
			return haslo;
		}
		
		public int updateAnkiety(String id, String id_kategorii, String id_bazy_adresowej, String opis, String opublikowana) {
			return myDbHelper.UpdateAnkiety(id, id_kategorii, id_bazy_adresowej, opis, opublikowana);
		}
		public int updatePytania(String id, String id_ankiety, String tytul, String typ) {
			return myDbHelper.UpdatePytania(id, id_ankiety, tytul, typ);
		}
		public int updateOdpowiedzi(String id, String id_pytania, String odpowiedz, String domyslnie_zaznaczona,String wartosc_tekstowa) {
			return myDbHelper.UpdateOdpowiedzi(id, id_pytania, odpowiedz, domyslnie_zaznaczona,wartosc_tekstowa);
		}
		
		public ArrayList<HashMap<String, String>> pobierzListeAnkiet() {
			return myDbHelper.PobierzListeAnkiet();
		}
		public ArrayList<HashMap<String, String>> pobierzListeAdresow(String idAnkieta) {
			return myDbHelper.PobierzListeAdresowa(idAnkieta);
		}
		public ArrayList<HashMap<String, String>> pobierzListePytan(String idAnkieta) {
			return myDbHelper.PobierzListePytan(idAnkieta);
		}
		public ArrayList<HashMap<String, String>> pobierzListeOdpowiedzi(String idPytania) {
			return myDbHelper.PobierzListeOdpowiedzi(idPytania);
		}
		public int updateBazyAdresowe(String id, String nazwa, String data,String data_modyfikacji){
			return myDbHelper.UpdateBazyAdresowe(id, nazwa, data, data_modyfikacji);
		}
		public int updateDzielniceBazyAdresowe(String id, String nazwa, String id_miasta,String id_bazy_adresowej){
			return myDbHelper.UpdateDzielniceBazyAdresowe(id, nazwa, id_miasta, id_bazy_adresowej);
		}
		public int updateUliceBazyAdresowe(String id, String nazwa, String id_bazy_adresowej){
			return myDbHelper.UpdateUliceBazyAdresowe(id, nazwa, id_bazy_adresowej);
		}
		/**
		 * The array overload hands all seven arrays to the helper in one call, and the helper
		 * decides how their entries pair up. The overload below passes the fields of a single
		 * point.
		 */
		public int updatePunktyBazyAdresowe( String[] id, String[] id_bazy_adresowej, String[] ulica_id, String[] nr, String[] miasto_id,String[] dzielnica_id,String[] kod_pocztowy){
			return myDbHelper.UpdatePunktyBazyAdresowe(id, id_bazy_adresowej, ulica_id,nr,miasto_id,dzielnica_id,kod_pocztowy);

		}
		public int updatePunktyBazyAdresowe( String id, String id_bazy_adresowej, String ulica_id, String nr, String miasto_id,String dzielnica_id,String kod_pocztowy){
			return myDbHelper.UpdatePunktyBazyAdresowe(id, id_bazy_adresowej, ulica_id,nr,miasto_id,dzielnica_id,kod_pocztowy);

		}
		/**
		 * This overload carries the full address fields of the answer. The next one drops them and
		 * takes a Long pd_id instead.
		 */
		public int zapiszOdpowiedzAnkietera(String id_pytania, String  id_odpowiedzi ,String odpowiedzi, String odpowiedz_otwarta, String id_punkt_bazy_adresowej ,String ulica_bazy_adresowej ,String nr_ulicy,String miasto_bazy_adresowej ,String dzielnica_bazy_adresowej,String id_ankiety,String zdjecie){
			return myDbHelper.ZapiszOdpowiedzAnkietera(id_pytania, id_odpowiedzi, odpowiedzi, odpowiedz_otwarta, id_punkt_bazy_adresowej, ulica_bazy_adresowej, nr_ulicy, miasto_bazy_adresowej, dzielnica_bazy_adresowej,id_ankiety,zdjecie);	
		}
		public int zapiszOdpowiedzAnkietera(String id_pytania, String  id_odpowiedzi ,String odpowiedzi, String odpowiedz_otwarta, String id_ankiety,String zdjecie,Long pd_id){
			return myDbHelper.ZapiszOdpowiedzAnkietera(id_pytania, id_odpowiedzi, odpowiedzi, odpowiedz_otwarta,id_ankiety,zdjecie,pd_id);	
		}
		/**
		 * The condition string is forwarded untouched; what it filters on is decided entirely by
		 * the helper.
		 */
		public ArrayList<HashMap<String, String>> pobierzOdpowiedziAnkietera(String conditiion){
			return myDbHelper.PobierzOdpowiedziAnkietera(conditiion);
		}
		/**
		 * Status is a boxed Boolean and is passed on as is, null included.
		 */
		public void setPytanieStatus(String id_odpowiedzi_ankietera , Boolean status,String data_dopisania ){
			myDbHelper.SetPytanieStatus(id_odpowiedzi_ankietera,status ,data_dopisania);
		}
		public String getIdPunktu(String wybranaUlica, String wybranyNr){
			return myDbHelper.GetIdPunktu(wybranaUlica, wybranyNr);			
		}
		public String pobierzDataAktualizacji(){
			return myDbHelper.PobierzDataAktualizacji();
		}
		public int ustawDateAktualizacji(String data_aktualizacji){
			return myDbHelper.UstawDateAktualizacji(data_aktualizacji);
			
		}
		public String sprawdzBazy(String bazy,String data){
			return myDbHelper.SprawdzBazy(bazy,data);
		}
		public String sprawdzBaze(String baza,String data){
			return myDbHelper.SprawdzBaze(baza,data);
		}
		
		public void usunAnkiete(String id_ankiety){
			myDbHelper.UsunAnkiete(id_ankiety);
		}
	
		public void setZdjecieStatus(String id_odpowiedzi_ankietera,String zdjecieInfo){
			myDbHelper.SetZdjecieStatus(id_odpowiedzi_ankietera,zdjecieInfo);
		}
		public String[] getOsiedla(){
			return myDbHelper.getOsiedla();
		}
		public String[] getOsiedla(String idListyAdresowej){
			return myDbHelper.getOsiedla(idListyAdresowej);
		}
		/**
		 * Reads one stored setting by its key name. PobierzBlokujKopieGPS and
		 * MySingleton.getAddress both read through the same helper call.
		 */
		public String pobierzUstawienie(String wartosc_kodowa) {
			return myDbHelper.PobierzUstawienie(wartosc_kodowa);
		}
		public int ustawUstawienie(String wartosc, String wartosc_kodowa) {
			return myDbHelper.UstawUstawienie(wartosc, wartosc_kodowa);
		
		}
		
		/**
		 * The counts and coordinates travel as numbers here. sprawdzPunkty takes lat and lng as
		 * strings, so callers have to format the values before that check.
		 */
		public int zapiszKosze(int ib80, int ib110, int ib120, int ib240, int ibinny, String komentarz, double lat, double lng, String adres){
			return myDbHelper.ZapiszKosze(ib80, ib110, ib120, ib240, ibinny, komentarz, lat, lng, adres);
		}
		public int sprawdzPunkty(String lat, String lng){
			return myDbHelper.SprawdzPunkty(lat, lng);
		}
		public ArrayList<HashMap<String, String>> pobierzKoszeLista(){
			return myDbHelper.PobierzKoszeLista();
		}
		public int updateKosze(String id){
			return myDbHelper.UpdateKosze(id);
		}
		public ArrayList<HashMap<String, String>> pobierzKosze(){
			return myDbHelper.PobierzKosze();
		}
		/**
		 * The GPS-copy blocking flag stored in ustawienia; while unset, MySingleton's default.
		 */
		public Boolean PobierzBlokujKopieGPS(){
			// Both null and an empty string fall back to the in-memory default, which MySingleton
			// starts at true. Any other text counts as true only when it equals "true" exactly, so
			// "TRUE" or "1" gives false.
			String blokuj = myDbHelper.PobierzUstawienie("blokuj_kopie_gps");
			if(blokuj==null || blokuj.equals(""))
				return MySingleton.getInstance().getBlokujKopieGPS();
			return blokuj.equals("true");
		}
		public int ustawBlokujKopieGPS(boolean blokuj){
			// String.valueOf turns the flag into the text "true" or "false", which is passed to
			// UstawUstawienie together with the key name.
			return myDbHelper.UstawUstawienie("blokuj_kopie_gps", String.valueOf(blokuj));
		}
}
