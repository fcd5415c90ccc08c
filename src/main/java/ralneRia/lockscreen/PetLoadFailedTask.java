/*
 * Main-thread half of a pet load failure: it resets lastMd5 so a later md5 change reloads,
 * releases the view and engine, writes a LOAD_FAILED: marker holding the message and logs through
 * the service tracker.
 */
package ralneRia.lockscreen;

import ralneRia.util.TextBuilder;

class PetLoadFailedTask implements Runnable {
    final String message;
    final LockPetManager lockPet;

    PetLoadFailedTask(LockPetManager lockPetManager, String message) {
        this.lockPet = lockPetManager;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.lockPet.lastMd5 = null;
        this.lockPet.releaseView();
        // Records the failure in the shared md5 setting
        LockPetManager.writeSetting(this.lockPet, "themestore_lockpet_md5", TextBuilder.build("LOAD_FAILED: ").append(this.message).toString());
        ((PetViewCallback) this.lockPet.callback).service.tracker.logWarn("LockscreenServiceImpl", "onLoadPetFailed message=" + this.message);
    }
}
