package ralneRia.dialog;

/**
 * The host's full-screen dialog (WidgetHost.getDialogManager): FullScreenCommand opens a theme in it,
 * the "closeScreen" host command closes it.
 */
public interface DialogController {
    void showDialog(String overrideName);

    void closeDialog();
}
