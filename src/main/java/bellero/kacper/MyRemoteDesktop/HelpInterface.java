/*
 * A single callback that moves the help pager to its next page.
 */
package bellero.kacper.MyRemoteDesktop;

interface HelpInterface {

    void nextPage();
}
