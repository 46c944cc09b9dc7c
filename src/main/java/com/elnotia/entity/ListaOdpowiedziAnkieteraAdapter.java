/*
 * Shows a list of survey answers, one row per entry in the titles array, taken from the four
 * parallel arrays given to the constructor. Each row shows the title, a date and two status lines.
 * Answer codes and photo codes are turned into short "o:" and "z:" markers, which are split
 * between an OK view and a fail view. Every array is read at the same position, so the three
 * arrays after the titles must be at least as long as the titles array.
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

public class ListaOdpowiedziAnkieteraAdapter extends BaseAdapter {

	private Activity activity;
	private String[] modlitwyId;
	private String[] tytulydata;
	private String[] subTytulydata;
	private String[] mData;
	private LayoutInflater  inflater=null;
	private String[] imagedata, mSukcess, mSynchroniczne;
	private String mSukcessZdjecia[];
	
	public ListaOdpowiedziAnkieteraAdapter(Activity act, String[] tytuly, String [] sukcess, String[] data, String[] sukcesZdjecie)
	{
		activity = act;
		tytulydata = tytuly;
		// This array holds the answer status codes, read in getView, where "0" means the answer
		// failed.
		subTytulydata = sukcess;
		mData = data;
		mSukcessZdjecia = sukcesZdjecie;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		// The row count comes only from the titles. The status, date and photo arrays are read at
		// the same index, so a shorter one throws ArrayIndexOutOfBoundsException.
		return tytulydata.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the title string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
		
        String statusOdpOK = "";
        String statusOdpowiedziFail = "";
        String statusZdjecieOk = "";
        String statusZdjeciaFail = "";
        
        // A recycled row is reused as it is, and every text below is overwritten, so no text from
        // the previous row stays visible.
        if(convertView==null)
            vi = inflater.inflate(R.layout.odpowiedzi_list_item, null);

        TextView text=(TextView)vi.findViewById(R.id.text);
        TextView subtextOk=(TextView)vi.findViewById(R.id.status_ok);
        TextView subtextFail = (TextView)vi.findViewById(R.id.status_fail);
        TextView tData=(TextView)vi.findViewById(R.id.item_godzina);

        // Any value other than "0" counts as success. For example, "1" or "" both give "o:ok".
        if(subTytulydata[position].equals("0"))
        	statusOdpowiedziFail = "o:f";
        else 
        	statusOdpOK = "o:ok";
        
        // There are three photo cases. "0" gives "z:f", "-1" leaves both photo markers empty, and
        // any other value gives "z:ok".
        if(mSukcessZdjecia[position].equals("0"))
        	statusZdjeciaFail = "z:f"; //niepowodzenie
        else if(!mSukcessZdjecia[position].equals("-1"))
        	statusZdjecieOk = "z:ok"; //mialo skutek ale nie brak zdjecia
        
        // The char ' ' is added as a space, so each view always shows two parts. For example,
        // answer "1" with photo "-1" gives the fail view " " and the OK view "o:ok ".
        subtextFail.setText(statusOdpowiedziFail + ' ' +statusZdjeciaFail);
        subtextOk.setText(statusOdpOK+' '+statusZdjecieOk);
        text.setText(tytulydata[position]);  
        tData.setText(mData[position]);
        
        return vi;
	}
	
}
