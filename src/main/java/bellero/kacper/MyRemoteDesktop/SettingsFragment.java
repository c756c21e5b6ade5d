package bellero.kacper.MyRemoteDesktop;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import bellero.kacper.MyRemoteDesktop.Preference.NumberPickerPreference;
import bellero.kacper.MyRemoteDesktop.Preference.NumberPickerPreferenceFragmentCompat;

/**
 * The settings screen. MainActivity reads the values whenever they change.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String DIALOG_TAG = "number_picker_dialog";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * NumberPickerPreference is not one of the library's own dialog preferences, so its dialog is
     * opened here.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (!(preference instanceof NumberPickerPreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG) != null) return;
        DialogFragment dialog = NumberPickerPreferenceFragmentCompat.newInstance(preference);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }
}
