/*
 * A custom RelativeLayout that inflates the menu_login layout into itself and shows the
 * application info from MySingleton in tv_info. The text is refreshed each time the view is
 * attached to a window. The constructor needs an Activity context.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.kolportazpojemnikow.R;

public class Menu_Login extends RelativeLayout{

	private TextView tv_info;
	 private Context mContext;
	 private LayoutInflater inflater;
	
	public Menu_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;		
		
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this layout, and the
		// findViewById below can find tv_info.
		inflater.inflate(R.layout.menu_login, this, true);
		
		
		// The cast throws ClassCastException when the view is built with a context that is not an
		// Activity.
		Activity parent_context = (Activity)mContext;
		
		Typeface arial = Typeface.createFromAsset(parent_context.getAssets(), "arial.ttf");
		
		tv_info = (TextView)findViewById(R.id.tv_info);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow(); // *MUST* call through to parent class
		tv_info.setText(MySingleton.getInstance().getAppInfo());
	}

}
