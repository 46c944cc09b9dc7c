/*
 * Uploads one photo for one answer row in the background and toasts the outcome. doInBackground
 * passes zdjecie and id_odpowiedzi_ankietera to UploadFile.upload and stores its return value in
 * resOfUpload, or a fixed error text if the call throws. onPostExecute, on the UI thread, then
 * shows resOfUpload as a short toast.
 */
package com.elnotia.entity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AsyncUpload extends AsyncTask<String, Integer, String> {
	private Context con;
	private String zdjecie;
	private String kat;
	private String id_odpowiedzi_ankietera;
	/**
	 * The upload's result, or the failure text when the upload throws.
	 */
	private String resOfUpload = "";
	
	/**
	 * Sets no field, so con, zdjecie and id_odpowiedzi_ankietera all stay null.
	 */
	public AsyncUpload(Context coo, String zd) { 
	}
	
    public AsyncUpload(Context myContext, String zd, String id_odpowiedzi) {
      con = myContext;
      zdjecie = zd;
      id_odpowiedzi_ankietera = id_odpowiedzi;
      
    }
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) 
    {
         super.onProgressUpdate(progress[0]);
    }    

    @Override
    protected void onPostExecute(String result) 
    {
    	 Toast.makeText(con, resOfUpload, Toast.LENGTH_SHORT).show();  
       super.onPostExecute(result);
    }    
    
	@Override
	protected String doInBackground(String... args) {
		try {
				UploadFile upp = new UploadFile();
				// Runs on the background thread; resOfUpload is read only after this returns, in
				// onPostExecute.
				resOfUpload = upp.upload(zdjecie,id_odpowiedzi_ankietera);
			} catch (Exception e) {
				String message = e.getMessage();
				resOfUpload = "Błąd podczas uploadu zdjęcia";
			}
		return null;
	}
	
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
