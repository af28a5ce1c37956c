package de.beltano.circlelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import contacts.ContactsProvider;

import de.beltano.circlelauncher.base.ItemDetail;
import de.beltano.circlelauncher.base.list.EntryItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the start and the tests: installed apps, the contacts stand-in, and a
 * home screen that adds widgets and opens the activities that intents name.
 */
final class Phone {
    /**
     * Widget ids are only counted up here, never reset, so every widget added in the same run gets
     * a new id.
     */
    private static int nextWidgetId = 0;

    private Phone() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with one launchable activity "package.Main" whose icon is a square of the colour. */
    static ComponentName installApp(String packageName, String label, int colour) {
        // The activity is named after the package, so "org.sa.mail" gives
        // "org.sa.mail/org.sa.mail.Main"; the tests' "package#class" strings rely on this.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        ActivityInfo activityInfo = pm.addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        // Icon id 1 is the id that addDrawableResolution below maps to the coloured square;
        // activity and application both use it, so either icon lookup finds that square.
        activityInfo.icon = 1;
        // Exported, so the launcher may start it from another package.
        activityInfo.exported = true;
        activityInfo.applicationInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo.icon = 1;
        pm.addOrUpdateActivity(activityInfo);
        // MAIN plus LAUNCHER makes the activity show up in queries for launchable apps, as on a
        // device.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(colour);
        BitmapDrawable drawable = new BitmapDrawable(context().getResources(), icon);
        pm.addDrawableResolution(packageName, 1, drawable);
        pm.setApplicationIcon(packageName, drawable);
        return component;
    }

    /** Registers the contacts stand-in; call once per test before contacts are added. */
    static void useContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with an optional phone number and e-mail address; returns its id. */
    static long addContact(String name, String lookupKey, String phone, String email) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        // insert returns the new row's URI, whose last segment is the id; a null URI fails here
        // with NullPointerException.
        long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        // A null phone or e-mail adds no data row, so the contact has no entry of that kind.
        if (phone != null) {
            addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
        }
        if (email != null) {
            addData(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email);
        }
        return id;
    }

    private static void addData(long contactId, String mimeType, String value) {
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.CONTACT_ID, contactId);
        data.put(ContactsContract.Data.MIMETYPE, mimeType);
        // DATA1 holds the number for the phone kind and the address for the e-mail kind.
        data.put(ContactsContract.Data.DATA1, value);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
    }

    /**
     * Adds a widget of the manifest's provider with that simple class name, as a home screen does:
     * the provider is installed, an id allocated and bound, and the update broadcast sent.
     */
    static int addWidget(String providerSimpleName) {
        // Counted up before use, so the first widget gets id 1.
        nextWidgetId++;
        Context context = context();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = null;
        // Only this app's APPWIDGET_UPDATE receivers are searched. A name must end in "." plus the
        // simple name, so "XCircleLauncherWidget" does not match. The last match wins, and with
        // none the provider stays null.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0);
        for (ResolveInfo receiver : receivers) {
            if (receiver.activityInfo.name.endsWith("." + providerSimpleName)) {
                provider = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
            }
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.configure = configureActivity();
        // The provider is installed before binding, so the manager has info for the id it binds.
        shadowOf(manager).addInstalledProvider(info);
        AppWidgetHost host = new AppWidgetHost(context, 1);
        // Makes the host hand out nextWidgetId instead of choosing an id itself.
        shadowOf(host).setAppWidgetIdToAllocate(nextWidgetId);
        int widgetId = host.allocateAppWidgetId();
        manager.bindAppWidgetIdIfAllowed(widgetId, provider);
        // The update goes straight to the provider with the one id; idling the main looper
        // delivers it, so the widget's views exist on return.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return widgetId;
    }

    /** The app's activity for APPWIDGET_CONFIGURE, as the manifest declares it. */
    static ComponentName configureActivity() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context().getPackageName());
        // resolveActivity gives null when the manifest declares no such activity; then this line
        // throws NullPointerException.
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Opens the configuration for the widget, as the home screen does after adding it. */
    static ActivityController<Activity> configure(int widgetId) {
        return open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configureActivity())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    /** Taps the menu entry (a base.list.EntryItem) with that id, as a finger would. */
    static void clickEntry(ListView menu, int id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            // Rows that are not EntryItems, such as headers, are skipped; the first entry with the
            // id is tapped.
            if (item instanceof EntryItem && ((EntryItem) item).id == id) {
                // getView builds a fresh row, so the entry need not be laid out on screen. The
                // position is also passed as the row id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    /** Taps the configuration's menu entry with that id and returns the request it starts for a result. */
    static Intent entryRequest(Activity configure, int id) {
        clickEntry(configure.findViewById(android.R.id.list), id);
        // Takes the next request started for a result, so each call uses up one request; call it
        // right after the click.
        return shadowOf(configure).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished picker's result back to the configuration, for the request that opened it. */
    static void returnResult(Activity configure, Intent request, Activity picker) {
        // The picker's result code and data are passed on unchanged.
        shadowOf(configure).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Starts the activity that the intent names, with the class the package manager resolves. */
    @SuppressWarnings("unchecked")
    /** Runs the update service's work for the action as the system would: the job ends when onHandleWork returns. */
    static void runUpdateService(String action) {
        // onHandleWork runs directly on this thread, so all of the work is done when the call
        // returns.
        Robolectric.buildService(CircleLauncherUpdateService.class).create().get().onHandleWork(new Intent(action));
    }

    static ActivityController<Activity> open(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            // Without an explicit component the package manager resolves the intent; if nothing
            // matches, getClassName throws NullPointerException.
            if (component == null) {
                component = intent.resolveActivity(context().getPackageManager());
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup runs create, start, resume and makes the activity visible, so it is on screen
            // when returned.
            return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the view into target/NAME.png. */
    static File picture(View view, String name) throws Exception {
        return picture(view, name, 480, 800);
    }

    /** Draws the view into target/NAME.png, laid out at that size if it has none yet. */
    static File picture(View view, String name, int width, int height) throws Exception {
        // Only a view without a width is measured and laid out; a view that is already laid out
        // keeps its size, and the given size is ignored.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Dark grey shows the transparent parts of the view in the picture.
        bitmap.eraseColor(0xFF202020);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The items that the launcher's view shows, in its order. */
    static List<ItemDetail> launcherItems(Activity launcher) {
        // Reads the view's field itemDetails by reflection; renaming the field breaks this at run
        // time, not at compile time.
        return ReflectionHelpers.getField(launcher.findViewById(R.id.launcher_circlelauncherview), "itemDetails");
    }

    static List<String> launcherLabels(Activity launcher) {
        List<String> labels = new ArrayList<>();
        launcherItems(launcher).forEach(item -> labels.add(item.getItemLabel().toString()));
        return labels;
    }

    static Uri widgetConfiguration(int widgetId) {
        // A widget's configuration is the row CONFIGURATION_URI/id, e.g. ".../9" for widget 9.
        return Uri.withAppendedPath(Constants.CONFIGURATION_URI, String.valueOf(widgetId));
    }
}
