/*
 * Puts a loaded pet view into the service's root layout, replacing the one added before, and
 * resumes the pet while the lockscreen is showing.
 */
package ralneRia.lockscreen;

import android.view.View;
import android.widget.FrameLayout;

class PetViewCallback implements LockPetManager.PetLoadCallback {
    private View petView;
    final LockscreenService service;

    PetViewCallback(LockscreenService service) {
        this.service = service;
    }

    public void onPetViewLoaded(View view) {
        service.tracker.logDebug("LockscreenServiceImpl", "onLoadPetView view=" + view);
        if (service.engine != null) {
            FrameLayout rootLayout = service.rootLayout;
            if (rootLayout != null) {
                // Only the pet view this callback added before is removed; nothing happens without
                // an engine or a root layout.
                View oldPetView = this.petView;
                if (oldPetView != null) {
                    rootLayout.removeView(oldPetView);
                }
                this.petView = view;
                service.rootLayout.addView(view);
                LockscreenService lockscreenService = service;
                if (lockscreenService.showing && lockscreenService.lockPet != null) {
                    service.lockPet.resume();
                }
            }
        }
    }
}
