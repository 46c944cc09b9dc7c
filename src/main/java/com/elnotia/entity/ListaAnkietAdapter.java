/*
 * Backs the survey list: getCount and getView read two parallel arrays by row position, and a tap
 * on a row or on its camera button hands that row's category id to Ankieta through otworzAnkiete.
 * The arrays must be the same length, because getCount uses only the titles array and the id array
 * is read at the same index.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnotia.kolportazpojemnikow.Ankieta;
import com.elnotia.kolportazpojemnikow.R;

/**
 * One row per survey name. Tapping the row opens Ankieta for the survey's category id; the
 * camera button opens it in photo mode.
 */
public class ListaAnkietAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Parallel arrays indexed by row: tytulydata[i] is the shown title and katIdData[i] the id
	 * sent as ID_ANKIETY for that row.
	 */
	private String[] tytulydata, katIdData;
	private LayoutInflater  inflater=null;
	
	public ListaAnkietAdapter(Activity act, String[] tytuly, String[] katId)
	{
		activity = act;
		tytulydata = tytuly;
		katIdData = katId;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return tytulydata.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself, not the title or the id, and getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
        
        // A view is inflated only when none is offered for reuse; a reused row keeps its views and
        // gets new text and listeners below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.lista_ankiet_item, null);
        
        TextView text=(TextView)vi.findViewById(R.id.text);
        text.setText(tytulydata[position]);
        
        // Listeners are set again on every call, so a reused row opens the survey at its current
        // position and not the one it was first built for.
        vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				otworzAnkiete(position, "false");
			}
		});
        ImageButton aparat=(ImageButton)vi.findViewById(R.id.ib_aparat);
        aparat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				otworzAnkiete(position, "true");
			}
		});
        
        return vi;
	}
	
	/**
	 * photoMode travels as the string "true" or "false", not as a boolean, in the PHOTO_MODE
	 * extra.
	 */
	private void otworzAnkiete(int position, String photoMode){
		Intent ankieta = new Intent(activity, Ankieta.class);
		ankieta.putExtra("ID_ANKIETY", katIdData[position]);
		ankieta.putExtra("PHOTO_MODE", photoMode);
		activity.startActivity(ankieta);
	}
}
