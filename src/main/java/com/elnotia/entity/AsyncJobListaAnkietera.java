/*
 * Pushes the user's unsaved survey answers to the server and then uploads their photos on a
 * background thread, behind a progress dialog. onPreExecute shows the dialog. If MySingleton's
 * network state is true, doInBackground posts each pending answer row as a UTF-8 form, records the
 * rows the server accepts, and then uploads the photo paths of rows whose photos are not yet
 * saved. The counters size and increment, filled in the background, decide the toast and sound in
 * onPostExecute. onPostExecute then closes the dialog and clears the screen, so the Activity
 * passed in must be a ListaOdpowiedziAnkietera.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.kolportazpojemnikow.ListaOdpowiedziAnkietera;
import com.elnotia.kolportazpojemnikow.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class AsyncJobListaAnkietera extends AsyncTask<String, Integer, String> {
	private Activity con;
	private MediaPlayer mp;
	/**
	 * Written only in doInBackground and read later in onPostExecute; because an AsyncTask
	 * instance executes once, these start from 0 for every sync.
	 */
	private int size= 0;
	private int increment = 0;
	private ProgressDialog progress;
	private ProgressDialog dialog;
	
	public AsyncJobListaAnkietera(Activity coo) { 
		this.con=coo;
		this.size= 0;
		this.increment = 0;
        // Built in the constructor so the same dialog instance is shown before the work and
        // dismissed after it.
        dialog = new ProgressDialog(coo);
    }

    @Override
    protected void onPreExecute() 
    {
        dialog.setTitle("Synchronizacja");
		dialog.setMessage("Proszę czekać");
		// Called on the UI thread before the background work begins, so the dialog covers the
		// whole sync.
		dialog.show();
    
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) 
    {
         super.onProgressUpdate(progress[0]);
    }    

    @SuppressWarnings("deprecation")
	@Override
    protected void onPostExecute(String result) 
    {
    	 // Both counters stay 0 when nothing was pending or the network state is false, which
    	 // still gives the "0/0" toast and beep_6. They differ only if an exception stopped the
    	 // send loop before its last row's reply was read. A row the server did not accept still
    	 // counts.
    	 if (increment==size) {
    		 Toast.makeText(con, "Synchronizacja zakończona "+String.valueOf(increment)+"/"+String.valueOf(size), Toast.LENGTH_LONG).show();
    		 this.mp = MediaPlayer.create(con, R.raw.beep_6);
    	 }else{
  			this.mp = MediaPlayer.create(con, R.raw.beep_5);
    	 }
   		// Starts the selected sound; once it finishes, the completion listener releases the
   		// player.
   		if (!mp.isPlaying()) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
  			mp.start();
    	} else {
    		this.mp.stop();
    		try {
				mp.reset();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	 // The isShowing check avoids dismissing a dialog that is already closed.
    	 if (dialog.isShowing())
    		{
    			dialog.dismiss();
    		}
    	 // Waits 50 ms on the UI thread before clearing the screen; the cast that follows throws
    	 // ClassCastException unless con is a ListaOdpowiedziAnkietera.
    	 SystemClock.sleep(50);
    	((ListaOdpowiedziAnkietera) con).wyczyscLayout();
       super.onPostExecute(result);
    }    
    
	@Override
	protected String doInBackground(String... args) {
		try{
			// With the network state false, nothing is sent or uploaded, both counters remain 0
			// and control reaches the last return null.
			if (MySingleton.getInstance().getSiecState() ==true) {
				// Device and app info, attached as the info field of every answer sent.
				String informacje = String.valueOf(MySingleton.getInstance().getSprzet())+ "; appinfo:"+ MySingleton.getInstance().getAppInfo();
				// Filter text for pobierzOdpowiedziAnkietera, selecting rows with sukces_zapisu
				// other than 1 whose autor is the current user id.
				String conditiion = " sukces_zapisu != 1 AND autor = "+MySingleton.getInstance().getUserId();
				ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
				int i;
				// When the result is null or empty, no answers are sent and size stays 0, but the
				// photo pass below still runs.
				if (odpowiedzi!=null && odpowiedzi.size()>0) {
					int iloscOdpowiedzi = odpowiedzi.size();
					this.size = iloscOdpowiedzi;
					String[] mTytuly = new String[iloscOdpowiedzi];
					for (i=0;i<iloscOdpowiedzi;i++) {
						HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
						mTytuly[i] = "id_ankiety:"+poj_odpowiedz.get("id_ankiety")+"; id_odpowiedzi:"+poj_odpowiedz.get("id_odpowiedzi")+"; odpowiedz:"+poj_odpowiedz.get("odpowiedz")+"; odpowiedz_otwarta:"+poj_odpowiedz.get("odpowiedz_otwarta");
						//params
						HttpParams params = new BasicHttpParams();
						// A fresh client is made for every row, and its connection manager is shut
						// down after the reply has been read, so rows share no connection.
						HttpProtocolParams.setContentCharset(params, "utf-8");
						HttpClient httpclient = new DefaultHttpClient(params);
						HttpPost httppost = new HttpPost(MySingleton.getInstance().getAddress() + "/templates/mobile/mobile_odpowiedzi_ankieterow.php");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
							
							String odpowiedz = poj_odpowiedz.get("odpowiedz");
							// Missing answer texts become empty strings; every other row value is
							// put into the form as read, null included.
							if (odpowiedz == null){
								odpowiedz = "";
							}
							String odpowiedz_otwarta = poj_odpowiedz.get("odpowiedz_otwarta");
							if (odpowiedz_otwarta == null){
								odpowiedz_otwarta = "";
							}
							String id = poj_odpowiedz.get("id");
							
							// ankiety, city, kwadrat and, later, testowe carry the same constant
							// values for every row.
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
							
							nameValuePairs.add(new BasicNameValuePair("v_softu",  poj_odpowiedz.get("v_softu")));
							nameValuePairs.add(new BasicNameValuePair("sprzet",  poj_odpowiedz.get("sprzet")));
							nameValuePairs.add(new BasicNameValuePair("pd_id",  poj_odpowiedz.get("pd_id")));
							nameValuePairs.add(new BasicNameValuePair("id_ankiety",  poj_odpowiedz.get("id_ankiety")));
							//  zdjecie 
							String zdjecie = poj_odpowiedz.get("zdjecie");
							nameValuePairs.add(new BasicNameValuePair("zdjecie", zdjecie));
							nameValuePairs.add(new BasicNameValuePair("info", informacje ));

							nameValuePairs.add(new BasicNameValuePair("user", MySingleton.getInstance().getUser() ));
							nameValuePairs.add(new BasicNameValuePair("testowe", "true" ));
						
						// UTF-8 form encoding, in line with the charset on the client params and
						// the Accept-Charset header.
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						httppost.setHeader("Accept-Charset","utf-8");
				// Make POST request to the given URL
						HttpResponse httpResponse = httpclient.execute(httppost);

				// Receive response as inputStream
						InputStream inputStream = httpResponse.getEntity().getContent();
						
						// The whole body has to be read before the shutdown below, since shutting
						// down the connection manager closes the stream.
						String stringJson = inputStreamToString(inputStream).toString();
						httpclient.getConnectionManager().shutdown();
						// A reply that is not JSON or has no corr key makes getString throw
						// JSONException, and the outer catch ends the task. Example: with four
						// rows pending and the third reply lacking corr, increment is 2 and size
						// is 4, so beep_5 plays with no toast and no photos are uploaded.
						JSONObject jsonObject = new JSONObject(stringJson);
						String odp = jsonObject.getString("corr");
						
						// The row is marked only for an exact "true", with the server's
						// data_dopisania; a missing data_dopisania throws and stops the task as
						// above. Any other corr value leaves setPytanieStatus uncalled for that
						// row.
						if (odp!= null && odp.equals("true")) {
							MySingleton.getInstance().getBaza().setPytanieStatus(poj_odpowiedz.get("id"), true, jsonObject.getString("data_dopisania"));
						}
						// Incremented once the reply is read, so a row whose send throws does not
						// count.
						this.increment=this.increment+1;
					}
				}
	        			// The photo pass runs inside the network check, whether or not answers
	        			// were pending; it selects rows with sukces_zapisu_zdjecia other than 1
	        			// for this user.
	        			conditiion = " sukces_zapisu_zdjecia != 1 AND autor = "+MySingleton.getInstance().getUserId();
	        			odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
	        			
	        			if (odpowiedzi!=null && odpowiedzi.size()>0) {
							int iloscOdpowiedzi = odpowiedzi.size();
							for (i=0;i<iloscOdpowiedzi;i++) {
								HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
								String id_odpowiedzi_ankietera = poj_odpowiedz.get("id");
								String zdjecie = poj_odpowiedz.get("zdjecie");
								// Exceptions are swallowed per row, so a failing photo row does
								// not prevent uploads for the later rows.
								try {
							        // aktualizuj is always "false" here, so the condition comes
							        // down to MySingleton.isConnected(con) plus a non-null,
							        // non-empty zdjecie; isConnectedInt is never evaluated.
							        String aktualizuj="false";
							        	if (aktualizuj==null || aktualizuj.equals("")) {
							        		aktualizuj="false";
							        	}if (aktualizuj != null && (((aktualizuj.equals("true")&& MySingleton.getInstance().isConnectedInt(con)==1))||(aktualizuj.equals("false") && MySingleton.getInstance().isConnected(con))) && (zdjecie != null && zdjecie.equals("") == false)) {
							        		if (MySingleton.getInstance().getSiecState() ==true) {
							        			// Several paths may be joined by ";" in zdjecie, and
							        			// each one is uploaded with the row's id. Example:
							        			// "x.jpg;y.jpg" makes two upload calls, while
							        			// "x.jpg;" makes one, since String.split drops
							        			// trailing empty tokens.
							        			String token[] = zdjecie.split(";");
							        			for (int k=0;k<token.length;k++) {
							        			    UploadFile upp = new UploadFile();
										        	upp.upload(token[k],id_odpowiedzi_ankietera);
							        			}
							        		}
							        	}
						        } catch (Exception e) {
								}
								
							}
	        			}
						return null;
	        			}
	        		}
	        catch (Exception e)
	        {
	        	// Exceptions from either pass end here; only the message is kept, in a local, and
	        	// onPostExecute still runs with the counters as they were.
	        	String message = e.getMessage();
	        }
			return null;
	    }
	  
	 /**
	  * readLine strips line endings, so the lines are concatenated with no separators;
	  * InputStreamReader gets no charset, so the platform default is used.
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
			return total;
		}
}
