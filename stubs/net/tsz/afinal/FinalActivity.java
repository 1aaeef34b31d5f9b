/*
 * Stand-in for the afinal library's FinalActivity (net.tsz.afinal), which no registry serves.
 * Only what the app calls: an Activity with openActivity(Class).
 */
package net.tsz.afinal;

import android.app.Activity;
import android.content.Intent;

public abstract class FinalActivity extends Activity {

	/** Starts the given activity of this app. */
	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
