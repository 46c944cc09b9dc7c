/*
 * Backs the list of saved records: getView reads four parallel arrays at the same position and
 * fills one odpowiedzi_list_item row per record. getCount takes the length of the titles array, so
 * the subtitle, date and sync arrays must be at least that long.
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

/**
 * One row per saved container record in the odpowiedzi_list_item row: address, user with the
 * counts, the date, and whether the record was sent ("1") or not.
 */
public class SynchronizujAdapter extends BaseAdapter {

	private Activity activity;
	private String[] tytulydata;
	private String[] subTytulydata;
	private String[] mData;
	/**
	 * mSync[i] is "1" for a record that was sent; any other value is shown as not sent.
	 */
	private String[] mSync;
	private LayoutInflater  inflater=null;
	
	public SynchronizujAdapter(Activity act, String[] tytuly, String[] subTytuly, String[] data, String[] sync)
	{
		activity = act;
		tytulydata = tytuly;
		subTytulydata = subTytuly;
		mData = data;
		mSync = sync;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return tytulydata.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
        
        // A new row is inflated only when none is offered for reuse; a reused row has all four
        // texts set again below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.odpowiedzi_list_item, null);

        TextView text=(TextView)vi.findViewById(R.id.text);
        TextView subtextOk=(TextView)vi.findViewById(R.id.status_ok);
        TextView subtextFail = (TextView)vi.findViewById(R.id.status_fail);
        TextView tData=(TextView)vi.findViewById(R.id.item_godzina);

        // Title and subtitle share one TextView, split onto two lines.
        text.setText(tytulydata[position] + "\n" + subTytulydata[position]);
        // One status view gets its label and the other is cleared, so a reused row never shows
        // both "wysłane" and "niewysłane".
        if(mSync[position].equals("1")){
        	subtextOk.setText("wysłane");
        	subtextFail.setText("");
        }else{
        	subtextOk.setText("");
        	subtextFail.setText("niewysłane");
        }
        tData.setText(mData[position]);
        
        return vi;
	}
	
}
