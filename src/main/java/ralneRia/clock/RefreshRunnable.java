/*
 * Runnable that calls engine.onParseEnd when run.
 */
package ralneRia.clock;

class RefreshRunnable implements Runnable {

    final ThemeEngine engine;

    RefreshRunnable(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.onParseEnd();
    }
}
