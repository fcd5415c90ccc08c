/*
 * Loads one strip for GameListPanel: reads favorites or recents from AdConfig, decodes up to 80
 * icons at the given size, stores the list on the panel, and posts ApplyIconsTask to the main
 * looper.
 */
package com.gartatra.forgame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belnevio.common.LocalPlayFileInfo;

import java.util.ArrayList;
import java.util.List;

import ralneRia.config.AdConfig;

class LoadIconsTask implements Runnable {

    final GameMenuView.GameListPanel panel;
    final boolean favorite;
    final int size;

    LoadIconsTask(GameMenuView.GameListPanel panel, boolean favorite, int size) {
        this.panel = panel;
        this.favorite = favorite;
        this.size = size;
    }

    @Override
    public void run() {
        List<Bitmap> otherIconList = new ArrayList<>();
        List<LocalPlayFileInfo> tempFiles;
        try {
            if (favorite) {
                tempFiles = AdConfig.getInstance().getFavorites();
            } else {
                tempFiles = AdConfig.getInstance().getRecents();
            }
            // A null or empty list ends in an empty bitmap list, which makes ApplyIconsTask show
            // the favorites hint.
            if (tempFiles != null && !tempFiles.isEmpty()) {
                for (LocalPlayFileInfo gameFileInfo : tempFiles) {
                    otherIconList.add(panel.decodeSampledBitmap(gameFileInfo.getIconPath(), size, size));
                    // Checked after adding, so at most 80 bitmaps, one per file in list order,
                    // with null entries where decoding failed.
                    if (otherIconList.size() >= 80) {
                        break;
                    }
                }
            }
            if (favorite) {
                panel.favorites = tempFiles;
            } else {
                panel.recents = tempFiles;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even after an exception, carrying any bitmaps decoded before it.
        new Handler(Looper.getMainLooper()).post(new ApplyIconsTask(this, otherIconList));
    }
}
