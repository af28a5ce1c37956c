/*
 * Lets the user choose which launcher apps are selected and returns the choice as two
 * colon-separated string extras. onCreate decodes the incoming selection into a name-to-position
 * map and starts BackgroundTask. That task lists launcher activities on a worker thread, marks
 * those found in the map and hands the list to updateListData on the UI thread. updateListData
 * puts selected apps first, each group A–Z, binds the adapter and ticks the selected rows. Search
 * filtering, the scroll letter overlay and saving on Back act only after that adapter exists.
 */
package de.beltano.circlelauncher;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherAppSelectionListAdapter;
import de.beltano.circlelauncher.base.CircleLauncherCache;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Apps selection list.
 */
public class CircleLauncherSelectAppsActivity extends ListActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "CircleLauncherSelectAppsActivity";

    /**
     * A single Runnable instance, so onScroll can cancel the pending hide with removeCallbacks
     * before posting it again.
     */
    private RemoveWindow removeWindow = new RemoveWindow();
    private WindowManager windowManager;
    private TextView dialogText;

    Handler handler = new Handler();
    /**
     * True while the letter overlay is visible; onScroll and removeWindow toggle it.
     */
    private boolean showing;
    /**
     * Gates onScroll. It is set by the posted overlay setup and by onResume, and cleared in
     * onPause and onDestroy.
     */
    private boolean ready;
    /**
     * The letter shown last; onScroll re-shows a hidden overlay only when the letter differs from
     * it.
     */
    private char prevLetter = Character.MIN_VALUE;

    String selectedAppsConfigParam = "";
    String itemOrderConfigParam = "";

    String[] itemOrderEntries = null;
    /**
     * Maps each incoming app name ("package#activity") to its item position; doInBackground checks
     * every listed app against it.
     */
    HashMap<String, Integer> selectedAppsEntriesList = null;
    ArrayList<AppInfo> appInfos = null;
    Collator collator = null;

    BackgroundTask backgroundTask;
    RelativeLayout waitLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        collator = Collator.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra") != null) {
                selectedAppsConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra");
            }
            if (intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
                itemOrderConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
            }
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        setContentView(R.layout.listview_search);
        setTitle(R.string.dialog_title_apps);
        waitLayer = (RelativeLayout) findViewById(R.id.waitLayer);

        getListView().setItemsCanFocus(false);
        getListView().setOnScrollListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        dialogText = (TextView) inflate.inflate(R.layout.list_position, null);
        dialogText.setVisibility(View.INVISIBLE);

        // Runs later on the UI thread, after onCreate has returned, and adds the overlay TextView
        // as its own window.
        handler.post(new Runnable() {

            public void run() {
                ready = true;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT
                );
                windowManager.addView(dialogText, lp);
            }
        });

        // String.split drops trailing empty strings, so "a#A:b#B:" gives two entries, and an empty
        // parameter gives one empty entry.
        String[] selectedAppsEntries = selectedAppsConfigParam.split(":");
        itemOrderEntries = itemOrderConfigParam.split(":");
        selectedAppsEntriesList = new HashMap<String, Integer>();
        for (int i = 0; i < selectedAppsEntries.length; i++) {
            // A position that is missing or does not parse falls back to MAX_VALUE. Example:
            // selected "a:b:" with order "0:x:" maps a to 0 and b to MAX_VALUE.
            int itemPos = Integer.MAX_VALUE;
            if (itemOrderEntries.length > i) {
                try {
                    itemPos = Integer.parseInt(itemOrderEntries[i]);
                } catch (Exception e) {
                }
            }
            selectedAppsEntriesList.put(selectedAppsEntries[i], itemPos);
        }

        // add change listener to input search field
        EditText et = (EditText) findViewById(R.id.inputSearch);
        et.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before BackgroundTask has set the adapter, typed text filters nothing.
                if (getListAdapter() != null && ((CircleLauncherAppSelectionListAdapter) getListAdapter()).getFilter() != null) {
                    ((CircleLauncherAppSelectionListAdapter) getListAdapter()).getFilter().filter(s);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do here
            }

            public void afterTextChanged(Editable s) {
                // nothing to do here
            }
        });

        backgroundTask = new BackgroundTask();
        backgroundTask.execute();
    }

    /**
     * Catches back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is the only way to save: the selection is written out as colon-terminated lists,
        // e.g. "a#A:b#B:" with "0:3:". Before the list is shown, Back cancels and the stored
        // selection stays.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getListAdapter() != null) {
            selectedAppsConfigParam = "";
            itemOrderConfigParam = "";
            // The output follows the current sorted list order, while each item's stored item
            // position is written unchanged next to its name.
            for (int i = 0; i < appInfos.size(); i++) {
                if (appInfos.get(i).isSelectedApp()) {
                    selectedAppsConfigParam = selectedAppsConfigParam + appInfos.get(i).getAppName() + ":";
                    itemOrderConfigParam = itemOrderConfigParam + appInfos.get(i).getItemPosition() + ":";
                }
            }
            Intent intent = new Intent();
            intent.putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", selectedAppsConfigParam);
            intent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", itemOrderConfigParam);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ready = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeWindow();
        ready = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The catch covers a dialogText that was never attached, for example when the posted
            // setup did not run.
            windowManager.removeView(dialogText);
        } catch (Exception e) {
        }
        ready = false;
    }

    /**
     * Shows the first letter of the topmost visible item while scrolling.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (ready) {
            // firstVisibleItem is used as an index into appInfos. The check also skips empty
            // labels, so charAt(0) below always has a character.
            if (getListAdapter() != null && appInfos != null && firstVisibleItem >= 0 && firstVisibleItem < appInfos.size() && appInfos.get(firstVisibleItem).getAppLabel().length() > 0) {
                char firstLetter = appInfos.get(firstVisibleItem).getAppLabel().toString().toUpperCase().charAt(0);
                // While scrolling stays within one letter after the overlay has hidden, it is not
                // shown again. Example: "C" hidden, next row still "C" means it stays invisible,
                // though the text and timer are still updated.
                if (!showing && firstLetter != prevLetter) {
                    showing = true;
                    dialogText.setVisibility(View.VISIBLE);
                }
                dialogText.setText(((Character) firstLetter).toString());
                // Each scroll event restarts the 500 ms timer, so the overlay hides half a second
                // after the last scroll event.
                handler.removeCallbacks(removeWindow);
                handler.postDelayed(removeWindow, 500);
                prevLetter = firstLetter;
            }
        }
    }

    /**
     * @param scrollState
     * OnScrollListener interface method, not used
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Removes window.
     */
    private void removeWindow() {
        // Only hides the view; the window itself stays attached until onDestroy removes it.
        if (showing) {
            showing = false;
            dialogText.setVisibility(View.INVISIBLE);
        }
    }

    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The wait layer covers the list while apps load; tapping it cancels the task.
            waitLayer.setVisibility(View.VISIBLE);
            waitLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backgroundTask != null) {
                        // cancel(true) leads to onCancelled instead of onPostExecute, so the list
                        // is never built and the activity stays open behind a toast.
                        backgroundTask.cancel(true);
                    }
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // This runs on a worker thread and replaces the field that onScroll and onKeyDown read
            // on the UI thread only once onPostExecute has set the list adapter.
            appInfos = new ArrayList<AppInfo>(50);
            PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> packages = null;
            try {
                packages = pm.queryIntentActivities(mainIntent, 0);
                for (int i = 0; i < packages.size(); i++) {
                    ResolveInfo packageInfo = packages.get(i);
                    String activityName = packageInfo.activityInfo.name;
                    // Builds the "package#activity" key format used in the incoming selection map
                    // and in the cache lookup below.
                    String activityPackage = packageInfo.activityInfo.packageName + "#" + activityName;
                    String appLabel = packageInfo.loadLabel(pm).toString();

                    Drawable appIcon;
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(activityPackage);
                    appInfo.setAppLabel(appLabel);
                    if (appInfo.getAppLabel() == null) {
                        appInfo.setAppLabel("");
                    }
                    // look in cache
                    AppInfo cachedAppInfo = CircleLauncherCache.getAppInfoForApp(CircleLauncherSelectAppsActivity.this, Constants.CACHE_URI, appInfo.getAppName().toString());
                    if (cachedAppInfo != null) {
                        appIcon = cachedAppInfo.getAppIcon();
                    } else {
                        appIcon = null;
                    }
                    if (appIcon == null) {
                        appIcon = getResources().getDrawable(R.drawable.no_app_icon);
                    }
                    // Every icon is drawn in a fixed 72 by 72 pixel box.
                    appIcon.setBounds(0, 0, 72, 72);

                    appInfo.setAppIcon(appIcon);
                    if (CircleLauncherSelectAppsActivity.this.selectedAppsEntriesList.containsKey(appInfo.getAppName())) {
                        appInfo.setSelectedApp(true);
                        // Selected apps keep the position decoded in onCreate, which may be
                        // MAX_VALUE.
                        appInfo.setItemPosition(CircleLauncherSelectAppsActivity.this.selectedAppsEntriesList.get(appInfo.getAppName()));
                    }
                    CircleLauncherSelectAppsActivity.this.appInfos.add(appInfo);
                }
            } catch (Exception e) {
                // onPostExecute calls updateListData whatever this returns, so apps collected
                // before the exception are still listed.
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            waitLayer.setVisibility(View.GONE);
            Toast.makeText(CircleLauncherSelectAppsActivity.this, R.string.toast_cache_not_ready, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            waitLayer.setVisibility(View.GONE);
            updateListData();
        }
    }

    /**
     * Update list with data
     */
    private void updateListData() {
        // An empty result asks CircleLauncherUpdateService for a cache update and closes the
        // activity without returning a result.
        if (appInfos.size() != 0) {
            // Collections.sort is stable, so the second sort by selection keeps the A–Z order
            // inside each group: selected apps A–Z, then the rest A–Z.
            Collections.sort(appInfos, new AppInfoByLabelComparator());
            Collections.sort(appInfos, new AppInfoBySelectionComparator());
            // create new list adapter and bind it to the list view
            setListAdapter(new CircleLauncherAppSelectionListAdapter(CircleLauncherSelectAppsActivity.this, R.layout.list_item_multiple_choice, appInfos));
            // check all selected apps
            ListView lv = getListView();
            // Row i matches appInfos index i because the adapter was just built from this sorted
            // list.
            for (int i = 0; i < appInfos.size(); i++) {
                lv.setItemChecked(i, appInfos.get(i).isSelectedApp());
            }
        } else {
            // clean up
            appInfos = null;
            Intent intent = new Intent("de.beltano.circlelauncher.UPDATE_CACHE");
            CircleLauncherUpdateService.enqueueWork(CircleLauncherSelectAppsActivity.this, intent);
            finish();
        }
    }

    /**
     * Compares two items by location of selection: first - selected items, second - all other items
     */
    class AppInfoBySelectionComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            int returnValue = 0;
            // Returns -1 when only lhs is selected, 1 when only rhs is selected, and 0 when both
            // or neither are selected or either is null.
            if (lhs != null && rhs != null) {
                // lhs und rhs are selected -> return 0
                if (lhs.isSelectedApp() && !rhs.isSelectedApp()) {
                    returnValue = -1;
                } else if ((lhs.isSelectedApp() && rhs.isSelectedApp()) || (!lhs.isSelectedApp())) {
                    if (lhs.isSelectedApp() || !rhs.isSelectedApp()) {
                        // lhs and rhs are not selected or lhs is selected
                        returnValue = 0;
                    } else {
                        returnValue = 1;
                    }
                }
            } else {
                // one item is not defined -> they are equal
            }
            return returnValue;
        }
    }

    /**
     * Compares two items by app label: A - Z
     */
    class AppInfoByLabelComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            int returnValue = 0;
            if (lhs != null && lhs.getAppLabel() != null && rhs != null && rhs.getAppLabel() != null) {
                // Collator.getInstance gives the default locale's ordering; case-insensitive
                // comparison is the fallback when no collator is set.
                if (collator != null) {
                    returnValue = collator.compare(lhs.getAppLabel().toString(), rhs.getAppLabel().toString());
                } else {
                    returnValue = lhs.getAppLabel().toString().compareToIgnoreCase(rhs.getAppLabel().toString());
                }
            } else {
                // one item is not defined -> they are equal
            }
            return returnValue;
        }
    }
}
