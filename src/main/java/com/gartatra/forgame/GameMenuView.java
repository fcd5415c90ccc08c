/*
 * Builds a dimmed overlay holding a white game-list panel that slides in from the bottom, or from
 * the right when docked right. The panel shows the current game with a favorite toggle, horizontal
 * favorites and recents strips, and two buttons; strip icons are decoded by LoadIconsTask through
 * BackgroundTasks and applied by ApplyIconsTask on the main looper. Static helpers on the panel
 * reach the outer view through MenuHostAdapter.owner to hide the menu, call MenuListener and
 * report to AdReporter. show() and hide() share the shown and locked flags, so repeated or locked
 * calls do nothing.
 */
package com.gartatra.forgame;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.common.LocalPlayFileInfo;

import java.util.ArrayList;
import java.util.List;

import ralneRia.config.AdConfig;
import ralneRia.stats.AdReporter;
import ralneRia.util.BackgroundTasks;
import ralneRia.util.BitmapLoader;
import ralneRia.util.DrawableLoader;
import ralneRia.util.SingleClickListener;

/**
 * Outer view; its own background color is animated for the dim, while the panel child carries the
 * sliding content.
 */
public class GameMenuView extends RelativeLayout {
    /**
     * Running game; may be null, in which case the panel builds no header row and onExitClick
     * passes a null id.
     */
    private LocalPlayFileInfo currentFile;
    private boolean alignRight;

    private GameListPanel panel;

    private MenuListener listener;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Handed to the panel; the panel's static handlers cast it back to MenuHostAdapter to reach
     * this view.
     */
    private MenuHost host = new MenuHostAdapter(this);
    private Animation showSlide;
    private Animation hideSlide;

    /**
     * While true, both show() and hide() return without doing anything.
     */
    boolean locked;
    /**
     * Tracks the requested state, not the animation, so a hide() during the show slide still
     * starts the hide.
     */
    private boolean shown;

    public GameMenuView(Context context
            , LocalPlayFileInfo file
            , boolean alignRight
            , MenuListener listener) {
        super(context);
        this.currentFile = file;
        this.alignRight = alignRight;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 404dp in pixels (808 at density 2.0), used as the panel's height before scaling.
        int panelWidth = (int) (404 * dm.density + 0.5);

        float scale = 1f;
        // -1 is MATCH_PARENT, so the bottom-docked panel spans the full width and keeps scale 1.
        int windowWidth = -1;
        if (alignRight) {
            // Docked to the right: scale the panel to the screen width, half the screen height wide
            DisplayMetrics screen = new DisplayMetrics();
            ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(screen);
            // For example a 1080-pixel-wide screen and an 808-pixel panel give scale 1.3366, which
            // multiplies most heights and vertical margins in the panel.
            scale = (float) screen.widthPixels / panelWidth;
            windowWidth = screen.heightPixels / 2;
        }
        panel = new GameListPanel(getContext(), currentFile, host, scale, alignRight);
        // Height is panelWidth times scale, so when docked right it comes to the screen width in
        // pixels, give or take truncation: 808 × 1.3366 ≈ 1080.
        LayoutParams lp = new LayoutParams(windowWidth, (int) (panelWidth * scale));
        lp.addRule(alignRight ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_BOTTOM);
        addView(panel, lp);

        int duration = 150;
        // Fades from transparent to black at alpha 0x99 (153 of 255, about 60%) by calling
        // setBackgroundColor through the property name.
        showAnimator = ObjectAnimator.ofInt(this, "backgroundColor",
                0x00000000, 0x99000000).setDuration(duration);
        // ArgbEvaluator interpolates each channel separately; plain int interpolation of the
        // packed value would pass through unrelated colors.
        showAnimator.setEvaluator(new ArgbEvaluator());
        showAnimator.addListener(new ShowAnimatorListener(this));
        hideAnimator = ObjectAnimator.ofInt(this, "backgroundColor",
                0x99000000, 0x00000000).setDuration(duration);
        hideAnimator.setEvaluator(new ArgbEvaluator());
        hideAnimator.addListener(new HideAnimatorListener(this));

        if (alignRight) {
            // RELATIVE_TO_SELF 1 offsets by the panel's own width, so it starts just past the
            // right edge and slides to its laid-out place.
            showSlide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            hideSlide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        } else {
            // Same slide on the Y axis, starting one panel height below its place.
            showSlide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            hideSlide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        }
        showSlide.setDuration(duration);
        // Fill-after keeps the end position; without it the panel would jump back into place once
        // hideSlide finished.
        showSlide.setFillAfter(true);
        hideSlide.setDuration(duration);
        hideSlide.setFillAfter(true);

        // Clicks on the dimmed area outside the panel reach this listener; the panel's
        // setClickable(true) consumes taps inside it.
        setOnClickListener(new BackgroundClickListener(this));

        this.listener = listener;
    }

