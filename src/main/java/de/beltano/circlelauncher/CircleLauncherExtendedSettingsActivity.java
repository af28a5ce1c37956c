/*
 * Settings dialog that is seeded from int extras of the launching intent and returns the edited
 * values as an activity result when Back is pressed. Sliders store values in steps: dim in 5 %
 * steps, icon size in 10 % steps, circle size in steps of 10, and font size in steps of 1.
 * Checkboxes are passed as 0 or 1. For icon size, text size and circle size, a value of 0 stands
 * for the checkbox state rather than a size. The refresh button instead schedules the update
 * service through AlarmManager and closes the dialog without setting a result.
 */
package de.beltano.circlelauncher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings dialog for extended settings
 *
 */
public class CircleLauncherExtendedSettingsActivity extends Activity {
    /**
     * Logger
     */
    private static final String TAG = CircleLauncherExtendedSettingsActivity.class.getSimpleName();
    /**
     * The text view for the (fake) slider
     */
    TextView dimValueTextView = null;
    /**
     * The slider for the dimValues
     */
    SeekBar dimValueSeekBar = null;
    CheckBox instantDimCheckBox = null;

    CheckBox useBlurCheckBox = null;

    CheckBox alignmentFixCheckbox = null;

    CheckBox forceCenterCheckbox = null;

    CheckBox showIconCheckBox = null;
    TextView iconSizeTextView = null;
    SeekBar iconSizeSeekBar = null;

    CheckBox showLabelCheckBox = null;
    TextView fontSizeTextView = null;
    SeekBar fontSizeSeekBar = null;

    Spinner circlePositionSpinner = null;

    CheckBox circleSizeCheckBox = null;
    TextView circleSizeTextView = null;
    SeekBar circleSizeSeekBar = null;

    RadioButton contactsDefaultRadioButton = null;
    RadioButton contactsPhoneOnlyRadioButton = null;
    RadioButton contactsAllRadioButton = null;

    Button refreshCacheButton = null;
    /**
     * Value of the Dim config parameter
     */
    int dimValueConfigParam = 35;
    /**
     * Instant dim
     */
    int instantDimConfigParam = 0;
    /**
     * Back groundblur
     */
    int blurValueConfigParam = 0;
    /**
     * Config param for the alignment fix
     */
    int alignmentFixConfigParam = 0;
    /**
     * Parameter for the centered mode
     */
    int forceCenterConfigParam = 0;

    /**
     * 0 means icons are hidden (checkbox cleared, slider disabled); any other value is a
     * percentage.
     */
    int iconSizeConfigParam = 100;

    /**
     * 0 means labels are hidden; any other value is used directly as the font size.
     */
    int textSizeConfigParam = 0;

    /**
     * 0, 1 or 2, matching the default, phone-only and all radio buttons in that order.
     */
    int contactsModeParam = 0;

    /**
     * 0 means the size checkbox is checked and the slider disabled; values above 500 are capped in
     * onCreate.
     */
    int circleSizeConfigParam = 0;

