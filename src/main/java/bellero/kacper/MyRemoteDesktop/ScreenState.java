/*
 * The screens the app can show. NONE is the view model's initial value.
 */
package bellero.kacper.MyRemoteDesktop;

enum ScreenState {
	SEARCH_PC_SCREEN,
	VIDEO_FRAGMENT_SCREEN,
	SETTINGS_FRAGMENT_SCREEN,
    REMOTE_DESKTOP_FRAGMENT_SCREEN,
    NONE,
    HELP_SCREEN
}
