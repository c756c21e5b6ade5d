package bellero.kacper.MyRemoteDesktop;

import java.net.InetAddress;

/**
 * A PC that answered the discovery, or was added by hand. The PC list shows it by its name.
 */
public class DiscoveredAddress {
    private InetAddress address;
    private String name;

    public DiscoveredAddress(InetAddress address, String name) {
        this.address = address;
        this.name = name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
