/*
 * Holds the list rows, app labels mixed with one-letter section headers, and feeds them to a
 * ListView. mList is what the view shows, and mBackupList parks rows that a caller has filtered
 * out until they are moved back. sort strips the headers, orders the app rows and then inserts a
 * header before each run of names that share an initial. addAll replaces both lists, so any parked
 * rows are dropped.
 */
package ohi.andre.txtlauncher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlphabeticHeaderAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<Item> mList, mBackupList;
	
	LayoutInflater inflater;
	
	public AlphabeticHeaderAdapter(Context context) {
		this.mContext = context;
		mList = new ArrayList<Item>();
		mBackupList = new ArrayList<Item>();
	}
	
	public void add(Item item) {
		mList.add(item);
	}
	
	/**
	 * Starts both lists afresh and wraps each AppInfo in an AppLabel; call sort afterwards to
	 * order the rows and add headers.
	 */
	public void addAll(ArrayList<AppInfo> objects) {
		mList = new ArrayList<Item>();
		mBackupList = new ArrayList<Item>();
		
		for(int count = 0; count < objects.size(); count++) {
			add(objects.get(count));
		}
	}
	
	public void removeHeaders() {
		for(int count = 0; count < mList.size(); count++) {
			if(mList.get(count).isSectionHeader()) mList.remove(count);
		}
	}
	
	public void add(AppInfo info) {
		mList.add(new AppLabel(info));
	}
	
	public void addBackup(Item item) {
		mBackupList.add(item);
	}
	
	public Item remove(int position) {
		return mList.remove(position);
	}
	
	public Item removeBackup(int position) {
		return mBackupList.remove(position);
	}
	
	public Item getBackupItem(int position) {
		return mBackupList.get(position);
	}
	
	public void sort() {
		//..(1) REMOVE ALL HEADERS
		removeHeaders();
		
		// Headers must be gone before this runs, because AppLabel.comeBefore casts its argument to
		// AppLabel.
		Collections.sort(mList, new Comparator<Item>() {

			@Override
			public int compare(Item lhs, Item rhs) {
				return lhs.comeBefore(rhs);
			}
		});
		
		Item oldItem = null;
		for(int count = 0; count < mList.size(); count++) {
			Item item = mList.get(count);
			// A header goes in when the row is the first or its initial differs from the row
			// before it. After an insert, the next pass meets the same app again, now preceded by
			// its own header, so no second header is added. For Apple, Avocado, Banana the result
			// is A, Apple, Avocado, B, Banana.
			if(oldItem == null || item.getText().toUpperCase().charAt(0) != getItem(count-1).getText().toUpperCase().charAt(0)) {
				
				Item newItem = null;
			
				// insert a header at count, shifting the following items one place right
				for(int count2 = count; count2 < mList.size(); count2++) {
					if(newItem == null) newItem = mList.set(count, new SectionHeader(item.getText()));
					else newItem = mList.set(count2, newItem);
				}
				
				// The row pushed off the end by the shift is appended, so the list grows by one.
				mList.add(newItem);
			}
			
			oldItem = item;
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	public int getBackupCount() {
		return mBackupList.size();
	}
	
	@Override
	public Item getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(inflater == null) inflater = ((Activity) mContext).getLayoutInflater();
		
		if(convertView != null) {
			if(convertView.getId() != getItem(position).getViewResource()) convertView = inflater.inflate(getItem(position).getViewResource(), null);
		} else convertView = inflater.inflate(getItem(position).getViewResource(), null);
		
		((TextView) convertView).setText(getItem(position).getText());
		return convertView;
		
	}
	
	@Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked or selected.
        return !getItem(position).isSectionHeader();
    }
}
