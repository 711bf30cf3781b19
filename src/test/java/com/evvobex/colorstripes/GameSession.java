package com.evvobex.colorstripes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A game started as a player starts it: the start dialog of the main menu, then the game screen
 * with the intent that the dialog sends, its surface created and sized.
 */
class GameSession {
    final ActivityController<GameScreen> controller;
    final GameScreen screen;
    final GameView view;
    final GameThread thread;
    final ShadowDrawingSurfaceView.DrawingHolder holder;

    /** Picks the mode and the checkboxes in the start dialog, presses Start, returns its intent. */
    static Intent startIntent(int modeButtonId, boolean splashes, boolean diagonal) {
        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        menu.findViewById(R.id.main_menu_scr_start_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(modeButtonId)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_use_blots)).setChecked(splashes);
        ((CheckBox) dialog.findViewById(R.id.cb_diagonal_stripes)).setChecked(diagonal);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    GameSession(int modeButtonId, boolean splashes, boolean diagonal) {
        // setup() takes the screen through create, start and resume with the intent from the start
        // dialog.
        controller = Robolectric.buildActivity(GameScreen.class, startIntent(modeButtonId, splashes, diagonal)).setup();
        screen = controller.get();
        view = (GameView) screen.findViewById(R.id.game_view);
        thread = view.getGameThread();
        holder = (ShadowDrawingSurfaceView.DrawingHolder) view.getHolder();
        // Without this call the game thread has no surface; a device reports one once the window
        // shows.
        holder.create();
    }

    /** A copy of the elements on the board, top last. */
    List<Element> elements() {
        // The copy is taken under the holder lock and lets callers iterate while the game goes on.
        synchronized (holder) {
            return new ArrayList<Element>(ReflectionHelpers.<List<Element>>getField(thread, "elements"));
        }
    }

    void touch(int[] point) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    /** The fully opaque pixels that the element draws. */
    static List<int[]> drawnPixels(Element element) {
        Bitmap bitmap = Bitmap.createBitmap(ShadowDrawingSurfaceView.WIDTH, ShadowDrawingSurfaceView.HEIGHT,
                Bitmap.Config.ARGB_8888);
        element.doDraw(new Canvas(bitmap));
        List<int[]> drawn = new ArrayList<int[]>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels with alpha 0xFF count, so anti-aliased edge pixels are left out.
                if (bitmap.getPixel(x, y) >>> 24 == 0xFF) {
                    drawn.add(new int[] {x, y});
                }
            }
        }
        return drawn;
    }

    /** The drawn pixel nearest the middle of the element's drawing. */
    static int[] drawnPoint(Element element) {
        List<int[]> drawn = drawnPixels(element);
        // The mean may fall off the drawing, for example on a diagonal stripe, hence the nearest
        // drawn pixel below. If nothing is drawn, the result is null.
        double midX = 0, midY = 0;
        for (int[] p : drawn) {
            midX += p[0] / (double) drawn.size();
            midY += p[1] / (double) drawn.size();
        }
        int[] best = null;
        for (int[] p : drawn) {
            if (best == null || Math.hypot(p[0] - midX, p[1] - midY) < Math.hypot(best[0] - midX, best[1] - midY)) {
                best = p;
            }
        }
        return best;
    }

    /** Takes the top stripe until the board is empty; without diagonal stripes each lies straight. */
    void clearBoard() {
        // The list is read again after every touch because each removal changes it.
        for (List<Element> elements = elements(); !elements.isEmpty(); elements = elements()) {
            Element top = elements.get(elements.size() - 1);
            // The centre of the bounds is on the stripe only for straight stripes.
            touch(new int[] {top.region.getBounds().centerX(), top.region.getBounds().centerY()});
        }
    }

    /** Lets the main thread handle what the game thread sends until a dialog shows. */
    static Dialog awaitDialog(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Runs what the game thread posted to the main looper; the dialog shows only after
            // that.
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog within " + timeoutMillis + " ms");
    }

    static void store(String name, int type, int time, int period, int startCount, int score) {
        ContentValues values = new ContentValues();
        // The keys are the column names of the statistics table.
        values.put("name", name);
        values.put("type", type);
        values.put("time", time);
        values.put("period", period);
        values.put("start_count", startCount);
        values.put("score", score);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContentHelper.Statistics.CONTENT_URI, values);
    }

    /** Ends the game loop and the screen. */
    void close() throws InterruptedException {
        // Stops the loop and waits up to 2 s for the thread before the screen is taken down.
        thread.setRunning(false);
        thread.join(2000);
        // The screen goes through pause, stop and destroy in that order, as on a device.
        controller.pause().stop().destroy();
    }

    /** The statistics provider, keeping each cursor that it hands out so that a test sees it closed. */
    static class CursorKeepingProvider extends ColorStripesProvider {
        /**
         * The list is static and outlives a test, so register() empties it.
         */
        static final List<Cursor> handedOut = new ArrayList<Cursor>();

        static void register() {
            handedOut.clear();
            // Replaces the provider for the authority, so resolver queries pass through query
            // below.
            Robolectric.setupContentProvider(CursorKeepingProvider.class, ContentHelper.AUTHORITY);
        }

        static void assertAllClosed() {
            // An empty list means no query ran, which fails as well.
            assertFalse(handedOut.isEmpty());
            for (Cursor cursor : handedOut) assertTrue(cursor.isClosed());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }
}
