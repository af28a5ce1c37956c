/*
 * Lets the user set up the swipe areas, their width and sensitivity, and the helper activity.
 * Everything lives in one AdditionalConfigData object, read from and written back to shared
 * preferences as JSON. onCreate loads that object, builds a list of entries and draws a preview of
 * the enabled areas; tapping an entry opens a dialog or toggles the helper. The area dialog edits
 * the shared object live and restores a snapshot on cancel, while the width and sensitivity
 * dialogs write only on OK. The swipe detector service is stopped while this activity is in front
 * and started again when it leaves.
 */
package de.beltano.circlelauncher;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.InfoItem;
import de.beltano.circlelauncher.base.list.Item;
import de.beltano.circlelauncher.base.list.SectionItem;

import java.util.ArrayList;

public class SwipeConfigActivity extends ListActivity {

  private static final String TAG = SwipeConfigActivity.class.getSimpleName();

  /**
   * Preferences file holding the JSON configuration; it is assigned in onCreate before
   * loadConfiguration reads it, so loading and saving both depend on onCreate having run first.
   */
  private SharedPreferences settings = null;

  /**
   * Preview images of the three left and three right areas in the activity's own layout;
   * refreshListAreas sets them, so they must be looked up before its first call.
   */
  ImageView slideLeft1ImageView;
  ImageView slideLeft2ImageView;
  ImageView slideLeft3ImageView;
  ImageView slideRight1ImageView;
  ImageView slideRight2ImageView;
  ImageView slideRight3ImageView;
  /**
   * Rows and checkboxes of the areas dialog, looked up again each time that dialog opens;
   * refreshAreaDialog dereferences them, so it is only called once a dialog view has been
   * inflated. In a checkbox name the first digit is the number of areas in the row and the second
   * the area within that row, matching the arguments its listener passes to updateSelection.
   */
  LinearLayout areaLeft1LinearLayout;
  LinearLayout areaLeft2LinearLayout;
  LinearLayout areaLeft3LinearLayout;
  LinearLayout areaRight1LinearLayout;
  LinearLayout areaRight2LinearLayout;
  LinearLayout areaRight3LinearLayout;
  CheckBox areaLeft11checkBox;
  CheckBox areaLeft21checkBox;
  CheckBox areaLeft22checkBox;
  CheckBox areaLeft31checkBox;
  CheckBox areaLeft32checkBox;
  CheckBox areaLeft33checkBox;
  CheckBox areaRight11checkBox;
  CheckBox areaRight21checkBox;
  CheckBox areaRight22checkBox;
  CheckBox areaRight31checkBox;
  CheckBox areaRight32checkBox;
  CheckBox areaRight33checkBox;
  /**
   * Set while refreshAreaDialog calls setChecked, which fires the checkbox listeners; the
   * listeners skip their work while it is true, so clearing the boxes of inactive rows does not
   * feed back into updateSelection and wipe the selection.
   */
  private boolean updateUI = false;

  /**
   * Single working copy of all settings; the dialogs edit it in place and saveConfiguration writes
   * all of it at once.
   */
  private AdditionalConfigData currentConfigData;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("SwipeConfigActivity", "onCreate");
    super.onCreate(savedInstanceState);

    settings = getSharedPreferences("de.beltano.circlelauncher", MODE_PRIVATE);

    // Loaded before the list is built, because the helper entry takes its checked state from this
    // configuration.
    loadConfiguration();

    setContentView(R.layout.listview_swipe_config);

    slideLeft1ImageView = (ImageView) findViewById(R.id.slideLeft1ImageView);
    slideLeft2ImageView = (ImageView) findViewById(R.id.slideLeft2ImageView);
    slideLeft3ImageView = (ImageView) findViewById(R.id.slideLeft3ImageView);
    slideRight1ImageView = (ImageView) findViewById(R.id.slideRight1ImageView);
    slideRight2ImageView = (ImageView) findViewById(R.id.slideRight2ImageView);
    slideRight3ImageView = (ImageView) findViewById(R.id.slideRight3ImageView);
    // Runs only after the six preview images are found, since it sets their images and visibility.
    refreshListAreas();

