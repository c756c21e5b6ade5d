/*
 * Holds one int setting that is edited in a dialog, saves it to preference storage each time it is
 * set, and shows it as the summary. The dialog layout it returns is filled in by
 * NumberPickerPreferenceFragmentCompat, which reads the value with getValue and writes the chosen
 * number back through setValue.
 */
package bellero.kacper.MyRemoteDesktop.Preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import bellero.kacper.MyRemoteDesktop.R;

public class NumberPickerPreference extends DialogPreference {
    private final int mDialogLayoutResId = R.layout.pref_dialog_number_picker;

    private int value;

    public NumberPickerPreference(Context context) {
        super(context);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, a missing persisted value falls back to 1; otherwise defaultValue is the
        // Integer built by onGetDefaultValue, so a preference with no XML default starts at 100.
        setValue(restoreValue ? getPersistedInt(1) : (Integer) defaultValue);
        this.setSummary(String.valueOf(getValue()));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Runs while the preference is inflated; if the XML default attribute is absent, the value
        // is 100.
        return a.getInt(index, 100);
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // The field and storage are updated together, so getValue and the saved preference agree
        // after each call.
        this.value = value;
        persistInt(this.value);
    }
}
