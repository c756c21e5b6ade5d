/*
 * Holds the mutable state of one host connection, which ConnectionControl reads and updates from
 * its reading thread. It stores the address, ports, capability flags and connection status.
 * ConnectionRun opens its TCP socket to getAddress() on getCmdPort(), and mouse datagrams go to
 * the same address on port 8550. Host messages later fill in the RTSP and remote-desktop ports and
 * the two enable flags.
 */
package bellero.kacper.MyRemoteDesktop;

import java.net.InetAddress;

public class ConnectionInfo {
    private String name;
    private boolean isStreamable = false;
    private boolean remoteDesktopEnable = false;
    private boolean screenSharingReady = false;
    /**
     * Cleared when the command connection drops. While it is false, disconnect() only closes the
     * socket and sends no DISCONNECT.
     */
    private boolean isCmdConnected = false;
    private boolean isTryingToConnect = false;

    /**
     * Only cmdPort has a default (8553). rtspPort and rdPort stay 0 until the host sends a
     * parseable number; an unparseable value leaves them unchanged.
     */
    private int rtspPort, cmdPort = 8553, rdPort;
    private InetAddress address = null;

    public void setScreenSharingReady(boolean b) {
        this.screenSharingReady = b;
    }
    public boolean isScreenSharingReady() {
        return this.screenSharingReady;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public InetAddress getAddress() {
        return address;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }
    public int getRtspPort() {
        return this.rtspPort;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }
    public int getCmdPort() {
        return this.cmdPort;
    }

    public void setRdPort(int rdPort) {
        this.rdPort = rdPort;
    }
    public int getRdPort() {
        return this.rdPort;
    }

    public void setStreamable(boolean isStreamable) {
        this.isStreamable = isStreamable;
    }
    public boolean isStreamable() {
        return this.isStreamable;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public void setCmdConnected(boolean cmdConnected) {
        this.isCmdConnected = cmdConnected;
    }
    public boolean isCmdConnected() {
        return this.isCmdConnected;
    }

    public void setRemoteDesktopEnable(boolean remoteDesktopEnable) {
        this.remoteDesktopEnable = remoteDesktopEnable;
    }
    public boolean isRemoteDesktopEnable() {
        return this.remoteDesktopEnable;
    }

    /**
     * connectTo() sets this to true before each connection attempt starts.
     */
    public void setTryingToConnect(boolean tryingToConnect) {
        this.isTryingToConnect = tryingToConnect;
    }

    public boolean isTryingToConnect() {
        return isTryingToConnect;
    }
}
