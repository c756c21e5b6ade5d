package bellero.kacper.MyRemoteDesktop;

/**
 * Callbacks into MainActivity, which SimpleScreenReceiver receives as this type.
 */
interface UiInterface {
    /**
     * Signal for MainActivity to change system volume
     * @param discreteByPercent percentage value for change
     */
    void changeSystemVolume(float discreteByPercent);

    /**
     * Called when system screen is being turn off
     */
    void onScreenOff();

    /**
     * Called when system screen is being turn on
     */
    void onScreenOn();
}
