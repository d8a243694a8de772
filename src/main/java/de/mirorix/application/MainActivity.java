/*
 * Sets up the launch screen: it enables sync, attaches a SyncIndicator to the spinner and label
 * views, and makes the sync button force a full sync. The indicator is started in onResume and
 * stopped in onPause, so each start is paired with a stop over the activity's lifecycle.
 */
package de.mirorix.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.NaturparkBeverin.R;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.sync.SyncManager;

/**
 * The launcher screen: shows the sync indicator and requests a full sync on its button.
 */
public class MainActivity extends Activity
{
	private SyncIndicator syncIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This runs on every creation. SyncManagerTest shows that it registers the account and the
		// authorities only once a user name is stored.
		SyncManager.enableSync();

		syncIndicator = new SyncIndicator(this);
		syncIndicator.setSpinner(findViewById(R.id.sync_spinner), true);
		syncIndicator.setLabel(findViewById(R.id.sync_label_container), (TextView) findViewById(R.id.sync_label));

		findViewById(R.id.sync_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The flag is set before the request. SyncManagerTest shows that a forced full
				// sync runs even on mobile data, which a plain request does not.
				Session.getInstance().setForceSync(true);
				SyncManager.requestFullSync();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		syncIndicator.start();
	}

	@Override
	protected void onPause()
	{
		syncIndicator.stop();
		super.onPause();
	}
}
