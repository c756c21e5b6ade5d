/*
 * Dialog fragment that edits a NumberPickerPreference with a NumberPicker. newInstance stores the
 * preference key in the arguments so the base class can look up the preference. onBindDialogView
 * chooses the picker range from that key and starts the picker at the current value. On a positive
 * close, onDialogClosed offers the picked number to the change listener, stores it if accepted,
 * and refreshes the summary. onCreateDialog swaps in the app's dialog background.
 */
package bellero.kacper.MyRemoteDesktop.Preference;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.NumberPicker;

import bellero.kacper.MyRemoteDesktop.MouseControl;
import bellero.kacper.MyRemoteDesktop.R;

public class NumberPickerPreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Range used for every key except "mouse_control_value_key", which takes its bounds from
     * MouseControl.
     */
    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 100;

    private NumberPicker numberPicker;

    /**
     * Scrolling past the maximum continues at the minimum, and the reverse.
     */
    private final boolean WRAP_SELECTOR_WHEEL = true;

    public NumberPickerPreferenceFragmentCompat() {
    }

    /**
     * The key is the only argument, which is why the Bundle is sized for one entry; getPreference
     * later finds the preference through it.
     */
    public static NumberPickerPreferenceFragmentCompat newInstance(Preference preference) {
        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, preference.getKey());

        NumberPickerPreferenceFragmentCompat preferenceFragmentCompat = new NumberPickerPreferenceFragmentCompat();
        preferenceFragmentCompat.setArguments(bundle);

        return preferenceFragmentCompat;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //change dialog background
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final DialogPreference preference = getPreference();
            // Read before the type check; a cancel or negative button gives positiveResult false
            // and skips the whole block.
            int value = numberPicker.getValue();
            if (preference instanceof NumberPickerPreference) {
                NumberPickerPreference numberPickerPreference = (NumberPickerPreference) preference;
                // The value is stored only if the change listener accepts it. The summary below
                // shows the stored value either way.
                if (numberPickerPreference.callChangeListener(value)) {
                    numberPickerPreference.setValue(value);
                }
                preference.setSummary(String.valueOf(numberPickerPreference.getValue()));
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        numberPicker = view.findViewById(R.id.edit);
        // The key comes from the arguments set in newInstance, so the range depends on which
        // preference opened the dialog.
        if (getArguments().getString(ARG_KEY).equals("mouse_control_value_key")) {
            numberPicker.setMinValue(MouseControl.MIN_VALUE);
            numberPicker.setMaxValue(MouseControl.MAX_VALUE);
        } else {
            numberPicker.setMinValue(MIN_VALUE);
            numberPicker.setMaxValue(MAX_VALUE);
        }
        numberPicker.setWrapSelectorWheel(WRAP_SELECTOR_WHEEL);

        if (numberPicker == null) {
            throw new IllegalStateException("Dialog view must contain a NumberPicker with id 'edit'");
        }

        // A value of 0 means no stored value to show, so the picker keeps the position it has
        // after the range is set.
        int value = 0;
        final DialogPreference preference = getPreference();
        if (preference instanceof NumberPickerPreference) {
            value = ((NumberPickerPreference) preference).getValue();
        }
        // For example, a stored 42 puts the picker on 42, while 0 leaves it where it is.
        if (value != 0) {
            numberPicker.setValue(value);
        }
    }
}
