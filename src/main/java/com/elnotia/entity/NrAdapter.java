/*
 * A spinner adapter backed by an array of titles. The closed spinner uses the custom_spinner
 * layout, and the drop-down rows use spinner_nr_item through getCustomView. Both show only the
 * title at the position. getPosition maps a title back to its index so a caller can select it.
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

public class NrAdapter extends BaseAdapter {

	private Activity activity;
	private String[] tytulydata, wybraneData;
	private LayoutInflater  inflater=null;
	
	public NrAdapter(Activity act, String[] titles, String[] subTitles)
	{
		activity = act;
		tytulydata = titles;
		wybraneData = subTitles;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		// The number of items is the length of the titles array. The second array does not affect
		// it.
		return tytulydata.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the title.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use a different layout from the closed view, which getView builds.
        return getCustomView(position, convertView, parent); // Layout for all rows of the dropdown list
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
        
        // A recycled view is reused without inflating again. Only the title text is replaced.
        if(convertView==null)
            vi = inflater.inflate(R.layout.custom_spinner, null);
        
        TextView text=(TextView)vi.findViewById(R.id.TextView01);
        text.setText(tytulydata[position]);
        
        return vi;
	}
	
    public View getCustomView(int position, View convertView, ViewGroup parent) 
    {
        View vi=convertView;
        Boolean test = true;
        if(convertView==null)
            vi = inflater.inflate(R.layout.spinner_nr_item, null);
        
        // Only the text view is filled. The subtext view keeps whatever the layout or an earlier
        // row put there.
        TextView text=(TextView)vi.findViewById(R.id.text);
        TextView t2=(TextView)vi.findViewById(R.id.subtext);
        
        text.setText(tytulydata[position]);  
        
        return vi;
    }	
    
    /**
     * Returns the index of the last equal title, or -1 when none matches. For example,
     * {"A","B","A"} with "A" gives 2. The equals call is made on each element, so a null title
     * throws NullPointerException.
     */
    public int getPosition(String string)
    {
    	int l = -1;
		for(int i=0; i<tytulydata.length; i++){
			if(tytulydata[i].equals(string))
				l = i;
		}
    	return l;
    }
}