    // Section and info rows only label the list; the four entries carry the ids that
    // onListItemClick switches on, and only the helper entry is drawn as a checkbox.
    ArrayList<Item> items = new ArrayList<Item>();
    items.add(new SectionItem(getText(R.string.menu_header_swipe)));
    items.add(new InfoItem(getText(R.string.menu_message_swipe)));
    items.add(new EntryItem(Constants.MENU_SWIPE_AREAS, getText(R.string.menu_swipe_areas), getText(R.string.menu_swipe_areas_extra),
        getResources().getDrawable(R.drawable.icon_swipe_areas), EntryItem.ITEM_TYPE_DIALOG, false));
    items.add(new EntryItem(Constants.MENU_SWIPE_WIDTH, getText(R.string.menu_swipe_width), getText(R.string.menu_swipe_width_extra),
        getResources().getDrawable(R.drawable.icon_swipe_width), EntryItem.ITEM_TYPE_DIALOG, false));
    items.add(new EntryItem(Constants.MENU_SWIPE_SENSITIVITY, getText(R.string.menu_swipe_sensitivity), getText(R.string.menu_swipe_sensitivity_extra),
        getResources().getDrawable(R.drawable.icon_swipe_sensitivity), EntryItem.ITEM_TYPE_DIALOG, false));
    items.add(new SectionItem(getText(R.string.menu_header_helper_activity)));
    items.add(new InfoItem(getText(R.string.menu_message_helper)));
    items.add(new EntryItem(Constants.MENU_HELPER_ACTIVITY, getText(R.string.menu_helper_activity), getText(R.string.menu_helper_activity_extra),
        getResources().getDrawable(R.drawable.icon_helper_activity), EntryItem.ITEM_TYPE_CHECKBOX, currentConfigData.helperActivityEnabled));
    EntryAdapter adapter = new EntryAdapter(this, items);
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView parent, View view, int position, long id) {
    super.onListItemClick(parent, view, position, id);
    Item listItem = (Item) parent.getAdapter().getItem(position);
    // Rows that are not sections are cast to EntryItem and dispatched on their id; ids not handled
    // below fall to the default branch and do nothing.
    if (!listItem.isSection()) {
      EntryItem entryItem = (EntryItem) listItem;
      switch (entryItem.id) {
      case Constants.MENU_SWIPE_AREAS:
        AlertDialog.Builder swipeAreasBuilder = new AlertDialog.Builder(this);
        swipeAreasBuilder.setTitle(R.string.dialog_title_swipe_areas);
        LayoutInflater swipeAreasFactory = LayoutInflater.from(this);
        final View swipeAreasView = swipeAreasFactory.inflate(R.layout.dialog_swipe_areas, null);
        // Snapshot of the area settings taken before any box is touched; the checkbox listeners
        // change currentConfigData directly, so this is what cancelling restores.
        final int currentAreaLeftCount = currentConfigData.areaLeftCount;
        final boolean currentAreaLeft1Enabled = currentConfigData.areaLeft1Enabled;
        final boolean currentAreaLeft2Enabled = currentConfigData.areaLeft2Enabled;
        final boolean currentAreaLeft3Enabled = currentConfigData.areaLeft3Enabled;
        final int currentAreaRightCount = currentConfigData.areaRightCount;
        final boolean currentAreaRight1Enabled = currentConfigData.areaRight1Enabled;
        final boolean currentAreaRight2Enabled = currentConfigData.areaRight2Enabled;
        final boolean currentAreaRight3Enabled = currentConfigData.areaRight3Enabled;
        areaLeft1LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaLeft1LinearLayout);
        areaLeft2LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaLeft2LinearLayout);
        areaLeft3LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaLeft3LinearLayout);
        areaLeft31checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft31checkBox);
        // Each listener passes its side (1 left, 2 right), row size and area number, then redraws
        // the dialog so the row that now matches the side's area count is highlighted.
        areaLeft31checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 3, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaLeft32checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft32checkBox);
        areaLeft32checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 3, 2, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaLeft33checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft33checkBox);
        areaLeft33checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 3, 3, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaLeft21checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft21checkBox);
        areaLeft21checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 2, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaLeft22checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft22checkBox);
        areaLeft22checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 2, 2, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaLeft11checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaLeft11checkBox);
        areaLeft11checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(1, 1, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight1LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaRight1LinearLayout);
        areaRight2LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaRight2LinearLayout);
        areaRight3LinearLayout = (LinearLayout) swipeAreasView.findViewById(R.id.areaRight3LinearLayout);
        areaRight31checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight31checkBox);
        areaRight31checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 3, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight32checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight32checkBox);
        areaRight32checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 3, 2, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight33checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight33checkBox);
        areaRight33checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 3, 3, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight21checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight21checkBox);
        areaRight21checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 2, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight22checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight22checkBox);
        areaRight22checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 2, 2, isChecked);
              refreshAreaDialog();
            }
          }
        });
        areaRight11checkBox = (CheckBox) swipeAreasView.findViewById(R.id.areaRight11checkBox);
        areaRight11checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updateUI) {
              updateSelection(2, 1, 1, isChecked);
              refreshAreaDialog();
            }
          }
        });
        // Draws the initial state before the dialog is shown; the updateUI guard keeps these
        // setChecked calls from firing the listeners just attached.
        refreshAreaDialog();
        swipeAreasBuilder.setView(swipeAreasView);
        // Puts the snapshot back into the working object; nothing is saved here, so the stored
        // preferences still hold the values from before the dialog opened.
        final DialogInterface.OnClickListener resetAreas = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // reset settings
            currentConfigData.areaLeftCount = currentAreaLeftCount;
            currentConfigData.areaLeft1Enabled = currentAreaLeft1Enabled;
            currentConfigData.areaLeft2Enabled = currentAreaLeft2Enabled;
            currentConfigData.areaLeft3Enabled = currentAreaLeft3Enabled;
            currentConfigData.areaRightCount = currentAreaRightCount;
            currentConfigData.areaRight1Enabled = currentAreaRight1Enabled;
            currentConfigData.areaRight2Enabled = currentAreaRight2Enabled;
            currentConfigData.areaRight3Enabled = currentAreaRight3Enabled;
          }
        };
        // Without the cancel listener below, leaving the dialog by Back would keep the live edits
        // in memory, and a later save from another entry would store them.
        swipeAreasBuilder.setNegativeButton(R.string.button_cancel, resetAreas);
        // Back and a tap outside the dialog cancel it; they reset the areas as the cancel button does.
        swipeAreasBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            resetAreas.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
          }
        });
        swipeAreasBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // save to properties
            saveConfiguration();
            // OK keeps the live edits, writes them out, and then redraws the preview images in the
            // list to match.
            refreshListAreas();
          }
        });
        AlertDialog swipeAreasAlert = swipeAreasBuilder.create();
        swipeAreasAlert.show();
        break;

      // Sensitivity and width reuse one seek bar layout, each with an offset so the bar starts at
      // zero.
      case Constants.MENU_SWIPE_SENSITIVITY:
        AlertDialog.Builder swipeSensitivityBuilder = new AlertDialog.Builder(this);
        swipeSensitivityBuilder.setTitle(R.string.dialog_title_swipe_sensitivity);
        LayoutInflater swipeSensitivityFactory = LayoutInflater.from(this);
        final View swipeSensitivityView = swipeSensitivityFactory.inflate(R.layout.dialog_seekbar_checkbox, null);
        final TextView swipeSensitivityTextView = (TextView) swipeSensitivityView.findViewById(R.id.dialog_textview);
        // The label shows the stored value rounded down to a multiple of ten, e.g. 57 gives 50 %.
        // The bar runs 0 to 8 and maps to (progress + 2) * 10, that is 20 % to 100 %, so 57 starts
        // at progress 3.
        swipeSensitivityTextView.setText(((currentConfigData.swipeSensitivity / 10) * 10) + " %");
        final SeekBar swipeSensitivitySeekBar = (SeekBar) swipeSensitivityView.findViewById(R.id.dialog_seekbar);
        swipeSensitivitySeekBar.setMax(8);
        swipeSensitivitySeekBar.setProgress((currentConfigData.swipeSensitivity / 10) - 2);
        swipeSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the label follows the bar; the value is applied on OK, so cancelling leaves the
            // configuration untouched.
            swipeSensitivityTextView.setText(((progress + 2) * 10) + " %");
          }
        });
        swipeSensitivityBuilder.setView(swipeSensitivityView);
        swipeSensitivityBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
        swipeSensitivityBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Progress 3 stores 50; the stored value is thus a multiple of ten between 20 and 100.
            currentConfigData.swipeSensitivity = (swipeSensitivitySeekBar.getProgress() + 2) * 10;
            // save to properties
            saveConfiguration();
          }
        });
        AlertDialog swipeSensitivityAlert = swipeSensitivityBuilder.create();
        swipeSensitivityAlert.show();
        break;

      case Constants.MENU_SWIPE_WIDTH:
        AlertDialog.Builder swipeWidthBuilder = new AlertDialog.Builder(this);
        swipeWidthBuilder.setTitle(R.string.dialog_title_swipe_width);
        LayoutInflater swipeWidthFactory = LayoutInflater.from(this);
        final View swipeWidthView = swipeWidthFactory.inflate(R.layout.dialog_seekbar_checkbox, null);
        final TextView swipeWidthTextView = (TextView) swipeWidthView.findViewById(R.id.dialog_textview);
        // Width uses an offset of 20: the bar runs 0 to 80, covering sizes 20 to 100, and a stored
        // 45 starts at progress 25.
        swipeWidthTextView.setText(String.valueOf(currentConfigData.swipeAreaSize));
        final SeekBar swipeWidthSeekBar = (SeekBar) swipeWidthView.findViewById(R.id.dialog_seekbar);
        swipeWidthSeekBar.setMax(80);
        swipeWidthSeekBar.setProgress(currentConfigData.swipeAreaSize - 20);
        swipeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            swipeWidthTextView.setText(String.valueOf(progress + 20));
          }
        });
        swipeWidthBuilder.setView(swipeWidthView);
        swipeWidthBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
        swipeWidthBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // The offset is added back, so progress 25 stores 45.
            currentConfigData.swipeAreaSize = swipeWidthSeekBar.getProgress() + 20;
            // save to properties
            saveConfiguration();
          }
        });
        AlertDialog swipeWidthAlert = swipeWidthBuilder.create();
        swipeWidthAlert.show();
        break;

      case Constants.MENU_HELPER_ACTIVITY:
        // The flag is flipped first so updateMenuEntry shows and saves the new state; then both
        // assist components are switched to match it.
        currentConfigData.helperActivityEnabled = !currentConfigData.helperActivityEnabled;
        updateMenuEntry(entryItem, currentConfigData.helperActivityEnabled);
        // enable or disable the assist activities
        PackageManager pm = getPackageManager();
        ComponentName assistComponent = new ComponentName(this, CircleLauncherAssistActivity.class);
        ComponentName samsungAssistComponent = new ComponentName(this, CircleLauncherAssistForSamsungActivity.class);
        if (currentConfigData.helperActivityEnabled) {
          // DONT_KILL_APP keeps the running process alive while a component's enabled state
          // changes; both assist activities are set to the same state in each branch.
          pm.setComponentEnabledSetting(assistComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
          pm.setComponentEnabledSetting(samsungAssistComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
          pm.setComponentEnabledSetting(assistComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
          pm.setComponentEnabledSetting(samsungAssistComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        break;

      default:
        break;
      }
    }
  }

  // areaType 1 is the left side, any other value the right side
  private void updateSelection(int areaType, int areaCount, int areaNumber, boolean isChecked) {
    // Only one row per side keeps a selection: a box from a row of a different size than the
    // current count clears all three flags first. Then the chosen flag is set, and the count
    // becomes the row size, or 0 once no flag is left. E.g. left count 2 with areas 1 and 2 on;
    // checking the first box of the three-area row gives count 3 with only area 1 on.
    if (areaType == 1) {
      if (areaCount != currentConfigData.areaLeftCount) {
        currentConfigData.areaLeft1Enabled = false;
        currentConfigData.areaLeft2Enabled = false;
        currentConfigData.areaLeft3Enabled = false;
      }
      if (areaNumber == 1) {
        currentConfigData.areaLeft1Enabled = isChecked;
      } else if (areaNumber == 2) {
        currentConfigData.areaLeft2Enabled = isChecked;
      } else if (areaNumber == 3) {
        currentConfigData.areaLeft3Enabled = isChecked;
      }
      // Unchecking the last box of a row turns that side off with count 0.
      if (!currentConfigData.areaLeft1Enabled && !currentConfigData.areaLeft2Enabled && !currentConfigData.areaLeft3Enabled) {
        currentConfigData.areaLeftCount = 0;
      } else {
        currentConfigData.areaLeftCount = areaCount;
      }
    } else {
      // The right side follows the same rules with its own three flags and count.
      if (areaCount != currentConfigData.areaRightCount) {
        currentConfigData.areaRight1Enabled = false;
        currentConfigData.areaRight2Enabled = false;
        currentConfigData.areaRight3Enabled = false;
      }
      if (areaNumber == 1) {
        currentConfigData.areaRight1Enabled = isChecked;
      } else if (areaNumber == 2) {
        currentConfigData.areaRight2Enabled = isChecked;
      } else if (areaNumber == 3) {
        currentConfigData.areaRight3Enabled = isChecked;
      }
      if (!currentConfigData.areaRight1Enabled && !currentConfigData.areaRight2Enabled && !currentConfigData.areaRight3Enabled) {
        currentConfigData.areaRightCount = 0;
      } else {
        currentConfigData.areaRightCount = areaCount;
      }
    }
  }

  /**
   * Stores the state in the entry, redraws the visible rows so the checkbox shows it, and saves
   * the whole configuration.
   */
  protected void updateMenuEntry(EntryItem entry, boolean status) {
    entry.checked = status;
    getListView().invalidateViews();
    saveConfiguration();
  }

  private void refreshAreaDialog() {
    // A row is highlighted only when its size equals the side's area count, and every other row is
    // shown inactive with its boxes cleared. The row of size n mirrors flags 1 to n, so one flag
    // drives a box in each row, but only the active row shows it checked. A count of 0 leaves
    // every row inactive.
    updateUI = true;
    if (currentConfigData.areaLeftCount == 1) {
      areaLeft1LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaLeft11checkBox.setChecked(currentConfigData.areaLeft1Enabled);
    } else {
      areaLeft1LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaLeft11checkBox.setChecked(false);
    }
    if (currentConfigData.areaLeftCount == 2) {
      areaLeft2LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaLeft21checkBox.setChecked(currentConfigData.areaLeft1Enabled);
      areaLeft22checkBox.setChecked(currentConfigData.areaLeft2Enabled);
    } else {
      areaLeft2LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaLeft21checkBox.setChecked(false);
      areaLeft22checkBox.setChecked(false);
    }
    if (currentConfigData.areaLeftCount == 3) {
      areaLeft3LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaLeft31checkBox.setChecked(currentConfigData.areaLeft1Enabled);
      areaLeft32checkBox.setChecked(currentConfigData.areaLeft2Enabled);
      areaLeft33checkBox.setChecked(currentConfigData.areaLeft3Enabled);
    } else {
      areaLeft3LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaLeft31checkBox.setChecked(false);
      areaLeft32checkBox.setChecked(false);
      areaLeft33checkBox.setChecked(false);
    }
    if (currentConfigData.areaRightCount == 1) {
      areaRight1LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaRight11checkBox.setChecked(currentConfigData.areaRight1Enabled);
    } else {
      areaRight1LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaRight11checkBox.setChecked(false);
    }
    if (currentConfigData.areaRightCount == 2) {
      areaRight2LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaRight21checkBox.setChecked(currentConfigData.areaRight1Enabled);
      areaRight22checkBox.setChecked(currentConfigData.areaRight2Enabled);
    } else {
      areaRight2LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaRight21checkBox.setChecked(false);
      areaRight22checkBox.setChecked(false);
    }
    if (currentConfigData.areaRightCount == 3) {
      areaRight3LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
      areaRight31checkBox.setChecked(currentConfigData.areaRight1Enabled);
      areaRight32checkBox.setChecked(currentConfigData.areaRight2Enabled);
      areaRight33checkBox.setChecked(currentConfigData.areaRight3Enabled);
    } else {
      areaRight3LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
      areaRight31checkBox.setChecked(false);
      areaRight32checkBox.setChecked(false);
      areaRight33checkBox.setChecked(false);
    }
    // Cleared only after every setChecked, so later taps by the user reach updateSelection again.
    updateUI = false;
  }

  private void refreshListAreas() {
    // Each preview image shows whether its area flag is set. A count of 1 or 2 hides the images
    // beyond the count; any other count, including 0, shows all three.
    slideLeft1ImageView.setImageResource(currentConfigData.areaLeft1Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    slideLeft2ImageView.setImageResource(currentConfigData.areaLeft2Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    slideLeft3ImageView.setImageResource(currentConfigData.areaLeft3Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    if (currentConfigData.areaLeftCount == 1) {
      this.slideLeft1ImageView.setVisibility(View.VISIBLE);
      this.slideLeft2ImageView.setVisibility(View.GONE);
      this.slideLeft3ImageView.setVisibility(View.GONE);
    } else if (currentConfigData.areaLeftCount == 2) {
      this.slideLeft1ImageView.setVisibility(View.VISIBLE);
      this.slideLeft2ImageView.setVisibility(View.VISIBLE);
      this.slideLeft3ImageView.setVisibility(View.GONE);
    } else {
      this.slideLeft1ImageView.setVisibility(View.VISIBLE);
      this.slideLeft2ImageView.setVisibility(View.VISIBLE);
      this.slideLeft3ImageView.setVisibility(View.VISIBLE);
    }
    // Same rules for the right side with its own flags and count.
    slideRight1ImageView.setImageResource(currentConfigData.areaRight1Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    slideRight2ImageView.setImageResource(currentConfigData.areaRight2Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    slideRight3ImageView.setImageResource(currentConfigData.areaRight3Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
    if (currentConfigData.areaRightCount == 1) {
      this.slideRight1ImageView.setVisibility(View.VISIBLE);
      this.slideRight2ImageView.setVisibility(View.GONE);
      this.slideRight3ImageView.setVisibility(View.GONE);
    } else if (currentConfigData.areaRightCount == 2) {
      this.slideRight1ImageView.setVisibility(View.VISIBLE);
      this.slideRight2ImageView.setVisibility(View.VISIBLE);
      this.slideRight3ImageView.setVisibility(View.GONE);
    } else {
      this.slideRight1ImageView.setVisibility(View.VISIBLE);
      this.slideRight2ImageView.setVisibility(View.VISIBLE);
      this.slideRight3ImageView.setVisibility(View.VISIBLE);
    }
  }

  private void loadConfiguration() {
    // The whole configuration is one JSON string under the key additionalConfig; when it is absent
    // a new AdditionalConfigData with its own defaults is used.
    String additionalConfigJson = settings.getString("additionalConfig", null);
    if (additionalConfigJson != null) {
      // restore configuration from json
      Gson gson = new Gson();
      currentConfigData = gson.fromJson(additionalConfigJson, AdditionalConfigData.class);
    } else {
      // nothing stored yet, use defaults
      currentConfigData = new AdditionalConfigData();
    }
  }

  private void saveConfiguration() {
    // Serializes the entire object, so each call writes every setting; commit writes synchronously
    // before returning.
    SharedPreferences.Editor editor = settings.edit();
    // save configuration as json
    Gson gson = new Gson();
    editor.putString("additionalConfig", gson.toJson(currentConfigData));
    editor.commit();
  }

  @Override
  protected void onResume() {
    // Paired with onPause, which starts the service again; the service is stopped on every resume,
    // so it stays off for as long as this activity is in the foreground.
    super.onResume();
    // stop swipe detector when in setup menu
    Intent swipeDetectorIntent = new Intent(this, CircleLauncherSwipeDetectorService.class);
    stopService(swipeDetectorIntent);
  }

  @Override
  public void onPause() {
    super.onPause();
    Intent swipeDetectorIntent = new Intent(this, CircleLauncherSwipeDetectorService.class);
    // Restarts the swipe detector whenever the activity leaves the foreground, undoing the stop in
    // onResume.
    startService(swipeDetectorIntent);
  }

}
