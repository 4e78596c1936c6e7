/*
 * Three install outcomes that InstallEvent's constructor accepts as its status.
 */
package app.install;

public enum InstallStatus {
    INSTALLED, UPDATED, IGNORED
}
