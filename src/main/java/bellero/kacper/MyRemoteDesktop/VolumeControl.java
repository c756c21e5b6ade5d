/*
 * Turns volume step requests into signed changes passed to UiInterface. setScale converts a
 * percent into a fraction, and increaseVolume or decreaseVolume send that fraction up or down. The
 * enable flag is only stored here.
 */
package bellero.kacper.MyRemoteDesktop;

public class VolumeControl {
    private UiInterface uiInterface;
    private float currentVolume = 0;
    private float scale;
    private boolean  isEnable;

    VolumeControl(UiInterface uiInterface) {
        this.uiInterface = uiInterface;
    }

    public void setUiInterface(UiInterface uiInterface) {
        this.uiInterface = uiInterface;
    }

    public void increaseVolume() {
        changeSystemVolume(scale);
    }

    public void decreaseVolume() {
        changeSystemVolume(-scale);
    }

    public void changeSystemVolume(float by) {
        uiInterface.changeSystemVolume(by);
    }

    public float getValue() {
        return currentVolume;
    }

    public void setScale(int scale) {
        // Percent to fraction: setScale(5) gives 0.05, so increaseVolume passes 0.05 and
        // decreaseVolume passes -0.05.
        this.scale = (float)scale/100;
    }

    public float getScale() {
        return scale;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
