/*
 * pictureTaken takes the image at a Uri's path, decodes it at a quarter of its width and height,
 * and writes it back over the same file as a JPEG. It then stores the path in MySingleton. A
 * missing file does nothing, and decode, write or out-of-memory failures are only logged. Those
 * failures leave MySingleton unchanged, and no exception leaves the method. The private helpers
 * build a dated picture directory and encode a bitmap to JPEG bytes.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elnotia.app.MySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler {

	private final Context context;
	private Activity	act;

	public PhotoHandler(Context context, Activity activ) {
		this.context = context;
		this.act = activ;
	}
		
	public void pictureTaken(Uri file) throws FileNotFoundException, IOException {
		
		String filename = file.getPath();
		
		try {
			File compressedPictureFile = new File(filename);
			if (compressedPictureFile.exists()) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 4 divides each dimension by 4. For example, 4000x3000 becomes
				// 1000x750, one sixteenth of the pixels.
				options.inSampleSize = 4;
				Bitmap bitmap_copy =	BitmapFactory.decodeFile(compressedPictureFile.getAbsolutePath(),options);
				// A file that does not decode is left as it is.
				if (bitmap_copy == null) throw new IOException("nie jest obrazem");
				// The stream opens only after a successful decode. Opening it truncates the
				// original file, which the smaller JPEG then replaces.
				FileOutputStream fOut = new FileOutputStream(compressedPictureFile);
				try {
					bitmap_copy.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					
					fOut.flush();
				} finally {
					// The stream is closed even when compress or flush throws.
					fOut.close();
				}
				  
				// This is reached only after the file has been rewritten.
				MySingleton.getInstance().setZdjecie(filename);
			}
		} catch (OutOfMemoryError e) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " za duze : " + e.getMessage());
		} catch (IOException ioe) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " nie zapisane : " + ioe.getMessage());
		} catch (Exception error ) {
			Log.d("MakePhotoActivity", "Zdjecie " + filename + " nie zapisane : " + error.getMessage());
		}
		
	}

	// tworzenie katalogu zdjecia

	private File getDir() {
		File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String date = dateFormat.format(new Date());
		// For example, a run on 20240105 gives "<Pictures>/SzczecinAnkiety_20240105/tmp_low".
		File dir = new File(sdDir.getAbsolutePath() + "/SzczecinAnkiety_" + date + "/tmp_low");

		if (!dir.exists()) {
			dir.mkdirs();// jezeli nie ma katalogu to tworzy
		}

		return dir;
	}

	// konwersja bitmapy na tablice bajtów

	private byte[] convertBitmapToByteArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The initial capacity is width*height bytes, and the buffer grows if the JPEG is larger.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(width*height);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, buffer);
		return buffer.toByteArray();
	}
}
