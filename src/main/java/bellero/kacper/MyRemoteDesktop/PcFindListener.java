/*
 * Callbacks a PC search reports through: a found address, a count, and an error.
 */
package bellero.kacper.MyRemoteDesktop;

interface PcFindListener {

    boolean onPcFind(DiscoveredAddress address);

    void onPcDiscover(int qnt);

    void showErrorInDialog(int nameId);
}
