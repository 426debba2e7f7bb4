/*
 * Fills a calendar-style grid in which each cell is a freshly inflated layout. When the cell's
 * date string is present, the cell shows the day number and colours the first and last cell of
 * every seven-cell row. On the first of a month it also appends the month. The cell count is fixed
 * at construction, and cells whose date entry is null keep the layout as inflated.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draneno.konnect.R;

public class GridViewAdapter extends BaseAdapter {

	Context context;
	/**
	 * Indexed directly by grid position; a null entry marks a cell with no date.
	 */
	String date[];
	int startdayposition = 0;
	int layoutResource;
	/**
	 * Returned by getCount and independent of date.length. A position past the end of the array
	 * throws inside getView, and the catch there returns the cell as inflated.
	 */
	int count = 0;
	int numberofdaybeforetoday=0;

	datecallback datecallback = null;

	public GridViewAdapter(Context context,int layoutResource,
			String[] date, int startdayposition,int numberofdaybeforetoday,int count) {
		this.context = context;
		this.layoutResource = layoutResource;
		this.date = date;
		this.startdayposition = startdayposition;
		this.numberofdaybeforetoday = numberofdaybeforetoday;
		this.count = count;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public int getCount() {
		return count;
	}


	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		try {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call and the recycled convertView is ignored, so
			// colours set on a weekend cell never carry over into another cell.
			convertView = vi.inflate(layoutResource, null);
			TextView day = (TextView) convertView.findViewById(R.id.calendar_date);
			
			TextView remak = (TextView) convertView.findViewById(R.id.calendar_remark);
			if (date[position] != null) {
					// colour weekend days
					if ((position % 7) == 6) {
						day.setTextColor(Color.BLUE);
					}
					if (((position) % 7) == 0) {
						day.setTextColor(Color.RED);
					}
				
					if ((day.getCurrentTextColor() != Color.RED)
							&& (position > (startdayposition + numberofdaybeforetoday))) {
	
					}
					
					// date is expected as yyyy-MM-dd; show the day, and the month on the 1st
					day.setText(date[position].substring(8, 10));
					// Drops a leading zero, so characters 8 to 9 reading "05" display as "5".
					if (day.getText().toString().substring(0, 1).equals("0"))
						day.setText(day.getText().toString().substring(1));
	
					if (day.getText().toString().equals("1")) {
						// Month digits sit at characters 5 to 6 and lose a leading zero the same
						// way, so "03" appends "/3" and "11" appends "/11".
						if (date[position].substring(5, 6).equals("0"))
							day.append("/" + date[position].substring(6, 7));
						else
							day.append("/" + date[position].substring(5, 7));
					}
				}

		} catch (Exception e) {
		}
		// Any exception, such as a date string shorter than ten characters, is swallowed, and the
		// view is returned as far as it was built.
		return convertView;
	}

	public void setdatecallback(datecallback callback) {
		datecallback = callback;
	}

	/**
	 * Listener type held by setdatecallback.
	 */
	public interface datecallback {
		public void ondatecallback();
	}
}
