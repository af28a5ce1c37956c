package de.beltano.circlelauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import de.beltano.circlelauncher.base.UpdateAction;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Work intents only enqueue UpdateAction entries into a static queue. onHandleWork then drains that
 * queue on the job's own background thread, so cache and widget work runs one action at a time and
 * is done before the job ends.
 */
public class CircleLauncherUpdateService extends JobIntentService implements Runnable {
	private static final String TAG = CircleLauncherUpdateService.class.getSimpleName();

	/**
	 * The flag and the queue are static and shared by every intent. They are read and written only
	 * on the job thread, which handles one intent at a time.
	 */
	private static boolean isUpdateThreadRunning = false;
	private static Queue<UpdateAction> updateActions = new LinkedList<UpdateAction>();

	/** Unique job ID for this service. */
	public static final int JOB_ID = 1;

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, CircleLauncherUpdateService.class, JOB_ID, work);
	}

	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
		// From Android 8 on, JobIntentService drops intents that start it as a service, as the
		// alarm of the cache refresh button does; their work is enqueued as a job instead.
		if (intent != null && Build.VERSION.SDK_INT >= 26) {
			enqueueWork(this, intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// UPDATE_ALL queues one action with id 10 for every instance of each of the four widget
		// providers.
		if ("de.beltano.circlelauncher.UPDATE_ALL".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,	CircleLauncherWidget.class));
			addUpdateActionForWidgets(appWidgetIds);
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,	CircleLauncherWidget1x2.class));
			addUpdateActionForWidgets(appWidgetIds);
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,	CircleLauncherWidget2x1.class));
			addUpdateActionForWidgets(appWidgetIds);
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,	CircleLauncherWidget2x2.class));
			addUpdateActionForWidgets(appWidgetIds);
		} else if ("de.beltano.circlelauncher.UPDATE_CACHE".equals(intent.getAction())) {
			UpdateAction action = new UpdateAction(UpdateAction.ACTION_UPDATE_CACHE);
			addUpdateAction(action);
		} else if ("de.beltano.circlelauncher.REBUILD_CACHE".equals(intent.getAction())) {
			UpdateAction action = new UpdateAction(UpdateAction.ACTION_REBUILD_CACHE);
			addUpdateAction(action);
		} else if ("de.beltano.circlelauncher.RELOAD_BACKUP".equals(intent.getAction())) {
			UpdateAction action = new UpdateAction(UpdateAction.ACTION_RELOAD_BACKUP);
			addUpdateAction(action);
		}

		// The queue is drained here, on the job thread, so the work is done when this returns and
		// the job (and its wake lock) ends only after it.
		if (!isUpdateThreadRunning) {
			isUpdateThreadRunning = true;
			run();
		}
	}

	@Override
	public void run() {
		try {
			while (hasMoreUpdateActions()) {
				UpdateAction action = getNextUpdateAction();
				if (action != null) {
					switch (action.getActionId()) {
					// updates a widget
					case UpdateAction.ACTION_UPDATE_WIDGETS:
						try {
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
							// For action 10 the additional info holds the widget id.
							int appWidgetId = action.getAdditionalInfo();
							AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
							// A widget id that no longer exists returns null and is dropped
							// without any error.
							if (appWidgetProviderInfo != null) {
								RemoteViews views = null;
								String className = appWidgetProviderInfo.provider.getClassName();
								if (className.equals(CircleLauncherWidget.class.getName())) {
									views = CircleLauncherWidget.buildUpdate(this, appWidgetId);
								} else if (className.equals(CircleLauncherWidget1x2.class.getName())) {
									views = CircleLauncherWidget1x2.buildUpdate(this, appWidgetId);
								} else if (className.equals(CircleLauncherWidget2x1.class.getName())) {
									views = CircleLauncherWidget2x1.buildUpdate(this, appWidgetId);
								} else if (className.equals(CircleLauncherWidget2x2.class.getName())) {
									views = CircleLauncherWidget2x2.buildUpdate(this, appWidgetId);
								}
								if (views != null) {
									appWidgetManager.updateAppWidget(appWidgetId, views);
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, "Widget update failed", ex);
						}
						break;
					// updates the app cache
					case UpdateAction.ACTION_UPDATE_CACHE:
						try {
							getContentResolver().update(
									Constants.CACHE_URI,
									new ContentValues(), null, null);
						} catch (Exception ex) {
							Log.e(TAG, "Cache update failed", ex);
						}
						break;
					// recreates the app cache
					case UpdateAction.ACTION_REBUILD_CACHE:
						try {
							ContentResolver resolver = getContentResolver();
							// A rebuild deletes the cache first and then calls update, so the
							// provider refills it from nothing.
							resolver.delete(Constants.CACHE_URI, null, null);
							resolver.update(Constants.CACHE_URI, null, null,	null);
						} catch (Exception ex) {
							Log.e(TAG, "Cache rebuild failed", ex);
						}
						break;
					// reloads the configuration backup files
					case UpdateAction.ACTION_RELOAD_BACKUP:
						CircleLauncherProvider.DatabaseHelper databaseHelper = new CircleLauncherProvider.DatabaseHelper(this);
						try {
							CircleLauncherProvider.DatabaseHelper.reloadConfigFiles(
									this, databaseHelper.getWritableDatabase());
						} catch(Exception ex) {
							Log.e(TAG, "Backup reload failed", ex);
						} finally {
							// The helper is closed even when the reload throws, so the database is
							// never left open.
							databaseHelper.close();
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Update action failed", ex);
		} finally {
			// The flag is reset in finally, so a failed action cannot stop later intents from
			// draining the queue.
			stopSelf();
			isUpdateThreadRunning = false;
		}
	}

	private static void addUpdateAction(UpdateAction updateAction) {
		updateActions.add(updateAction);
	}

	private static void addUpdateActionForWidgets(int[] appWidgetsIds) {
		if (appWidgetsIds != null) {
			for (int appWidgetId : appWidgetsIds) {
				updateActions.add(new UpdateAction(UpdateAction.ACTION_UPDATE_WIDGETS, appWidgetId));
			}
		}
	}

	private static boolean hasMoreUpdateActions() {
		return !updateActions.isEmpty();
	}

	private static UpdateAction getNextUpdateAction() {
		return updateActions.poll();
	}
}
