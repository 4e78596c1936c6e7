/*
 * Event type whose package-private constructor takes a package name and InstallStatus.
 */
package app.install;

public class InstallEvent {

    InstallEvent(String pkgName, InstallStatus status) {
    }
}
