/*
 * Runs the launch screen under Robolectric and prints what it shows, before and after the sync
 * button is pressed; nothing is asserted. It stores a user name directly so that Session sees a
 * logged-in account. It then drives the activity through setup and prints the label text and
 * visibility, the spinner visibility and the button text.
 */
package de.mirorix.application;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.NaturparkBeverin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: `mvn -q test -Dtest=StartApp`. The user name stands in for
 * the sign-in, which is not part of this app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		// commit writes synchronously, so the user name is in place before the activity is built.
		MyApplication.getAppContext().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
				.putString("username", "wanderer").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(activity, "The screen");
		// The click sets the force flag and requests a full sync. The second print shows the
		// screen after that request.
		activity.findViewById(R.id.sync_button).performClick();
		print(activity, "After pressing the button");
	}

	private static void print(MainActivity activity, String heading)
	{
		System.out.println(heading + ":");
		System.out.println("  label: \"" + ((TextView) activity.findViewById(R.id.sync_label)).getText() + "\" "
				+ shown(activity.findViewById(R.id.sync_label_container)));
		System.out.println("  spinner: " + shown(activity.findViewById(R.id.sync_spinner)));
		System.out.println("  button: \"" + ((TextView) activity.findViewById(R.id.sync_button)).getText() + "\"");
	}

	/**
	 * Anything other than VISIBLE, whether GONE or INVISIBLE, prints as hidden.
	 */
	private static String shown(View view)
	{
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