    @SuppressWarnings("all")
    public void hide() {
        // The flag flips before the animations start, so a second call during the 150 ms slide is
        // ignored.
        if (shown && !locked) {
            shown = false;

            panel.startAnimation(hideSlide);
            hideAnimator.start();
        }
    }

    public void show() {
        // Locked or already shown: no animation and no report, so reportShow fires once per actual
        // opening.
        if (locked || shown) {
            return;
        }

        shown = true;

        setVisibility(VISIBLE);
        panel.startAnimation(showSlide);
        showAnimator.start();
        AdReporter.reportShow(currentFile);
    }

    /**
     * Vertical panel content: optional header for the current game, divider, favorites and recents
     * strips, divider, then a row of two buttons.
     */
    static class GameListPanel extends LinearLayout {
        MenuHost host;
        LocalPlayFileInfo file;

        /**
         * Multiplier from the outer view; applied to heights and vertical margins, while
         * horizontal sizes stay in plain dp.
         */
        private final float scale;
        LinearLayout favLayout;
        TextView emptyHint;
        private LinearLayout recentLayout;
        /**
         * Set by LoadIconsTask to the lists whose icons it decoded; addItems indexes them in step
         * with the bitmap list.
         */
        List<LocalPlayFileInfo> favorites;
        List<LocalPlayFileInfo> recents;
        /**
         * Filled-heart image in the header; assigned only when file is non-null, and
         * toggleFavorite flips its visibility.
         */
        private ImageView likeIcon;
        private boolean rightAligned;

