package common.support.core.base.callback;

/**
 * What the floating-touch dialogs ask of the screen that opened them (MainActivity).
 */
public interface ResultCallback {
    void turnOffSwitch();

    void openNewPackage();

    void uninstallApp();

    void removeDeviceAdmin();
}
