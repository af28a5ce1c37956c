/*
 * Turns a scrolling settings list into the editor for one circle launcher configuration, held in
 * the shared configData object. updateMenuStructure fills the list for the page named by
 * menuState, and onListItemClick switches on the clicked entry's id to toggle a flag, change page,
 * open a dialog or color picker, or start a picker activity whose answer comes back through
 * onActivityResult. Nearly every confirmed change ends in saveConfiguration, which turns
 * configData into JSON with Gson and writes it to the content provider row keyed by widgetId under
 * configurationUri. Named backups are separate rows under backupUri, added, loaded and removed by
 * saveCurrentConfiguration, restoreCurrentConfiguration and deleteConfiguration. configurationUri,
 * backupUri, widgetId and clVersion need their real values before the first menu build, because
 * every build saves and chooses its entries from them.
 */
package de.beltano.circlelauncher.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;
import de.beltano.circlelauncher.base.list.SectionItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration activity for the circle launcher widget app widget.
 */
public class CircleLauncherWidgetConfigureBase extends ListActivity {

    /**
     * Log tag
     */
    private static final String TAG = "CircleLauncherWidgetConfigureBase";

    /**
     * Identifier for the ID of widget we are configuring.
     */
    protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Version code of this circle launcher app version.
     */
    protected int clVersion = 0;

    /**
     * Configuration data for the widget being configured
     */
    protected ConfigData configData = new ConfigData();

    /**
     * Additional configuration data for the widget being configured
     */
    protected AdditionalConfigData additionalConfigData = new AdditionalConfigData();

    /**
     * Current URI to store and retrieve the current configuration data
     */
    protected Uri configurationUri = null;

    /**
     * Current URI to store and retrieve the current backup configuration data
     */
    protected Uri backupUri = null;

    /**
     * {@link Gson} object to handle JSON objects
     */
    protected Gson gson = new Gson();

    /**
     * Id of current menu state
     */
    protected int menuState = 0;

    /**
     * Decimal format for locale dependent output
     */
    protected DecimalFormat df = new DecimalFormat("###.#");

    /**
     * Flag to indicate if we are running on a light or paid version of the app
     */
    protected boolean isLightVersion = true;

