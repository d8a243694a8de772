/*
 * Shows whether any of a set of sync authorities is running by driving an optional spinner view,
 * an optional status label and an optional listener. One SyncStatusObserver, built in the
 * constructor, recomputes that state on the UI thread by asking SyncManager about each registered
 * authority. Callers attach views with setSpinner and setLabel, call start to evaluate once and
 * subscribe, and call stop to unsubscribe.
 */
package de.mirorix.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import de.mirorix.alpregio.NaturparkBeverin.R;
import de.mirorix.application.Session;

import java.util.ArrayList;

public class SyncIndicator
{
	private ArrayList<String> providers;

	private Context context;
	private View spinnerView;
	private View labelContainer;
	private TextView label;
	private SyncListener listener;
	private RotateAnimation spinAnimation;
	private SyncStatusObserver observer;
	private Object statusHandle;

	public SyncIndicator(Activity activity)
	{
		// The default set covers the basket, tours, comments, conditions and purchases
		// authorities.
		this(activity, "de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider");
		addProvider("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider");
		addProvider("de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider");
		addProvider("de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider");
		addProvider("de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider");
	}

	public SyncIndicator(final Activity activity, String authority)
	{
		context = activity;

		providers = new ArrayList<>();
		addProvider(authority);

		observer = new SyncStatusObserver()
		{

			@Override
			public void onStatusChanged(int which)
			{
				// Status callbacks may arrive off the main thread, so view updates are posted to
				// the activity's UI thread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						boolean syncing = false;
						// The loop stops at the first active authority. The list is read at
						// callback time, so authorities added later are included.
						for (String authority : providers)
						{
							if (SyncManager.isSyncActive(authority))
							{
								syncing = true;
								break;
							}
						}
						updateSpinner(syncing);
						updateLabel(syncing);
						if (listener != null)
						{
							listener.onSyncChanged(syncing);
						}
					}
				});
			}
		};
	}

	public void addProvider(String authority)
	{
		providers.add(authority);
	}

	public void setSpinner(View element, boolean spin)
	{
		spinnerView = element;
		if (spin)
		{
			// Turns the view once every 2500 ms around its own centre, repeating without end at
			// constant speed.
			spinAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			spinAnimation.setDuration(2500);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setInterpolator(new LinearInterpolator());
		}

		updateSpinner(false);
	}

	public void setLabel(View container, TextView element)
	{
		labelContainer = container;
		label = element;
		updateLabel(false);
	}

	public void setListener(SyncListener l)
	{
		listener = l;
	}

	public void start()
	{
		// Evaluates once right away, so the views are correct before any change event arrives.
		observer.onStatusChanged(0);
		statusHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, observer);
	}

	public void stop()
	{
		// The handle is null after stop or if start was never called, so calling stop again does
		// nothing.
		if (statusHandle != null)
		{
			ContentResolver.removeStatusChangeListener(statusHandle);
			statusHandle = null;
		}
	}

	private void updateSpinner(boolean syncing)
	{
		if (spinnerView != null)
		{
			if (syncing)
			{
				// The animation is attached only when none is set, so repeated syncing callbacks
				// do not restart it.
				if (spinAnimation != null && spinnerView.getAnimation() == null)
				{
					spinnerView.setAnimation(spinAnimation);
				}
				spinnerView.setVisibility(View.VISIBLE);
			}
			else
			{
				spinnerView.setVisibility(View.GONE);
				if (spinAnimation != null)
				{
					spinnerView.setAnimation(null);
				}
			}
		}
	}

	private void updateLabel(boolean syncing)
	{
		if (label != null)
		{
			boolean syncable = Session.getInstance().isLoggedIn();
			// setLabel sets the container and the label together, and the container is shown only
			// for a logged-in session.
			labelContainer.setVisibility(syncable ? View.VISIBLE : View.GONE);
			if (syncable)
			{
				if (syncing)
				{
					label.setText(context.getString(R.string.Synchronisieren)
							+ "...");
				}
				else
				{
					label.setText(Session.getInstance().getSyncStatusText(context, providers));
				}
			}
		}
	}

	public interface SyncListener
	{
		void onSyncChanged(boolean syncing);
	}
}
