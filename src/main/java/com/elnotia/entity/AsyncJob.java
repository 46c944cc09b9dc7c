/*
 * Sends this user's pending survey answers to the server and then uploads their photos on a
 * background thread, with a progress dialog shown meanwhile. onPreExecute shows the dialog.
 * doInBackground runs only when MySingleton reports the network state as true. It posts each
 * answer row not yet saved as a UTF-8 form, marks the rows the server accepts, and then uploads
 * the semicolon-separated photo paths of rows whose photos are not saved. doInBackground writes
 * size and increment, and onPostExecute reads them to pick the toast and sound, close the dialog
 * and clear the Ankieta screen, so the constructor's Activity must be an Ankieta.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.kolportazpojemnikow.Ankieta;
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

public class AsyncJob extends AsyncTask<String, Integer, String> {
	private Activity con;
	private MediaPlayer mp;
	/**
	 * Set only by doInBackground and read afterwards in onPostExecute; an AsyncTask instance runs
	 * once, so these never carry counts from an earlier sync.
	 */
	private int size= 0;
	private int increment = 0;
	private ProgressDialog progress;
	private ProgressDialog dialog;
	
	public AsyncJob(Activity coo) { 
		this.con=coo;
		this.size= 0;
		this.increment = 0;
        // Created once per task, so onPreExecute and onPostExecute show and dismiss the same
        // dialog instance.
        dialog = new ProgressDialog(coo);
    }

    @Override
    protected void onPreExecute() 
    {
        dialog.setTitle("Synchronizacja");
		dialog.setMessage("Proszę czekać");
		// Runs on the UI thread before doInBackground starts, so the dialog stays up for the whole
		// sync.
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
    	 // increment counts rows whose reply was read, and size counts rows fetched. Both stay 0
    	 // when nothing was pending or the network state is false, so that case also gets the
    	 // "0/0" toast and beep_6. They differ only when an exception ended the send loop before
    	 // its last row's reply was read. A row the server did not accept still counts.
    	 if (increment==size) {
    		 Toast.makeText(con, "Synchronizacja zakończona "+String.valueOf(increment)+"/"+String.valueOf(size), Toast.LENGTH_LONG).show();
    		 this.mp = MediaPlayer.create(con, R.raw.beep_6);
    	 }else{
  			this.mp = MediaPlayer.create(con, R.raw.beep_5);
    	 }
   		// Plays the chosen sound; the completion listener releases the player when playback ends.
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
    	 // Dismissed only if it is still showing, so a dialog that is already closed is not
    	 // dismissed again.
    	 if (dialog.isShowing())
    		{
    			dialog.dismiss();
    		}
    	 // Pauses 50 ms on the UI thread before clearing the screen; the cast that follows needs
    	 // con to be an Ankieta and throws ClassCastException for any other activity.
    	 SystemClock.sleep(50);
    	((Ankieta) con).wyczyscLayout();
       super.onPostExecute(result);
    }    
    
	@Override
	protected String doInBackground(String... args) {
		try{
			// When the network state is false, both passes are skipped, the counters stay 0 and
			// the method falls through to the final return null.
			if (MySingleton.getInstance().getSiecState() ==true) {
				// Device and app info, sent unchanged as the info field of every answer row.
				String informacje = String.valueOf(MySingleton.getInstance().getSprzet())+ "; appinfo:"+ MySingleton.getInstance().getAppInfo();
				// Text filter passed to pobierzOdpowiedziAnkietera, selecting rows whose
				// sukces_zapisu is not 1 and whose autor equals the current user id.
				String conditiion = " sukces_zapisu != 1 AND autor = "+MySingleton.getInstance().getUserId();
				ArrayList<HashMap<String, String>> odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
				int i;
				// A null or empty result skips sending and leaves size at 0; the photo pass below
				// still runs.
				if (odpowiedzi!=null && odpowiedzi.size()>0) {
					int iloscOdpowiedzi = odpowiedzi.size();
					this.size = iloscOdpowiedzi;
					String[] mTytuly = new String[iloscOdpowiedzi];
					for (i=0;i<iloscOdpowiedzi;i++) {
						HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
						mTytuly[i] = "id_ankiety:"+poj_odpowiedz.get("id_ankiety")+"; id_odpowiedzi:"+poj_odpowiedz.get("id_odpowiedzi")+"; odpowiedz:"+poj_odpowiedz.get("odpowiedz")+"; odpowiedz_otwarta:"+poj_odpowiedz.get("odpowiedz_otwarta");
						//params
						HttpParams params = new BasicHttpParams();
						// Each row gets its own client, and its connection manager is shut down
						// once the reply body has been read, so no connection carries over to the
						// next row.
						HttpProtocolParams.setContentCharset(params, "utf-8");
						HttpClient httpclient = new DefaultHttpClient(params);
						HttpPost httppost = new HttpPost(MySingleton.getInstance().getAddress() + "/templates/mobile/mobile_odpowiedzi_ankieterow.php");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
							
							String odpowiedz = poj_odpowiedz.get("odpowiedz");
							// Null answer texts are sent as empty strings; the other row fields go
							// into the form exactly as read, null included.
							if (odpowiedz == null){
								odpowiedz = "";
							}
							String odpowiedz_otwarta = poj_odpowiedz.get("odpowiedz_otwarta");
							if (odpowiedz_otwarta == null){
								odpowiedz_otwarta = "";
							}
							String id = poj_odpowiedz.get("id");
							
							// ankiety, city, kwadrat and, further down, testowe are constant
							// values sent the same way with every row.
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
						
						// The form body is encoded as UTF-8, matching the content charset set on
						// the client params and the Accept-Charset header.
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						httppost.setHeader("Accept-Charset","utf-8");
				// Make POST request to the given URL
						HttpResponse httpResponse = httpclient.execute(httppost);

				// Receive response as inputStream
						InputStream inputStream = httpResponse.getEntity().getContent();
						
						// The body is read in full before the shutdown below, because shutting
						// down the connection manager first would close the stream being read.
						String stringJson = inputStreamToString(inputStream).toString();
						httpclient.getConnectionManager().shutdown();
						// getString throws JSONException when the reply is not JSON or lacks corr,
						// and the outer catch then ends the whole task. Example: with three rows
						// pending and the second reply lacking corr, increment is 1 and size is 3,
						// so the task plays beep_5, shows no toast and skips the photo pass.
						JSONObject jsonObject = new JSONObject(stringJson);
						String odp = jsonObject.getString("corr");
						
						// Only an exact "true" marks the row, passing the server's data_dopisania;
						// if that key is missing, getString throws and the task stops as above.
						// Any other corr value leaves setPytanieStatus uncalled for the row.
						if (odp!= null && odp.equals("true")) {
							MySingleton.getInstance().getBaza().setPytanieStatus(poj_odpowiedz.get("id"), true, jsonObject.getString("data_dopisania"));
						}
						// Counted after the reply, so a row whose send throws is not included in
						// increment.
						this.increment=this.increment+1;
					}
				}
	        			// The photo pass is still inside the network check and runs even when no
	        			// answers were pending; it selects rows whose sukces_zapisu_zdjecia is not
	        			// 1 for the same user.
	        			conditiion = " sukces_zapisu_zdjecia != 1 AND autor = "+MySingleton.getInstance().getUserId();
	        			odpowiedzi = MySingleton.getInstance().getBaza().pobierzOdpowiedziAnkietera(conditiion);
	        			
	        			if (odpowiedzi!=null && odpowiedzi.size()>0) {
							int iloscOdpowiedzi = odpowiedzi.size();
							for (i=0;i<iloscOdpowiedzi;i++) {
								HashMap<String, String> poj_odpowiedz = odpowiedzi.get(i);
								String id_odpowiedzi_ankietera = poj_odpowiedz.get("id");
								String zdjecie = poj_odpowiedz.get("zdjecie");
								// This per-row catch swallows any exception, so one failing photo
								// row does not stop uploads for the rows after it.
								try {
							        // With aktualizuj fixed to "false", the test reduces to
							        // MySingleton.isConnected(con) being true and zdjecie being
							        // non-null and non-empty; isConnectedInt is not reached.
							        String aktualizuj="false";
							        	if (aktualizuj==null || aktualizuj.equals("")) {
							        		aktualizuj="false";
							        	}if (aktualizuj != null && (((aktualizuj.equals("true")&& MySingleton.getInstance().isConnectedInt(con)==1))||(aktualizuj.equals("false") && MySingleton.getInstance().isConnected(con))) && (zdjecie != null && zdjecie.equals("") == false)) {
							        		if (MySingleton.getInstance().getSiecState() ==true) {
							        			// zdjecie may hold several paths joined by ";", and
							        			// each is uploaded with the row's id. Example:
							        			// "a.jpg;b.jpg" gives two upload calls; String.split
							        			// drops trailing empty tokens, so "a.jpg;" gives
							        			// one.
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
	        	// Any exception from either pass lands here; the message is kept only locally, and
	        	// onPostExecute still runs with the counters as they stood.
	        	String message = e.getMessage();
	        }
			return null;
	    }
	  
	 /**
	  * Joins the lines with no separators, since readLine strips them; bytes are decoded with the
	  * platform default charset because no charset is given to InputStreamReader.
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
