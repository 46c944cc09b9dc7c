/*
 * Android activity that only inflates the widok_zdjecia layout when created and adds no other
 * behavior.
 */
package com.elnotia.kolportazpojemnikow;

import android.app.Activity;
import android.os.Bundle;

public class WidokZdjecia extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widok_zdjecia);
	}
	
}
