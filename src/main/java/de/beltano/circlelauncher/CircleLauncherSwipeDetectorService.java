/*
 * Puts invisible touch strips along the left and right screen edges as overlay windows, and opens
 * a circle launcher activity when a horizontal swipe in one of them is long enough. onCreate loads
 * the saved settings and makes sure every strip has a stored id. It then builds six strip views,
 * and resetLayout adds the ones the settings call for. Each strip's own touch handler reads that
 * strip's settings row through a content resolver, using the strip's id. It then starts either the
 * fullscreen or the normal launcher activity, with source bounds placed around the swipe point.
 * The six "IsUsed" flags record which strips are attached to the window manager, so that
 * resetLayout and onDestroy remove only those.
 */
package de.beltano.circlelauncher;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.ConfigData;

import java.util.UUID;

public class CircleLauncherSwipeDetectorService extends Service {
    private static final String TAG = CircleLauncherSwipeDetectorService.class.getSimpleName();

    /**
     * Side constants given to each SwipeView. A left strip anchors its launch bounds at x = 0, and
     * a right strip anchors them at the display width.
     */
    private final static int LEFT_LAUNCHER = 1;
    private final static int RIGHT_LAUNCHER = 2;

    /**
     * Settings parsed from the "additionalConfig" preference. loadConfiguration must run before
     * anything reads this field.
     */
    private AdditionalConfigData currentConfigData;

    SwipeView leftSwipeView1;
    SwipeView leftSwipeView2;
    SwipeView leftSwipeView3;
    SwipeView rightSwipeView1;
    SwipeView rightSwipeView2;
    SwipeView rightSwipeView3;
    /**
     * Each flag is true only while its view is added to the window manager, so removeView is never
     * called on a view that was not added.
     */
    boolean leftSwipeView1IsUsed = false;
    boolean leftSwipeView2IsUsed = false;
    boolean leftSwipeView3IsUsed = false;
    boolean rightSwipeView1IsUsed = false;
    boolean rightSwipeView2IsUsed = false;
    boolean rightSwipeView3IsUsed = false;

    WindowManager wm = null;
    Display display = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because the id check and the swipe width below both read
        // currentConfigData.
        loadConfiguration();

