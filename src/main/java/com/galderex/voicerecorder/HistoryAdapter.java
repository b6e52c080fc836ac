/*
 * Binds recording rows to the list_row layout from parallel lists of names, descriptions, icon
 * resource IDs and an optional third text line. The row count comes from the names list given to
 * ArrayAdapter, so the other lists must be at least as long. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<ArrayList>{
	private final Activity context;
	private ArrayList appNames=null;
	private ArrayList iconIds=null;
	private ArrayList appDesc=null;
	private ArrayList thirdDesc=null;

	/**
	 * The four-argument form leaves thirdDesc null, so each row's third line is shown empty.
	 */
	public HistoryAdapter(Activity context, ArrayList iconIds , ArrayList appNames, ArrayList appDesc) {
		super(context, R.layout.list_row, appNames);
		this.context = context;
		this.appNames=appNames;
		this.iconIds = iconIds;
		this.appDesc=appDesc;
		this.thirdDesc=null;
		 
	}
	public HistoryAdapter(Activity context, ArrayList iconIds , ArrayList appNames, ArrayList appDesc, ArrayList thirdDesc) {
		super(context, R.layout.list_row, appNames);
		this.context = context;
		this.appNames=appNames;
		this.iconIds = iconIds;
		this.appDesc=appDesc;
		this.thirdDesc=thirdDesc;
		
	}

	static class ViewHolder {
	    public TextView text;
	    public TextView stext;
	    public TextView thirdText;
	    public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    if (convertView == null) {
	        LayoutInflater inflator = context.getLayoutInflater();
	        view = inflator.inflate(R.layout.list_row, null);
	        final ViewHolder viewHolder = new ViewHolder();
	        viewHolder.text = (TextView) view.findViewById(R.id.firstLine);
	        viewHolder.stext = (TextView) view.findViewById(R.id.secondLine);
	        viewHolder.image = (ImageView) view.findViewById(R.id.left_icon);
	        viewHolder.thirdText = (TextView) view.findViewById(R.id.thirdLine);
	     
	        // The holder is stored as the tag so recycled rows skip the findViewById lookups.
	        view.setTag(viewHolder);
	        
	    } else {
	        view = convertView;
	    }
	    ViewHolder holder = (ViewHolder) view.getTag();
	    holder.text.setText((String)appNames.get(position));
	    holder.stext.setText((String)appDesc.get(position));
	    holder.image.setImageResource((Integer)iconIds.get(position));
	    // Recycled rows may still show text from an earlier row, so the third line is cleared when
	    // there is no third list.
	    if(thirdDesc!=null)
		{
		   holder.thirdText.setText((CharSequence)thirdDesc.get(position));
		}
		else
		{
			holder.thirdText.setText("");
		}
	    
	    return view;
	}


}
