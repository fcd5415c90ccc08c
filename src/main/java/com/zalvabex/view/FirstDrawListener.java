/*
 * Reacts to the game engine's first drawn frame by marking the GameFrameLayout as loaded, adding
 * its menu button, playing the root layout's enter animation and hiding the loading view.
 */
package com.zalvabex.view;

import ralneRia.compat.Logger2;

class FirstDrawListener implements GameEngine.OnFirstDrawListener {

    final GameFrameLayout gameFrameLayout;

    FirstDrawListener(GameFrameLayout gameFrameLayout) {
        this.gameFrameLayout = gameFrameLayout;
    }

    @Override
    public void onFirstDraw() {
        Logger2.getInstance().info("GameFrameLayout", "onGameFirstDraw mGameEngine =" + gameFrameLayout.gameEngine);
        // A frame may arrive after the engine was torn down and nulled; returning here leaves
        // loadedSuccessfully false and the loading view visible.
        if (gameFrameLayout.gameEngine == null) {
            return;
        }
        this.gameFrameLayout.loadedSuccessfully = true;
        if (gameFrameLayout.rootLayout != null) {
            // Failures here are only printed, so the loading view below is still hidden.
            try {
                gameFrameLayout.ensureMenuEnterButton();
                gameFrameLayout.rootLayout.animateGameIn();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        GameFrameLayout.hideLoadingView(gameFrameLayout);
    }

}