        // If this is the very first usage of this service, create and save new uuids for the swipe launcher views
        if (currentConfigData.swipeLauncherIds[0] == 0) {
            for (int i = 0; i < 6; i++) {
                currentConfigData.swipeLauncherIds[i] = Math.abs(UUID.randomUUID().hashCode());
            }

            SharedPreferences prefs = getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            Gson gson = new Gson();
            editor.putString("additionalConfig", gson.toJson(currentConfigData));

            // commit writes the preferences synchronously, so the new ids are stored before any
            // strip can use them.
            editor.commit();
        }


        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // minimum swipe distance: a sixth of the display width plus up to half the width depending on the sensitivity
        int swipeWidth = ((display.getWidth()/6) + (((100-currentConfigData.swipeSensitivity)*(display.getWidth()/2)) / 100));
        // Views 1 to 3 on each side take ids 0 to 2 (left) and 3 to 5 (right). Each view uses its
        // id later to find its own settings row.
        leftSwipeView1 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[0]);
        leftSwipeView2 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[1]);
        leftSwipeView3 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[2]);
        rightSwipeView1 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[3]);
        rightSwipeView2 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[4]);
        rightSwipeView3 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[5]);

        resetLayout();
    }

    /**
     * Removes every attached strip, then re-adds strips for the current display size. This makes
     * it safe to call repeatedly, for example after each configuration change.
     */
    private void resetLayout() {
        if (leftSwipeView1IsUsed) {
            wm.removeView(leftSwipeView1);
            leftSwipeView1IsUsed = false;
        }
        if (leftSwipeView2IsUsed) {
            wm.removeView(leftSwipeView2);
            leftSwipeView2IsUsed = false;
        }
        if (leftSwipeView3IsUsed) {
            wm.removeView(leftSwipeView3);
            leftSwipeView3IsUsed = false;
        }
        if (rightSwipeView1IsUsed) {
            wm.removeView(rightSwipeView1);
            rightSwipeView1IsUsed = false;
        }
        if (rightSwipeView2IsUsed) {
            wm.removeView(rightSwipeView2);
            rightSwipeView2IsUsed = false;
        }
        if (rightSwipeView3IsUsed) {
            wm.removeView(rightSwipeView3);
            rightSwipeView3IsUsed = false;
        }


        // display height minus 25dp
        int swipeAreaHeight = display.getHeight() - (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);

        // One params object is reused for all strips on the left. Height and the flags stay the
        // same between strips, and only width and gravity change. The flags let touches outside a
        // strip reach the windows below, and they stop the strip from taking focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (currentConfigData.areaLeftCount == 1) {
            params.height = swipeAreaHeight;
            // A disabled area is still added, but with width 0. Its flag is set either way, so
            // removal stays in step with what was added.
            params.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.LEFT;

            leftSwipeView1IsUsed = true;
            // The top value is the strip's offset from the top of the swipe area. The touch
            // handler adds it to the in-view Y to get a screen-level Y.
            leftSwipeView1.setTopValue(0);
            wm.addView(leftSwipeView1, params);
        }
        else if (currentConfigData.areaLeftCount == 2) {
            params.height = swipeAreaHeight / 2;
            params.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            leftSwipeView1IsUsed = true;
            leftSwipeView1.setTopValue(0);
            wm.addView(leftSwipeView1, params);

            params.width = currentConfigData.areaLeft2Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            leftSwipeView2IsUsed = true;
            leftSwipeView2.setTopValue(params.height);
            // The second strip reuses the halved height, so its top is one half-height down. For
            // example, an area of 1845 gives 922 and 922, with tops 0 and 922.
            wm.addView(leftSwipeView2, params);
        }
        else if (currentConfigData.areaLeftCount == 3) {
            params.height = swipeAreaHeight / 3;
            params.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            leftSwipeView1IsUsed = true;
            leftSwipeView1.setTopValue(0);
            wm.addView(leftSwipeView1, params);

            params.width = currentConfigData.areaLeft2Enabled ? currentConfigData.swipeAreaSize : 0;
            // The middle strip has only horizontal gravity. It sits between the top and bottom
            // strips, and its top value is one third of the height.
            params.gravity = Gravity.LEFT;
            leftSwipeView2IsUsed = true;
            leftSwipeView2.setTopValue(params.height);
            wm.addView(leftSwipeView2, params);

            params.width = currentConfigData.areaLeft3Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            leftSwipeView3IsUsed = true;
            // For example, an area of 1845 split in three gives strips of 615 px, with tops 0, 615
            // and 1230. A count outside 1 to 3 adds no strip on that side.
            leftSwipeView3.setTopValue(params.height * 2);
            wm.addView(leftSwipeView3, params);
        }

        // The right side gets a fresh params object instead of reusing the one already handed to
        // addView for the left strips.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (currentConfigData.areaRightCount == 1) {
            params.height = swipeAreaHeight;
            params.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setTopValue(0);
            wm.addView(rightSwipeView1, params);
        }
        else if (currentConfigData.areaRightCount == 2) {
            params.height = swipeAreaHeight / 2;
            params.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setTopValue(0);
            wm.addView(rightSwipeView1, params);

            params.width = currentConfigData.areaRight2Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            rightSwipeView2IsUsed = true;
            rightSwipeView2.setTopValue(params.height);
            wm.addView(rightSwipeView2, params);
        }
        else if (currentConfigData.areaRightCount == 3) {
            params.height = swipeAreaHeight / 3;
            params.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setTopValue(0);
            wm.addView(rightSwipeView1, params);

            params.width = currentConfigData.areaRight2Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT;
            rightSwipeView2IsUsed = true;
            rightSwipeView2.setTopValue(params.height);
            wm.addView(rightSwipeView2, params);

            params.width = currentConfigData.areaRight3Enabled ? currentConfigData.swipeAreaSize : 0;
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            rightSwipeView3IsUsed = true;
            rightSwipeView3.setTopValue(params.height * 2);
            wm.addView(rightSwipeView3, params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // just redraw the whole view
        resetLayout();
    }

    private void loadConfiguration() {
        SharedPreferences prefs = getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE);
        // A missing key falls back to a default AdditionalConfigData. That default then goes
        // through the first-run id creation in onCreate.
        String additionalConfiguration = prefs.getString("additionalConfig", null);

        if (additionalConfiguration != null) {
            Gson gson = new Gson();
            currentConfigData = gson.fromJson(additionalConfiguration, AdditionalConfigData.class);
        }
        else {
            currentConfigData = new AdditionalConfigData();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (leftSwipeView1IsUsed) {
            wm.removeView(leftSwipeView1);
            leftSwipeView1IsUsed = false;
        }
        if (leftSwipeView2IsUsed) {
            wm.removeView(leftSwipeView2);
            leftSwipeView2IsUsed = false;
        }
        if (leftSwipeView3IsUsed) {
            wm.removeView(leftSwipeView3);
            leftSwipeView3IsUsed = false;
        }
        if (rightSwipeView1IsUsed) {
            wm.removeView(rightSwipeView1);
            rightSwipeView1IsUsed = false;
        }
        if (rightSwipeView2IsUsed) {
            wm.removeView(rightSwipeView2);
            rightSwipeView2IsUsed = false;
        }
        if (rightSwipeView3IsUsed) {
            wm.removeView(rightSwipeView3);
            rightSwipeView3IsUsed = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service offers no binding and is only started.
        return null;
    }

    /**
     * One edge strip. It records where a touch began and fires a single launch once the finger has
     * moved far enough sideways.
     */
    class SwipeView extends ViewGroup {

        /**
         * X of the touch that began the gesture, in the view's own coordinates.
         */
        private int globalTouchPositionX = 0;
        private int currentTouchPositionX = 0;
        /**
         * Minimum horizontal distance in pixels before a launch. It is set from the value computed
         * in onCreate.
         */
        private int swipeWidth = 100;
        private int top = 0;
        private int launcherPosition = LEFT_LAUNCHER;
        /**
         * Set after a launch and cleared on the next down event, so one gesture cannot open the
         * launcher twice.
         */
        private boolean launched = false;
        /**
         * Id of this strip's launcher. It selects the settings row and is also sent as the intent
         * action.
         */
        int uuid = 0;

        public SwipeView(Context context, int swipeWidth, int launcherPosition, int uuid) {
            super(context);
            this.swipeWidth = swipeWidth;
            this.launcherPosition = launcherPosition;
            this.uuid = uuid;
        }

        public void setTopValue(int top) {
            this.top = top;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    globalTouchPositionX = (int) event.getX(0);
                    launched = false;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    currentTouchPositionX = (int) event.getX(0);
                    // The absolute difference counts movement in either direction. For example, a
                    // touch that goes down at x = 10 and moves to x = 200 gives 190, which
                    // launches when swipeWidth is 180.
                    int currentSwipeWidth = Math.abs(globalTouchPositionX - currentTouchPositionX);
                    // This fires once per gesture: further moves in the same swipe start nothing
                    // until the next finger goes down.
                    if (!launched && currentSwipeWidth > swipeWidth) {
                        launched = true;

                        // Converts the in-view Y into a screen-level Y. For example, touching 100
                        // px into the middle of three 615 px strips gives 715.
                        int swipeYPosition = (int) (top + event.getY(0));

                        // check whether to start the fullscreen activity
                        ConfigData configData = new ConfigData();

                        Cursor dbCursor = null;
                        ContentResolver resolver = getContentResolver();
                        // Appends this strip's id to the configuration URI, so each strip reads
                        // only its own row.
                        Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, uuid);
                        try {
                            dbCursor = resolver.query(uri, null, null, null, null);
                            if (dbCursor != null && dbCursor.moveToFirst()) {
                                String configValue = dbCursor.getString(dbCursor.getColumnIndex("data"));

                                // Read database serialized values back into the json object
                                if (configValue != null) {
                                    Gson gson = new Gson();
                                    configData = gson.fromJson(configValue, ConfigData.class);
                                }
                            }
                        } catch (Exception e) {
                            // don't care
                        } finally {
                            if (dbCursor != null) {
                                dbCursor.close();
                            }
                        }

                        Intent intent;
                        // The per-launcher setting chooses which of the two activity classes to
                        // open.
                        if (configData.forceFullscreen) {
                            intent = new Intent(getBaseContext(), CircleLauncherActivityFullscreen.class);
                        }
                        else {
                            intent = new Intent(getBaseContext(), CircleLauncherActivity.class);
                        }
                        // use the launcher id as intent action
                        intent.setAction(String.valueOf(uuid));

                        Rect sourceBounds;
                        int width = display.getWidth();
                        int height = display.getHeight();
                        // Bounds form a square-ish box whose half-size is one eighth of the
                        // display height, centred vertically on the swipe point. For example, with
                        // height 1920 the half-size is 240, and a left swipe at y 900 gives (0,
                        // 660, 240, 1140). With width 1080, a right swipe gives (840, 660, 1080,
                        // 1140).
                        int size = height / 8;
                        if (launcherPosition == LEFT_LAUNCHER) {
                            sourceBounds = new Rect(0, swipeYPosition - size, size, swipeYPosition + size);
                        }
                        else {
                            sourceBounds = new Rect(width - size, swipeYPosition - size, width, swipeYPosition + size);
                        }
                        intent.setSourceBounds(sourceBounds);
                        // The start comes from an application context rather than an activity,
                        // which is why the new-task flag is set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("de.beltano.circlelauncher.base.clVersion", 3);
                        getApplication().startActivity(intent);

                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Only the current X is reset here; the launch flag is cleared only when the
                    // next finger goes down.
                    currentTouchPositionX = 0;
                }
                break;
            }

            return false;
        }
    }
}
