/*
 * Home-screen activity that lists each launcher activity's app, filters the list as the user
 * types, and offers three editable shortcut buttons. onCreate loads preferences, wires the
 * buttons, fills and sorts the AlphabeticHeaderAdapter, attaches the search watcher and registers
 * a package receiver, which onDestroy unregisters. Filtering moves rows between the adapter's
 * shown and backup lists instead of querying apps again. Shortcuts and the rate-prompt flags live
 * in the activity's private preferences, read in onCreate and written in onStop. An install,
 * change or removal of a package rebuilds the list and resets any shortcut whose package is gone.
 */
package ohi.andre.txtlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	BroadcastReceiver broadcast;

	PackageManager mgr;
	/**
	 * Sentinel meaning no app has been picked in the shortcut dialog.
	 */
	final int UNSELECTED = 100000;

	// WHILE rate_active IS TRUE, odd_access FLIPS ON EVERY STOP AND THE RATE PROMPT SHOWS WHEN IT IS TRUE
	boolean odd_access, rate_active;

	/**
	 * Index 0 to 2 matches shortcut1_id to shortcut3_id; SHORTCUT_KEYS gives each entry its
	 * preference key.
	 */
	Shortcut[] shortcuts;
	final String[] SHORTCUT_KEYS = {"SH1", "SH2", "SH3"};
	final String ODDACCESS_KEY = "ODDACCESS", RATE_ACTIVE_KEY = "RATE_ACTIVE";

	ListView listView;
	TextView searchEdit;

	AlphabeticHeaderAdapter adapter;

	/**
	 * Index into the shortcut dialog's own sorted list, not into the main adapter.
	 */
	int selectedAppPosition = UNSELECTED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);    

		mgr = getPackageManager();

		//..(1) GETTING PREFERENCES
		//..(1.1) GETTING RATE ACTIVE STATE
		rate_active = getPreferences(MODE_PRIVATE).getBoolean(RATE_ACTIVE_KEY, true);
		// odd_access is read only while the prompt is active; otherwise it keeps the field
		// default, false.
		if(rate_active) {
			odd_access = getPreferences(MODE_PRIVATE).getBoolean(ODDACCESS_KEY, false);
		}

		//..(1.2) SHOWING RATING PROMPT
		if(rate_active && odd_access) storeBuilder();

		//..(1.3) GETTING SHORTCUTS
		shortcuts = getShortcuts(getPreferences(MODE_PRIVATE));

		//..(2) TEXT VIEW SETTINGS
		//..(2.1) FIRST BUTTON
		View v = findViewById(R.id.shortcut1_id);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		((TextView) v).setText(shortcuts[0].shortcutName);

		//..(2.2) SECOND BUTTON
		v = findViewById(R.id.shortcut2_id);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		((TextView) v).setText(shortcuts[1].shortcutName);

		//..(2.3) THIRD BUTTON
		v = findViewById(R.id.shortcut3_id);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		((TextView) v).setText(shortcuts[2].shortcutName);

		//..(3) INITIALIZING SEARCH VIEW, LIST VIEW AND ADAPTER
		listView = findViewById(R.id.app_listview);
		searchEdit = findViewById(R.id.search_editor_id);

		adapter = new AlphabeticHeaderAdapter(this);
		listView.setAdapter(adapter);

		registerForContextMenu(listView);

		listView.requestFocus();

		// addAll only fills rows; sort must follow to order them and insert the letter headers.
		adapter.addAll(obtainAppList(getPackageManager()));
		adapter.sort();

		searchEdit.addTextChangedListener(new TextWatcher() {

			// Previous query, lower-cased; comparing the new one with it decides which of the two
			// passes below run.
			String oldText = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int length) {

				String newText = s.toString().toLowerCase();

				// Headers go first so the rows visited below are app rows whose text can be
				// matched.
				adapter.removeHeaders();

				// Rows that stop matching go to the backup list, and backup rows that match come
				// back. A query that extends the old one only hides rows; one that the old query
				// extends only brings rows back.
				if(!oldText.startsWith(newText)) {

					// Going from "m" to "ma" only this pass runs; from "ma" to "mb" both run,
					// hiding "Maps" and bringing back rows that start with "mb".
					for(int count = 0, max = adapter.getCount(); count < max; count++) {

						String currApp = adapter.getItem(count).getText();
						// The length test comes first, so substring is only reached when the name
						// is at least as long as the query.
						if((newText.length() > currApp.length()) || !currApp.toLowerCase().substring(0, newText.length()).equals(newText)) {
							adapter.addBackup(adapter.remove(count));
							// After a removal the next row slides into this index, so the index
							// steps back and the bound shrinks.
							max--;
							count--;
						}
					}
				}

				if(!newText.startsWith(oldText)) {

					for(int count = 0, max = adapter.getBackupCount(); count < max; count++) {

						String currApp = adapter.getBackupItem(count).getText();

						if(newText.length() <= currApp.length() && currApp.toLowerCase().substring(0, newText.length()).equals(newText)) {
							// Restored rows are appended out of order; the sort below puts them in
							// place.
							adapter.add(adapter.removeBackup(count));
							max--;
							count--;
						}
					}
				}

				adapter.sort();
				// Headers stay only for an empty query; while filtering, the ones sort just added
				// are stripped again.
				if(newText.length() > 0) adapter.removeHeaders();

				oldText = newText;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// An app row's secondary text is its package name.
				launch(adapter.getItem(position).getSecondaryText());
			}
		});

		packagesChangedBroadcast();
	}

	/**
	 * Queries activities that answer MAIN with the LAUNCHER category, so a package with two
	 * launcher activities gives two entries.
	 */
	public ArrayList<AppInfo> obtainAppList(PackageManager manager) {

		ArrayList<AppInfo> toreturn = new ArrayList<AppInfo>();

		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

		for(ResolveInfo ri : availableActivities) {
			toreturn.add(new AppInfo(ri.loadLabel(manager), ri.activityInfo.packageName));
		}

		return toreturn;
	}

	public Shortcut[] getShortcuts(SharedPreferences sp) {

		Shortcut[] toreturn = new Shortcut[SHORTCUT_KEYS.length];

		int count = 0;
		// The index count++ is evaluated before the right side, so the second argument is 1, 2 and
		// 3 for the three keys. A missing key yields an empty string.
		for(String key : SHORTCUT_KEYS) toreturn[count++] = new Shortcut(sp.getString(key, ""), count);

		return toreturn;
	}

	public void putShortcuts(Editor editor, Shortcut[] toput) {
		int count = 0;
		// Writes in the same key order getShortcuts reads; toput needs at least as many entries as
		// SHORTCUT_KEYS.
		for(String key : SHORTCUT_KEYS) editor.putString(key, toput[count++].toReadableString());
	}

	public void openStore() {
		try {
			// Tries the market: scheme first and falls back to the web page when no installed app
			// handles it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch(ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
		}
	}

	public void storeBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.storedialog_title);

		TextView tv = new TextView(this);

		tv.setText(R.string.storedialog_text);

		builder.setView(tv);

		// Rate and Forget-it both turn rate_active off, so onStop stops flipping odd_access and
		// the prompt stays hidden; Not-now leaves it on.
		builder.setPositiveButton(R.string.storedialog_rate_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				rate_active = false;

				openStore();
			}
		});

		builder.setNegativeButton(R.string.storedialog_forgetit_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				rate_active = false;
			}
		});

		builder.setNeutralButton(R.string.storedialog_notnow_label, null);

		builder.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		
		String[] arr = getResources().getStringArray(R.array.app_contextmenu_items);

		menu.setHeaderTitle(getString(R.string.app_contextmenu_title));
		
		Item obj = adapter.getItem(info.position);
		
		// Each item's id is its index in app_contextmenu_items; onContextItemSelected maps id 0 to
		// launch and id 1 to the details screen. The title suffix is the row's toString, the app
		// name.
		for(int count = 0; count < arr.length; count++) menu.add(Menu.NONE, count, count, arr[count] + " " + obj);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		Item listItem = adapter.getItem(info.position);

		if(item.getItemId() == 0) {
			launch(listItem.getSecondaryText()); 
		} else if(item.getItemId() == 1) {
			showInstalledAppDetails(this, listItem.getSecondaryText());
		}

		return true;
	}

	public void launch(String packageName) {
		// Clearing the search fires the text watcher, which restores the full list before the app
		// opens.
		searchEdit.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		getApplicationContext().startActivity(intent);
	}

	public void showInstalledAppDetails(Context context, String packageName) {  
		Intent intent = new Intent();

		// API 9 and later have a settings action taking a package: URI; older releases open the
		// settings class directly, with the extra key "pkg" on API 8 and a longer key below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", packageName, null));  
		} else {  
			final String packageName_key = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");  
			intent.setAction(Intent.ACTION_VIEW);  
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
			intent.putExtra(packageName_key, packageName);  
		}       
		context.startActivity(intent);  
	} 

	public void packagesChangedBroadcast() {
		broadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Reloads every app and drops the filter's backup rows.
				adapter.addAll(obtainAppList(getPackageManager()));
				// Runs before sort, while the adapter holds only app rows; a header's null package
				// would make the equals call in verifyShortcuts fail.
				verifyShortcuts();

				adapter.sort();
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, and a filter with actions but no data scheme
		// doesn't match intents that carry data.
		intentFilter.addDataScheme("package");

		registerReceiver(broadcast, intentFilter);
	}

	@Override
	public boolean onLongClick(View v) {
		// Each button id maps to its shortcuts index; the id is passed on so the dialog can
		// relabel that button.
		switch(v.getId()) {
		case R.id.shortcut1_id:
			shortcutLongClick(0, v.getId());
			break;
		case R.id.shortcut2_id:
			shortcutLongClick(1, v.getId());
			break;
		case R.id.shortcut3_id:
			shortcutLongClick(2, v.getId());
			break;
		}

		return true;
	}

	public void onShortcutEdit(Shortcut[] arr, int position, int id) {
		((Button) findViewById(id)).setText(arr[position].shortcutName);
	}

	public void verifyShortcuts() {
		boolean check = false;
		for(int count = 0; count < shortcuts.length; count++) {

			// A shortcut survives if any app row has its package; otherwise it gets the empty
			// marker and a default label numbered from 1, e.g. the second slot becomes
			// SHORTCUT_COMPLETE + 2. Its button is found by position in shortcut_layout, so those
			// children must be in shortcut order.
			for(int count2 = 0; count2 < adapter.getCount(); count2++) if(adapter.getItem(count2).getSecondaryText().equals(shortcuts[count].packageName)) {
				check = true;
				break;
			}

			if(!check) {
				shortcuts[count].packageName = Shortcut.NOTHING;
				shortcuts[count].shortcutName = Shortcut.SHORTCUT_COMPLETE + (count + 1);
				((TextView) ((ViewGroup) findViewById(R.id.shortcut_layout)).getChildAt(count)).setText(shortcuts[count].shortcutName);
			}

			// Reset so each shortcut is judged on its own.
			check = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.shortcut1_id:
			shortcutClick(0);
			break;
		case R.id.shortcut2_id:
			shortcutClick(1);
			break;
		case R.id.shortcut3_id:
			shortcutClick(2);
			break;
		}
	}

	public void shortcutClick(int position) {
		String packageName =  shortcuts[position].packageName;

		// Null, empty or the empty marker means the slot was never set or was cleared.
		if(packageName != null && packageName.length() > 0 && !packageName.equals(Shortcut.NOTHING))launch(packageName);
		else Toast.makeText(getApplicationContext(), getString(R.string.invalid_shortcut_toastext), Toast.LENGTH_SHORT).show();
	}

	public void shortcutLongClick(final int position, final int id) {

		// A dialog closed with Back leaves its pick behind, so each dialog starts with none.
		selectedAppPosition = UNSELECTED;

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final View view = getLayoutInflater().inflate(R.layout.shortcut_dialog_layout, null);

		final ListView listView = view.findViewById(R.id.shortcut_app);

		ArrayList<AppInfo> list = obtainAppList(mgr);

		// Case-sensitive, character by character; when one name is a prefix of the other the
		// result is 0 and the stable sort keeps their query order.
		Collections.sort(list, new Comparator<AppInfo>() {

			@Override
			public int compare(AppInfo lhs, AppInfo rhs) {

				int i = 0;
				String thisString = lhs.appName.toString();
				String anotherString = rhs.appName.toString();
				for(int count = 0; count < thisString.length() && count < anotherString.length(); count++) {
					if(thisString.charAt(count) < anotherString.charAt(count)) {
						i = -1;
						break;
					}

					else if(thisString.charAt(count) > anotherString.charAt(count)) {
						i = 1;
						break;
					}
				}

				return i;
			}
		});

		listView.setAdapter(new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_1, list) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
				}

				((TextView) convertView).setText(getItem(position).appName);

				return convertView;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAppPosition = position;
				Toast.makeText(getApplicationContext(), getString(R.string.selected_shortcut_app_toastcomplete) + " " + ((AppInfo) listView.getAdapter().getItem(position)).appName, Toast.LENGTH_SHORT).show();
			}
		});

		builder.setView(view);
		builder.setTitle(getString(R.string.shortcut_alert_title));
		builder.setCancelable(true);

		// Left without a listener here because the real one is attached in onShow, where replacing
		// the button's handler keeps the dialog open when input is rejected.
		builder.setPositiveButton(R.string.positive_label, null);

		builder.setNegativeButton(R.string.negative_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedAppPosition = UNSELECTED;
			}
		});

		final AlertDialog alert = builder.create();

		alert.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);

				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String string = ((TextView) view.findViewById(R.id.shortcut_name)).getText().toString();

						// A shortcut name must be 1 to 15 characters.
						if(string.length() <= 0 || string.length() > 15) Toast.makeText(getApplicationContext(), getString(R.string.invalid_shortcut_name_toastext), Toast.LENGTH_SHORT).show();
						else {
							if(selectedAppPosition != UNSELECTED) {


								// selectedAppPosition indexes this dialog's sorted list, so the
								// package is read from its adapter.
								shortcuts[position] = new Shortcut(((AppInfo) listView.getAdapter().getItem(selectedAppPosition)).appPackage.toString(), string);

								selectedAppPosition = UNSELECTED;

								// Relabels the pressed button before closing; the new shortcut
								// reaches preferences in onStop.
								onShortcutEdit(shortcuts, position, id);

								alert.dismiss();
							} else Toast.makeText(getApplicationContext(), R.string.dont_selected_app_toastext, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back clears the search instead of leaving the launcher.
		searchEdit.setText("");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Editor editor = getPreferences(MODE_PRIVATE).edit();

		putShortcuts(editor, shortcuts);
		editor.putBoolean(RATE_ACTIVE_KEY, rate_active);
		// Once rate_active is off, odd_access is no longer written.
		if(rate_active) editor.putBoolean(ODDACCESS_KEY, !odd_access);

		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(broadcast);
	}
}
