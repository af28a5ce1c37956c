/*
 * Builds and refreshes launcher widgets from per-widget settings kept as JSON in a content
 * provider row addressed by the widget id. onUpdate hands all redrawing to a background work
 * queue, and onDeleted removes the stored row of each removed widget. buildUpdate is the shared
 * renderer: it parses the row into a ConfigData with Gson, picks a layout from the label position
 * or the provider class, decodes and optionally resizes or fades the icon, and sets the label's
 * text, size, colour and visibility. It then attaches a click intent that opens an activity tagged
 * with the widget id. The one ConfigData instance carries state through every stage, and the glass
 * icon cases change its transparency before the resize step reads it.
 */
package de.beltano.circlelauncher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

/**
 * Has no instance fields, so all rendering goes through the static buildUpdate or the update
 * service, and any subclass gets the same update and delete handling.
 */
public class CircleLauncherWidgetBase extends AppWidgetProvider
{
	private static final String TAG = "CircleLauncherWidgetBase";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Only the action travels with the work, so the service decides which widgets to rebuild
		// and presumably calls buildUpdate for each.
		CircleLauncherUpdateService.enqueueWork(context, new Intent(Constants.ACTION_UPDATE_ALL));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		ContentResolver resolver = context.getContentResolver();

		for (int appWidgetId : appWidgetIds)
		{
			// If the id is added to the base URI, widget 7 maps to CONFIGURATION_URI followed by
			// "/7". Rows of other widgets are left alone.
			resolver.delete(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, appWidgetId), null, null);
		}
	}

	/**
	 * Returns a fully set-up RemoteViews for one widget, or null when no layout matches. Null
	 * comes back when the label position is not one of the four label variants and either the id
	 * has no provider info or the provider class matches none of the four listed classes. Callers
	 * must check for null before pushing the result to the AppWidgetManager.
	 */
	public static RemoteViews buildUpdate(Context context, int appWidgetId)
	{
		RemoteViews views = null;
		Intent intent;
		// These defaults stay in use when there is no row, when the data column is null, or when
		// reading or parsing throws. All three cases fall through silently.
		ConfigData configData = new ConfigData();

		Gson gson = new Gson();

		// Read config data
		ContentResolver resolver = context.getContentResolver();
		// Same key scheme as onDeleted, so a deleted widget reads back defaults.
		Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, appWidgetId);
		Cursor cursor = null;

		try
		{
			// Passing a null projection returns every column, and only "data" is read below. A
			// null cursor or an empty result keeps the defaults.
			cursor = resolver.query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				// The JSON text in "data" replaces the whole default object. Malformed JSON makes
				// Gson throw, and the catch below keeps the defaults.
				String data = cursor.getString(cursor.getColumnIndex("data"));
				if (data != null)
				{
					configData = gson.fromJson(data, ConfigData.class);
				}
			}
		}
		catch (Exception ex)
		{
			// Keep the default config data
		}
		finally
		{
			// Closed in finally so the cursor is released on both the success path and the
			// parse-failure path.
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Update views
		if (configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_HC || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_SAMSUNG)
		{
			// All three below-label variants share one layout, with a 13 sp starting text size. A
			// positive widgetTextSize further down can override that size.
			views = new RemoteViews(context.getPackageName(), R.layout.widget_label_below);
			views.setFloat(R.id.widget_textview, "setTextSize", 13);
		}
		else if (configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_ABOVE)
		{
			// The above-label layout uses the same 13 sp default as the below variants.
			views = new RemoteViews(context.getPackageName(), R.layout.widget_label_above);
			views.setFloat(R.id.widget_textview, "setTextSize", 13);
		}
		else
		{
			// Any other label position means an icon-only layout, and its size is taken from
			// whichever provider class this id is registered under.
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(appWidgetId);

			// A null info, for example for an id no longer bound, leaves views null, and the
			// method then returns null.
			if (appWidgetInfo != null)
			{
				// The match uses the exact fully qualified class name. An unlisted provider class
				// leaves views null.
				String provider = appWidgetInfo.provider.getClassName();

				if (provider.equals(CircleLauncherWidget.class.getName()))
				{
					views = new RemoteViews(context.getPackageName(), R.layout.widget);
				}
				else if (provider.equals(CircleLauncherWidget1x2.class.getName()))
				{
					views = new RemoteViews(context.getPackageName(), R.layout.widget_1x2);
				}
				else if (provider.equals(CircleLauncherWidget2x1.class.getName()))
				{
					views = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
				}
				else if (provider.equals(CircleLauncherWidget2x2.class.getName()))
				{
					views = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);
				}

				if (views != null)
				{
					// Icon-only layouts start at 14 sp, one step larger than the label layouts.
					views.setFloat(R.id.widget_textview, "setTextSize", 14);
				}
			}
		}

		// Everything from here on needs a layout. Without one, no icon is decoded and no click
		// intent is attached.
		if (views != null)
		{
			// This bitmap is built up in stages: decoded by the switch, optionally replaced by a
			// resized copy, then sent to the image view.
			Bitmap iconBitmap = null;

			try
			{
				// Set icon
				int iconStatus = Constants.STATE_IMAGE_UNKNOWN;

				// Maps each icon id to a bundled drawable. iconStatus keeps its unknown value for
				// every case except COLOR_CUSTOM, and only COLOR_CUSTOM changes it.
				switch (configData.iconId)
				{
					// Circles - full
					case Constants.COLOR_FULL_BLACK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_black);
						break;
					case Constants.COLOR_FULL_RED:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_red);
						break;
					case Constants.COLOR_FULL_PINK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_pink);
						break;
					case Constants.COLOR_FULL_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_purple);
						break;
					case Constants.COLOR_FULL_DEEP_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_deep_purple);
						break;
					case Constants.COLOR_FULL_INDIGO:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_indigo);
						break;
					case Constants.COLOR_FULL_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_blue);
						break;
					case Constants.COLOR_FULL_LIGHT_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_light_blue);
						break;
					case Constants.COLOR_FULL_CYAN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_cyan);
						break;
					case Constants.COLOR_FULL_TEAL:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_teal);
						break;
					case Constants.COLOR_FULL_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_green);
						break;
					case Constants.COLOR_FULL_LIGHT_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_light_green);
						break;
					case Constants.COLOR_FULL_LIME:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_lime);
						break;
					case Constants.COLOR_FULL_YELLOW:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_yellow);
						break;
					case Constants.COLOR_FULL_AMBER:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_amber);
						break;
					case Constants.COLOR_FULL_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_orange);
						break;
					case Constants.COLOR_FULL_DEEP_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_deep_orange);
						break;
					case Constants.COLOR_FULL_BROWN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_brown);
						break;
					case Constants.COLOR_FULL_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_grey);
						break;
					case Constants.COLOR_FULL_BLUE_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_blue_grey);
						break;

					// RGB colors
					case Constants.COLOR_000000:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_000000);
						break;
					case Constants.COLOR_003399:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_003399);
						break;
					case Constants.COLOR_00cc00:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cc00);
						break;
					case Constants.COLOR_00cebd:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cebd);
						break;
					case Constants.COLOR_00ffff:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00ffff);
						break;
					case Constants.COLOR_17c0ef:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_17c0ef);
						break;
					case Constants.COLOR_2d2d2d:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_2d2d2d);
						break;
					case Constants.COLOR_3366cc:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3366cc);
						break;
					case Constants.COLOR_3f1f47:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3f1f47);
						break;
					case Constants.COLOR_404040:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_404040);
						break;
					case Constants.COLOR_669900:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_669900);
						break;
					case Constants.COLOR_6699ff:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6699ff);
						break;
					case Constants.COLOR_808080:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_808080);
						break;
					case Constants.COLOR_99cc33:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
					case Constants.COLOR_bfbfbf:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bfbfbf);
						break;
					case Constants.COLOR_c2e20d:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_c2e20d);
						break;
					case Constants.COLOR_cc0000:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cc0000);
						break;
					case Constants.COLOR_f24507:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_f24507);
						break;
					case Constants.COLOR_f4d04b:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_f4d04b);
						break;
					case Constants.COLOR_fcece8:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fcece8);
						break;
					case Constants.COLOR_fe0338:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fe0338);
						break;
					case Constants.COLOR_ff00ff:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff00ff);
						break;
					case Constants.COLOR_ff3200:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff3200);
						break;
					case Constants.COLOR_ff6600:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff6600);
						break;
					case Constants.COLOR_ff9900:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff9900);
						break;
					case Constants.COLOR_ffcc00:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffcc00);
						break;
					case Constants.COLOR_ffffff:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffffff);
						break;

					// Circles - half
					case Constants.COLOR_HALF_BLACK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_black);
						break;
					case Constants.COLOR_HALF_RED:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_red);
						break;
					case Constants.COLOR_HALF_PINK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_pink);
						break;
					case Constants.COLOR_HALF_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_purple);
						break;
					case Constants.COLOR_HALF_DEEP_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_deep_purple);
						break;
					case Constants.COLOR_HALF_INDIGO:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_indigo);
						break;
					case Constants.COLOR_HALF_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_blue);
						break;
					case Constants.COLOR_HALF_LIGHT_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_light_blue);
						break;
					case Constants.COLOR_HALF_CYAN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_cyan);
						break;
					case Constants.COLOR_HALF_TEAL:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_teal);
						break;
					case Constants.COLOR_HALF_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_green);
						break;
					case Constants.COLOR_HALF_LIGHT_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_light_green);
						break;
					case Constants.COLOR_HALF_LIME:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_lime);
						break;
					case Constants.COLOR_HALF_YELLOW:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_yellow);
						break;
					case Constants.COLOR_HALF_AMBER:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_amber);
						break;
					case Constants.COLOR_HALF_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_orange);
						break;
					case Constants.COLOR_HALF_DEEP_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_deep_orange);
						break;
					case Constants.COLOR_HALF_BROWN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_brown);
						break;
					case Constants.COLOR_HALF_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_grey);
						break;
					case Constants.COLOR_HALF_BLUE_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_blue_grey);
						break;

					// Circles - outline
					case Constants.COLOR_OUTLINE_BLACK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_black);
						break;
					case Constants.COLOR_OUTLINE_RED:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_red);
						break;
					case Constants.COLOR_OUTLINE_PINK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_pink);
						break;
					case Constants.COLOR_OUTLINE_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_purple);
						break;
					case Constants.COLOR_OUTLINE_DEEP_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_deep_purple);
						break;
					case Constants.COLOR_OUTLINE_INDIGO:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_indigo);
						break;
					case Constants.COLOR_OUTLINE_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_blue);
						break;
					case Constants.COLOR_OUTLINE_LIGHT_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_light_blue);
						break;
					case Constants.COLOR_OUTLINE_CYAN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_cyan);
						break;
					case Constants.COLOR_OUTLINE_TEAL:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_teal);
						break;
					case Constants.COLOR_OUTLINE_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_green);
						break;
					case Constants.COLOR_OUTLINE_LIGHT_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_light_green);
						break;
					case Constants.COLOR_OUTLINE_LIME:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_lime);
						break;
					case Constants.COLOR_OUTLINE_YELLOW:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_yellow);
						break;
					case Constants.COLOR_OUTLINE_AMBER:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_amber);
						break;
					case Constants.COLOR_OUTLINE_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_orange);
						break;
					case Constants.COLOR_OUTLINE_DEEP_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_deep_orange);
						break;
					case Constants.COLOR_OUTLINE_BROWN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_brown);
						break;
					case Constants.COLOR_OUTLINE_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_grey);
						break;
					case Constants.COLOR_OUTLINE_BLUE_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_blue_grey);
						break;

					// Circles - ring
					case Constants.COLOR_RING_BLACK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_black);
						break;
					case Constants.COLOR_RING_RED:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_red);
						break;
					case Constants.COLOR_RING_PINK:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_pink);
						break;
					case Constants.COLOR_RING_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_purple);
						break;
					case Constants.COLOR_RING_DEEP_PURPLE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_deep_purple);
						break;
					case Constants.COLOR_RING_INDIGO:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_indigo);
						break;
					case Constants.COLOR_RING_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_blue);
						break;
					case Constants.COLOR_RING_LIGHT_BLUE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_light_blue);
						break;
					case Constants.COLOR_RING_CYAN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_cyan);
						break;
					case Constants.COLOR_RING_TEAL:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_teal);
						break;
					case Constants.COLOR_RING_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_green);
						break;
					case Constants.COLOR_RING_LIGHT_GREEN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_light_green);
						break;
					case Constants.COLOR_RING_LIME:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_lime);
						break;
					case Constants.COLOR_RING_YELLOW:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_yellow);
						break;
					case Constants.COLOR_RING_AMBER:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_amber);
						break;
					case Constants.COLOR_RING_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_orange);
						break;
					case Constants.COLOR_RING_DEEP_ORANGE:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_deep_orange);
						break;
					case Constants.COLOR_RING_BROWN:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_brown);
						break;
					case Constants.COLOR_RING_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_grey);
						break;
					case Constants.COLOR_RING_BLUE_GREY:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_blue_grey);
						break;

					// Semi-transparent icons
					case Constants.COLOR_000000_GLASS:
						// Glass variants reuse the plain RGB drawable but force transparency to
						// 50, overwriting the stored value. This makes the resize step below run,
						// and with the alpha formula there 255 - 50 * 2 = 155.
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_000000);
						break;
					case Constants.COLOR_003399_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_003399);
						break;
					case Constants.COLOR_00cc00_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cc00);
						break;
					case Constants.COLOR_00ffff_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00ffff);
						break;
					case Constants.COLOR_3366cc_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3366cc);
						break;
					case Constants.COLOR_404040_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_404040);
						break;
					case Constants.COLOR_669900_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_669900);
						break;
					case Constants.COLOR_6699ff_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6699ff);
						break;
					case Constants.COLOR_808080_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_808080);
						break;
					case Constants.COLOR_99cc33_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
					case Constants.COLOR_bfbfbf_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bfbfbf);
						break;
					case Constants.COLOR_cc0000_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cc0000);
						break;
					case Constants.COLOR_ff00ff_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff00ff);
						break;
					case Constants.COLOR_ff6600_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff6600);
						break;
					case Constants.COLOR_ff9900_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff9900);
						break;
					case Constants.COLOR_ffcc00_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffcc00);
						break;
					case Constants.COLOR_ffffff_GLASS:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffffff);
						break;

					// Custom image from a file
					case Constants.COLOR_CUSTOM:
						// Without a path the placeholder image is used directly, and the storage
						// check is skipped.
						if (configData.iconPath != null)
						{
							// When external storage is not mounted, iconBitmap stays null and the
							// status becomes NO_SDCARD_MOUNTED. Further down, that status means
							// neither a bitmap nor the placeholder is set.
							if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								iconStatus = Constants.STATE_NO_SDCARD_MOUNTED;
							}
							else
							{
								// Set to OK before decoding and lowered to NO_IMAGE_FOUND only if
								// decoding gives no bitmap.
								iconStatus = Constants.STATE_IMAGE_OK;

								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inDensity = 95;
								options.inDither = false;
								// Turning scaling off keeps the file's own pixel dimensions, so
								// widgetSize alone controls the drawn size. ARGB_8888 keeps the
								// image's alpha channel.
								options.inScaled = false;
								options.inPreferredConfig = Bitmap.Config.ARGB_8888;

								// decodeFile returns null when the file is missing or cannot be
								// decoded, and that null is the only signal used for a missing
								// image.
								iconBitmap = BitmapFactory.decodeFile(configData.iconPath, options);

								if (iconBitmap == null)
								{
									iconStatus = Constants.STATE_NO_IMAGE_FOUND;
								}
							}

							// Only the not-found case gets the placeholder here. A successful
							// decode keeps its bitmap, and the unmounted case stays null on
							// purpose.
							if (iconStatus == Constants.STATE_NO_IMAGE_FOUND)
							{
								iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_image);
							}
						}
						else
						{
							iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_image);
						}
						break;

					default:
						// An unknown or out-of-range icon id still draws something, because it
						// falls back to the 99cc33 drawable.
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
				}

				// A bitmap at 100% size with no transparency is used exactly as decoded. Any other
				// combination is redrawn into a new bitmap.
				if (configData.widgetSize != 100 || configData.widgetIconTransparency != 0)
				{
					if (iconBitmap != null)
					{
						// The new bitmap keeps the source dimensions and starts fully transparent.
						// The icon is then drawn centred inside it, so the image view's bitmap
						// size does not change with widgetSize.
						Bitmap scaled = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);

						// At transparency 100 or more nothing is drawn, yet the empty transparent
						// bitmap is still assigned below, so the widget shows no icon at all.
						if (scaled != null && configData.widgetIconTransparency < 100)
						{
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setDither(true);
							paint.setFilterBitmap(true);
							// Transparency 0 to 99 maps to alpha 255 down to 57. For example, 0
							// gives 255 (opaque), 50 gives 155 and 99 gives 57.
							paint.setAlpha(255 - (configData.widgetIconTransparency * 2));

							Canvas canvas = new Canvas(scaled);

							// The product is computed in double and truncated. A 96 px icon at
							// widgetSize 75 gives 72, and at widgetSize 120 gives 115 (from
							// 115.2).
							int scaledWidth = (int) ((double) iconBitmap.getWidth() * ((double) configData.widgetSize / 100.0));
							int scaledHeight = (int) ((double) iconBitmap.getHeight() * ((double) configData.widgetSize / 100.0));

							// Centring offset by integer division: 96 at size 75 gives (96 - 72) /
							// 2 = 12, so the icon lands at (12,12)-(84,84). At size 120 the offset
							// is (96 - 115) / 2 = -9, so the enlarged icon spills past the edges
							// and is clipped.
							int left = (iconBitmap.getWidth() - scaledWidth) / 2;
							int top = (iconBitmap.getHeight() - scaledHeight) / 2;

							// The source rectangle covers the whole icon, and the Paint's
							// filtering smooths the resampling while its alpha applies the fade in
							// the same draw.
							canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new Rect(left, top, left + scaledWidth, top + scaledHeight), paint);
						}

						// Replaces the decoded icon even when the draw was skipped.
						iconBitmap = scaled;
					}
				}

				if (iconBitmap != null)
				{
					// The bitmap itself is packed into the RemoteViews, so its size adds directly
					// to the update sent to the host.
					views.setImageViewBitmap(R.id.widget_imageview, iconBitmap);
				}
				else if (iconStatus != Constants.STATE_NO_SDCARD_MOUNTED)
				{
					views.setImageViewResource(R.id.widget_imageview, R.drawable.icon_no_image);
				}

				// Set label
				views.setTextViewText(R.id.widget_textview, configData.label);

				// Only a positive size overrides the 13 or 14 sp layout default. Zero or a
				// negative value keeps that default. Through TextView.setTextSize(float), the
				// value is read as scaled pixels.
				if (configData.widgetTextSize > 0)
				{
					views.setFloat(R.id.widget_textview, "setTextSize", (float) configData.widgetTextSize);
				}

				// Set text color
				if (configData.labelColor == Constants.LABEL_COLOR_DEFAULT)
				{
					// With the default colour, every label layout gets white text. Icon-only
					// layouts choose the colour by icon id: white for the three dark solid RGB
					// icons, grey for their glass forms and the black circles, and black for
					// everything else.
					if (configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_HC || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_SAMSUNG || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_ABOVE)
					{
						views.setTextColor(R.id.widget_textview, Color.WHITE);
					}
					else if (configData.iconId == Constants.COLOR_000000 || configData.iconId == Constants.COLOR_404040 || configData.iconId == Constants.COLOR_003399)
					{
						views.setTextColor(R.id.widget_textview, Color.WHITE);
					}
					else if (configData.iconId == Constants.COLOR_000000_GLASS || configData.iconId == Constants.COLOR_404040_GLASS || configData.iconId == Constants.COLOR_003399_GLASS || configData.iconId == Constants.COLOR_FULL_BLACK || configData.iconId == Constants.COLOR_HALF_BLACK || configData.iconId == Constants.COLOR_OUTLINE_BLACK || configData.iconId == Constants.COLOR_RING_BLACK)
					{
						views.setTextColor(R.id.widget_textview, Color.GRAY);
					}
					else
					{
						views.setTextColor(R.id.widget_textview, Color.BLACK);
					}
				}
				else
				{
					// A custom label colour is applied as a raw ARGB int with no per-icon
					// adjustment.
					views.setTextColor(R.id.widget_textview, configData.labelColor);
				}

				// Visibility is switched only for layouts that show a separate label. Icon-only
				// layouts keep the text view's visibility from the layout.
				if (configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_HC || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_BELOW_SAMSUNG || configData.labelPosition == Constants.WIDGET_LABEL_POSITION_LABEL_ABOVE)
				{
					if (configData.label.length() == 0)
					{
						// INVISIBLE keeps the label's space in the layout, so an empty label does
						// not shift the icon.
						views.setViewVisibility(R.id.widget_textview, View.INVISIBLE);
					}
					else
					{
						views.setViewVisibility(R.id.widget_textview, View.VISIBLE);
					}
				}
			}
			catch (Exception ex)
			{
				// An exception here can leave the icon or label half set. It is only printed, and
				// the finally block still attaches the click intent, so the widget stays tappable.
				ex.printStackTrace();
			}
			finally
			{
				// forceFullscreen is the only setting that chooses between the two activities.
				if (configData.forceFullscreen)
				{
					intent = new Intent(context, CircleLauncherActivityFullscreen.class);
				}
				else
				{
					intent = new Intent(context, CircleLauncherActivity.class);
				}

				// The widget id is carried as the action string. Because PendingIntent matching
				// compares actions, this also keeps each widget's PendingIntent separate despite
				// the shared request code 0.
				intent.setAction(String.valueOf(appWidgetId));
				// setFlags replaces any flags already on the intent rather than adding to them.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// Only the image view responds to taps, and the label does not.
				// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its intent data,
				// so repeated rebuilds do not pile up duplicates.
				views.setOnClickPendingIntent(R.id.widget_imageview, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

		// Null here means no layout matched, as described at the method head.
		return views;
	}
}
