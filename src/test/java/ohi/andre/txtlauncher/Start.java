package ohi.andre.txtlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the launcher as Android does: the HOME intent is resolved through the manifest and the
 * activity found is started with it. What the screen shows is saved in target/launcher.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		//..(1) RESOLVING THE HOME INTENT
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo;
		home.setClassName(info.packageName, info.name);

		//..(2) STARTING IT
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), home).setup().get();
		shadowOf(getMainLooper()).idle();

		//..(3) DRAWING THE SCREEN
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));

		File file = new File("target/launcher.png");
		try(FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
