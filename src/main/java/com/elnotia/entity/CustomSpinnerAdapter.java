/*
 * Spinner adapter over a fixed array of titles. getView fills the closed spinner through
 * custom_spinner_v's tv_spinner, while getDropDownView goes through getCustomView to fill each
 * list row through custom_spinner_list_item's text. Both reuse convertView when the spinner passes
 * one. Item ids equal positions, and getPosition maps a title back to its index.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotia.kolportazpojemnikow.R;

public class CustomSpinnerAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private String[] tytulydata;

	public CustomSpinnerAdapter(Activity a, String[] tytulydata) {
		activity = a;
		this.tytulydata = tytulydata;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return tytulydata.length;
	}

	public Object getItem(int position) {
		return tytulydata[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		Boolean pokazNowa = true;
		// Inflates only when there is no view to recycle; with a null root, the layout's own root
		// layout params are not applied.
		if (convertView == null)
		{
		         vi = inflater.inflate(R.layout.custom_spinner_list_item, null);
		}

		TextView text = (TextView) vi.findViewById(R.id.text);

		text.setText(tytulydata[position]);

		return vi;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
	      Boolean pokazNowa = true;
	      if (convertView == null)
	        vi = inflater.inflate(R.layout.custom_spinner_v, null);
	      
	      TextView text = (TextView) vi.findViewById(R.id.tv_spinner);
	      
	      text.setText(tytulydata[position]);
	    return vi;
	}
	
	// Index of the last matching title, or -1 when none matches
	public int getPosition(String string) {	
		int pos=-1;
		for (int i = 0; i < tytulydata.length; i++) {
			// A null entry in tytulydata throws NullPointerException here, while a null argument
			// matches nothing. Example: with ["A","B","A"], getPosition("A") returns 2.
			if ((tytulydata[i]).equals(string)) {
				pos=i;
			}
		}
		return pos;
	}
}
