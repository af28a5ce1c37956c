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

public class CircleLauncherWidgetBase extends AppWidgetProvider
{
	private static final String TAG = "CircleLauncherWidgetBase";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		CircleLauncherUpdateService.enqueueWork(context, new Intent(Constants.ACTION_UPDATE_ALL));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Removes each deleted widget's stored configuration, so ids the system reuses later start
		// from the defaults.
		ContentResolver resolver = context.getContentResolver();

		for (int appWidgetId : appWidgetIds)
		{
			resolver.delete(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, appWidgetId), null, null);
		}
	}

	/**
	 * Builds the full RemoteViews for one widget from its stored configuration. It returns null
	 * only when no layout applies.
	 */
	public static RemoteViews buildUpdate(Context context, int appWidgetId)
	{
		RemoteViews views = null;
		Intent intent;
		ConfigData configData = new ConfigData();

		Gson gson = new Gson();

		// Read config data
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, appWidgetId);
		Cursor cursor = null;

		// A missing row, a null data column or unparsable JSON all leave the default ConfigData,
		// so a widget always renders something.
		try
		{
			cursor = resolver.query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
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
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Update views
		if (configData.labelPosition == 1 || configData.labelPosition == 2 || configData.labelPosition == 3)
		{
			views = new RemoteViews(context.getPackageName(), R.layout.widget_label_below);
			views.setFloat(R.id.widget_textview, "setTextSize", 13);
		}
		else if (configData.labelPosition == 4)
		{
			views = new RemoteViews(context.getPackageName(), R.layout.widget_label_above);
			views.setFloat(R.id.widget_textview, "setTextSize", 13);
		}
		else
		{
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(appWidgetId);

			if (appWidgetInfo != null)
			{
				String provider = appWidgetInfo.provider.getClassName();

				// If the provider class matches none of these, views stays null and the method
				// returns null without setting a click handler.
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
					views.setFloat(R.id.widget_textview, "setTextSize", 14);
				}
			}
		}

		if (views != null)
		{
			Bitmap iconBitmap = null;

			try
			{
				// Set icon
				int iconStatus = -1;

				// The full, half, outline and ring circle groups share the same low bits per color
				// (for example red is 1, 257, 513, 769); the group adds 256, 512 or 768 on top.
				// Black is 32 in every group. New colors should keep this pattern so the label
				// color checks further down still match.
				switch (configData.iconId)
				{
					// Circles - full
					case 32:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_black);
						break;
					case 1:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_red);
						break;
					case 2:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_pink);
						break;
					case 3:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_purple);
						break;
					case 4:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_deep_purple);
						break;
					case 5:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_indigo);
						break;
					case 6:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_blue);
						break;
					case 7:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_light_blue);
						break;
					case 8:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_cyan);
						break;
					case 9:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_teal);
						break;
					case 16:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_green);
						break;
					case 17:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_light_green);
						break;
					case 18:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_lime);
						break;
					case 19:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_yellow);
						break;
					case 20:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_amber);
						break;
					case 21:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_orange);
						break;
					case 22:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_deep_orange);
						break;
					case 23:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_brown);
						break;
					case 24:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_grey);
						break;
					case 25:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_full_blue_grey);
						break;

					// RGB colors
					case 0:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_000000);
						break;
					case 13209:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_003399);
						break;
					case 52224:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cc00);
						break;
					case 52925:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cebd);
						break;
					case 65535:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00ffff);
						break;
					case 1556719:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_17c0ef);
						break;
					case 2960685:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_2d2d2d);
						break;
					case 3368652:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3366cc);
						break;
					case 4136775:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3f1f47);
						break;
					case 4210752:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_404040);
						break;
					case 6723840:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_669900);
						break;
					case 6724095:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6699ff);
						break;
					case 8421504:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_808080);
						break;
					case 10079283:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
					case 12566463:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bfbfbf);
						break;
					case 12771853:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_c2e20d);
						break;
					case 13369344:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cc0000);
						break;
					case 15877383:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_f24507);
						break;
					case 16044107:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_f4d04b);
						break;
					case 16575720:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fcece8);
						break;
					case 16646968:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fe0338);
						break;
					case 16711935:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff00ff);
						break;
					case 16724480:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff3200);
						break;
					case 16737792:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff6600);
						break;
					case 16750848:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff9900);
						break;
					case 16763904:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffcc00);
						break;
					case 16777215:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffffff);
						break;

					// Circles - half
					case 288:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_black);
						break;
					case 257:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_red);
						break;
					case 258:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_pink);
						break;
					case 259:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_purple);
						break;
					case 260:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_deep_purple);
						break;
					case 261:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_indigo);
						break;
					case 262:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_blue);
						break;
					case 263:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_light_blue);
						break;
					case 264:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_cyan);
						break;
					case 265:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_teal);
						break;
					case 272:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_green);
						break;
					case 273:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_light_green);
						break;
					case 274:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_lime);
						break;
					case 275:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_yellow);
						break;
					case 276:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_amber);
						break;
					case 277:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_orange);
						break;
					case 278:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_deep_orange);
						break;
					case 279:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_brown);
						break;
					case 280:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_grey);
						break;
					case 281:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_half_blue_grey);
						break;

					// Circles - outline
					case 544:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_black);
						break;
					case 513:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_red);
						break;
					case 514:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_pink);
						break;
					case 515:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_purple);
						break;
					case 516:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_deep_purple);
						break;
					case 517:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_indigo);
						break;
					case 518:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_blue);
						break;
					case 519:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_light_blue);
						break;
					case 520:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_cyan);
						break;
					case 521:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_teal);
						break;
					case 528:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_green);
						break;
					case 529:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_light_green);
						break;
					case 530:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_lime);
						break;
					case 531:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_yellow);
						break;
					case 532:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_amber);
						break;
					case 533:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_orange);
						break;
					case 534:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_deep_orange);
						break;
					case 535:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_brown);
						break;
					case 536:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_grey);
						break;
					case 537:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_outline_blue_grey);
						break;

					// Circles - ring
					case 800:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_black);
						break;
					case 769:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_red);
						break;
					case 770:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_pink);
						break;
					case 771:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_purple);
						break;
					case 772:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_deep_purple);
						break;
					case 773:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_indigo);
						break;
					case 774:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_blue);
						break;
					case 775:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_light_blue);
						break;
					case 776:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_cyan);
						break;
					case 777:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_teal);
						break;
					case 784:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_green);
						break;
					case 785:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_light_green);
						break;
					case 786:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_lime);
						break;
					case 787:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_yellow);
						break;
					case 788:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_amber);
						break;
					case 789:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_orange);
						break;
					case 790:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_deep_orange);
						break;
					case 791:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_brown);
						break;
					case 792:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_grey);
						break;
					case 793:
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_ring_blue_grey);
						break;

					// Semi-transparent icons
					case 80:
						// These icon ids reuse the plain color drawables but force transparency to
						// 50, overriding the stored setting for this render only. The change is to
						// the local ConfigData and is not written back.
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_000000);
						break;
					case 3381584:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_003399);
						break;
					case 13369424:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00cc00);
						break;
					case 16777040:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_00ffff);
						break;
					case 862374992:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3366cc);
						break;
					case 1077952592:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_404040);
						break;
					case 1721303120:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_669900);
						break;
					case 1721368400:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6699ff);
						break;
					case -2139062192:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_808080);
						break;
					case -1714670768:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
					case -1077952688:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bfbfbf);
						break;
					case -872415152:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cc0000);
						break;
					case -16711856:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff00ff);
						break;
					case -10092464:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff6600);
						break;
					case -6750128:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ff9900);
						break;
					case -3407792:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffcc00);
						// Any id not listed falls back to this drawable, so unknown or removed ids
						// still render an icon.
						break;
					case -176:
						configData.widgetIconTransparency = 50;
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ffffff);
						break;

					// Custom image from a file
					case -1:
						if (configData.iconPath != null)
						{
							// Status 1 means storage is not mounted. In that case no fallback
							// image is set at all, so the widget keeps whatever image it showed
							// before instead of being replaced by the no-image icon.
							if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								iconStatus = 1;
							}
							else
							{
								iconStatus = 0;

								BitmapFactory.Options options = new BitmapFactory.Options();
								// Scaling is disabled so a custom file keeps its own pixel size
								// regardless of screen density; the size option further down is
								// then applied to those raw pixels.
								options.inDensity = 95;
								options.inDither = false;
								options.inScaled = false;
								options.inPreferredConfig = Bitmap.Config.ARGB_8888;

								iconBitmap = BitmapFactory.decodeFile(configData.iconPath, options);

								if (iconBitmap == null)
								{
									// Status 2 means the file was there to read but could not be
									// decoded, so the no-image icon is shown in its place.
									iconStatus = 2;
								}
							}

							if (iconStatus == 2)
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
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_99cc33);
						break;
				}

				// Redrawing is skipped when size is 100 and transparency is 0, so the decoded
				// bitmap is used directly in the common case.
				if (configData.widgetSize != 100 || configData.widgetIconTransparency != 0)
				{
					if (iconBitmap != null)
					{
						Bitmap scaled = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);

						// At 100 or more transparency the blank bitmap from createBitmap is kept
						// as is, so the widget shows an empty, fully transparent image instead of
						// the icon.
						if (scaled != null && configData.widgetIconTransparency < 100)
						{
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setDither(true);
							paint.setFilterBitmap(true);
							// Transparency is a percentage, mapped to alpha by doubling: 0 gives
							// alpha 255, 50 gives 155, and values near 100 approach 55. The block
							// is entered only below 100, so alpha never drops under about 57 here.
							paint.setAlpha(255 - (configData.widgetIconTransparency * 2));

							Canvas canvas = new Canvas(scaled);

							// The icon is drawn scaled into a canvas of the original size and
							// centred, so the widget keeps its footprint. For a 96 px icon at
							// widgetSize 75, scaledWidth is 72 and left is 12. A size above 100
							// gives a negative offset and the edges are clipped.
							int scaledWidth = (int) ((double) iconBitmap.getWidth() * ((double) configData.widgetSize / 100.0));
							int scaledHeight = (int) ((double) iconBitmap.getHeight() * ((double) configData.widgetSize / 100.0));

							int left = (iconBitmap.getWidth() - scaledWidth) / 2;
							int top = (iconBitmap.getHeight() - scaledHeight) / 2;

							canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new Rect(left, top, left + scaledWidth, top + scaledHeight), paint);
						}

						iconBitmap = scaled;
					}
				}

				if (iconBitmap != null)
				{
					views.setImageViewBitmap(R.id.widget_imageview, iconBitmap);
				}
				else if (iconStatus != 1)
				{
					views.setImageViewResource(R.id.widget_imageview, R.drawable.icon_no_image);
				}

				// Set label
				views.setTextViewText(R.id.widget_textview, configData.label);

				// A stored size of 0 or less keeps the layout default of 13 or 14 set above.
				if (configData.widgetTextSize > 0)
				{
					views.setFloat(R.id.widget_textview, "setTextSize", (float) configData.widgetTextSize);
				}

				// Set text color
				if (configData.labelColor == -2)
				{
					// The default label color (-2) is white when the label sits outside the icon;
					// when it is drawn over the icon it depends on the icon. Dark icons get white,
					// the black and semi-dark ones get gray, and everything else gets black. These
					// id lists must be updated when icons are added.
					if (configData.labelPosition == 1 || configData.labelPosition == 2 || configData.labelPosition == 3 || configData.labelPosition == 4)
					{
						views.setTextColor(R.id.widget_textview, Color.WHITE);
					}
					else if (configData.iconId == 0 || configData.iconId == 4210752 || configData.iconId == 13209)
					{
						views.setTextColor(R.id.widget_textview, Color.WHITE);
					}
					else if (configData.iconId == 80 || configData.iconId == 1077952592 || configData.iconId == 3381584 || configData.iconId == 32 || configData.iconId == 288 || configData.iconId == 544 || configData.iconId == 800)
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
					views.setTextColor(R.id.widget_textview, configData.labelColor);
				}

				if (configData.labelPosition == 1 || configData.labelPosition == 2 || configData.labelPosition == 3 || configData.labelPosition == 4)
				{
					// An empty label is made INVISIBLE rather than GONE, so the layout keeps its
					// space and the icon does not shift. The label must not be null here or this
					// throws, which skips to the finally block.
					if (configData.label.length() == 0)
					{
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
				ex.printStackTrace();
			}
			finally
			{
				// This runs in finally, so the click handler is attached even when building the
				// icon or label threw; views is non-null here because this whole block is guarded
				// by the views null check.
				if (configData.forceFullscreen)
				{
					intent = new Intent(context, CircleLauncherActivityFullscreen.class);
				}
				else
				{
					intent = new Intent(context, CircleLauncherActivity.class);
				}

				// The action is set to the widget id so each widget's PendingIntent stays
				// distinct; with the same request code 0 and FLAG_UPDATE_CURRENT, intents that
				// compared equal would share one PendingIntent and every widget would launch with
				// the last widget's extras. The activity also reads the id back from the action
				// string.
				intent.setAction(String.valueOf(appWidgetId));
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				views.setOnClickPendingIntent(R.id.widget_imageview, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

		return views;
	}
}