    /**
     * Only hands the saved state to the superclass. Nothing here builds the menu or assigns
     * widgetId, clVersion, configurationUri or backupUri, so those keep their field defaults and
     * the list stays empty until updateMenuStructure runs. Because that method saves at its end,
     * it must not run while configurationUri is still null.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * Passes straight to the superclass. configData is neither reloaded nor saved on resume, so
     * the in-memory settings stay exactly as the last dialog or toggle left them, and the list is
     * not rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Also a plain pass-through: restarting after the activity was stopped keeps the adapter set
     * before, so the page shown is the one menuState names and no save happens here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Nothing is saved on pause. Each setting is already written by saveConfiguration when its
     * toggle flips or its dialog's OK button is pressed, so no pending change waits to be flushed
     * at this point.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Receives configuration changes that the activity handles itself instead of being recreated;
     * since it only calls the superclass, the current list, menuState and configData carry over
     * unchanged and no page is rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back on one of the three sub pages rebuilds the main page and returns true to consume the
     * key, so the activity stays open. On the main page, or for any other key, the superclass
     * decides, which for Back means the usual finish of the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (menuState == BaseConstants.MENU_STATE_LAUNCHER_MORE || menuState == BaseConstants.MENU_STATE_WIDGET_MORE || menuState == BaseConstants.MENU_STATE_SETTINGS_MORE)) {
            // Going through updateMenuStructure also stores menuState as the main page and saves
            // configData once more, so leaving a sub page with Back always writes the current
            // settings.
            updateMenuStructure(BaseConstants.MENU_STATE_MAIN);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles one tap on the settings list. The row comes from the adapter that
     * updateMenuStructure set, and its EntryItem id picks the case below. Toggle cases flip a
     * boolean in configData and refresh the row through updateMenuEntry; page cases call
     * updateMenuStructure; the rest open a dialog whose confirm handler copies the chosen value
     * into configData and calls saveConfiguration. Cancel handlers do nothing, so the stored
     * configuration only changes on a confirm. Ids with no case fall to the default and are
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The cast holds because the adapter only receives Item objects, the SectionItem headers
        // and EntryItem rows built by updateMenuStructure.
        final Item item = (Item) l.getAdapter().getItem(position);

        // Section headers carry no action; only entries are cast to EntryItem, whose id selects
        // one of the cases in the switch.
        if (!item.isSection()) {
            final EntryItem entryItem = (EntryItem) item;
            switch (entryItem.id) {
                case BaseConstants.MENU_LAUNCHER_TYPE:
                    // Launcher Type ("Apps" or "Contacts")
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_title_launcher_type);
                    // The clicked position in selection_launcher_type is used directly as the new
                    // type value, so its order lines up with the TYPE_ constants compared below.
                    builder.setItems(this.getResources().getTextArray(R.array.selection_launcher_type), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Choosing the type that is already active does nothing at all, so the
                            // chosen items and a custom label survive picking the same type again.
                            if (configData.type != clickedItem) {
                                configData.type = clickedItem;
                                // Items of the old type have no meaning for the new one, so the
                                // selection is emptied. The label falls back to the apps default
                                // for both app types and to the contacts default for contacts; any
                                // other type keeps its current label.
                                configData.items = "";
                                if (configData.type == BaseConstants.TYPE_APPS
                                        || configData.type == BaseConstants.TYPE_RECENT_APPS) {
                                    configData.label = getResources().getString(R.string.default_label_apps);
                                } else if (configData.type == BaseConstants.TYPE_CONTACTS) {
                                    configData.label = getResources().getString(R.string.default_label_contacts);
                                }
                                // The main page shows different entries per type, for example the
                                // selection entry only for apps and contacts, so it is rebuilt;
                                // that rebuild also performs the save for this change.
                                updateMenuStructure(BaseConstants.MENU_STATE_MAIN);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_STYLE:
                    // Launcher Style Setting
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setTitle(R.string.dialog_title_launcher_style);
                    builder2.setItems(this.getResources().getTextArray(R.array.selection_launcher_style), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position is stored as the style and later compared with
                            // the STYLE_ constants in updateMenuStructure. The open page is not
                            // rebuilt here, so entries that depend on the style, such as circle
                            // size, spacing or columns, only change the next time a page is built.
                            configData.style = clickedItem;
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert2 = builder2.create();
                    alert2.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE:
                    // Launcher More
                    updateMenuStructure(BaseConstants.MENU_STATE_LAUNCHER_MORE);
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_OPEN_STYLE:
                    // Launcher Opening Style Setting
                    AlertDialog.Builder builder111 = new AlertDialog.Builder(this);
                    builder111.setTitle(R.string.dialog_title_launcher_opening_style);
                    builder111.setItems(this.getResources().getTextArray(R.array.selection_launcher_opening_style), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position becomes widgetPosition and also selects a start
                            // and end value for the launcher's visible range. Each pair runs from
                            // start to end: left top is 0 to 90, left middle 0 to 180, and middle
                            // top 270 to 450, a 180 wide span that crosses 360. The middle
                            // position gets the full 0 to 360.
                            configData.widgetPosition = clickedItem;
                            switch (configData.widgetPosition) {
                                case BaseConstants.WIDGET_POSITION_LEFT_TOP:
                                    configData.launcherVisualStartValue = 0;
                                    configData.launcherVisualEndValue = 90;
                                    break;
                                case BaseConstants.WIDGET_POSITION_LEFT_MIDDLE:
                                    configData.launcherVisualStartValue = 0;
                                    configData.launcherVisualEndValue = 180;
                                    break;
                                case BaseConstants.WIDGET_POSITION_LEFT_BOTTOM:
                                    configData.launcherVisualStartValue = 90;
                                    configData.launcherVisualEndValue = 180;
                                    break;
                                case BaseConstants.WIDGET_POSITION_MIDDLE_TOP:
                                    configData.launcherVisualStartValue = 270;
                                    configData.launcherVisualEndValue = 450;
                                    break;
                                case BaseConstants.WIDGET_POSITION_MIDDLE:
                                    configData.launcherVisualStartValue = 0;
                                    configData.launcherVisualEndValue = 360;
                                    break;
                                case BaseConstants.WIDGET_POSITION_MIDDLE_BOTTOM:
                                    configData.launcherVisualStartValue = 90;
                                    configData.launcherVisualEndValue = 270;
                                    break;
                                case BaseConstants.WIDGET_POSITION_RIGHT_TOP:
                                    configData.launcherVisualStartValue = 270;
                                    configData.launcherVisualEndValue = 360;
                                    break;
                                case BaseConstants.WIDGET_POSITION_RIGHT_MIDDLE:
                                    configData.launcherVisualStartValue = 180;
                                    configData.launcherVisualEndValue = 360;
                                    break;
                                case BaseConstants.WIDGET_POSITION_RIGHT_BOTTOM:
                                    configData.launcherVisualStartValue = 180;
                                    configData.launcherVisualEndValue = 270;
                                    break;
                                default:
                                    // Any position without its own case, including extra entries
                                    // in selection_launcher_opening_style, stores
                                    // LAUNCHER_VALUE_AUTO for both ends so the range is chosen
                                    // automatically.
                                    configData.launcherVisualStartValue = BaseConstants.LAUNCHER_VALUE_AUTO;
                                    configData.launcherVisualEndValue = BaseConstants.LAUNCHER_VALUE_AUTO;
                            }
                            // The save runs for every choice, including the automatic fallback,
                            // after both range values have been set to match the new position.
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert111 = builder111.create();
                    alert111.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_CIRCLE_SIZE:
                    // Circle Size Setting
                    AlertDialog.Builder builder112 = new AlertDialog.Builder(this);
                    builder112.setTitle(R.string.dialog_title_launcher_circle_size);
                    LayoutInflater inflater112 = LayoutInflater.from(this);
                    View layout112 = inflater112.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView112 = (TextView) layout112.findViewById(R.id.dialog_textview);
                    // The text shows the stored size rounded down to a multiple of ten, which
                    // matches the slider step: a stored 245 shows 240 and puts the slider at 24.
                    textView112.setText(String.valueOf((configData.circleSize / 10) * 10));
                    final SeekBar seekBar112 = (SeekBar) layout112.findViewById(R.id.dialog_seekbar);
                    // Progress 0 to 80 stands for sizes 0 to 800 in steps of ten; the OK handler
                    // multiplies the progress by ten to get the stored size.
                    seekBar112.setMax(80);
                    seekBar112.setProgress(configData.circleSize / 10);
                    final CheckBox checkBox112 = (CheckBox) layout112.findViewById(R.id.dialog_checkBox);
                    checkBox112.setVisibility(View.VISIBLE);
                    checkBox112.setText(R.string.label_use_automatic_circle_size);
                    // Ticking the automatic box disables the slider so it cannot be dragged while
                    // it has no effect; the OK handler reads the box itself, not the slider's
                    // enabled state.
                    checkBox112.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar112.setEnabled(!isChecked);
                        }
                    });
                    // A size equal to WIDGET_CIRCLE_SIZE_AUTO opens with the box ticked and the
                    // slider disabled; any other size opens with an editable slider.
                    if (configData.circleSize == BaseConstants.WIDGET_CIRCLE_SIZE_AUTO) {
                        checkBox112.setChecked(true);
                        seekBar112.setEnabled(false);
                    } else {
                        checkBox112.setChecked(false);
                        seekBar112.setEnabled(true);
                    }
                    // Only the label follows the slider while dragging; configData is untouched
                    // until OK is pressed.
                    seekBar112.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView112.setText(String.valueOf(progress * 10));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder112.setView(layout112);
                    builder112.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder112.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Slider progress times ten, kept at no more than 800; a
                                    // ticked box then replaces it with WIDGET_CIRCLE_SIZE_AUTO, so
                                    // the automatic choice wins even when the slider was moved.
                                    // Example: progress 35 stores 350.
                                    configData.circleSize = seekBar112.getProgress() * 10;
                                    if (configData.circleSize > 800) {
                                        configData.circleSize = 800;
                                    }
                                    if (checkBox112.isChecked()) {
                                        configData.circleSize = BaseConstants.WIDGET_CIRCLE_SIZE_AUTO;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert112 = builder112.create();
                    alert112.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_SHOW_CENTERED:
                    // Force Show Centered
                    configData.forceCenter = !configData.forceCenter;
                    updateMenuEntry(entryItem, configData.forceCenter);
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_COLOR:
                    // Launcher Color Setting
                    int startValue = configData.circleColor;
                    final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, startValue);
                    colorPickerDialog.setAlphaSliderVisible(true);
                    colorPickerDialog.setTitle(R.string.dialog_title_launcher_color);
                    colorPickerDialog.setButton(getResources().getText(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Only this button copies the picked color into configData;
                                    // the second button closes without any change.
                                    configData.circleColor = colorPickerDialog.getColor();
                                    saveConfiguration();
                                }
                            }
                    );
                    colorPickerDialog.setButton2(getResources().getText(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            }
                    );
                    colorPickerDialog.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_X_Y_OFFSET:
                    // Offset Setting
                    AlertDialog.Builder builder115 = new AlertDialog.Builder(this);
                    builder115.setTitle(R.string.dialog_title_launcher_offset);
                    LayoutInflater inflater115 = LayoutInflater.from(this);
                    View layout115 = inflater115.inflate(R.layout.dialog_double_seekbar, null);
                    final TextView textViewXOffset115 = (TextView) layout115.findViewById(R.id.x_offset_textview);
                    // Both labels start from the stored offsets, while each slider position comes
                    // from reverseCalculateExtendedValue, so one step moves one unit near zero and
                    // five units beyond 50 in either direction.
                    textViewXOffset115.setText(getText(R.string.label_offset_x) + " " + configData.alignmentOffsetX);
                    final SeekBar seekBarXOffset115 = (SeekBar) layout115.findViewById(R.id.x_offset_seekbar);
                    // Progress 0 to 480 is centered on 240, giving a raw value of -240 to 240
                    // before calculateExtendedValue widens it; the stored offset therefore spans
                    // -1000 to 1000.
                    seekBarXOffset115.setMax(480);
                    seekBarXOffset115.setProgress(reverseCalculateExtendedValue(configData.alignmentOffsetX, seekBarXOffset115.getMax()));
                    seekBarXOffset115.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The live label uses the same mapping as the OK handler: progress 300
                            // gives raw 60, which becomes (60 - 50) * 5 + 50 = 100.
                            textViewXOffset115.setText(getText(R.string.label_offset_x) + " " + calculateExtendedValue(progress - 240));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    final TextView textViewYOffset115 = (TextView) layout115.findViewById(R.id.y_offset_textview);
                    // The vertical slider works exactly like the horizontal one but reads and
                    // writes alignmentOffset, the field without an axis suffix.
                    textViewYOffset115.setText(getText(R.string.label_offset_y) + " " + configData.alignmentOffset);
                    final SeekBar seekBarYOffset115 = (SeekBar) layout115.findViewById(R.id.y_offset_seekbar);
                    seekBarYOffset115.setMax(480);
                    seekBarYOffset115.setProgress(reverseCalculateExtendedValue(configData.alignmentOffset, seekBarYOffset115.getMax()));
                    seekBarYOffset115.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textViewYOffset115.setText(getText(R.string.label_offset_y) + " " + calculateExtendedValue(progress - 240));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder115.setView(layout115);
                    builder115.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    // The neutral button is declared here so the dialog creates it; its real click
                    // handling is replaced after the dialog is shown.
                    builder115.setNeutralButton(R.string.button_reset,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The real work is done below.
                                }
                            }
                    );
                    builder115.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Both offsets are read only when OK is pressed, so pressing
                                    // reset and then cancel leaves the stored offsets as they
                                    // were.
                                    configData.alignmentOffsetX = calculateExtendedValue(seekBarXOffset115.getProgress() - 240);
                                    configData.alignmentOffset = calculateExtendedValue(seekBarYOffset115.getProgress() - 240);
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert115 = builder115.create();
                    alert115.show();
                    // Overwrite the onClick event.
                    Button neutralButton = alert115.getButton(AlertDialog.BUTTON_NEUTRAL);
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Progress 240 is the slider center, which maps to an offset of 0 on
                            // both axes.
                            seekBarXOffset115.setProgress(240);
                            textViewXOffset115.setText(getText(R.string.label_offset_x) + " " + 0);
                            seekBarYOffset115.setProgress(240);
                            textViewYOffset115.setText(getText(R.string.label_offset_y) + " " + 0);
                        }
                    });
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_SIZE:
                    // Icon Size Setting
                    AlertDialog.Builder builder116 = new AlertDialog.Builder(this);
                    builder116.setTitle(R.string.dialog_title_launcher_icon_size);
                    LayoutInflater inflater116 = LayoutInflater.from(this);
                    View layout116 = inflater116.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView116 = (TextView) layout116.findViewById(R.id.dialog_textview);
                    // Icon size is a percentage in steps of ten: progress 0 to 40 means 0 to 400
                    // percent, and the text shows the stored size rounded down, so 125 shows 120
                    // %.
                    textView116.setText(configData.iconSize / 10 * 10 + " %");
                    final SeekBar seekBar116 = (SeekBar) layout116.findViewById(R.id.dialog_seekbar);
                    seekBar116.setMax(40);
                    seekBar116.setProgress(configData.iconSize / 10);
                    final CheckBox checkBox116 = (CheckBox) layout116.findViewById(R.id.dialog_checkBox);
                    checkBox116.setVisibility(View.VISIBLE);
                    checkBox116.setText(R.string.label_hide_icons);
                    checkBox116.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar116.setEnabled(!isChecked);
                        }
                    });
                    // An icon size of 0 means the icons are hidden, shown as the ticked hide box
                    // with the slider disabled; any other size opens editable.
                    if (configData.iconSize == 0) {
                        checkBox116.setChecked(true);
                        seekBar116.setEnabled(false);
                    } else {
                        checkBox116.setChecked(false);
                        seekBar116.setEnabled(true);
                    }
                    seekBar116.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView116.setText(progress * 10 + " %");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder116.setView(layout116);
                    builder116.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder116.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Progress times ten, replaced by 0 when the hide box is
                                    // ticked. A slider dragged to 0 without the box also stores 0,
                                    // and the dialog then reopens with the box ticked.
                                    configData.iconSize = seekBar116.getProgress() * 10;
                                    if (checkBox116.isChecked()) {
                                        configData.iconSize = 0;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert116 = builder116.create();
                    alert116.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_TEXT_SIZE:
                    // Text Size Setting
                    AlertDialog.Builder builder117 = new AlertDialog.Builder(this);
                    builder117.setTitle(R.string.dialog_title_launcher_text_size);
                    LayoutInflater inflater117 = LayoutInflater.from(this);
                    View layout117 = inflater117.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView117 = (TextView) layout117.findViewById(R.id.dialog_textview);
                    // Text size maps one to one onto progress, from 0 to 50, and 0 doubles as the
                    // hidden state shown by the ticked box.
                    textView117.setText(configData.textSize + "");
                    final SeekBar seekBar117 = (SeekBar) layout117.findViewById(R.id.dialog_seekbar);
                    seekBar117.setMax(50);
                    seekBar117.setProgress(configData.textSize);
                    final CheckBox checkBox117 = (CheckBox) layout117.findViewById(R.id.dialog_checkBox);
                    checkBox117.setVisibility(View.VISIBLE);
                    checkBox117.setText(R.string.label_hide_text);
                    checkBox117.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar117.setEnabled(!isChecked);
                        }
                    });
                    if (configData.textSize == 0) {
                        checkBox117.setChecked(true);
                        seekBar117.setEnabled(false);
                    } else {
                        checkBox117.setChecked(false);
                        seekBar117.setEnabled(true);
                    }
                    seekBar117.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView117.setText(progress + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder117.setView(layout117);
                    builder117.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder117.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Same pattern as icon size: the slider value, forced to 0 by
                                    // the hide box, so 0 always means hidden text.
                                    configData.textSize = seekBar117.getProgress();
                                    if (checkBox117.isChecked()) {
                                        configData.textSize = 0;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert117 = builder117.create();
                    alert117.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_TEXT_COLOR:
                    // Text Color Setting
                    int startValue118 = configData.textColor;
                    // When the stored text color equals -2 the picker starts at white instead; any
                    // other value opens as stored. Whatever color is confirmed replaces the stored
                    // value.
                    if (startValue118 == -2)
                        startValue118 = Color.WHITE;
                    final ColorPickerDialog colorPickerDialog118 = new ColorPickerDialog(this, startValue118);
                    colorPickerDialog118.setAlphaSliderVisible(true);
                    colorPickerDialog118.setTitle(R.string.dialog_title_launcher_text_color);
                    colorPickerDialog118.setButton(getResources().getText(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The confirmed color, alpha included, replaces the text
                                    // color; a later open starts from it unless it equals -2.
                                    configData.textColor = colorPickerDialog118.getColor();
                                    saveConfiguration();
                                }
                            }
                    );
                    colorPickerDialog118.setButton2(getResources().getText(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            }
                    );
                    colorPickerDialog118.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_USE_THEME:
                    // Select Theme
                    AlertDialog.Builder builder119 = new AlertDialog.Builder(this);
                    builder119.setTitle(R.string.dialog_title_launcher_select_themes);
                    builder119.setItems(this.getResources().getTextArray(R.array.selection_launcher_themes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Positions 0 and 1 open the same merged list of installed theme
                            // packages and differ only in which theme field receives the chosen
                            // package and which is cleared, so at most one of the two is set. Any
                            // other position clears both.
                            switch (clickedItem) {
                                case 0:
                                    // ADW Theme
                                    PackageManager pm = getPackageManager();
                                    // getMergedThemesList answers with one activity per distinct
                                    // label across both theme intent actions, sorted by label.
                                    List<ResolveInfo> adwApps = getMergedThemesList(pm);
                                    if (adwApps.size() > 0) {
                                        // items holds the shown labels and packages the package
                                        // names at the same positions, so the clicked position in
                                        // the nested list selects the matching package.
                                        CharSequence[] items = new CharSequence[adwApps.size()];
                                        final String[] packages = new String[adwApps.size()];
                                        for (int i = 0; i < adwApps.size(); i++) {
                                            items[i] = adwApps.get(i).loadLabel(pm).toString();
                                            packages[i] = adwApps.get(i).activityInfo.packageName.toString();
                                        }
                                        AlertDialog.Builder builderAdw = new AlertDialog.Builder(CircleLauncherWidgetConfigureBase.this);
                                        builderAdw.setTitle(R.string.dialog_title_launcher_select_themes);
                                        builderAdw.setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int clickedItem) {
                                                // Storing one theme field and nulling the other
                                                // keeps exactly one theme source active after a
                                                // pick.
                                                configData.adwTheme = packages[clickedItem];
                                                configData.goTheme = null;
                                                saveConfiguration();
                                            }
                                        });
                                        AlertDialog alertAdw = builderAdw.create();
                                        alertAdw.show();
                                    } else {
                                        // With no theme package installed a toast is shown instead
                                        // of the nested list, and neither theme field changes in
                                        // this branch.
                                        Toast.makeText(CircleLauncherWidgetConfigureBase.this, R.string.toast_no_adw_themes_installed, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    // GO Launcher Theme
                                    PackageManager pmGO = getPackageManager();
                                    List<ResolveInfo> goApps = getMergedThemesList(pmGO);
                                    if (goApps.size() > 0) {
                                        CharSequence[] items = new CharSequence[goApps.size()];
                                        final String[] packages = new String[goApps.size()];
                                        for (int i = 0; i < goApps.size(); i++) {
                                            items[i] = goApps.get(i).loadLabel(pmGO).toString();
                                            packages[i] = goApps.get(i).activityInfo.packageName.toString();
                                        }
                                        AlertDialog.Builder builderGO = new AlertDialog.Builder(CircleLauncherWidgetConfigureBase.this);
                                        builderGO.setTitle(R.string.dialog_title_launcher_select_themes);
                                        builderGO.setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int clickedItem) {
                                                configData.goTheme = packages[clickedItem];
                                                configData.adwTheme = null;
                                                saveConfiguration();
                                            }
                                        });
                                        AlertDialog alertGO = builderGO.create();
                                        alertGO.show();
                                    } else {
                                        Toast.makeText(CircleLauncherWidgetConfigureBase.this, R.string.toast_no_go_launcher_themes_installed, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    // No Theme
                                    configData.goTheme = null;
                                    configData.adwTheme = null;
                            }
                            // This save runs for every position once the branch above finishes,
                            // which for the first two positions is right after the nested list is
                            // shown and before a package is picked; the nested handler then saves
                            // again with the chosen package.
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert119 = builder119.create();
                    alert119.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_SHOW_CONTACT_APP:
                    // Show Contact App Settings
                    configData.showContactsApp = !configData.showContactsApp;
                    updateMenuEntry(entryItem, configData.showContactsApp);
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_OPENING_ANIMATION:
                    // Opening Animation Setting
                    AlertDialog.Builder builder121 = new AlertDialog.Builder(this);
                    builder121.setTitle(R.string.dialog_title_launcher_opening_animation);
                    builder121.setItems(this.getResources().getTextArray(R.array.selection_opening_animation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // List positions 1 to 17 pick a named opening animation, position 18
                            // turns animation off, and position 0 or any position without a case
                            // stores ANIMATION_DEFAULT. The first entry of
                            // selection_opening_animation therefore selects the default.
                            switch (clickedItem) {
                                case 1:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ACCELERATE_IN;
                                    break;
                                case 2:
                                    configData.openingAnimation = BaseConstants.ANIMATION_DECELERATE_IN;
                                    break;
                                case 3:
                                    configData.openingAnimation = BaseConstants.ANIMATION_BOUNCE_IN;
                                    break;
                                case 4:
                                    configData.openingAnimation = BaseConstants.ANIMATION_OVERSHOOT_IN;
                                    break;
                                case 5:
                                    configData.openingAnimation = BaseConstants.ANIMATION_SLIDE_IN_TOP;
                                    break;
                                case 6:
                                    configData.openingAnimation = BaseConstants.ANIMATION_SLIDE_IN_BOTTOM;
                                    break;
                                case 7:
                                    configData.openingAnimation = BaseConstants.ANIMATION_SLIDE_IN_LEFT;
                                    break;
                                case 8:
                                    configData.openingAnimation = BaseConstants.ANIMATION_SLIDE_IN_RIGHT;
                                    break;
                                case 9:
                                    configData.openingAnimation = BaseConstants.ANIMATION_BOUNCE_IN_TOP;
                                    break;
                                case 10:
                                    configData.openingAnimation = BaseConstants.ANIMATION_BOUNCE_IN_BOTTOM;
                                    break;
                                case 11:
                                    configData.openingAnimation = BaseConstants.ANIMATION_BOUNCE_IN_LEFT;
                                    break;
                                case 12:
                                    configData.openingAnimation = BaseConstants.ANIMATION_BOUNCE_IN_RIGHT;
                                    break;
                                case 13:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ROLL_IN_TOP;
                                    break;
                                case 14:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ROLL_IN_BOTTOM;
                                    break;
                                case 15:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ROLL_IN_LEFT;
                                    break;
                                case 16:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ROLL_IN_RIGHT;
                                    break;
                                case 17:
                                    configData.openingAnimation = BaseConstants.ANIMATION_ROLL_IN_CENTER;
                                    break;
                                case 18:
                                    configData.openingAnimation = BaseConstants.ANIMATION_NO_ANIMATION;
                                    break;
                                default:
                                    configData.openingAnimation = BaseConstants.ANIMATION_DEFAULT;
                                    break;
                            }
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert121 = builder121.create();
                    alert121.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_OPENING_ANIMATION_SPEED:
                    // Opening Animation Speed Settings
                    AlertDialog.Builder builder122 = new AlertDialog.Builder(this);
                    builder122.setTitle(R.string.dialog_title_launcher_opening_animation_speed);
                    LayoutInflater inflater122 = LayoutInflater.from(this);
                    View layout122 = inflater122.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView122 = (TextView) layout122.findViewById(R.id.dialog_textview);
                    // The speed text is the stored value divided by 1000, shown through df with at
                    // most one decimal; a stored 1500 shows 1.5.
                    textView122.setText(df.format((double) configData.openingAnimationSpeed / 1000));
                    final SeekBar seekBar122 = (SeekBar) layout122.findViewById(R.id.dialog_seekbar);
                    // Progress 0 to 45 stands for stored values 500 to 5000 in steps of 100, since
                    // the OK handler stores (progress + 5) * 100.
                    seekBar122.setMax(45);
                    // Inverse of that mapping: a stored 1500 gives 15 - 5 = 10. A stored value
                    // under 500 would give a negative progress, which SeekBar clamps to 0.
                    seekBar122.setProgress((configData.openingAnimationSpeed / 100) - 5);
                    seekBar122.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // (progress + 5) / 10 equals the value that OK would store divided by
                            // 1000, so the live text matches the initial one: progress 10 shows
                            // 1.5.
                            textView122.setText(df.format((double) (progress + 5) / 10));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder122.setView(layout122);
                    builder122.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder122.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Shifts the progress back by five and scales it by 100:
                                    // progress 0 stores 500, progress 45 stores 5000.
                                    configData.openingAnimationSpeed = (seekBar122.getProgress() + 5) * 100;
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert122 = builder122.create();
                    alert122.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_INVERSE_SORT_ORDER:
                    // Inverse Sort Order
                    configData.inverseSortOrder = !configData.inverseSortOrder;
                    updateMenuEntry(entryItem, configData.inverseSortOrder);
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_LABEL_POSITION:
                    // Launcher Label Position Setting
                    AlertDialog.Builder builder124 = new AlertDialog.Builder(this);
                    builder124.setTitle(R.string.dialog_title_launcher_label_position);
                    builder124.setItems(this.getResources().getTextArray(R.array.selection_launcher_label_positions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Only position 1 selects the above position; position 0 and any other
                            // position store the below position, so an unknown choice keeps labels
                            // below.
                            switch (clickedItem) {
                                case 0:
                                    configData.launcherLabelPosition = BaseConstants.LAUNCHER_LABEL_POSITION_BELOW;
                                    break;
                                case 1:
                                    configData.launcherLabelPosition = BaseConstants.LAUNCHER_LABEL_POSITION_ABOVE;
                                    break;
                                default:
                                    configData.launcherLabelPosition = BaseConstants.LAUNCHER_LABEL_POSITION_BELOW;
                            }
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert124 = builder124.create();
                    alert124.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_COLOR:
                    // Outline Color Setting
                    int startValue125 = configData.launcherOutlineColor;
                    final ColorPickerDialog colorPickerDialog125 = new ColorPickerDialog(this, startValue125);
                    colorPickerDialog125.setAlphaSliderVisible(true);
                    colorPickerDialog125.setTitle(R.string.dialog_title_launcher_outline_color);
                    colorPickerDialog125.setButton(getResources().getText(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The confirmed outline color replaces the stored one; the
                                    // cancel button leaves it unchanged.
                                    configData.launcherOutlineColor = colorPickerDialog125.getColor();
                                    saveConfiguration();
                                }
                            }
                    );
                    colorPickerDialog125.setButton2(getResources().getText(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            }
                    );
                    colorPickerDialog125.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_LINE:
                    // Outline Width Setting
                    AlertDialog.Builder builder126 = new AlertDialog.Builder(this);
                    builder126.setTitle(R.string.dialog_title_launcher_outline_line_width);
                    LayoutInflater inflater126 = LayoutInflater.from(this);
                    View layout126 = inflater126.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView126 = (TextView) layout126.findViewById(R.id.dialog_textview);
                    // Outline width maps one to one onto progress from 0 to 20, and 0 doubles as
                    // the hidden outline state.
                    textView126.setText(configData.launcherOutlineLineWidth + "");
                    final SeekBar seekBar126 = (SeekBar) layout126.findViewById(R.id.dialog_seekbar);
                    seekBar126.setMax(20);
                    seekBar126.setProgress(configData.launcherOutlineLineWidth);
                    final CheckBox checkBox126 = (CheckBox) layout126.findViewById(R.id.dialog_checkBox);
                    checkBox126.setVisibility(View.VISIBLE);
                    checkBox126.setText(R.string.label_hide_outline);
                    checkBox126.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar126.setEnabled(!isChecked);
                        }
                    });
                    // A width of 0 opens with the hide box ticked and the slider disabled, any
                    // other width with an editable slider.
                    if (configData.launcherOutlineLineWidth == 0) {
                        checkBox126.setChecked(true);
                        seekBar126.setEnabled(false);
                    } else {
                        checkBox126.setChecked(false);
                        seekBar126.setEnabled(true);
                    }
                    seekBar126.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView126.setText(progress + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder126.setView(layout126);
                    builder126.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder126.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The slider value, forced to 0 by the hide box, so 0 always
                                    // means no outline is drawn from this setting.
                                    configData.launcherOutlineLineWidth = seekBar126.getProgress();
                                    if (checkBox126.isChecked()) {
                                        configData.launcherOutlineLineWidth = 0;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert126 = builder126.create();
                    alert126.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_SPACING_X:
                    // Icon Spacing X
                    AlertDialog.Builder builder127 = new AlertDialog.Builder(this);
                    builder127.setTitle(R.string.dialog_title_icon_spacing_x);
                    LayoutInflater inflater127 = LayoutInflater.from(this);
                    View layout127 = inflater127.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView127 = (TextView) layout127.findViewById(R.id.dialog_textview);
                    // Spacing is offset by 50 on the slider: progress 0 to 150 stands for spacing
                    // -50 to 100, so a stored -10 starts at progress 40.
                    textView127.setText(String.valueOf(configData.iconSpacingX));
                    final SeekBar seekBar127 = (SeekBar) layout127.findViewById(R.id.dialog_seekbar);
                    seekBar127.setMax(150);
                    seekBar127.setProgress(configData.iconSpacingX + 50);
                    // This dialog has no checkbox option, so the shared layout's box is removed
                    // from view with GONE.
                    CheckBox checkBox127 = (CheckBox) layout127.findViewById(R.id.dialog_checkBox);
                    checkBox127.setVisibility(View.GONE);
                    seekBar127.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView127.setText(String.valueOf(progress - 50));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder127.setView(layout127);
                    builder127.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder127.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Subtracting 50 restores the signed spacing, and the bounds
                                    // keep it within -50 to 100, the same range the slider covers.
                                    configData.iconSpacingX = seekBar127.getProgress() - 50;
                                    if (configData.iconSpacingX > 100) {
                                        configData.iconSpacingX = 100;
                                    } else if (configData.iconSpacingX < -50) {
                                        configData.iconSpacingX = -50;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert127 = builder127.create();
                    alert127.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_SPACING_Y:
                    // Icon Spacing Y
                    AlertDialog.Builder builder128 = new AlertDialog.Builder(this);
                    builder128.setTitle(R.string.dialog_title_icon_spacing_y);
                    LayoutInflater inflater128 = LayoutInflater.from(this);
                    View layout128 = inflater128.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView128 = (TextView) layout128.findViewById(R.id.dialog_textview);
                    // Vertical spacing uses the same offset of 50 and range as the horizontal one,
                    // stored in iconSpacingY.
                    textView128.setText(String.valueOf(configData.iconSpacingY));
                    final SeekBar seekBar128 = (SeekBar) layout128.findViewById(R.id.dialog_seekbar);
                    seekBar128.setMax(150);
                    seekBar128.setProgress(configData.iconSpacingY + 50);
                    CheckBox checkBox128 = (CheckBox) layout128.findViewById(R.id.dialog_checkBox);
                    checkBox128.setVisibility(View.GONE);
                    seekBar128.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView128.setText(String.valueOf(progress - 50));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder128.setView(layout128);
                    builder128.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder128.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Same conversion and bounds as the horizontal spacing:
                                    // progress 80 stores 30, progress 0 stores -50.
                                    configData.iconSpacingY = seekBar128.getProgress() - 50;
                                    if (configData.iconSpacingY > 100) {
                                        configData.iconSpacingY = 100;
                                    } else if (configData.iconSpacingY < -50) {
                                        configData.iconSpacingY = -50;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert128 = builder128.create();
                    alert128.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_BACKGROUND_WIDTH:
                    // Background Width Setting
                    AlertDialog.Builder builder129 = new AlertDialog.Builder(this);
                    builder129.setTitle(R.string.dialog_title_launcher_background_width);
                    LayoutInflater inflater129 = LayoutInflater.from(this);
                    View layout129 = inflater129.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView129 = (TextView) layout129.findViewById(R.id.dialog_textview);
                    // Background width is a percentage from 20 to 200: progress 0 to 180 plus 20,
                    // so 100 % sits at progress 80.
                    textView129.setText(configData.backgroundWidth + " %");
                    final SeekBar seekBar129 = (SeekBar) layout129.findViewById(R.id.dialog_seekbar);
                    seekBar129.setMax(180);
                    seekBar129.setProgress(configData.backgroundWidth - 20);
                    final CheckBox checkBox129 = (CheckBox) layout129.findViewById(R.id.dialog_checkBox);
                    checkBox129.setVisibility(View.VISIBLE);
                    checkBox129.setText(R.string.label_default_size);
                    checkBox129.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar129.setEnabled(!isChecked);
                        }
                    });
                    // A width equal to WIDGET_BACKGROUND_WIDTH_DEFAULT opens with the default box
                    // ticked and the slider disabled; any other width opens editable.
                    if (configData.backgroundWidth == BaseConstants.WIDGET_BACKGROUND_WIDTH_DEFAULT) {
                        checkBox129.setChecked(true);
                        seekBar129.setEnabled(false);
                    } else {
                        checkBox129.setChecked(false);
                        seekBar129.setEnabled(true);
                    }
                    seekBar129.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView129.setText((progress + 20) + " %");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder129.setView(layout129);
                    builder129.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder129.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Slider value plus 20, kept at no more than 200; a ticked
                                    // default box replaces it with
                                    // WIDGET_BACKGROUND_WIDTH_DEFAULT, so the box wins over the
                                    // slider.
                                    configData.backgroundWidth = seekBar129.getProgress() + 20;
                                    if (configData.backgroundWidth > 200) {
                                        configData.backgroundWidth = 200;
                                    }
                                    if (checkBox129.isChecked()) {
                                        configData.backgroundWidth = BaseConstants.WIDGET_BACKGROUND_WIDTH_DEFAULT;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert129 = builder129.create();
                    alert129.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_ICON_OFFSET:
                    // Icon Offset Setting
                    AlertDialog.Builder builder130 = new AlertDialog.Builder(this);
                    builder130.setTitle(R.string.dialog_title_launcher_icon_offset);
                    LayoutInflater inflater130 = LayoutInflater.from(this);
                    View layout130 = inflater130.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView130 = (TextView) layout130.findViewById(R.id.dialog_textview);
                    // Icon offset is offset by 50 on the slider: progress 0 to 100 stands for -50
                    // to 50, so a stored 0 starts in the middle at 50.
                    textView130.setText(String.valueOf(configData.launcherIconOffset));
                    final SeekBar seekBar130 = (SeekBar) layout130.findViewById(R.id.dialog_seekbar);
                    seekBar130.setMax(100);
                    seekBar130.setProgress(configData.launcherIconOffset + 50);
                    seekBar130.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView130.setText(String.valueOf(progress - 50));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder130.setView(layout130);
                    builder130.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder130.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Subtracting 50 restores the signed offset; there is no box
                                    // here, so every value from -50 to 50 is stored as chosen.
                                    configData.launcherIconOffset = seekBar130.getProgress() - 50;
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert130 = builder130.create();
                    alert130.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_CLOSING_ANIMATION:
                    // Closing Animation Setting
                    AlertDialog.Builder builder131 = new AlertDialog.Builder(this);
                    builder131.setTitle(R.string.dialog_title_launcher_closing_animation);
                    builder131.setItems(this.getResources().getTextArray(R.array.selection_closing_animation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Same position mapping as the opening animation, using the matching
                            // out variants: 1 to 17 name an animation, 18 turns animation off, and
                            // 0 or any position without a case stores ANIMATION_DEFAULT.
                            switch (clickedItem) {
                                case 1:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ACCELERATE_OUT;
                                    break;
                                case 2:
                                    configData.closingAnimation = BaseConstants.ANIMATION_DECELERATE_OUT;
                                    break;
                                case 3:
                                    configData.closingAnimation = BaseConstants.ANIMATION_BOUNCE_OUT;
                                    break;
                                case 4:
                                    configData.closingAnimation = BaseConstants.ANIMATION_OVERSHOOT_OUT;
                                    break;
                                case 5:
                                    configData.closingAnimation = BaseConstants.ANIMATION_SLIDE_OUT_TOP;
                                    break;
                                case 6:
                                    configData.closingAnimation = BaseConstants.ANIMATION_SLIDE_OUT_BOTTOM;
                                    break;
                                case 7:
                                    configData.closingAnimation = BaseConstants.ANIMATION_SLIDE_OUT_LEFT;
                                    break;
                                case 8:
                                    configData.closingAnimation = BaseConstants.ANIMATION_SLIDE_OUT_RIGHT;
                                    break;
                                case 9:
                                    configData.closingAnimation = BaseConstants.ANIMATION_BOUNCE_OUT_TOP;
                                    break;
                                case 10:
                                    configData.closingAnimation = BaseConstants.ANIMATION_BOUNCE_OUT_BOTTOM;
                                    break;
                                case 11:
                                    configData.closingAnimation = BaseConstants.ANIMATION_BOUNCE_OUT_LEFT;
                                    break;
                                case 12:
                                    configData.closingAnimation = BaseConstants.ANIMATION_BOUNCE_OUT_RIGHT;
                                    break;
                                case 13:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ROLL_OUT_TOP;
                                    break;
                                case 14:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ROLL_OUT_BOTTOM;
                                    break;
                                case 15:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ROLL_OUT_LEFT;
                                    break;
                                case 16:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ROLL_OUT_RIGHT;
                                    break;
                                case 17:
                                    configData.closingAnimation = BaseConstants.ANIMATION_ROLL_OUT_CENTER;
                                    break;
                                case 18:
                                    configData.closingAnimation = BaseConstants.ANIMATION_NO_ANIMATION;
                                    break;
                                default:
                                    configData.closingAnimation = BaseConstants.ANIMATION_DEFAULT;
                                    break;
                            }
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert131 = builder131.create();
                    alert131.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_CLOSING_ANIMATION_SPEED:
                    // Closing Animation Speed Settings
                    AlertDialog.Builder builder132 = new AlertDialog.Builder(this);
                    builder132.setTitle(R.string.dialog_title_launcher_closing_animation_speed);
                    LayoutInflater inflater132 = LayoutInflater.from(this);
                    View layout132 = inflater132.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView132 = (TextView) layout132.findViewById(R.id.dialog_textview);
                    // Closing speed uses the same display as opening speed: the stored value
                    // divided by 1000 with at most one decimal.
                    textView132.setText(df.format((double) configData.closingAnimationSpeed / 1000));
                    final SeekBar seekBar132 = (SeekBar) layout132.findViewById(R.id.dialog_seekbar);
                    seekBar132.setMax(45);
                    // Same inverse mapping as the opening speed: stored 2000 gives progress 15,
                    // and values under 500 clamp to progress 0.
                    seekBar132.setProgress((configData.closingAnimationSpeed / 100) - 5);
                    seekBar132.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView132.setText(df.format((double) (progress + 5) / 10));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder132.setView(layout132);
                    builder132.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder132.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Progress 0 to 45 stores 500 to 5000 in steps of 100,
                                    // matching the opening speed range.
                                    configData.closingAnimationSpeed = (seekBar132.getProgress() + 5) * 100;
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert132 = builder132.create();
                    alert132.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_COLUMNS_COUNT:
                    // Columns Count Setting
                    AlertDialog.Builder builder133 = new AlertDialog.Builder(this);
                    builder133.setTitle(R.string.dialog_title_launcher_columns_count);
                    builder133.setItems(this.getResources().getTextArray(R.array.selection_columns_count), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Position 0 stands for automatic columns; any other position is
                            // stored as the column count itself, so entry n of
                            // selection_columns_count means n columns.
                            if (clickedItem == 0) {
                                configData.columnsCount = BaseConstants.LAUNCHER_VALUE_AUTO;
                            } else {
                                configData.columnsCount = clickedItem;
                            }
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert133 = builder133.create();
                    alert133.show();
                    break;
                case BaseConstants.MENU_LAUNCHER_MORE_SECOND_CIRCLE_SIZE:
                    // Second Circle Size Setting
                    AlertDialog.Builder builder134 = new AlertDialog.Builder(this);
                    builder134.setTitle(R.string.dialog_title_launcher_second_circle_size);
                    LayoutInflater inflater134 = LayoutInflater.from(this);
                    View layout134 = inflater134.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView134 = (TextView) layout134.findViewById(R.id.dialog_textview);
                    // The second circle uses the same rounding and slider range as the first:
                    // stored 245 shows 240 and starts at progress 24.
                    textView134.setText(String.valueOf((configData.secondCircleSize / 10) * 10));
                    final SeekBar seekBar134 = (SeekBar) layout134.findViewById(R.id.dialog_seekbar);
                    seekBar134.setMax(80);
                    seekBar134.setProgress(configData.secondCircleSize / 10);
                    final CheckBox checkBox134 = (CheckBox) layout134.findViewById(R.id.dialog_checkBox);
                    checkBox134.setVisibility(View.VISIBLE);
                    checkBox134.setText(R.string.label_use_automatic_circle_size);
                    checkBox134.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar134.setEnabled(!isChecked);
                        }
                    });
                    // WIDGET_CIRCLE_SIZE_AUTO opens with the automatic box ticked, any other size
                    // with an editable slider, as for the first circle.
                    if (configData.secondCircleSize == BaseConstants.WIDGET_CIRCLE_SIZE_AUTO) {
                        checkBox134.setChecked(true);
                        seekBar134.setEnabled(false);
                    } else {
                        checkBox134.setChecked(false);
                        seekBar134.setEnabled(true);
                    }
                    seekBar134.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView134.setText(String.valueOf(progress * 10));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    builder134.setView(layout134);
                    builder134.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder134.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Progress times ten kept at no more than 800, then overridden
                                    // by WIDGET_CIRCLE_SIZE_AUTO when the box is ticked; the first
                                    // circle's size is not touched.
                                    configData.secondCircleSize = seekBar134.getProgress() * 10;
                                    if (configData.secondCircleSize > 800) {
                                        configData.secondCircleSize = 800;
                                    }
                                    if (checkBox134.isChecked()) {
                                        configData.secondCircleSize = BaseConstants.WIDGET_CIRCLE_SIZE_AUTO;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert134 = builder134.create();
                    alert134.show();
                    break;
                case BaseConstants.MENU_WIDGET_LABEL:
                    // Launcher/Widget Label Setting
                    AlertDialog.Builder builder200 = new AlertDialog.Builder(this);
                    // The dialog title depends on the app variant: the widget variant gets the
                    // widget title, the shortcut variant the launcher title, and any other variant
                    // shows no title.
                    if (clVersion == BaseConstants.CL_WIDGET) {
                        builder200.setTitle(R.string.dialog_title_widget_label);
                    } else if (clVersion == BaseConstants.CL_SHORTCUT) {
                        builder200.setTitle(R.string.dialog_title_launcher_label);
                    }
                    LayoutInflater inflater200 = LayoutInflater.from(this);
                    View layout200 = inflater200.inflate(R.layout.dialog_labeledit, null);
                    final EditText labelEdit200 = (EditText) layout200.findViewById(R.id.labeledit_edittext);
                    // The field opens with the current label so the user edits it rather than
                    // typing it anew.
                    labelEdit200.setText(configData.label);
                    builder200.setView(layout200);
                    builder200.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder200.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The edited text replaces the label exactly as typed,
                                    // including an empty string; the main page is not rebuilt, so
                                    // any shown label text updates only on the next build.
                                    configData.label = labelEdit200.getEditableText().toString();
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert200 = builder200.create();
                    alert200.show();
                    break;
                case BaseConstants.MENU_WIDGET_MORE:
                    // Widget More
                    updateMenuStructure(BaseConstants.MENU_STATE_WIDGET_MORE);
                    break;
                case BaseConstants.MENU_WIDGET_MORE_ICON_SIZE:
                    // Widget Icon Size Setting
                    AlertDialog.Builder builder211 = new AlertDialog.Builder(this);
                    builder211.setTitle(R.string.dialog_title_widget_icon_size);
                    LayoutInflater inflater211 = LayoutInflater.from(this);
                    View layout211 = inflater211.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView211 = (TextView) layout211.findViewById(R.id.dialog_textview);
                    // Widget size maps one to one onto progress from 0 to 100; there is no box, so
                    // every value on the slider can be stored.
                    textView211.setText(configData.widgetSize + "");
                    final SeekBar seekBar211 = (SeekBar) layout211.findViewById(R.id.dialog_seekbar);
                    seekBar211.setMax(100);
                    seekBar211.setProgress(configData.widgetSize);
                    seekBar211.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView211.setText(String.valueOf(progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder211.setView(layout211);
                    builder211.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder211.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The slider value is stored directly; 0 has no special
                                    // meaning in this dialog.
                                    configData.widgetSize = seekBar211.getProgress();
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert211 = builder211.create();
                    alert211.show();
                    break;
                case BaseConstants.MENU_WIDGET_MORE_LABEL_COLOR:
                    // Widget Label Color
                    int startValue212 = configData.labelColor;
                    // LABEL_COLOR_DEFAULT opens the picker at black instead; for this picker the
                    // alpha slider is hidden, unlike the launcher color pickers.
                    if (startValue212 == BaseConstants.LABEL_COLOR_DEFAULT)
                        startValue212 = Color.BLACK;
                    final ColorPickerDialog colorPickerDialog212 = new ColorPickerDialog(this, startValue212);
                    colorPickerDialog212.setAlphaSliderVisible(false);
                    colorPickerDialog212.setTitle(R.string.dialog_title_widget_label_color);
                    colorPickerDialog212.setButton(getResources().getText(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The confirmed color replaces the default marker, so the
                                    // label color stops being the default once OK is pressed.
                                    configData.labelColor = colorPickerDialog212.getColor();
                                    saveConfiguration();
                                }
                            }
                    );
                    colorPickerDialog212.setButton2(getResources().getText(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            }
                    );
                    colorPickerDialog212.show();
                    break;
                case BaseConstants.MENU_WIDGET_MORE_LABEL_POSITION:
                    // Label Position Setting
                    AlertDialog.Builder builder213 = new AlertDialog.Builder(this);
                    builder213.setTitle(R.string.dialog_title_widget_label_position);
                    builder213.setItems(this.getResources().getTextArray(R.array.selection_widget_label_positions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // Position 2 maps to WIDGET_LABEL_POSITION_LABEL_ABOVE; positions 0
                            // and 1 are stored unchanged as the label position.
                            if (clickedItem == 2) {
                                configData.labelPosition = BaseConstants.WIDGET_LABEL_POSITION_LABEL_ABOVE;
                            } else {
                                configData.labelPosition = clickedItem;
                            }
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert213 = builder213.create();
                    alert213.show();
                    break;
                case BaseConstants.MENU_WIDGET_MORE_TRANSPARENCY:
                    // Icon Transparency Setting
                    AlertDialog.Builder builder214 = new AlertDialog.Builder(this);
                    builder214.setTitle(R.string.dialog_title_widget_icon_transparency);
                    LayoutInflater inflater214 = LayoutInflater.from(this);
                    View layout214 = inflater214.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView214 = (TextView) layout214.findViewById(R.id.dialog_textview);
                    // Transparency is a percentage in steps of ten: progress 0 to 10 means 0 to
                    // 100 %, and the text shows the stored value rounded down, so 45 shows 40 %.
                    textView214.setText((configData.widgetIconTransparency / 10) * 10 + " %");
                    final SeekBar seekBar214 = (SeekBar) layout214.findViewById(R.id.dialog_seekbar);
                    seekBar214.setMax(10);
                    seekBar214.setProgress(configData.widgetIconTransparency / 10);
                    seekBar214.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView214.setText((progress * 10) + " %");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder214.setView(layout214);
                    builder214.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder214.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Progress times ten, so only multiples of ten from 0 to 100
                                    // are stored.
                                    configData.widgetIconTransparency = seekBar214.getProgress() * 10;
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert214 = builder214.create();
                    alert214.show();
                    break;
                case BaseConstants.MENU_WIDGET_MORE_LABEL_TEXT_SIZE:
                    // Widget Label Text Size Setting
                    AlertDialog.Builder builder215 = new AlertDialog.Builder(this);
                    builder215.setTitle(R.string.dialog_title_widget_label_text_size);
                    LayoutInflater inflater215 = LayoutInflater.from(this);
                    View layout215 = inflater215.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView215 = (TextView) layout215.findViewById(R.id.dialog_textview);
                    // Widget text size maps one to one onto progress from 0 to 50; 0 means the
                    // default size and is shown by the ticked default box.
                    textView215.setText(configData.widgetTextSize + "");
                    final SeekBar seekBar215 = (SeekBar) layout215.findViewById(R.id.dialog_seekbar);
                    seekBar215.setMax(50);
                    seekBar215.setProgress(configData.widgetTextSize);
                    final CheckBox checkBox215 = (CheckBox) layout215.findViewById(R.id.dialog_checkBox);
                    checkBox215.setVisibility(View.VISIBLE);
                    checkBox215.setText(R.string.label_default_size);
                    checkBox215.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar215.setEnabled(!isChecked);
                        }
                    });
                    // A size of 0 opens with the default box ticked and the slider disabled, any
                    // other size opens editable.
                    if (configData.widgetTextSize == 0) {
                        checkBox215.setChecked(true);
                        seekBar215.setEnabled(false);
                    } else {
                        checkBox215.setChecked(false);
                        seekBar215.setEnabled(true);
                    }
                    seekBar215.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView215.setText(String.valueOf(progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder215.setView(layout215);
                    builder215.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder215.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The slider value, forced to 0 by the default box, so 0
                                    // always selects the default text size.
                                    configData.widgetTextSize = seekBar215.getProgress();
                                    if (checkBox215.isChecked()) {
                                        configData.widgetTextSize = 0;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert215 = builder215.create();
                    alert215.show();
                    break;
                case BaseConstants.MENU_SETTINGS_DIMM:
                    // Dim Value Setting
                    AlertDialog.Builder builder301 = new AlertDialog.Builder(this);
                    builder301.setTitle(R.string.dialog_title_dimm);
                    LayoutInflater inflater301 = LayoutInflater.from(this);
                    View layout301 = inflater301.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView301 = (TextView) layout301.findViewById(R.id.dialog_textview);
                    // Dim strength is a percentage in steps of five: progress 0 to 20 means 0 to
                    // 100 %, so a stored 37 shows 35 % and starts at progress 7.
                    textView301.setText((configData.dimValue / 5) * 5 + " %");
                    final SeekBar seekBar301 = (SeekBar) layout301.findViewById(R.id.dialog_seekbar);
                    seekBar301.setMax(20);
                    seekBar301.setProgress(configData.dimValue / 5);
                    seekBar301.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView301.setText((progress * 5) + " %");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder301.setView(layout301);
                    builder301.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder301.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Progress times five, so only multiples of five from 0 to 100
                                    // are stored.
                                    configData.dimValue = seekBar301.getProgress() * 5;
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert301 = builder301.create();
                    alert301.show();
                    break;
                case BaseConstants.MENU_SETTINGS_INSTANT_DIMM:
                    // Instant Dim Setting
                    configData.instantDim = !configData.instantDim;
                    updateMenuEntry(entryItem, configData.instantDim);
                    break;
                case BaseConstants.MENU_SETTINGS_MORE:
                    // More Settings
                    updateMenuStructure(BaseConstants.MENU_STATE_SETTINGS_MORE);
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_FORCE_FULLSCREEN:
                    // Force Fullscreen Settings
                    configData.forceFullscreen = !configData.forceFullscreen;
                    updateMenuEntry(entryItem, configData.forceFullscreen);
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_VIBRATE:
                    // Vibrate On Open/Close
                    configData.vibrateOnOpen = !configData.vibrateOnOpen;
                    updateMenuEntry(entryItem, configData.vibrateOnOpen);
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_CONTACT_CLICK_BEHAVIOUR:
                    // Contact Short Click Behavior Settings
                    AlertDialog.Builder builder313 = new AlertDialog.Builder(this);
                    builder313.setTitle(R.string.dialog_title_contact_click_behaviour);
                    builder313.setItems(this.getResources().getTextArray(R.array.selection_contact_short_click_behavior), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position is stored unchanged as the short click
                            // behavior; this entry only appears for the contacts type.
                            configData.contactsShortClickBehavior = clickedItem;
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert313 = builder313.create();
                    alert313.show();
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_DISPLAYED_CONTACTS:
                    // Contact Selection Settings
                    AlertDialog.Builder builder314 = new AlertDialog.Builder(this);
                    builder314.setTitle(R.string.dialog_title_contact_filter);
                    builder314.setItems(this.getResources().getTextArray(R.array.selection_contact_selection), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position is stored unchanged as the contacts mode that
                            // chooses which contacts are displayed.
                            configData.contactsMode = clickedItem;
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert314 = builder314.create();
                    alert314.show();
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_CHANGE_LOCALE:
                    // Locale Settings
                    AlertDialog.Builder builder315 = new AlertDialog.Builder(this);
                    builder315.setTitle(R.string.dialog_title_change_locale);
                    builder315.setItems(this.getResources().getTextArray(R.array.selection_locales), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position in selection_locales is stored unchanged as the
                            // locale choice; the settings screen itself is not rebuilt in that
                            // locale here.
                            configData.locale = clickedItem;
                            saveConfiguration();
                        }
                    });
                    AlertDialog alert315 = builder315.create();
                    alert315.show();
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_PARALLAX_FX:
                    // Parallax Fx Strength Settings
                    AlertDialog.Builder builder318 = new AlertDialog.Builder(this);
                    builder318.setTitle(R.string.dialog_title_parallax_fx_strength);
                    LayoutInflater inflater318 = LayoutInflater.from(this);
                    View layout318 = inflater318.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView textView318 = (TextView) layout318.findViewById(R.id.dialog_textview);
                    // The text starts with the raw strength while the slider uses strength / 10,
                    // so strength moves in steps of ten from 0 to 500.
                    textView318.setText(configData.parallaxFxStrength + "");
                    final SeekBar seekBar318 = (SeekBar) layout318.findViewById(R.id.dialog_seekbar);
                    seekBar318.setMax(50);
                    seekBar318.setProgress(configData.parallaxFxStrength / 10);
                    final CheckBox checkBox318 = (CheckBox) layout318.findViewById(R.id.dialog_checkBox);
                    checkBox318.setVisibility(View.VISIBLE);
                    checkBox318.setText(R.string.label_disable_parallax_fx);
                    checkBox318.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            seekBar318.setEnabled(!isChecked);
                        }
                    });
                    // The box is the inverse of useParallaxFx: enabled parallax opens with the box
                    // unticked and the slider editable, disabled parallax with the box ticked.
                    if (configData.useParallaxFx) {
                        checkBox318.setChecked(false);
                        seekBar318.setEnabled(true);
                    } else {
                        checkBox318.setChecked(true);
                        seekBar318.setEnabled(false);
                    }
                    seekBar318.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView318.setText(String.valueOf(progress * 10));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Do nothing.
                        }
                    });
                    builder318.setView(layout318);
                    builder318.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder318.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A ticked box or a slider at 0 both turn parallax off and
                                    // zero the strength, so useParallaxFx is only true with a
                                    // strength of at least 10; progress 7 stores 70.
                                    if (checkBox318.isChecked() || seekBar318.getProgress() == 0) {
                                        configData.useParallaxFx = false;
                                        configData.parallaxFxStrength = 0;
                                    } else {
                                        configData.useParallaxFx = true;
                                        configData.parallaxFxStrength = seekBar318.getProgress() * 10;
                                    }
                                    saveConfiguration();
                                }
                            }
                    );
                    AlertDialog alert318 = builder318.create();
                    alert318.show();
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_CONTACT_FRAME:
                    // Contact Image Frame Settings
                    AlertDialog.Builder builder319 = new AlertDialog.Builder(this);
                    builder319.setTitle(R.string.dialog_title_contact_frame);
                    builder319.setItems(this.getResources().getTextArray(R.array.selection_contact_frame), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedItem) {
                            // The clicked position is stored unchanged as the contact image frame.
                            configData.contactImageFrame = clickedItem;
                            saveConfiguration();
                            // The reset of CircleLauncherCache contact info comes after the save
                            // and only for this setting, so the new frame choice is already stored
                            // when it runs.
                            CircleLauncherCache.resetContactInfo();
                        }
                    });
                    AlertDialog alert319 = builder319.create();
                    alert319.show();
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_OPENING_SOUND:
                    // Opening Sound Settings
                    Intent ringtone320 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // The ringtone picker is asked for all sound types with no preselected sound;
                    // its answer arrives in onActivityResult under PICK_OPENING_SOUND_ACTIVITY.
                    ringtone320.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    ringtone320.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getText(R.string.dialog_title_opening_sound));
                    ringtone320.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    startActivityForResult(ringtone320, BaseConstants.PICK_OPENING_SOUND_ACTIVITY);
                    break;
                case BaseConstants.MENU_SETTINGS_MORE_SELECTING_SOUND:
                    // Selecting Sound Settings
                    Intent ringtone321 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // Same picker setup for the selecting sound; the result code
                    // PICK_SELECTING_SOUND_ACTIVITY routes the answer to selectingSoundUri.
                    ringtone321.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    ringtone321.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getText(R.string.dialog_title_selecting_sound));
                    ringtone321.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    startActivityForResult(ringtone321, BaseConstants.PICK_SELECTING_SOUND_ACTIVITY);
                    break;
                case BaseConstants.MENU_SAVE:
                    // Create Backup
                    AlertDialog.Builder builder400 = new AlertDialog.Builder(this);
                    builder400.setTitle(R.string.dialog_title_backup);
                    LayoutInflater inflater400 = LayoutInflater.from(this);
                    View layout400 = inflater400.inflate(R.layout.dialog_labeledit, null);
                    final EditText labelEdit400 = (EditText) layout400.findViewById(R.id.labeledit_edittext);
                    // The date pattern comes from a string resource, so it can differ per
                    // language; the proposed backup name is the current date, a dash and the
                    // current label.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));
                    labelEdit400.setText(dateFormat.format(new Date()) + " - " + configData.label);
                    builder400.setView(layout400);
                    builder400.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }
                    );
                    builder400.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String label = null;
                                    label = labelEdit400.getEditableText().toString();
                                    // An emptied field falls back to the label followed by the
                                    // date in brackets, so a backup never gets an empty name.
                                    if (label == null || labelEdit400.getEditableText().toString().length() <= 0) {
                                        label = configData.label + " (" + dateFormat.format(new Date()) + ")"; // fallback
                                    }
                                    // The backup stores configData as it is now; widgetId and the
                                    // current widget row are not involved.
                                    saveCurrentConfiguration(label);
                                }
                            }
                    );
                    AlertDialog alert400 = builder400.create();
                    alert400.show();
                    break;
                case BaseConstants.MENU_RESTORE:
                    // Restore From Backup
                    AlertDialog.Builder builder401 = new AlertDialog.Builder(this);
                    builder401.setTitle(R.string.dialog_title_restore);

                    // Reads every backup row's name and _id into two parallel lists, so a position
                    // in the dialog picks both the shown name and its id.
                    ContentResolver cr1 = this.getContentResolver();
                    Cursor c1 = null;
                    final List<String> list1 = new ArrayList<String>();
                    final List<Long> idList1 = new ArrayList<Long>();
                    try {
                        // All rows are requested; the first entry in the list is the first row the
                        // provider returns. Any failure leaves whatever was read so far, and the
                        // cursor is closed in finally on every path.
                        c1 = cr1.query(backupUri, null, null, null, null);
                        // first init list array
                        if (c1 != null && c1.moveToFirst()) {
                            do {
                                String name = c1.getString(c1.getColumnIndex("name"));
                                int backupId = c1.getInt(c1.getColumnIndex("_id"));
                                list1.add(name);
                                idList1.add(Long.valueOf(backupId));
                            } while (c1.moveToNext());
                        }
                    } catch (Exception e) {
                        // do nothing
                    } finally {
                        if (c1 != null) {
                            c1.close();
                        }
                    }
                    // An empty list, which is also what a failed query leaves, shows a toast
                    // instead of an empty dialog.
                    if (list1.size() > 0) {
                        builder401.setItems(list1.toArray(new String[list1.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedItem) {
                                // The id read as an int and kept as a Long goes back to int for
                                // the restore query.
                                restoreCurrentConfiguration(idList1.get(clickedItem).intValue());
                            }
                        });
                        AlertDialog alert401 = builder401.create();
                        alert401.show();
                    } else {
                        Toast.makeText(this, R.string.toast_no_configurations_found, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BaseConstants.MENU_DELETE:
                    // Delete Backup
                    AlertDialog.Builder builder402 = new AlertDialog.Builder(this);
                    builder402.setTitle(R.string.dialog_title_delete);

                    // Delete builds the same name and id lists from backupUri as restore, with the
                    // same error handling and cursor closing.
                    ContentResolver cr2 = this.getContentResolver();
                    Cursor c2 = null;
                    final List<String> list2 = new ArrayList<String>();
                    final List<Long> idList2 = new ArrayList<Long>();
                    try {
                        c2 = cr2.query(backupUri, null, null, null, null);
                        // first init list array
                        if (c2 != null && c2.moveToFirst()) {
                            do {
                                String name = c2.getString(c2.getColumnIndex("name"));
                                int backupId = c2.getInt(c2.getColumnIndex("_id"));
                                list2.add(name);
                                idList2.add(Long.valueOf(backupId));
                            } while (c2.moveToNext());
                        }
                    } catch (Exception e) {
                        // do nothing
                    } finally {
                        if (c2 != null) {
                            c2.close();
                        }
                    }
                    if (list2.size() > 0) {
                        builder402.setItems(list2.toArray(new String[list2.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedItem) {
                                // The clicked position picks the id of the same row, and that
                                // backup row alone is deleted.
                                deleteConfiguration(idList2.get(clickedItem).intValue());
                            }
                        });
                        AlertDialog alert402 = builder402.create();
                        alert402.show();
                    } else {
                        Toast.makeText(this, R.string.toast_no_configurations_found, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BaseConstants.MENU_ABOUT:
                    // About - Show Infos
                    showDialog(BaseConstants.DIALOG_FIRST_START_ID);
                    break;
                case BaseConstants.MENU_SHARE:
                    // Share
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Sends plain text with the shared subject and text through a chooser, so the
                    // user picks the app that receives it.
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));
                    share.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_text));
                    startActivity(Intent.createChooser(share, getText(R.string.menu_share)));
                    break;
                case BaseConstants.MENU_DOWNLOAD_MORE_DB_WARE:
                    // More apps by the same publisher
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example-publisher")));
                    } catch (Exception e_680) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:example-publisher")));
                    }
                    break;
                default:
                    // Do nothing.
            }
        }
    }

    /**
     * Takes answers from picker activities started for a result. Only RESULT_OK is handled; the
     * request code says which field to fill. App and contact pickers may return both items and
     * order, the sort screen only the order, and the ringtone pickers a sound URI. Each handled
     * case saves configData afterwards, except that the sort case saves only when it received an
     * order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and are ignored, so configData keeps its
        // previous items, order and sounds.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BaseConstants.PICK_APPS_ACTIVITY:
                    // Selected Apps
                    try {
                        // Each extra replaces its field only when present, so a result carrying
                        // only an order keeps the current items; the save follows either way.
                        if (data.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra") != null) {
                            configData.items = data.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra");
                        }
                        if (data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
                            configData.itemOrder = data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
                        }
                        saveConfiguration();
                    } catch (Exception e) {
                        // Any exception in this case, such as one from a missing data intent, is
                        // printed and skips the save, leaving the stored configuration unchanged.
                        e.printStackTrace();
                    }
                    break;
                case BaseConstants.PICK_CONTACTS_ACTIVITY:
                    // Selected Contacts
                    try {
                        if (data.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra") != null) {
                            // Contact selections replace items the same way app selections do,
                            // only under their own extra key.
                            configData.items = data.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra");
                        }
                        if (data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
                            configData.itemOrder = data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
                        }
                        saveConfiguration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BaseConstants.SORT_ITEMS_ACTIVITY:
                    // Sorted Selected Items Output
                    try {
                        // Sorting changes only itemOrder, and the save runs only when that extra
                        // is present.
                        if (data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
                            configData.itemOrder = data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
                            saveConfiguration();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BaseConstants.PICK_OPENING_SOUND_ACTIVITY:
                    // A null picked URI stands for silence and clears the stored opening sound;
                    // otherwise the URI is kept as its string form.
                    Uri uriOpeningSound = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uriOpeningSound != null) {
                        configData.openingSoundUri = uriOpeningSound.toString();
                    } else {
                        configData.openingSoundUri = null; // no sound
                    }
                    saveConfiguration();
                    break;
                case BaseConstants.PICK_SELECTING_SOUND_ACTIVITY:
                    // Same handling for the selecting sound: a null pick clears it, any other pick
                    // is stored as a string.
                    Uri uriSelectingSound = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uriSelectingSound != null) {
                        configData.selectingSoundUri = uriSelectingSound.toString();
                    } else {
                        configData.selectingSoundUri = null; // no sound
                    }
                    saveConfiguration();
                    break;
                default:
                    // Do nothing.
            }
        }
    }

    /**
     * Stores the current configData as a new backup row under backupUri with the given name and a
     * JSON snapshot from Gson. The new row gets its own _id so it lives next to earlier backups
     * rather than replacing one of them, and the saved toast is shown after the insert call
     * returns.
     */
    protected void saveCurrentConfiguration(final String label) {
        ContentResolver cr = getContentResolver();
        ContentValues map = new ContentValues();
        // Casting the millisecond clock to int keeps only its low 32 bits, and Math.abs turns a
        // negative result positive, so -5 becomes 5.
        map.put("_id", Math.abs((int) System.currentTimeMillis()));
        map.put("name", label);
        map.put("data", gson.toJson(configData));
        cr.insert(backupUri, map);
        Toast.makeText(this, R.string.toast_config_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the backup row with the given _id and replaces configData with the object parsed from
     * its JSON, then rebuilds the main page, which also saves. Item lists in an older format are
     * then rewritten: numeric contact ids become lookup keys and old app entries become
     * package#class entries. Every error is swallowed, so a missing row or bad data leaves
     * configData as it was.
     */
    protected void restoreCurrentConfiguration(int id) {
        ContentResolver cr = this.getContentResolver();
        Cursor c = null;
        try {
            // The id goes straight into the selection text; only the first matching row is read.
            c = cr.query(backupUri, null, "_id=" + id, null, null);
            if (c != null && c.moveToFirst()) {
                String json = c.getString(c.getColumnIndex("data"));
                if (json != null) {
                    // The whole configData object is replaced, not merged, so no current setting
                    // survives a restore; a null data column keeps the current object.
                    configData = gson.fromJson(json, ConfigData.class);
                }
                // The menu rebuild, and the save inside it, run before the item conversion below.
                updateMenuStructure(BaseConstants.MENU_STATE_MAIN);
                // Check if contact ids or contact keys are stored and convert them if needed
                // (needed with import of old backup configs)
                if (configData.type == BaseConstants.TYPE_CONTACTS) {
                    // Contact lists are colon separated, and a first entry shorter than five
                    // characters is taken as an old contact id rather than a lookup key. Trailing
                    // empty strings are dropped by split, so 12:34: gives 12 and 34.
                    String[] entries = configData.items.split(":");
                    if (entries.length > 0 && entries[0].length() < 5) {
                        configData.items = "";
                        for (int i = 0; i < entries.length; i++) {
                            try {
                                // Each old id is turned into a contact URI, resolved with
                                // lookupContact, and its LOOKUP_KEY is appended with a trailing
                                // colon. Ids that no longer resolve, or that throw, are dropped,
                                // so the rebuilt list can be shorter.
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, entries[i]);
                                uri = ContactsContract.Contacts.lookupContact(getContentResolver(), uri);
                                Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                    configData.items += lookupKey + ":";
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    }
                } else if (configData.type == BaseConstants.TYPE_APPS) {
                    // Convert old app entries (package name plus class suffix) into "package#class" entries
                    String[] entries = configData.items.split(":");
                    // An app list whose first entry has no '#' is treated as the old form, a
                    // package name plus a class suffix, and rebuilt as package#class entries.
                    if (entries.length > 0 && entries[0].indexOf('#') == -1) {
                        configData.items = "";
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        try {
                            // All launchable activities are listed once, then each old entry is
                            // compared with the package name plus the class name from its last
                            // dot: package p.q with class p.q.ui.Start gives p.q.Start.
                            List<ResolveInfo> appList = this.getPackageManager().queryIntentActivities(mainIntent, 0);
                            for (int i = 0; i < entries.length; i++) {
                                for (int j = 0; j < appList.size(); j++) {
                                    ResolveInfo ri = appList.get(j);
                                    String packageName = ri.activityInfo.packageName;
                                    String className = ri.activityInfo.name;
                                    if (entries[i].equals(packageName + className.substring(className.lastIndexOf('.')))) {
                                        // Matched entries are rewritten as package, '#', full
                                        // class name and a trailing colon, the form that the '#'
                                        // check above recognizes on a later restore.
                                        configData.items += ri.activityInfo.packageName + "#" + ri.activityInfo.name + ":";
                                        // The first matching activity wins; entries with no match
                                        // are left out of the new list.
                                        break; // stop loop
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The restored toast shows whatever happened above, including a missing row or a parse
        // failure, because those errors are caught without a message.
        Toast.makeText(this, R.string.toast_config_restored, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the backup row with the given _id through the content provider; the deleted toast
     * shows regardless of how many rows matched.
     */
    protected void deleteConfiguration(int id) {
        ContentResolver cr = this.getContentResolver();
        cr.delete(backupUri, "_id=" + id, null);
        Toast.makeText(this, R.string.toast_config_deleted, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes configData as JSON into the row for widgetId. It first updates configurationUri with
     * the id appended, and only when no row changed does it insert a new row, so the first save
     * creates the row and later saves overwrite it. It runs after nearly every confirmed setting,
     * every toggle and every page build.
     */
    protected void saveConfiguration() {
        ContentResolver cr = getContentResolver();
        ContentValues map = new ContentValues();
        map.put("_id", widgetId);
        map.put("data", gson.toJson(configData));
        // Example: widgetId 42 updates configurationUri/42; an update count of 0 means no such row
        // yet, and the insert then goes to the base URI with _id 42.
        if (cr.update(ContentUris.withAppendedId(configurationUri, widgetId), map, null, null) == 0) {
            map.put("_id", widgetId);
            map.put("data", gson.toJson(configData));
            cr.insert(configurationUri, map);
        }
    }

    /**
     * Builds the first start info dialog for DIALOG_FIRST_START_ID and returns null for any other
     * id. The message gets the backup folder path under external storage appended when that
     * directory is available. The dialog is not cancelable, so it closes only through its OK
     * button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        AlertDialog alert = null;
        switch (id) {
            case BaseConstants.DIALOG_FIRST_START_ID:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getResources().getText(R.string.dialog_title_firstrun));
                String msg = this.getResources().getText(R.string.dialog_message_firstrun).toString();
                // getExternalStorageDirectory can return null, in which case the message is shown
                // without the path line.
                File fileDir = Environment.getExternalStorageDirectory();
                if (fileDir != null) {
                    msg += "\n\nBackup: " + fileDir.getAbsolutePath() + File.separator + ".circlelauncher_backup";
                }
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(this.getResources().getText(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling from the OK button closes the dialog; the activity keeps it,
                        // so the next About tap shows it again without rebuilding.
                        dialog.cancel();
                    }
                });
                alert = builder.create();
                break;
            default:
                // do nothing here
        }
        return alert;
    }

    /**
     * Update the current menu data structure.
     *
     * @param menuState the menu page to show
     */
    protected void updateMenuStructure(int menuState) {
        // Rebuilds the list for one page. menuState is stored first so onKeyDown knows whether
        // Back should lead to the main page. Entries depend on configData.type, configData.style
        // and clVersion, and toggle rows take their check state from the matching configData flag.
        // After building, a new EntryAdapter replaces the old one and the configuration is saved.
        ArrayList<Item> items = new ArrayList<Item>();
        this.menuState = menuState;
        // The main page groups the launcher, widget, settings, backup and about sections; any page
        // value other than the four known ones gives a list with no entries.
        if (this.menuState == BaseConstants.MENU_STATE_MAIN) {
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_launcher)));
            //// Type
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_TYPE, this.getText(R.string.menu_launcher_type), this.getText(R.string.menu_launcher_type_extra), this.getResources().getDrawable(R.drawable.icon_launcher_type), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Items (Apps OR Contacts)
            if (configData.type == BaseConstants.TYPE_APPS) {
                // Only the apps and contacts types get a selection entry; both use
                // MENU_LAUNCHER_SELECTED_ITEMS with different text, and other types get none.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_SELECTED_ITEMS, this.getText(R.string.menu_launcher_apps), this.getText(R.string.menu_launcher_apps_extra), this.getResources().getDrawable(R.drawable.icon_selected_items), EntryItem.ITEM_TYPE_DIALOG, false));
            } else if (configData.type == BaseConstants.TYPE_CONTACTS) {
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_SELECTED_ITEMS, this.getText(R.string.menu_launcher_contacts), this.getText(R.string.menu_launcher_contacts_extra), this.getResources().getDrawable(R.drawable.icon_selected_items), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Style
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_STYLE, this.getText(R.string.menu_launcher_style), this.getText(R.string.menu_launcher_style_extra), this.getResources().getDrawable(R.drawable.icon_launcher_style), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Label
            if (this.clVersion == BaseConstants.CL_SHORTCUT
                    || this.clVersion == BaseConstants.CL_ASSIST
                    || this.clVersion == BaseConstants.CL_SWIPE) {
                // The shortcut, assist and swipe variants get the label entry in the launcher
                // section; the widget variant gets its label entry in the widget section instead,
                // both with id MENU_WIDGET_LABEL.
                items.add(new EntryItem(BaseConstants.MENU_WIDGET_LABEL, this.getText(R.string.menu_launcher_label), this.getText(R.string.menu_launcher_label_extra), this.getResources().getDrawable(R.drawable.icon_launcher_name), EntryItem.ITEM_TYPE_EDIT, false));
            }
            //// Sort items (only for Apps and Contacts)
            if (configData.type == BaseConstants.TYPE_APPS
                    || configData.type == BaseConstants.TYPE_CONTACTS) {
                // Sorting is listed only for the apps and contacts types, the two that have a
                // chosen item list.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_SORT_ITEMS, this.getText(R.string.menu_launcher_sort_items), this.getText(R.string.menu_launcher_sort_items_extra), this.getResources().getDrawable(R.drawable.icon_launcher_sort_items), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// More
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE, this.getText(R.string.menu_more), null, this.getResources().getDrawable(R.drawable.icon_empty), EntryItem.ITEM_TYPE_NONE, false));
            // The widget section, with label, icon and its own sub page, appears only for the
            // widget variant.
            if (this.clVersion == BaseConstants.CL_WIDGET) {
                // Sectionheader (widget settings)
                items.add(new SectionItem(this.getText(R.string.menu_header_widget)));
                //// Label
                items.add(new EntryItem(BaseConstants.MENU_WIDGET_LABEL, this.getText(R.string.menu_widget_label), this.getText(R.string.menu_widget_label_extra), this.getResources().getDrawable(R.drawable.icon_launcher_name), EntryItem.ITEM_TYPE_EDIT, false));
                //// Icon
                items.add(new EntryItem(BaseConstants.MENU_WIDGET_ICON, this.getText(R.string.menu_widget_icon), this.getText(R.string.menu_widget_icon_extra), this.getResources().getDrawable(R.drawable.icon_launcher_icon), EntryItem.ITEM_TYPE_DIALOG, false));
                //// More
                items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE, this.getText(R.string.menu_more), null, this.getResources().getDrawable(R.drawable.icon_empty), EntryItem.ITEM_TYPE_NONE, false));
            }
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_more_settings)));
            //// Dim Value
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_DIMM, this.getText(R.string.menu_settings_dimm), this.getText(R.string.menu_settings_dimm_extra), this.getResources().getDrawable(R.drawable.icon_dimm_set), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Instant Dim
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_INSTANT_DIMM, this.getText(R.string.menu_settings_instant_dimm), this.getText(R.string.menu_settings_instant_dimm_extra), this.getResources().getDrawable(R.drawable.icon_dimm_now), EntryItem.ITEM_TYPE_CHECKBOX, this.configData.instantDim));
            //// More
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE, this.getText(R.string.menu_more), null, this.getResources().getDrawable(R.drawable.icon_empty), EntryItem.ITEM_TYPE_NONE, false));
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_save_and_load)));
            //// Save Config
            items.add(new EntryItem(BaseConstants.MENU_SAVE, this.getText(R.string.menu_save), this.getText(R.string.menu_save_extra), this.getResources().getDrawable(R.drawable.icon_backup_config), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Restore
            items.add(new EntryItem(BaseConstants.MENU_RESTORE, this.getText(R.string.menu_restore), this.getText(R.string.menu_restore_extra), this.getResources().getDrawable(R.drawable.icon_restore_config), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Delete
            items.add(new EntryItem(BaseConstants.MENU_DELETE, this.getText(R.string.menu_delete), this.getText(R.string.menu_delete_extra), this.getResources().getDrawable(R.drawable.icon_delete_config), EntryItem.ITEM_TYPE_DIALOG, false));
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_about)));
            //// Infos
            items.add(new EntryItem(BaseConstants.MENU_ABOUT, this.getText(R.string.menu_about), this.getText(R.string.menu_about_extra), this.getResources().getDrawable(R.drawable.icon_beltano), EntryItem.ITEM_TYPE_DIALOG, false));
            // Share
            items.add(new EntryItem(BaseConstants.MENU_SHARE, this.getText(R.string.menu_share), this.getText(R.string.menu_share_extra), this.getResources().getDrawable(R.drawable.icon_share), EntryItem.ITEM_TYPE_NONE, false));

        } else if (this.menuState == BaseConstants.MENU_STATE_LAUNCHER_MORE) {
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_launcher_more)));
            //// Circle Size Setting
            if (configData.style == BaseConstants.STYLE_CIRCLE
                    || configData.style == BaseConstants.STYLE_DOUBLE_CIRCLE) {
                // Circle size is offered only for the circle and double circle styles; the second
                // circle size below only for the double circle style.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_CIRCLE_SIZE, this.getText(R.string.menu_launcher_more_circle_size), this.getText(R.string.menu_launcher_more_circle_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Second Circle Size Setting
            if (configData.style == BaseConstants.STYLE_DOUBLE_CIRCLE) {
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_SECOND_CIRCLE_SIZE, this.getText(R.string.menu_launcher_more_second_circle_size), this.getText(R.string.menu_launcher_more_second_circle_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Background Width Setting
            if (!(configData.style == BaseConstants.STYLE_SQUARE
                    || configData.style == BaseConstants.STYLE_FOLDER
                    || configData.style == BaseConstants.STYLE_DOUBLE_CIRCLE)) {
                // Background width is offered for every style except square, folder and double
                // circle.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_BACKGROUND_WIDTH, this.getText(R.string.menu_launcher_more_background_width), this.getText(R.string.menu_launcher_more_background_width_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Offset Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_X_Y_OFFSET, this.getText(R.string.menu_launcher_more_offset), this.getText(R.string.menu_launcher_more_offset_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Icon Spacing X/Y Setting
            if (configData.style == BaseConstants.STYLE_SQUARE) {
                // Horizontal and vertical icon spacing appear only for the square style.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_SPACING_X, this.getText(R.string.menu_launcher_more_icon_spacing_x), this.getText(R.string.menu_launcher_more_icon_spacing_x_extra), EntryItem.ITEM_TYPE_DIALOG, false));
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_SPACING_Y, this.getText(R.string.menu_launcher_more_icon_spacing_y), this.getText(R.string.menu_launcher_more_icon_spacing_y_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Columns Count Setting
            if (configData.style == BaseConstants.STYLE_SQUARE
                    || configData.style == BaseConstants.STYLE_FOLDER) {
                // The columns count is offered only for the square and folder styles.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_COLUMNS_COUNT, this.getText(R.string.menu_launcher_more_columns_count), this.getText(R.string.menu_launcher_more_columns_count_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Force Show Centered
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_SHOW_CENTERED, this.getText(R.string.menu_launcher_more_show_centered), this.getText(R.string.menu_launcher_more_show_centered_extra), EntryItem.ITEM_TYPE_CHECKBOX, configData.forceCenter));
            //// Launcher Color Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_COLOR, this.getText(R.string.menu_launcher_more_launcher_color), this.getText(R.string.menu_launcher_more_launcher_color_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Outline Color Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_COLOR, this.getText(R.string.menu_launcher_more_launcher_outline_color), this.getText(R.string.menu_launcher_more_launcher_outline_color_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Outline Width Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_LINE, this.getText(R.string.menu_launcher_more_launcher_outline_line), this.getText(R.string.menu_launcher_more_launcher_outline_line_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Icon Size Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_SIZE, this.getText(R.string.menu_launcher_more_icon_size), this.getText(R.string.menu_launcher_more_icon_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Icon Offset Setting
            if (!(configData.style == BaseConstants.STYLE_SQUARE || configData.style == BaseConstants.STYLE_FOLDER)) {
                // Icon offset is offered for every style except square and folder.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_OFFSET, this.getText(R.string.menu_launcher_more_icon_offset), this.getText(R.string.menu_launcher_more_icon_offset_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Text Size Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_TEXT_SIZE, this.getText(R.string.menu_launcher_more_text_size), this.getText(R.string.menu_launcher_more_text_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Text Color Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_ICON_TEXT_COLOR, this.getText(R.string.menu_launcher_more_text_color), this.getText(R.string.menu_launcher_more_text_color_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Text View Position Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_LAUNCHER_LABEL_POSITION, this.getText(R.string.menu_launcher_more_launcher_label_position), this.getText(R.string.menu_launcher_more_launcher_label_position_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Theme
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_USE_THEME, this.getText(R.string.menu_launcher_more_select_theme), this.getText(R.string.menu_launcher_more_select_theme_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Opening Animation Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_OPENING_ANIMATION, this.getText(R.string.menu_launcher_more_opening_animation), this.getText(R.string.menu_launcher_more_opening_animation_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Opening Animation Speed Settings
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_OPENING_ANIMATION_SPEED, this.getText(R.string.menu_launcher_more_opening_animation_speed), this.getText(R.string.menu_launcher_more_opening_animation_speed_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Closing Animation Setting
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_CLOSING_ANIMATION, this.getText(R.string.menu_launcher_more_closing_animation), this.getText(R.string.menu_launcher_more_closing_animation_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Closing Animation Speed Settings
            items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_CLOSING_ANIMATION_SPEED, this.getText(R.string.menu_launcher_more_closing_animation_speed), this.getText(R.string.menu_launcher_more_closing_animation_speed_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Opening Style Setting (only listed for these styles)
            if (configData.style == BaseConstants.STYLE_CIRCLE
                    || configData.style == BaseConstants.STYLE_DOUBLE_CIRCLE) {
                // The opening style is listed only for the circle and double circle styles, the
                // ones that use the start and end range set by that dialog.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_OPEN_STYLE, this.getText(R.string.menu_launcher_more_opening_style), this.getText(R.string.menu_launcher_more_opening_style_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Show Contact App Settings (only listed for type "Contacts")
            if (configData.type == BaseConstants.TYPE_CONTACTS) {
                // The contacts app toggle appears only for the contacts type, its check mark taken
                // from showContactsApp.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_SHOW_CONTACT_APP, this.getText(R.string.menu_launcher_more_show_contact_app), this.getText(R.string.menu_launcher_more_show_contact_app_extra), EntryItem.ITEM_TYPE_CHECKBOX, this.configData.showContactsApp));
            }
            //// Order Items (only listed for type "Apps")
            if (configData.type == BaseConstants.TYPE_APPS) {
                // The inverse sort toggle appears only for the apps type, its check mark taken
                // from inverseSortOrder.
                items.add(new EntryItem(BaseConstants.MENU_LAUNCHER_MORE_INVERSE_SORT_ORDER, this.getText(R.string.menu_launcher_more_inverse_sort_order), this.getText(R.string.menu_launcher_more_inverse_sort_order_extra), EntryItem.ITEM_TYPE_CHECKBOX, this.configData.inverseSortOrder));
            }
        } else if (this.menuState == BaseConstants.MENU_STATE_WIDGET_MORE) {
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_widget_more)));
            //// Widget Size Settings
            items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE_ICON_SIZE, this.getText(R.string.menu_widget_more_icon_size), this.getText(R.string.menu_widget_more_icon_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Widget Label Text Size
            items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE_LABEL_TEXT_SIZE, this.getText(R.string.menu_widget_more_label_text_size), this.getText(R.string.menu_widget_more_label_text_size_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Widget Label Color
            items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE_LABEL_COLOR, this.getText(R.string.menu_widget_more_label_color), this.getText(R.string.menu_widget_more_label_color_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Widget Label Position Settings
            items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE_LABEL_POSITION, this.getText(R.string.menu_widget_more_label_position), this.getText(R.string.menu_widget_more_label_position_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Widget Icon Transparency Settings
            items.add(new EntryItem(BaseConstants.MENU_WIDGET_MORE_TRANSPARENCY, this.getText(R.string.menu_widget_more_icon_transparency), this.getText(R.string.menu_widget_more_icon_transparency_extra), EntryItem.ITEM_TYPE_DIALOG, false));
        } else if (this.menuState == BaseConstants.MENU_STATE_SETTINGS_MORE) {
            // Sectionheader
            items.add(new SectionItem(this.getText(R.string.menu_header_more_settings_more)));
            //// Force Fullscreen Settings
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_FORCE_FULLSCREEN, this.getText(R.string.menu_settings_more_force_fullscreen), this.getText(R.string.menu_settings_more_force_fullscreen_extra), EntryItem.ITEM_TYPE_CHECKBOX, this.configData.forceFullscreen));
            //// Vibrate On Open/Close
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_VIBRATE, this.getText(R.string.menu_settings_more_vibrate), this.getText(R.string.menu_settings_more_vibrate_extra), EntryItem.ITEM_TYPE_CHECKBOX, this.configData.vibrateOnOpen));
            //// Opening Sound Settings
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_OPENING_SOUND, getText(R.string.menu_settings_more_opening_sound), getText(R.string.menu_settings_more_opening_sound_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Selecting Sound Settings
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_SELECTING_SOUND, getText(R.string.menu_settings_more_selecting_sound), getText(R.string.menu_settings_more_selecting_sound_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Parallax Fx Settings
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_PARALLAX_FX, getText(R.string.menu_settings_more_parallax_fx), getText(R.string.menu_settings_more_parallax_fx_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            //// Contact Short Click Behavior Settings (only listed for type "Contacts")
            if (configData.type == BaseConstants.TYPE_CONTACTS) {
                // The short click behavior entry is listed only for the contacts type.
                items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_CONTACT_CLICK_BEHAVIOUR, this.getText(R.string.menu_settings_more_contact_click_behaviour), this.getText(R.string.menu_settings_more_contact_click_behaviour_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Selected Contacts Settings (only listed for type "Contacts")
            if (configData.type == BaseConstants.TYPE_CONTACTS) {
                // The displayed contacts entry is listed only for the contacts type.
                items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_DISPLAYED_CONTACTS, this.getText(R.string.menu_settings_more_displayed_contacts), this.getText(R.string.menu_settings_more_displayed_contacts_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Contact Frame Settings (only listed for type "Contacts")
            if (configData.type == BaseConstants.TYPE_CONTACTS) {
                // The contact frame entry is listed only for the contacts type; the two entries
                // after it appear for every type.
                items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_CONTACT_FRAME, this.getText(R.string.menu_settings_more_contact_frame), this.getText(R.string.menu_settings_more_contact_frame_extra), EntryItem.ITEM_TYPE_DIALOG, false));
            }
            //// Refresh List Of Installed Apps
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_REFRESH_APP_CACHE, this.getText(R.string.menu_settings_more_refresh_appcache), this.getText(R.string.menu_settings_more_refresh_appcache_extra), EntryItem.ITEM_TYPE_NONE, false));
            //// Reload Backup Files
            items.add(new EntryItem(BaseConstants.MENU_SETTINGS_MORE_RELOAD_BACKUP_FILES, this.getText(R.string.menu_settings_more_reload_backup_files), this.getText(R.string.menu_settings_more_reload_backup_files_extra), EntryItem.ITEM_TYPE_NONE, false));
        }
        // Set new list adapter data.
        setListAdapter(new EntryAdapter(this, items));
        // Save current config.
        saveConfiguration();
    }

    /**
     * Update a given menu entry.
     *
     * @param item    The item which should be updated.
     * @param checked True if the item is checked.
     */
    protected void updateMenuEntry(EntryItem item, boolean checked) {
        // Sets the check mark on the row object already held by the adapter, then invalidateViews
        // redraws the visible rows so the change shows without a new adapter, and finally saves.
        // Callers flip the configData flag first and pass its new value, so the row and configData
        // agree.
        item.checked = checked;
        this.getListView().invalidateViews();
        this.saveConfiguration();
    }

    /**
     * Calculate an extended X/Y value.
     *
     * @param value the seek bar based value, centered around zero
     * @return the extended value based on the input value
     */
    private int calculateExtendedValue(int value) {
        // Leaves values from -50 to 50 unchanged and stretches anything beyond by five per step:
        // 60 becomes (60 - 50) * 5 + 50 = 100, and -70 becomes (-70 + 50) * 5 - 50 = -150. With
        // slider input from -240 to 240 the result spans -1000 to 1000.
        if (Math.abs(value) > 50) {
            if (value < 0) {
                value += 50;
                value = (value * 5) - 50;
            } else {
                value -= 50;
                value = (value * 5) + 50;
            }
        }
        return value;
    }

    /**
     * Calculate a reverted extended X/Y value.
     *
     * @param value the extended value
     * @param max   the maximum of the seek bar
     * @return a reverted extended X/Y value based on the input value and max value
     */
    private int reverseCalculateExtendedValue(int value, int max) {
        // Undoes calculateExtendedValue and then shifts by half of max to get a slider position:
        // 100 gives (100 - 50) / 5 + 50 = 60, then 60 + 240 = 300. Integer division drops
        // remainders, so 103 also gives 300 and is stored back as 100 after OK.
        if (Math.abs(value) > 50) {
            if (value < 0) {
                value += 50;
                value = (value / 5) - 50;
            } else {
                value -= 50;
                value = (value / 5) + 50;
            }
        }
        // Adding half of max moves the centered value to a slider position, so 0 lands at 240 on a
        // slider with max 480.
        value += (max / 2);
        return value;
    }

    /**
     * Merge ADW Themes and GO Launcher Themes into one list, sorted by label.
     *
     * @param packageManager the Android PackageManager object
     * @return a sorted list of ADW and GO Launcher themes
     */
    private List<ResolveInfo> getMergedThemesList(PackageManager packageManager) {
        // Collects theme activities for two theme intent actions into one list with a single entry
        // per label, sorted by label. Both queries run every time, and labels are loaded through
        // the given PackageManager. An empty result means no theme package is installed, which the
        // caller answers with a toast.
        List<ResolveInfo> mergedThemesList = new ArrayList<ResolveInfo>();

        Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();

        Intent intent1 = new Intent("org.adw.launcher.THEMES");
        intent1.addCategory("android.intent.category.DEFAULT");
        // Flag 0 asks for all activities matching the action and the default category, with no
        // extra filtering.
        List<ResolveInfo> list1 = packageManager.queryIntentActivities(intent1, 0);

        Intent intent2 = new Intent("com.gau.go.launcherex.theme");
        intent2.addCategory("android.intent.category.DEFAULT");
        List<ResolveInfo> list2 = packageManager.queryIntentActivities(intent2, 0);

        // Activities from the first action go in first, keyed by their loaded label.
        for (ResolveInfo info : list1) {
            map.put(info.loadLabel(packageManager).toString(), info);
        }

        for (ResolveInfo info : list2) {
            // An activity from the second action whose label is already present is skipped, so the
            // first action's package wins and each label appears once.
            if (!map.containsKey(info.loadLabel(packageManager).toString())) {
                map.put(info.loadLabel(packageManager).toString(), info);
            }
        }

        // HashMap iteration order is unspecified, which is why the list is sorted afterwards.
        for (Map.Entry<String, ResolveInfo> entry : map.entrySet()) {
            mergedThemesList.add(entry.getValue());
        }

        // Sorting by label makes the shown order stable and lines up the labels and package arrays
        // built by the caller.
        Collections.sort(mergedThemesList, new ResolveInfoByLabelComparator());

        return mergedThemesList;
    }

    /**
     * Orders by loaded label with String.compareTo, which compares characters one by one and puts
     * uppercase before lowercase, so Zeta comes before alpha. A null ResolveInfo or label counts
     * as equal to the other side.
     */
    class ResolveInfoByLabelComparator implements Comparator<ResolveInfo> {

        @Override
        public int compare(ResolveInfo object1, ResolveInfo object2) {
            if (object1 != null && object2 != null) {
                // Labels are loaded again on every comparison through the activity's
                // PackageManager; no label is cached between calls.
                PackageManager pm = CircleLauncherWidgetConfigureBase.this.getPackageManager();
                String label1 = object1.loadLabel(pm).toString();
                String label2 = object2.loadLabel(pm).toString();
                if (label1 != null && label2 != null) {
                    return label1.compareTo(label2);
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

}
