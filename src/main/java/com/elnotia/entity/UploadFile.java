/*
 * Sends a photo to the upload.php path under the server address from MySingleton, using two
 * requests. The first is a URL-encoded POST with the ankiety, city and kat fields, and its reply
 * is not read. The second is a multipart POST that streams the file as the "uploadedfile" part.
 * The reply to the second request is joined into one string, stored against
 * id_odpowiedzi_ankietera through the database from MySingleton, and turned into a success or
 * failure message. Any exception gives the failure message instead, so IOException never actually
 * leaves upload.
 */
package com.elnotia.entity;

import android.util.Log;

import com.elnotia.app.MySingleton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UploadFile {
	
	public String upload(String selectedPath, String id_odpowiedzi_ankietera) throws IOException {
		String resultOfUpload = "";
		
		String pathToOurFile = selectedPath;

		// Both requests go to this one URL.
		String urlServer = MySingleton.getInstance().getAddress()+ "/templates/mobile/upload.php";
		
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one in the Content-Type header below and the delimiters
		// written into the body.
		String boundary =  "*****";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		// Each read takes at most 1 MiB (1048576 bytes).
		int maxBufferSize = 1 * 1024 * 1024;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlServer);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			
			// kat is the text between the first and last "__" in the path. For example,
			// ".../a__12__b.jpg" gives "12". With fewer than two "__", substring throws, and the
			// catch returns the failure text.
			String kat = selectedPath.substring(selectedPath.indexOf("__") + 2, selectedPath.lastIndexOf("__"));
			
			nameValuePairs.add(new BasicNameValuePair("ankiety", "true"));
			nameValuePairs.add(new BasicNameValuePair("city", "stetin"));
			nameValuePairs.add(new BasicNameValuePair("kat", kat)); 
			
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The reply to this first request is discarded. Only the multipart request below
			// decides the result.
			httpclient.execute(httppost);
			
			File ff = new File(pathToOurFile);
			// A missing file is only logged. The FileInputStream below then throws, and the catch
			// returns the failure text.
			if (!ff.exists()) {
				  Log.e("BŁAd" , "Nie ma pliku " + pathToOurFile);;
			} else
			{
				Log.e("Plik istnieje" , pathToOurFile);;
			}
			
			FileInputStream fileInputStream = new FileInputStream(ff);
			Log.e("FILEINPUTSTREAN", String.valueOf(fileInputStream == null));
			
			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Redirects are not followed, so a redirect reply is read as the answer.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			// The filename sent is the whole local path, not just the file name.
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+ pathToOurFile +"\"" + lineEnd);

			outputStream.writeBytes(lineEnd);

			// The chunk size comes from available(). For example, a 2.5 MiB file is read as 1 MiB,
			// 1 MiB and 0.5 MiB. Then available() gives 0, the read returns 0 and the loop ends.
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			
			outputStream.writeBytes(lineEnd);
			// The boundary followed by "--" closes the multipart body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			
			/* 
			 * Get Response 
			 */
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String odpowiedzSerwera = "";
			String result = null;
			// readLine drops the line breaks, so a reply of "ok\n12" becomes "ok12".
			while((result = rd.readLine()) != null) {
				odpowiedzSerwera += result;
			}
			resultOfUpload = odpowiedzSerwera;

			// Only an exact reply of "error" counts as a failure. Any other reply, even an empty
			// one, gives the success text with the reply added.
			if(resultOfUpload.equals("error")){
				resultOfUpload = "Błąd podczas uploadu zdjęcia";
			} else{
				resultOfUpload = "Udany upload zdjęcia " + resultOfUpload;
			}
			
			//ustawienie info ze zdj. zostalo wyslane
			MySingleton.getInstance().getBaza().setZdjecieStatus(id_odpowiedzi_ankietera, odpowiedzSerwera);
			Log.e("MMMMMM" , odpowiedzSerwera);
			// The streams are closed only on this success path.
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (Exception ex) {
			//Exception handling
			String someE = ex.getMessage();
			// Any failure gives the same text as an "error" reply, which the callers check.
			resultOfUpload = "Błąd podczas uploadu zdjęcia";
			Log.e("FILE_UPLOAD_ERROR", String.valueOf(someE));
    }
	
    return resultOfUpload;
	
	}
}