        @SuppressWarnings("all")
        GameListPanel(Context context
                , LocalPlayFileInfo file
                , MenuHost host
                , float scale
                , boolean rightAligned) {
            super(context);
            this.file = file;
            this.host = host;
            this.scale = scale;
            this.rightAligned = rightAligned;

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            LayoutParams mlp = new LayoutParams(-1, -2);
            setLayoutParams(mlp);
            setOrientation(VERTICAL);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setShape(GradientDrawable.RECTANGLE);
            // Corner radii arrays take x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, in that order.
            float radius = (int) (16 * dm.density + 0.5);
            // Round the top-left corner, plus bottom-left when docked right or top-right otherwise
            gd.setCornerRadii(rightAligned ?
                    new float[]{radius, radius, 0, 0, 0, 0, radius, radius} :
                    new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            setBackground(gd);

            // Header row only when a current game exists; likeIcon stays null otherwise.
            if (file != null) {
                LinearLayout lll = new LinearLayout(context);
                LayoutParams lllp = new LayoutParams(-1, (int) ((79 * dm.density + 0.5) * scale));
                lllp.leftMargin = lllp.rightMargin = (int) (24 * dm.density + 0.5);
                lll.setLayoutParams(lllp);
                lll.setOrientation(HORIZONTAL);

                Bitmap icon = null;
                Drawable fill = null, border = null;
                // A failure leaves the item that failed and any loaded after it null; the header
                // still builds, with blank images.
                try {
                    icon = BitmapLoader.decode(file.getIconPath(), null);
                    fill = DrawableLoader.load(context, "icon_basic_like_fill.png");
                    border = DrawableLoader.load(context, "icon_basic_like_border.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageView iv = new RoundConerImageView(context, 8);
                LayoutParams iplp = new LayoutParams(
                        (int) (40 * dm.density + 0.5),
                        (int) (40 * dm.density + 0.5));
                iplp.gravity = Gravity.CENTER_VERTICAL;
                iv.setLayoutParams(iplp);
                iv.setImageBitmap(icon);
                lll.addView(iv);

                TextView tv = new TextView(context);
                tv.setTextColor(0xff282828);
                tv.setTextSize(18);
                tv.setText(file.getName());
                // Zero width with weight 1 gives the name all the space left between the icon and
                // the heart frame.
                LayoutParams tlp = new LayoutParams(0, -2);
                tlp.weight = 1;
                tlp.leftMargin = (int) (7 * dm.density + 0.5);
                tlp.gravity = Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(tlp);
                lll.addView(tv);

                // 34dp tap target stacking two 24dp images: the fill below and the border added
                // later on top, so the outline always shows and only the fill toggles.
                FrameLayout flayout = new FrameLayout(context);
                LayoutParams flp = new LayoutParams(
                        (int) (34 * dm.density + 0.5),
                        (int) (34 * dm.density + 0.5));
                flp.gravity = Gravity.CENTER_VERTICAL;
                flayout.setLayoutParams(flp);

                ImageView ll1 = new ImageView(context);
                FrameLayout.LayoutParams ll1ip = new FrameLayout.LayoutParams(
                        (int) (24 * dm.density + 0.5),
                        (int) (24 * dm.density + 0.5));
                ll1ip.gravity = Gravity.CENTER;
                ll1.setLayoutParams(ll1ip);
                ll1.setImageDrawable(fill);
                flayout.addView(ll1);
                ll1.setVisibility(file.isFavorite() ? VISIBLE : INVISIBLE);
                likeIcon = ll1;

                ImageView ll = new ImageView(context);
                FrameLayout.LayoutParams llip = new FrameLayout.LayoutParams(
                        (int) (24 * dm.density + 0.5),
                        (int) (24 * dm.density + 0.5));
                llip.gravity = Gravity.CENTER;
                ll.setLayoutParams(llip);
                ll.setImageDrawable(border);
                flayout.addView(ll);

                flayout.setOnClickListener(new LikeClickListener(this));
                lll.addView(flayout);

                addView(lll);
            }

            // The call order fixes the vertical order; each addSection also starts its own icon
            // load.
            addDivider(context, dm.density);
            addSection(context, dm.density, true);
            addSection(context, dm.density, false);
            addDivider(context, dm.density);

            LinearLayout btnll = new LinearLayout(context);
            LayoutParams blp = new LayoutParams(-1, (int) ((80 * dm.density + 0.5) * scale));
            blp.gravity = Gravity.CENTER_VERTICAL;
            btnll.setLayoutParams(blp);

            // Three weight-1 spacers around the two buttons split the free width into equal gaps
            // left, between and right.
            View sp1 = new View(context);
            LayoutParams splp1 = new LayoutParams(0, -2);
            splp1.weight = 1;
            sp1.setLayoutParams(splp1);
            btnll.addView(sp1);

            // Buttons are narrower when docked right; widths ignore scale while heights use it. At
            // density 2.0 and scale 1 they are 200 or 288 by 96 pixels.
            int width = (int) ((rightAligned ? 100 : 144) * dm.density + 0.5),
                    height = (int) ((48 * dm.density + 0.5) * scale),
                    stroke = (int) (1 * dm.density + 0.5),
                    cornerRadius = (int) (8 * dm.density + 0.5);
            gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(cornerRadius);
            gd.setStroke(stroke, 0xff000000);
            TextView btn = new TextView(context);
            btn.setWidth(width);
            btn.setHeight(height);
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(0xff282828);
            btn.setTextSize(16);
            btn.setText("退出");
            btn.setBackground(gd);
            btn.setOnClickListener(new ExitClickListener(this));
            LayoutParams btlp = new LayoutParams(-2, -2);
            btlp.gravity = Gravity.CENTER_VERTICAL;
            btn.setLayoutParams(btlp);
            btnll.addView(btn);

            View sp2 = new View(context);
            LayoutParams splp2 = new LayoutParams(0, -2);
            splp2.weight = 1;
            sp2.setLayoutParams(splp2);
            btnll.addView(sp2);

            gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#ffd600"));
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(cornerRadius);
            gd.setStroke(stroke, 0xff000000);
            btn = new TextView(context);
            btn.setWidth(width);
            btn.setHeight(height);
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(0xff282828);
            btn.setTextSize(16);
            btn.setText("返回");
            btn.setBackground(gd);
            btn.setOnClickListener(new BackClickListener(this));
            btlp = new LayoutParams(-2, -2);
            btlp.gravity = Gravity.CENTER_VERTICAL;
            btn.setLayoutParams(btlp);
            btnll.addView(btn);

            View sp3 = new View(context);
            LayoutParams splp3 = new LayoutParams(0, -2);
            splp3.weight = 1;
            sp3.setLayoutParams(splp3);
            btnll.addView(sp3);

            addView(btnll);

            // Consumes taps on empty panel space so they do not reach the outer view's click
            // listener.
            setClickable(true);
        }

        private void addDivider(Context context, float density) {
            View sp = new View(context);
            // 0.5dp rounded: at density 2.0, 1.5 truncates to a 1-pixel line in low-alpha black.
            LayoutParams splp = new LayoutParams(-1, (int) (0.5 * density + 0.5));
            sp.setLayoutParams(splp);
            sp.setBackgroundColor(0x29000000);

            addView(sp);
        }

        /**
         * Adds a titled horizontal strip for favorites or recents, records its item container in
         * favLayout or recentLayout, then queues LoadIconsTask. The container is recorded before
         * the task is queued because addItems looks it up when the icons arrive.
         */
        @SuppressWarnings("all")
        private void addSection(Context context, float density, final boolean favorite) {
            int sectionSideMargin = (int) (24 * density + 0.5);

            TextView tv = new TextView(context);
            tv.setTextColor(0xff282828);
            tv.setTextSize(14);
            tv.setText(favorite ? "收藏列表" : "最近使用");
            LayoutParams tlp = new LayoutParams(-2, -2);
            tlp.topMargin = (int) ((16 * density + 0.5) * scale);
            tlp.leftMargin = sectionSideMargin;
            tv.setLayoutParams(tlp);
            addView(tv);

            // Tile side in pixels; at density 2.0 and scale 1 it is 96, and addItemView derives
            // spacing from it.
            final int size = (int) ((48 * density + 0.5) * scale);
            int scrollHeight = (int) ((70 * density + 0.5) * scale);
            HorizontalScrollView hsv = new HorizontalScrollView(context);
            final GameListPanel this0 = this;
            final LinearLayout lll = new LinearLayout(context);
            lll.setLayoutParams(new LayoutParams(-2, -1));
            final TextView tv1 = new TextView(context);
            // Favorites get a RelativeLayout wrapper so the empty hint can sit vertically centered
            // over the same area as the strip.
            if (favorite) {
                this0.favLayout = lll;

                tv1.setTextSize(14);
                tv1.setTextColor(0xffbbbbbb);
                tv1.setText("赶紧去收藏");
                RelativeLayout.LayoutParams tlp1 = new RelativeLayout.LayoutParams(-2, -2);
                tlp1.addRule(RelativeLayout.CENTER_VERTICAL);
                tlp1.topMargin = (int) ((8 * density + 0.5) * scale);
                tlp1.leftMargin = sectionSideMargin;
                tv1.setLayoutParams(tlp1);
                this0.emptyHint = tv1;

                // RelativeLayout params here and LinearLayout params for recents, because the two
                // scroll views end up in different parents.
                RelativeLayout.LayoutParams hslp = new RelativeLayout.LayoutParams(-1, scrollHeight);
                hslp.leftMargin = sectionSideMargin;
                hslp.topMargin = (int) ((8 * density + 0.5) * scale);
                hsv.setLayoutParams(hslp);
            } else {
                this0.recentLayout = lll;

                LayoutParams hslp = new LayoutParams(-1, scrollHeight);
                hslp.leftMargin = sectionSideMargin;
                hslp.topMargin = (int) ((8 * density + 0.5) * scale);
                // Only recents, the last strip, gets a bottom margin before the closing divider.
                hslp.bottomMargin = (int) ((16 * density + 0.5) * scale);
                hsv.setLayoutParams(hslp);
            }
            hsv.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
            hsv.setHorizontalScrollBarEnabled(false);
            // lll is the scroll view's only child; addItems relies on this when it casts
            // out.getParent() to HorizontalScrollView.
            hsv.addView(lll);

            if (favorite) {
                RelativeLayout rll = new RelativeLayout(context);
                rll.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                rll.addView(tv1);
                // Hidden at first; ApplyIconsTask shows it only when favorites load with no icons.
                tv1.setVisibility(INVISIBLE);
                rll.addView(hsv);
                addView(rll);
            } else {
                addView(hsv);
            }

            // Each section queues its own load, so the two strips may fill in either order.
            BackgroundTasks.execute(new LoadIconsTask(this, favorite, size));
        }

        // Decodes with the largest power-of-two sample size that keeps both sides at least w x h
        @SuppressWarnings("all")
        final Bitmap decodeSampledBitmap(String path, int w, int h) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass is a bounds-only decode; its outWidth and outHeight drive the sample
                // size.
                options.inJustDecodeBounds = true;
                BitmapLoader.decode(path, options);

                int width = options.outWidth, height = options.outHeight, inSampleSize = 1;
                // Sources no larger than the target keep 1. Trace for 400x300 with w = h = 48:
                // halves are 200 and 150; sizes 1 and 2 pass, at 4 the check 37 >= 48 fails, so
                // inSampleSize is 4 and the result is about 100x75.
                if (width > w || height > h) {
                    final int halfWidth = width / 2;
                    final int halfHeight = height / 2;
                    while (halfWidth / inSampleSize >= w &&
                            halfHeight / inSampleSize >= h) {
                        inSampleSize *= 2;
                    }
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                return BitmapLoader.decode(path, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Adds one tile per decoded icon, pairing icons.get(i) with data.get(i), so data needs at
         * least as many entries as icons, in the same order; LoadIconsTask assigns the list before
         * posting to keep that. Ends by scrolling the strip back to its start.
         */
        @SuppressWarnings("all")
        void addItems(List<Bitmap> icons, final boolean favorite, int width) {
            // Always false here, so tiles are appended in list order.
            boolean add = false;
            LinearLayout out = favorite ? favLayout : recentLayout;
            List<LocalPlayFileInfo> data = favorite ? favorites : recents;
            for (int i = 0; i < icons.size(); i++) {
                final LocalPlayFileInfo file = data.get(i);
                addItemView(width, out, file, icons.get(i), add, favorite);
            }
            ((HorizontalScrollView) out.getParent()).scrollTo(0, 0);
        }

        /**
         * Builds one tile: a w×w rounded icon over a single-line, end-ellipsized name, with a
         * right margin of w/3 as spacing. For w = 96 and scale 1 the margin is 32 and the name
         * sits 8 pixels below the icon. head inserts the tile at index 0, otherwise it is
         * appended.
         */
        @SuppressWarnings("all")
        final void addItemView(int w
                , LinearLayout out
                , final LocalPlayFileInfo file
                , Bitmap icon
                , boolean head
                , final boolean favorite) {
            int margin = w / 3;

            ImageView iv = new RoundConerImageView(getContext(), 8);
            iv.setLayoutParams(new LayoutParams(w, w));
            iv.setImageBitmap(icon);

            iv.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onItemClick(GameListPanel.this, file, favorite);
                }
            });

            LinearLayout iul = new LinearLayout(getContext());
            LayoutParams ilp = new LayoutParams(w, -2);
            ilp.rightMargin = margin;
            iul.setLayoutParams(ilp);
            iul.setOrientation(VERTICAL);
            iul.addView(iv);

            TextView tv = new TextView(getContext());
            LayoutParams tlp = new LayoutParams(-1, -2);
            tlp.topMargin = (int) (w * scale / 12);
            tv.setLayoutParams(tlp);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextColor(0xff666666);
            tv.setTextSize(10);
            tv.setText(file.getName());
            tv.setEllipsize(TextUtils.TruncateAt.END);
            iul.addView(tv);

            if (head) {
                out.addView(iul, 0);
            } else {
                out.addView(iul);
            }
        }

        /**
         * Casts host to MenuHostAdapter, which the outer constructor supplies. Picking a different
         * game notifies the listener and reports the pick; with no listener nothing happens.
         */
        static void onItemClick(GameListPanel panel
                , LocalPlayFileInfo file
                , boolean favorite) {
            if (panel.host != null) {
                GameMenuView owner = ((MenuHostAdapter) panel.host).owner;
                // Picking the game that is already running just closes the menu
                if (owner.currentFile != null && file != null
                        && TextUtils.equals(owner.currentFile.getId(), file.getId())) {
                    owner.hide();
                } else if (owner.listener != null) {
                    owner.listener.onGameSelected(file);
                    AdReporter.reportSelect(file, favorite);
                }
            }
        }

        /**
         * Dereferences file and likeIcon, both set only when the header exists. Flips the flag and
         * the heart at once, creates an empty favorites list if loading has not set one, then
         * hands the panel to FavoriteToggleTask via BackgroundTasks.
         */
        static void toggleFavorite(GameListPanel panel) {
            panel.file.setFavorite(!panel.file.isFavorite());
            if (panel.favorites == null) {
                panel.favorites = new ArrayList<>();
            }
            if (panel.file.isFavorite()) {
                panel.likeIcon.setVisibility(VISIBLE);
            } else {
                panel.likeIcon.setVisibility(INVISIBLE);
            }
            BackgroundTasks.execute(new FavoriteToggleTask(panel));
        }

        /**
         * Decodes the current game's icon at 48dp without the panel scale (96 pixels at density
         * 2.0) and posts ThumbnailReadyTask to the panel's UI queue; it is posted even when
         * decoding failed, with a null bitmap.
         */
        static void loadThumbnail(GameListPanel panel) {
            Bitmap bitmap = null;
            int size = (int) (48 * panel.getContext().getResources().getDisplayMetrics().density + 0.5);
            try {
                bitmap = panel.decodeSampledBitmap(panel.file.getIconPath(), size, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap finalBitmap = bitmap;
            final int finalSize = size;
            panel.post(new ThumbnailReadyTask(panel, finalSize, finalBitmap));
        }

        /**
         * Searches at most the first 80 favorites, the same cap LoadIconsTask uses for icons, so
         * the index stays within the tiles built from them; nothing is posted without a match.
         */
        static void scrollToFavorite(GameListPanel panel) {
            int childIdx = -1;
            if (!panel.favorites.isEmpty()) {
                int size = Math.min(panel.favorites.size(), 8 * 10);
                for (int idx = 0; idx < size; idx++) {
                    if (TextUtils.equals(panel.file.getId(), panel.favorites.get(idx).getId())) {
                        childIdx = idx;
                        break;
                    }
                }
            }
            if (childIdx >= 0) {
                final int finalChildIdx = childIdx;
                panel.post(new ScrollToFavoriteTask(panel, finalChildIdx));
            }
        }

        /**
         * Hides first, then passes the running game's id, or null, to the listener, clears the
         * current game in AdConfig and reports the exit for the panel's file.
         */
        static void onExitClick(GameListPanel panel) {
            if (panel.host != null) {
                GameMenuView owner = ((MenuHostAdapter) panel.host).owner;
                owner.hide();
                if (owner.listener != null) {
                    owner.listener.onCurrentGameChanged(owner.currentFile == null ? null : owner.currentFile.getId());
                }
                AdConfig.getInstance().setCurrentGame(null);
                AdReporter.reportExit(panel.file);
            }
        }

        static void onBackClick(GameListPanel panel) {
            if (panel.host != null) {
                ((MenuHostAdapter) panel.host).owner.hide();
                AdReporter.reportBack(panel.file);
            }
        }
    }

    /**
     * Empty type; MenuHostAdapter implements it and carries the owner reference the panel helpers
     * reach by casting.
     */
    interface MenuHost {
    }

    static class MenuHostAdapter implements MenuHost {
        final GameMenuView owner;

        MenuHostAdapter(GameMenuView owner) {
            this.owner = owner;
        }
    }

    /**
     * Callbacks for the menu's user: onGameSelected for picks of a different game,
     * onCurrentGameChanged with the running game's id from the exit path.
     */
    public interface MenuListener {

        void onGameSelected(LocalPlayFileInfo file);

        void onCurrentGameChanged(String s);
    }
}
