/*
 * Shrinks a photo by decoding it at a quarter of its width and height and rewriting the same file
 * as a JPEG. It then records the path in MySingleton and shows a toast for each outcome. The
 * bitmap is kept in a field and is recycled right after the write. A missing file and each caught
 * failure give a toast and, for failures, a log line. No exception leaves pictureTaken.
 */
package com.elnotia.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHandlerSynhroniczny {

	private final Context context;
	/**
	 * This field holds the decoded bitmap only between the decode and the recycle in pictureTaken.
	 */
	private Bitmap bitmap_copy;
	
	public PhotoHandlerSynhroniczny(Context context) {
		this.context = context;
	}
		
	public void pictureTaken(Uri file) throws FileNotFoundException, IOException {
		String filename = file.getPath();
		try {
			File compressedPictureFile = new File(filename);
			if (compressedPictureFile.exists()) {

				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 4 divides each dimension by 4. For example, 3264x2448 becomes
				// 816x612.
				options.inSampleSize = 4;
								
				bitmap_copy =	BitmapFactory.decodeFile(compressedPictureFile.getAbsolutePath(),options);
				// A file that does not decode is left as it is.
				if (bitmap_copy == null) throw new IOException("nie jest obrazem");

				// The stream opens after the decode, so the original is truncated only when a
				// bitmap exists to replace it.
				FileOutputStream fOut = new FileOutputStream(compressedPictureFile);
				try {
					bitmap_copy.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					
					fOut.flush();
				} finally {
					fOut.close();
				}
				
				System.gc();
				
				if(bitmap_copy!=null) {
					// recycle frees the pixel memory at once. Setting the field to null stops any
					// later use of the recycled bitmap.
					bitmap_copy.recycle();
					bitmap_copy=null;
				}
				  
				MySingleton.getInstance().setZdjecie(filename);
				
		        Toast.makeText(context, "Zdjęcie dopisane do ankiety:" + filename, Toast.LENGTH_LONG).show();
			} else {
				// With no file there is only a toast. MySingleton is not updated.
				Toast.makeText(context, "Plik Zdjęcia nie istnieje: " + filename, Toast.LENGTH_LONG).show();
			}
		} catch (OutOfMemoryError e) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " za duze : " + e.getMessage());
			Toast.makeText(context, "Zdjęcie za duże: " + filename, Toast.LENGTH_LONG).show();
		} catch (IOException ioe) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " nie zapisane : " + ioe.getMessage());
			Toast.makeText(context, "Zdjęcie nie zapisane: " + filename, Toast.LENGTH_LONG).show();
		} catch (Exception error ) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " nie zapisane : " + error.getMessage());
			Toast.makeText(context, "Zdjęcie nie zapisane: " + filename, Toast.LENGTH_LONG).show();
		}
		
	}
}
