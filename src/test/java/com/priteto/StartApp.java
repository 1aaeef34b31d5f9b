package com.priteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.standin.HealthServerStandIn;
import com.standin.WebHostStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would, under Robolectric: the manifest's MAIN/LAUNCHER activity, its own timers and
 * notices (each dismissed with its button), then each screen it opens by itself. Saves a screenshot of every
 * screen reached to target/screens/<Activity>.png and prints its name.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// the host's part: the app's HTTP hosts (ads and update, the wristband's health server) on this machine
		WebHostStandIn.start();
		HealthServerStandIn.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> list = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Intent intent = new Intent(launch).setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
		for (int i = 0; intent != null && i < 10; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("screen: " + cls.getName());
			shadowOf(Looper.getMainLooper()).idle();
			save(activity.getWindow().getDecorView(), cls.getSimpleName());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					save(dialog.getWindow().getDecorView(), cls.getSimpleName() + "-notice");
					if (dialog instanceof AlertDialog) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(View view, String name) throws Exception {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File out = new File("target/screens", name + ".png");
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out.getPath());
	}
}
