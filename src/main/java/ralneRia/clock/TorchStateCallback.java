package ralneRia.clock;

import android.hardware.camera2.CameraManager;

class TorchStateCallback extends CameraManager.TorchCallback {

    final ThemeEngine engine;

    TorchStateCallback(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onTorchModeChanged(String str, boolean z) {
        super.onTorchModeChanged(str, z);
        // Only camera id "0" is mirrored into isTorchOpened, as "1" or "0"; torch changes on other
        // cameras are ignored.
        if ("0".equals(str)) {
            this.engine.variableManager.setValue("isTorchOpened", z ? "1" : "0");
        }
    }

    @Override
    public void onTorchStrengthLevelChanged(String str, int i) {
        super.onTorchStrengthLevelChanged(str, i);
        if ("0".equals(str)) {
            this.engine.variableManager.setValue("torchStrengthLevel", String.valueOf(i));
        }
    }
}
