/*
 * A small stand-in for the EZDialog library's listener (spencerstudios.com.ezdialoglib), which the
 * package registries do not serve. Only what the app calls is here.
 */
package spencerstudios.com.ezdialoglib;

/**
 * Called when the dialog's button it was given to is pressed; the dialog is dismissed first.
 */
public interface EZDialogListener {
    void OnClick();
}
