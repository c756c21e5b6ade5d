package bellero.kacper.MyRemoteDesktop;

/**
 * Interfejs umożliwiający obsługę zdarzeń generowanych przez dodatkowy wątek do głównej aktywności.
 *
 * @see ConnectionControl.ConnectionRun
 */
interface ConnectionListener {
    /**
     * Metoda zmieniająca w aktywności dialogi i okna, które należy zmienić, gdy zostanie zerwane połączenie.
     */
    void changeUiDueToDisconnect();

    /**
     * Metoda odnajdująca zasób za pomocą jego identyfikatora.
     */
    String getStringg(int id);

    /**
     * Obsługa usunięcia działania. Nazwa działania wybrana do usunięcia.
     */
    void onActionRemove(String s);

    /**
     * Próba połączenia z hostem.
     */
    void onConnectingToPC();

    /**
     * Wynik połączenia z hostem.
     */
    void onConnectionEstablished(boolean b);

    /**
     * Gotowość hosta do współpracy.
     */
    void onConnectionSetupComplete();

    /**
     * Dodanie nowego działania.
     */
    void onNewCustomAction(CustomAction customAction);

    /**
     * Informacja o ustawieniu możliwości korzystania z protokołu remoting.
     */
    void onRemoteDesktopStatusChanged();

    /**
     * Odpowiedź streamingu.
     */
    void onScreenSharingResponse(boolean b);

    /**
     * Metoda wywoływana po zmianie statusu streamingu.
     */
    void onScreenSharingStatusChanged();

    /**
     * Metoda wyświetla dialogi z treścią wiadomości m.
     */
    void showErrorInDialog(String m);

    /**
     * Metoda pokazuje dialog, który informuje o tym, że serwer został odłączony.
     */
    void showServerDisconnectedDialog();
}
