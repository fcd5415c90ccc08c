/*
 * Deferred ends of BaseLockscreenService memory tracks, chosen by kind. Kind 0 ends the keyguard
 * track, kind 1 reposts itself as kind 2 on the fixed pool, and any other kind ends the theme
 * track.
 */
package ralneRia.lockscreen;

import java.util.Objects;

import ralneRia.compat.MultipleExecutor;

public final class LockscreenRunnable implements Runnable {
  public final int kind;
  public final BaseLockscreenService target;

  public LockscreenRunnable(BaseLockscreenService target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        BaseLockscreenService.endKeyguardTrack(this.target);
        return;
      // Kind 1 is the delayed post from onServiceCreate; reposting moves the endTrack call onto
      // the fixed pool.
      case 1:
        Objects.requireNonNull(this.target);
        MultipleExecutor.executeOnFixedPool(new LockscreenRunnable(this.target, 2));
        return;
      default:
        BaseLockscreenService.endThemeTrack(this.target);
        return;
    }
  }
}
