/*
 * Mirrors torch on/off and strength changes into engine variables for the camera whose id string
 * is "0". Events for any other camera id are ignored.
 */
package ralneRia.clock;

import android.hardware.camera2.CameraManager;

class TorchStateCallback extends CameraManager.TorchCallback {

    final ThemeEngine engine;

    TorchStateCallback(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onTorchModeChanged(String cameraId, boolean enabled) {
        super.onTorchModeChanged(cameraId, enabled);
        // "0".equals avoids a NullPointerException when cameraId is null.
        if ("0".equals(cameraId)) {
            // Example: turning the torch on stores "1" in isTorchOpened, and turning it off stores
            // "0".
            this.engine.variableManager.setValue("isTorchOpened", enabled ? "1" : "0");
        }
    }

    @Override
    public void onTorchStrengthLevelChanged(String cameraId, int newStrengthLevel) {
        super.onTorchStrengthLevelChanged(cameraId, newStrengthLevel);
        if ("0".equals(cameraId)) {
            // The new strength level is stored as its decimal string, so level 3 becomes "3".
            this.engine.variableManager.setValue("torchStrengthLevel", String.valueOf(newStrengthLevel));
        }
    }
}
