package de.beltano.circlelauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The contacts launcher (type 1): what it shows and what a tap or long press on a contact starts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLauncherTest {
    /**
     * open() increments this before each insert, so every launcher opened within a test gets its
     * own configuration row (41, 42, ...); each new test instance starts again from 40.
     */
    private int widgetId = 40;
    private long eva;

    @Before
    public void contacts() {
        Phone.useContacts();
        // Anna gets both a number and an address, Carl only a number and Eva only an address. The
        // tests expect ids in insertion order, so Anna is 1 and Carl is 2.
        Phone.addContact("Anna Berg", "anna-berg", "+49 30 1234567", "anna@example.org");
        Phone.addContact("Carl Diehl", "carl-diehl", "+49 40 7654321", null);
        eva = Phone.addContact("Eva Fink", "eva-fink", null, "eva@example.org");
    }

    @Test
    public void launcherShowsStoredContactsAndShortTapCallsTheNumber() throws Exception {
        // With short-tap behaviour 0 the tap calls the number, and the dial string loses its
        // spaces: "+49 30 1234567" becomes "+49301234567".
        ConfigData config = contacts("anna-berg:carl-diehl", 0);
        Activity launcher = open(config);
        assertEquals(List.of("Anna Berg", "Carl Diehl"), Phone.launcherLabels(launcher));

        Intent call = release(launcher, "Anna Berg", false);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+49301234567", call.getData().getSchemeSpecificPart());
        // The call intent carries only NEW_TASK, and the launcher finishes after starting it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void callTakesPrimaryOrOnlyNumberElseContactCardOrQuickContact() throws Exception {
        long dora = Phone.addContact("Dora Gast", "dora-gast", "+49 1", null);
        // Dora already has "+49 1" from addContact; this second number is primary, so it wins and
        // its punctuation is stripped to "+49305551234".
        addPhone(dora, "+49 (30) 555-12/34", 1);
        long emil = Phone.addContact("Emil Haas", "emil-haas", "+49 2", null);
        // Neither of Emil's two numbers is primary, so no number is picked: the launcher opens his
        // contact card and shows the not-found toast.
        addPhone(emil, "+49 3", 0);
        ConfigData config = contacts("dora-gast:emil-haas:eva-fink", 0);

        Intent call = release(open(config), "Dora Gast", false);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+49305551234", call.getData().getSchemeSpecificPart());

        Intent card = release(open(config), "Emil Haas", false);
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + emil, card.getData().toString());
        assertEquals(Phone.context().getString(R.string.toast_default_phone_number_not_found), ShadowToast.getTextOfLatestToast());

        // Eva has no number at all, so a call tap falls back to quick contact.
        assertQuickContact(release(open(config), "Eva Fink", false), "eva-fink", eva);
    }

    @Test
    public void shortTapBehaviourAndLongPress() throws Exception {
        // Behaviour 1 opens quick contact, 2 sends plain-text mail to the contact's address (or
        // falls back to quick contact without one), and 3 opens an sms URI that keeps the number
        // as stored, spaces included.
        assertQuickContact(release(open(contacts("anna-berg", 1)), "Anna Berg", false), "anna-berg", 1);

        Intent mail = release(open(contacts("anna-berg", 2)), "Anna Berg", false);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"anna@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // no e-mail address: quick contact instead
        assertQuickContact(release(open(contacts("carl-diehl", 2)), "Carl Diehl", false), "carl-diehl", 2);

        Intent sms = release(open(contacts("anna-berg", 3)), "Anna Berg", false);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+49 30 1234567", sms.getData().getSchemeSpecificPart());

        // a long press shows the quick contact whatever the short tap does
        assertQuickContact(release(open(contacts("anna-berg", 0)), "Anna Berg", true), "anna-berg", 1);
    }

    @Test
    public void orderUnknownKeysAndContactsAppTile() throws Exception {
        // gone-key matches no contact and is dropped. The others sort by their order values,
        // Anna's 2 before Carl's 5, and inverseSortOrder reverses that.
        ConfigData config = contacts("carl-diehl:gone-key:anna-berg", 0);
        config.itemOrder = "5:0:2";
        assertEquals(List.of("Anna Berg", "Carl Diehl"), Phone.launcherLabels(open(config)));
        config.inverseSortOrder = true;
        assertEquals(List.of("Carl Diehl", "Anna Berg"), Phone.launcherLabels(open(config)));

        config.inverseSortOrder = false;
        // The contacts app tile comes after the contacts and opens the contacts list URI.
        config.showContactsApp = true;
        String tile = Phone.context().getString(R.string.label_contact_app);
        Activity launcher = open(config);
        assertEquals(List.of("Anna Berg", "Carl Diehl", tile), Phone.launcherLabels(launcher));
        Intent list = release(launcher, tile, false);
        assertEquals(Intent.ACTION_VIEW, list.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, list.getData());
    }

    /** On the circle and the double circle, a tap on the ring beside the icons calls no one. */
    @Test
    public void tapOnRingAwayFromContactsStartsNothing() {
        for (int style : new int[] {0, 6}) {
            ConfigData config = contacts("anna-berg:carl-diehl", 0);
            config.style = style;
            Activity launcher = open(config);
            View circle = launcher.findViewById(R.id.launcher_circlelauncherview);
            // Without source bounds the widget sits in the middle and both icons lie straight above
            // or below it; the touch goes to the ring's right side, at the first icon's radius.
            Point centre = new Point(circle.getWidth() / 2, circle.getHeight() / 2);
            Point icon = Phone.launcherItems(launcher).get(0).getIconCenterPosition();
            // x is the centre plus the first icon's distance from it, so the touch lands on the
            // icon ring but to one side, where no icon lies.
            int x = centre.x + (int) Math.hypot(icon.x - centre.x, icon.y - centre.y);
            circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, centre.y, 0));
            circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, centre.y, 0));
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
    }

    private static ConfigData contacts(String items, int shortClick) {
        ConfigData config = new ConfigData();
        // The order 0:1:2 keeps items in the order they are stored; shortClick chooses what a
        // short tap starts.
        config.type = 1;
        config.items = items;
        config.itemOrder = "0:1:2";
        config.contactsShortClickBehavior = shortClick;
        return config;
    }

    /** Stores the configuration for a new widget id and opens the launcher as the widget does, drawn once. */
    private Activity open(ConfigData config) {
        ContentValues row = new ContentValues();
        // The widget id doubles as the row's _id, and the launcher receives it as the intent
        // action, which is how it finds this configuration.
        row.put("_id", ++widgetId);
        row.put("data", new Gson().toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        Activity launcher = Phone.open(new Intent(Phone.context(), CircleLauncherActivity.class)
                .setAction(String.valueOf(widgetId))).get();
        // Posted work runs first, and then the whole window is drawn once; icon positions are read
        // only after this draw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = launcher.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return launcher;
    }

    /** Puts a finger on the item's icon, lifts it there (after the long-press time if asked) and returns what started. */
    private static Intent release(Activity launcher, String label, boolean longPress) throws InterruptedException {
        // Finds the item through its label's index in launcherLabels, which follows the same order
        // as launcherItems, and copies its icon centre.
        Point at = new Point(Phone.launcherItems(launcher).get(Phone.launcherLabels(launcher).indexOf(label)).getIconCenterPosition());
        View circle = launcher.findViewById(R.id.launcher_circlelauncherview);
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        if (longPress) {
            // Waits in real time past the platform's long-press timeout, with a 20 ms margin,
            // before lifting the finger.
            Thread.sleep(ViewConfiguration.getLongPressTimeout() + 20);
        }
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // Null when the touch started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void assertQuickContact(Intent intent, String lookupKey, long contactId) {
        assertEquals(CircleLauncherActivity.ACTION_QUICK_CONTACT, intent.getAction());
        // The quick contact data is the lookup URI followed by the lookup key and then the contact
        // id.
        assertEquals(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + lookupKey + "/" + contactId, intent.getData().toString());
    }

    /**
     * Adds one more phone number row; primary is 1 for the primary number and 0 otherwise, as the
     * Dora and Emil cases use it.
     */
    private static void addPhone(long contactId, String number, int primary) {
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.CONTACT_ID, contactId);
        data.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        data.put(ContactsContract.Data.DATA1, number);
        data.put(ContactsContract.Data.IS_PRIMARY, primary);
        Phone.context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
    }
}
