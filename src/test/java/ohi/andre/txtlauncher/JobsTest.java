/*
 * Drives the launcher's user-facing jobs through a Robolectric-built MainActivity. The static
 * helpers share one controller: start builds the activity from a HOME intent and drains the main
 * looper, and restart tears that same instance down before starting again, so restart needs an
 * earlier start. Apps are faked through the shadow package manager, and shortcuts are seeded in or
 * read back from the activity's preferences. Each test then acts on views or dialogs, calls idle
 * so posted work lands, and checks rows, toasts, button labels or the next started intent.
 */
package ohi.andre.txtlauncher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One test a job of the launcher, each run through MainActivity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Holds the controller from the latest start so restart can run the old instance's teardown;
	 * it is shared with RulesTest through the static import.
	 */
	static ActivityController<MainActivity> controller;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts an app on the device: a MAIN/LAUNCHER activity with that label. */
	static void install(String pkg, String label) {
		// The activity class is always pkg + ".Main", so install("com.drive", ...) registers
		// com.drive/com.drive.Main, the same component the package-change test later clears.
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = label;
		// Without this MAIN/LAUNCHER filter the activity would exist but would not turn up when
		// launcher activities are queried, so it would never reach the list.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	static SharedPreferences prefs() {
		// The tests seed and read the keys SH1 to SH3 here, each value in the form package@name,
		// such as "com.camera@Cam".
		return app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume with layout, so views can be
		// found and list children exist as soon as this returns.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
		idle();
		return controller.get();
	}

	static MainActivity restart() {
		// The full teardown before the new build runs onStop on the old instance; the
		// shortcut-keeping test depends on this to find SH1 saved.
		controller.pause().stop().destroy();
		return start();
	}

	static void idle() {
		// Runs every task queued on the main looper, so dialogs, broadcasts and work posted after
		// a text change have taken effect before a test asserts.
		shadowOf(getMainLooper()).idle();
	}

	/** The rows as the list shows them. */
	static List<String> rows(MainActivity a) {
		List<String> rows = new ArrayList<String>();
		// Builds each row with no view to reuse and reads it as a TextView, so header rows come
		// back as plain letters next to app names.
		for(int count = 0; count < a.listView.getAdapter().getCount(); count++) rows.add(((TextView) a.listView.getAdapter().getView(count, null, a.listView)).getText().toString());
		return rows;
	}

	static Button button(MainActivity a, int index) {
		// Index 0 to 2 picks one of the three shortcut buttons in shortcut_layout, and button i is
		// stored under the key SH(i+1).
		return (Button) ((ViewGroup) a.findViewById(R.id.shortcut_layout)).getChildAt(index);
	}

	static void type(MainActivity a, String text) {
		a.searchEdit.setText(text);
		idle();
	}

	static Intent started() {
		// Takes the next recorded intent off the queue, so each call returns a new one and gives
		// null once nothing else was started.
		return shadowOf(app()).getNextStartedActivity();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Long-presses a shortcut button and gives the dialog it opens. */
	static AlertDialog editShortcut(MainActivity a, int index) {
		button(a, index).performLongClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void pick(AlertDialog dialog, String name, String label) {
		ListView apps = (ListView) dialog.findViewById(R.id.shortcut_app);
		// Clicks every row whose label matches; when no label matches, as with "none", nothing is
		// picked and only the name gets set.
		for(int count = 0; count < apps.getCount(); count++) if(((AppInfo) apps.getItemAtPosition(count)).appName.toString().equals(label)) apps.performItemClick(null, count, count);
		((TextView) dialog.findViewById(R.id.shortcut_name)).setText(name);
	}

	@Test
	public void start_homeResolvesToMainActivityWithOneScreen() {
		// Both the HOME and the LAUNCHER query must resolve to MainActivity, so it works as the
		// home screen and also shows up among launchable apps.
		for(String category : new String[] {Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER}) {
			ResolveInfo ri = app().getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(category), 0);
			assertEquals(MainActivity.class.getName(), ri.activityInfo.name);
		}
		MainActivity a = start();
		assertTrue(a.findViewById(R.id.search_editor_id) instanceof EditText);
		assertTrue(a.findViewById(R.id.app_listview).isShown());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.shortcut_layout)).getChildCount());
		for(int count = 0; count < 3; count++) assertTrue(button(a, count).isShown());
	}

	@Test
	public void appList_sortedWithLetterHeaders() {
		install("com.drive", "Drive");
		install("com.chrome", "Chrome");
		install("com.camera", "camera");
		MainActivity a = start();
		// The order ignores case, so "camera" comes before "Chrome" because "ca" sorts before
		// "ch", and each first letter gets one header; "Launcher" is the launcher's own entry.
		assertEquals(Arrays.asList("C", "camera", "Chrome", "D", "Drive", "L", "Launcher"), rows(a));
		// Header rows are disabled, so tapping a letter does nothing, while app rows stay enabled.
		assertFalse(a.listView.getAdapter().isEnabled(0));
		assertTrue(a.listView.getAdapter().isEnabled(1));
	}

	@Test
	public void search_filtersByPrefixAndRestores() {
		install("com.chrome", "Chrome");
		install("com.camera", "camera");
		MainActivity a = start();
		// Filtering by prefix ignores case and drops the header rows; typing "" brings back the
		// whole list with its headers.
		type(a, "C");
		assertEquals(Arrays.asList("camera", "Chrome"), rows(a));
		type(a, "ch");
		assertEquals(Arrays.asList("Chrome"), rows(a));
		type(a, "ca");
		assertEquals(Arrays.asList("camera"), rows(a));
		type(a, "chr");
		assertEquals(Arrays.asList("Chrome"), rows(a));
		type(a, "c");
		assertEquals(Arrays.asList("camera", "Chrome"), rows(a));
		type(a, "");
		assertEquals(Arrays.asList("C", "camera", "Chrome", "L", "Launcher"), rows(a));
	}

	@Test
	public void launch_tapClearsSearchHidesKeyboardStartsApp() {
		install("com.camera", "Camera");
		MainActivity a = start();
		type(a, "cam");
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that its hiding on tap can be seen.
		imm.showSoftInput(a.searchEdit, 0);
		// Position 0 is Camera here because the filter has already removed the "C" header.
		a.listView.performItemClick(null, 0, 0);
		assertEquals("", a.searchEdit.getText().toString());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("com.camera", started().getComponent().getPackageName());
	}

	@Test
	public void appMenu_launchesAndOpensDetails() {
		install("com.camera", "Camera");
		MainActivity a = start();
		// Child 1 is the Camera row, since child 0 is its "C" header.
		a.listView.getChildAt(1).performLongClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.app_contextmenu_title), shadowOf(menu).getTitle());
		String[] items = a.getResources().getStringArray(R.array.app_contextmenu_items);
		// Each menu item is its base text followed by a space and the app label, for example the
		// first item followed by " Camera".
		for(int count = 0; count < items.length; count++) assertEquals(items[count] + " Camera", shadowOf(menu).getAdapter().getItem(count).toString());
		shadowOf(menu).clickOnItem(0);
		assertEquals("com.camera", started().getComponent().getPackageName());
		// Item 0 launched the app; the menu is opened again so that item 1 can open the app's
		// system details page.
		a.listView.getChildAt(1).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent details = started();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals(Uri.parse("package:com.camera"), details.getData());
	}

	@Test
	public void shortcutTap_launchesOrToastsWhenUnset() {
		install("com.camera", "Camera");
		// SH2 is read into the second button, index 1, which should show "Cam".
		prefs().edit().putString("SH2", "com.camera@Cam").commit();
		MainActivity a = start();
		assertEquals("Cam", button(a, 1).getText().toString());
		button(a, 1).performClick();
		assertEquals("com.camera", started().getComponent().getPackageName());
		// Button 0 has no saved value, so it should toast and start nothing; the null check proves
		// that no intent was queued.
		button(a, 0).performClick();
		assertEquals(a.getString(R.string.invalid_shortcut_toastext), ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void shortcutEdit_validOkSetsAndRelabels() {
		install("com.camera", "Camera");
		MainActivity a = start();
		AlertDialog dialog = editShortcut(a, 2);
		assertEquals(a.getString(R.string.shortcut_alert_title), shadowOf(dialog).getTitle());
		// Picking an app toasts its label at once, before OK is pressed.
		pick(dialog, "Cam", "Camera");
		assertEquals(a.getString(R.string.selected_shortcut_app_toastcomplete) + " Camera", ShadowToast.getTextOfLatestToast());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("Cam", button(a, 2).getText().toString());
		button(a, 2).performClick();
		assertEquals("com.camera", started().getComponent().getPackageName());
	}

	@Test
	public void shortcutsKept_savedOnStopAndReadAtStart() {
		install("com.camera", "Camera");
		MainActivity a = start();
		AlertDialog dialog = editShortcut(a, 0);
		pick(dialog, "Cam", "Camera");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		a = restart();
		// Button 0 is stored as SH1; button 1 was never set, so it keeps the placeholder "Shortcut
		// 2" with the package "None".
		assertEquals("com.camera@Cam", prefs().getString("SH1", null));
		assertEquals("Cam", button(a, 0).getText().toString());
		assertEquals("com.camera", a.shortcuts[0].packageName);
		assertEquals("Shortcut 2", button(a, 1).getText().toString());
		assertEquals("None", a.shortcuts[1].packageName);
	}

	@Test
	public void packageChanges_rebuildListAndResetLostShortcuts() {
		install("com.camera", "Camera");
		install("com.drive", "Drive");
		// Buttons 0 and 2 point at camera and drive, so removing drive should reset only button 2.
		prefs().edit().putString("SH1", "com.camera@Cam").putString("SH3", "com.drive@Files").commit();
		MainActivity a = start();
		install("com.atlas", "Atlas");
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.atlas")));
		idle();
		assertEquals(Arrays.asList("A", "Atlas", "C", "Camera", "D", "Drive", "L", "Launcher"), rows(a));
		// The filter is cleared and the package removed so that drive no longer resolves when the
		// list is rebuilt after the broadcast.
		shadowOf(app().getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.drive", "com.drive.Main"));
		shadowOf(app().getPackageManager()).removePackage("com.drive");
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.drive")));
		idle();
		assertEquals(Arrays.asList("A", "Atlas", "C", "Camera", "L", "Launcher"), rows(a));
		assertEquals("Cam", button(a, 0).getText().toString());
		// Button 2 falls back to the placeholder for its own number, while button 0, whose app is
		// still installed, keeps "Cam".
		assertEquals("Shortcut 3", button(a, 2).getText().toString());
		assertEquals("None", a.shortcuts[2].packageName);
	}

	@Test
	public void ratePrompt_secondStartRateOpensStore() {
		start();
		// No prompt appears on the first start, only on the second one, after restart.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity a = restart();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.storedialog_title), shadowOf(prompt).getTitle());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=ohi.andre.txtlauncher"), started().getData());
	}

	@Test
	public void back_clearsSearchAndStays() {
		MainActivity a = start();
		type(a, "la");
		// Both the down and the up event are sent so the back press is complete.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("", a.searchEdit.getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void shortcutParcel_comesBackUnchanged() {
		Parcel parcel = Parcel.obtain();
		new Shortcut("com.camera", "Cam").writeToParcel(parcel, 0);
		// The read position has to go back to 0; otherwise createFromParcel would read from the
		// end of the written data.
		parcel.setDataPosition(0);
		Shortcut back = (Shortcut) Shortcut.CREATOR.createFromParcel(parcel);
		assertEquals("com.camera", back.packageName);
		assertEquals("Cam", back.shortcutName);
	}
}