    /**
     * Used as the selected index of the circle position spinner.
     */
    int widgetPositionConfigParam = 0;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ext_configview);
        setTitle(R.string.dialog_title_ext_config);
        Intent intent = getIntent();
        // Without an intent the field defaults above are used unchanged.
        if (intent != null) {
            dimValueConfigParam = intent.getIntExtra("de.beltano.circlelauncher.dimValueExtra", 35);
            instantDimConfigParam = intent.getIntExtra("de.beltano.circlelauncher.instantDimExtra", 0);
            blurValueConfigParam = intent.getIntExtra("de.beltano.circlelauncher.blurValueExtra", 0);
            alignmentFixConfigParam = intent.getIntExtra("de.beltano.circlelauncher.alignmentFixExtra", 0);
            forceCenterConfigParam = intent.getIntExtra("de.beltano.circlelauncher.forceCenterExtra", 0);
            iconSizeConfigParam = intent.getIntExtra("de.beltano.circlelauncher.iconSizeExtra", 100);
            textSizeConfigParam = intent.getIntExtra("de.beltano.circlelauncher.textSizeExtra", 0);
            contactsModeParam = intent.getIntExtra("de.beltano.circlelauncher.contactModeExtra", 0);
            circleSizeConfigParam = intent.getIntExtra("de.beltano.circlelauncher.circleSizeExtra", 0);
            // The slider below has 50 steps of 10, so 500 is the largest value it can show;
            // without the cap the progress would exceed the slider's range.
            if (circleSizeConfigParam > 500) {
                circleSizeConfigParam = 500;
            }
            widgetPositionConfigParam = intent.getIntExtra("de.beltano.circlelauncher.widgetPositionExtra", 0);
        }

        dimValueTextView = (TextView) findViewById(R.id.dimvalue_textview);
        // The label shows the value rounded down to a multiple of 5: an input of 37 shows "35 %"
        // and sets progress 7.
        dimValueTextView.setText(getResources().getText(R.string.dim_value) + " (" + (dimValueConfigParam / 5) * 5 + " %)");
        dimValueSeekBar = (SeekBar) findViewById(R.id.dimvalue_seekbar);
        // 20 steps of 5 give a range of 0 to 100 %.
        dimValueSeekBar.setMax(20);
        dimValueSeekBar.setProgress(dimValueConfigParam / 5);
        dimValueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStopTrackingTouch(android.widget.SeekBar)
             */
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStartTrackingTouch(android.widget.SeekBar)
             */
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onProgressChanged(android.widget.SeekBar, int, boolean)
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes while dragging; the value is read from the slider when
                // Back is pressed.
                dimValueTextView.setText(getResources().getText(R.string.dim_value) + " (" + progress * 5 + " %)");
            }
        });
        instantDimCheckBox = (CheckBox) findViewById(R.id.use_instant_dim_checkbox);
        // Only exactly 1 checks the box; any other value leaves it unchecked.
        if (instantDimConfigParam == 1) {
            instantDimCheckBox.setChecked(true);
        } else {
            instantDimCheckBox.setChecked(false);
        }

        useBlurCheckBox = (CheckBox) findViewById(R.id.useblur_checkbox);
        if (blurValueConfigParam == 1) {
            useBlurCheckBox.setChecked(true);
        } else {
            useBlurCheckBox.setChecked(false);
        }

        alignmentFixCheckbox = (CheckBox) findViewById(R.id.alignment_fix_checkbox);
        if (alignmentFixConfigParam == 1) {
            alignmentFixCheckbox.setChecked(true);
        } else {
            alignmentFixCheckbox.setChecked(false);
        }

        forceCenterCheckbox = (CheckBox) findViewById(R.id.force_centered_checkbox);
        if (forceCenterConfigParam == 1) {
            forceCenterCheckbox.setChecked(true);
        } else {
            forceCenterCheckbox.setChecked(false);
        }

        showIconCheckBox = (CheckBox) findViewById(R.id.showicon_checkbox);
        // The listener uses iconSizeSeekBar, which is assigned before the setChecked calls below
        // can fire it, so the reference is set by the time it runs.
        showIconCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iconSizeSeekBar.setEnabled(isChecked);
            }
        });
        iconSizeTextView = (TextView) findViewById(R.id.iconsize_textview);
        // Rounded down to a multiple of 10: an input of 125 shows "120 %" and sets progress 12;
        // the maximum of 20 steps allows up to 200 %.
        iconSizeTextView.setText(getResources().getText(R.string.iconsize) + " (" + (iconSizeConfigParam / 10) * 10 + " %)");
        iconSizeSeekBar = (SeekBar) findViewById(R.id.iconsize_seekbar);
        iconSizeSeekBar.setMax(20);
        iconSizeSeekBar.setProgress(iconSizeConfigParam / 10);

        // Sets the enabled state directly as well, because setChecked fires the listener only when
        // the checked state actually changes.
        if (iconSizeConfigParam == 0) {
            iconSizeSeekBar.setEnabled(false);
            showIconCheckBox.setChecked(false);
        } else {
            iconSizeSeekBar.setEnabled(true);
            showIconCheckBox.setChecked(true);
        }
        iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStopTrackingTouch(android.widget.SeekBar)
             */
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStartTrackingTouch(android.widget.SeekBar)
             */
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onProgressChanged(android.widget.SeekBar, int, boolean)
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                iconSizeTextView.setText(getResources().getText(R.string.iconsize) + " (" + progress * 10 + " %)");
            }
        });

        showLabelCheckBox = (CheckBox) findViewById(R.id.showlabel_checkbox);
        showLabelCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fontSizeSeekBar.setEnabled(isChecked);
            }
        });
        fontSizeTextView = (TextView) findViewById(R.id.fontsize_textview);
        // The font size is not scaled: progress equals the stored value, from 0 to 30.
        fontSizeTextView.setText(getResources().getText(R.string.fontsize) + " (" + textSizeConfigParam + ")");
        fontSizeSeekBar = (SeekBar) findViewById(R.id.fontsize_seekbar);
        fontSizeSeekBar.setMax(30);
        fontSizeSeekBar.setProgress(textSizeConfigParam);

        // 0 doubles as "labels off", so the checkbox and the slider's enabled state are both
        // derived from it.
        if (textSizeConfigParam == 0) {
            fontSizeSeekBar.setEnabled(false);
            showLabelCheckBox.setChecked(false);
        } else {
            fontSizeSeekBar.setEnabled(true);
            showLabelCheckBox.setChecked(true);
        }

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStopTrackingTouch(android.widget.SeekBar)
             */
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStartTrackingTouch(android.widget.SeekBar)
             */
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onProgressChanged(android.widget.SeekBar, int, boolean)
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeTextView.setText(getResources().getText(R.string.fontsize) + " (" + progress + ")");
            }
        });

        circlePositionSpinner = (Spinner) findViewById(R.id.circle_position_spinner);
        // The spinner entries come from the circle_positions array, and the stored position is
        // their index.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.circle_positions,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        circlePositionSpinner.setAdapter(spinnerAdapter);
        circlePositionSpinner.setSelection(widgetPositionConfigParam);

        circleSizeCheckBox = (CheckBox) findViewById(R.id.circle_size_checkbox);
        // Inverted compared with the other checkboxes: checking this box disables the size slider.
        circleSizeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                circleSizeSeekBar.setEnabled(!isChecked);
            }
        });
        circleSizeTextView = (TextView) findViewById(R.id.circle_size_textview);
        // Rounded down to a multiple of 10: an input of 237 shows "230" and sets progress 23; the
        // maximum of 50 steps allows up to 500.
        circleSizeTextView.setText(getResources().getText(R.string.circle_size) + " (" + (circleSizeConfigParam / 10) * 10 + ")");
        circleSizeSeekBar = (SeekBar) findViewById(R.id.circle_size_seekbar);
        circleSizeSeekBar.setMax(50);
        circleSizeSeekBar.setProgress(circleSizeConfigParam / 10);

        // 0 checks the box and disables the slider; any other value unchecks the box and enables
        // the slider.
        if (circleSizeConfigParam == 0) {
            circleSizeSeekBar.setEnabled(false);
            circleSizeCheckBox.setChecked(true);
        } else {
            circleSizeSeekBar.setEnabled(true);
            circleSizeCheckBox.setChecked(false);
        }

        circleSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStopTrackingTouch(android.widget.SeekBar)
             */
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onStartTrackingTouch(android.widget.SeekBar)
             */
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            /*
             * (non-Javadoc)
             *
             * @see android.widget.SeekBar.OnSeekBarChangeListener#
             * onProgressChanged(android.widget.SeekBar, int, boolean)
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizeTextView.setText(getResources().getText(R.string.circle_size) + " (" + progress * 10 + ")");
            }
        });

        contactsDefaultRadioButton = (RadioButton) findViewById(R.id.contactsDefaultRadioButton);
        // Three separate checks: values other than 0, 1 and 2 leave no button checked, and
        // onKeyDown then returns 0.
        if (contactsModeParam == 0) {
            contactsDefaultRadioButton.setChecked(true);
        }
        contactsPhoneOnlyRadioButton = (RadioButton) findViewById(R.id.contactsPhoneOnlyRadioButton);
        if (contactsModeParam == 1) {
            contactsPhoneOnlyRadioButton.setChecked(true);
        }
        contactsAllRadioButton = (RadioButton) findViewById(R.id.contactsAllRadioButton);
        if (contactsModeParam == 2) {
            contactsAllRadioButton.setChecked(true);
        }

        refreshCacheButton = (Button) findViewById(R.id.refresh_cache_button);
        refreshCacheButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // schedule a rebuild of the cache and close the dialog
                Intent intent = new Intent("de.beltano.circlelauncher.REBUILD_CACHE");
                // The explicit class sends the intent to the update service, with the action
                // string naming the rebuild request.
                intent.setClass(CircleLauncherExtendedSettingsActivity.this, CircleLauncherUpdateService.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
                // taps replace the pending alarm instead of adding more.
                PendingIntent pendingIntent = PendingIntent.getService(CircleLauncherExtendedSettingsActivity.this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // RTC_WAKEUP fires about 300 ms from now, even if the device is asleep.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300, pendingIntent);
                Toast.makeText(CircleLauncherExtendedSettingsActivity.this, R.string.toast_refresh_cache, Toast.LENGTH_SHORT).show();
                // Finishes without calling setResult, so edits made in the dialog are not returned
                // and the caller gets RESULT_CANCELED.
                finish();
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     * handle the back key and send a result back to main activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Only Back produces a result; every other key gets the default Activity handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // Progress is multiplied back into percent, e.g. progress 7 gives 35, so an input that
            // was not a multiple of 5 comes back rounded down.
            intent.putExtra("de.beltano.circlelauncher.dimValueExtra", dimValueSeekBar.getProgress() * 5);

            if (instantDimCheckBox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.instantDimExtra", 1);
            } else {
                intent.putExtra("de.beltano.circlelauncher.instantDimExtra", 0);
            }
            if (useBlurCheckBox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.blurValueExtra", 1);
            } else {
                intent.putExtra("de.beltano.circlelauncher.blurValueExtra", 0);
            }
            if (alignmentFixCheckbox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.alignmentFixExtra", 1);
            } else {
                intent.putExtra("de.beltano.circlelauncher.alignmentFixExtra", 0);
            }
            if (forceCenterCheckbox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.forceCenterExtra", 1);
            } else {
                intent.putExtra("de.beltano.circlelauncher.forceCenterExtra", 0);
            }

            // An unchecked box sends 0 whatever the slider shows; a checked box with the slider at
            // 0 also sends 0, which onCreate later reads as icons off.
            if (showIconCheckBox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.iconSizeExtra", iconSizeSeekBar.getProgress() * 10);
            } else {
                intent.putExtra("de.beltano.circlelauncher.iconSizeExtra", 0);
            }

            // Same rule as the icon size: 0 is sent when the box is unchecked, and a slider at 0
            // also reads as labels off next time.
            if (showLabelCheckBox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.textSizeExtra", fontSizeSeekBar.getProgress());
            } else {
                intent.putExtra("de.beltano.circlelauncher.textSizeExtra", 0);

            }
            intent.putExtra("de.beltano.circlelauncher.widgetPositionExtra", circlePositionSpinner.getSelectedItemPosition());
            // A checked size box sends 0; otherwise progress times 10 is sent, e.g. progress 23
            // gives 230.
            if (circleSizeCheckBox.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.circleSizeExtra", 0);
            } else {
                intent.putExtra("de.beltano.circlelauncher.circleSizeExtra", circleSizeSeekBar.getProgress() * 10);
            }
            // Phone-only is tested first, then all; if neither is checked, the default mode 0 is
            // sent.
            if (contactsPhoneOnlyRadioButton.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.contactModeExtra", 1);
            } else if (contactsAllRadioButton.isChecked()) {
                intent.putExtra("de.beltano.circlelauncher.contactModeExtra", 2);
            } else {
                intent.putExtra("de.beltano.circlelauncher.contactModeExtra", 0);
            }
            // The result is set before finish so that the caller receives it; returning true
            // consumes the key, so the default Back handling does not run as well.
            setResult(RESULT_OK, intent);
            finish();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

}
