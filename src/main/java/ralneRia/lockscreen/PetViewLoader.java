/*
 * Runs on the main thread once petDir is ready: it releases any previous view and engine, builds a
 * fresh engine, loads the view from petDir and hands it to the callback, or reports failure when
 * the view is null.
 */
package ralneRia.lockscreen;

import android.view.View;

class PetViewLoader implements Runnable {
    final LockPetManager lockPet;

    PetViewLoader(LockPetManager lockPetManager) {
        this.lockPet = lockPetManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.lockPet.releaseView();
        this.lockPet.engine = this.lockPet.createEngine();
        View view = this.lockPet.engine.loadView(this.lockPet.petDir.getAbsolutePath());
        if (view == null) {
            LockPetManager.onLoadFailed(this.lockPet, "load pet failed! view is null!");
            return;
        }
        this.lockPet.petView = view;
        ((PetViewCallback) this.lockPet.callback).onPetViewLoaded(view);
    }
}
