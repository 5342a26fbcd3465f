/*
 * Checks the finer rules behind the jobs in JobsTest, reusing its static helpers and shared
 * controller. Adapter sorting is tested directly on an AlphabeticHeaderAdapter, and the shortcut
 * string form on the Shortcut constructor; searching, the shortcut dialog's checks and the rate
 * prompt are driven through a started MainActivity. The rate-prompt tests count started and
 * restarted activities to follow when the prompt comes back.
 */
package ohi.andre.txtlauncher;

import static ohi.andre.txtlauncher.JobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the jobs rest on: sorting, filtering, the shortcut's string form, the shortcut
 * dialog's checks and the rate prompt across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static List<String> texts(AlphabeticHeaderAdapter adapter) {
		List<String> texts = new ArrayList<String>();
		// Reads items straight from the adapter without building views, so headers show up as
		// their letter text.
		for(int count = 0; count < adapter.getCount(); count++) texts.add(adapter.getItem(count).getText());
		return texts;
	}

	@Test
	public void sort_ignoresCaseAndAddsEachHeaderOnce() {
		AlphabeticHeaderAdapter adapter = new AlphabeticHeaderAdapter(app());
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for(String name : new String[] {"banana", "Maps", "Apple", "Map", "apricot", "mapa", "Berry", "Zoo"}) apps.add(new AppInfo(name, "p." + name));
		adapter.addAll(apps);
		adapter.sort();
		List<String> sorted = Arrays.asList("A", "Apple", "apricot", "B", "banana", "Berry", "M", "Map", "mapa", "Maps", "Z", "Zoo");
		assertEquals(sorted, texts(adapter));
		// Sorting a second time must leave the list unchanged, which shows that headers are not
		// added again on a later sort.
		adapter.sort();
		assertEquals(sorted, texts(adapter));
		assertTrue(adapter.getItem(0).isSectionHeader());
		assertFalse(adapter.getItem(1).isSectionHeader());
	}

	@Test
	public void search_movesRowsBothWaysAndHidesShorterNames() {
		install("com.map", "Map");
		install("com.maps", "Maps");
		install("com.mail", "Mail");
		MainActivity a = start();
		type(a, "map");
		assertEquals(Arrays.asList("Map", "Maps"), rows(a));
		// The two apps that fail "map", Launcher and Mail, are held in the backup; header rows are
		// not counted.
		assertEquals(2, a.adapter.getBackupCount());
		type(a, "maps");
		assertEquals(Arrays.asList("Maps"), rows(a));
		type(a, "ma");
		// Shortening the prefix to "ma" brings Mail back from the backup, while Launcher stays
		// there as backup item 0.
		assertEquals(Arrays.asList("Mail", "Map", "Maps"), rows(a));
		assertEquals("Launcher", a.adapter.getBackupItem(0).getText());
	}

	@Test
	public void shortcutString_splitsAtFirstDividerOrGivesPlaceholder() {
		// The split happens only at the first '@', so "Open@2" keeps its own divider and
		// toReadableString joins the two parts back into the input.
		Shortcut shortcut = new Shortcut("com.app@Open@2", 1);
		assertEquals("com.app", shortcut.packageName);
		assertEquals("Open@2", shortcut.shortcutName);
		assertEquals("com.app@Open@2", shortcut.toReadableString());
		// Null, empty and divider-less strings all give the placeholder for the given number, here
		// "Shortcut 3" with the package "None".
		for(String string : new String[] {null, "", "x"}) {
			shortcut = new Shortcut(string, 3);
			assertEquals("Shortcut 3", shortcut.shortcutName);
			assertEquals("None", shortcut.packageName);
		}
	}

	@Test
	public void shortcutDialog_refusesBadInputAndCancelDropsPick() {
		install("com.camera", "Camera");
		MainActivity a = start();
		AlertDialog dialog = editShortcut(a, 0);
		// An empty name and a 16-character name are both refused with the same toast, and the
		// dialog stays open each time.
		for(String name : new String[] {"", "sixteen chars xx"}) {
			pick(dialog, name, "Camera");
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(a.getString(R.string.invalid_shortcut_name_toastext), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		dialog = editShortcut(a, 0);
		// The 15-character name is within the limit, but "none" matches no app and Cancel dropped
		// the earlier pick, so the missing-app toast appears instead.
		pick(dialog, "fifteen chars x", "none");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.dont_selected_app_toastext), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("Shortcut 1", button(a, 0).getText().toString());
	}

	@Test
	public void ratePrompt_notNowComesBackForgetItEndsIt() {
		start();
		// Start 2 shows the prompt and neutral skips start 3, so start 4 shows it again; after
		// negative, starts 5 to 7 show none, which makes 2 prompts in all.
		int[] buttons = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		for(int button : buttons) {
			restart();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(prompt.isShowing());
			click(prompt, button);
			restart();
			// No new dialog was recorded on this restart, so the latest one is still the prompt
			// that was already clicked.
			assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		}
		restart();
		restart();
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void rate_opensWebPageWhenNothingHandlesMarket() {
		ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
		// With activity checking on, starting an intent that nothing resolves fails, and only
		// https is handled here, so the market link fails and the web page is opened instead.
		shadowOf(app()).checkActivities(true);
		start();
		restart();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=ohi.andre.txtlauncher"), started().getData());
		restart();
		restart();
		// After the rate button is used, the two later starts show no prompt, so only the first
		// one was recorded.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}
}
