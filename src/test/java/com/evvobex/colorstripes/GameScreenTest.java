/*
 * Checks what a player's touches and keys do on the game screen while a game session runs. Each
 * test starts a game through GameSession and touches the view at points worked out from the pixels
 * the elements draw. It then reads the board through the session's locked copy of the element
 * list. The action button's image is read from the resource its drawable was created from, which
 * tells play from pause.
 */
package com.evvobex.colorstripes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class)
public class GameScreenTest {
    private GameSession game;

    @After
    public void closeGame() throws InterruptedException {
        if (game != null) game.close();
    }

    /**
     * Returns the drawable resource id the action button shows: selector_play while paused and
     * selector_pause while running.
     */
    private int actionButtonImage() {
        ImageButton button = (ImageButton) game.screen.findViewById(R.id.game_scr_action_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gameStartsPausedAndPausesAndResumes() {
        game = new GameSession(R.id.rb_pick_50, false, false);
        assertEquals(50, game.elements().size());
        assertEquals(GameThread.STATE_PAUSE, game.thread.getGameState());
        assertEquals(R.drawable.selector_play, actionButtonImage());

        game.screen.findViewById(R.id.game_scr_action_btn).performClick();
        assertEquals(GameThread.STATE_RUNNING, game.thread.getGameState());
        assertEquals(R.drawable.selector_pause, actionButtonImage());

        game.screen.findViewById(R.id.game_scr_action_btn).performClick();
        assertEquals(GameThread.STATE_PAUSE, game.thread.getGameState());
        assertEquals(R.drawable.selector_play, actionButtonImage());

        // A touch on a paused board resumes the game and removes nothing, as the count of 50
        // confirms.
        game.touch(new int[] {100, 100});
        assertEquals(GameThread.STATE_RUNNING, game.thread.getGameState());
        assertEquals(R.drawable.selector_pause, actionButtonImage());
        assertEquals(50, game.elements().size());
    }

    @Test
    public void touchRemovesTheTopStripeAndNotACoveredOne() {
        game = new GameSession(R.id.rb_pick_50, false, false);
        game.touch(new int[] {100, 100});

        List<Element> elements = game.elements();
        Element top = elements.get(elements.size() - 1);
        game.touch(GameSession.drawnPoint(top));
        assertFalse(game.elements().contains(top));
        assertEquals(49, game.elements().size());

        elements = game.elements();
        Element covered = null;
        int[] uncoveredPoint = null;
        // Searches down from just below the top for a stripe that intersects some stripe above it
        // yet still draws a pixel that no stripe above contains.
        for (int i = elements.size() - 2; i >= 0 && covered == null; i--) {
            List<Element> above = elements.subList(i + 1, elements.size());
            boolean overlapped = false;
            for (Element e : above) overlapped |= elements.get(i).intersect(e);
            if (!overlapped) continue;
            for (int[] p : GameSession.drawnPixels(elements.get(i))) {
                boolean hidden = false;
                for (Element e : above) hidden |= e.contains(p[0], p[1]);
                if (!hidden) {
                    covered = elements.get(i);
                    uncoveredPoint = p;
                    break;
                }
            }
        }
        assertNotNull(covered);
        game.touch(uncoveredPoint);
        // A touch on the visible part of a stripe that is covered elsewhere must leave it on the
        // board.
        assertTrue(game.elements().contains(covered));
    }

    @Test
    public void touchThatRemovesNothingAddsABlotWithSplashes() {
        game = new GameSession(R.id.rb_tm_main, true, false);
        assertEquals(4, game.elements().size());
        game.touch(new int[] {100, 100});

        int[] empty = null;
        // Scans a grid in 5-pixel steps, starting at (20, 50), for a point that no element
        // contains.
        for (int y = 50; y < 400 && empty == null; y += 5) {
            for (int x = 20; x < 300 && empty == null; x += 5) {
                boolean hit = false;
                for (Element e : game.elements()) hit |= e.contains(x, y);
                if (!hit) empty = new int[] {x, y};
            }
        }
        game.touch(empty);
        List<Element> elements = game.elements();
        assertEquals(5, elements.size());
        // With splashes on, a touch that takes nothing puts a blot on top, so four elements become
        // five.
        assertTrue(elements.get(4) instanceof Blot);
    }

    @Test
    public void diagonalStripesAreRemovedWhereTheyAreDrawn() {
        game = new GameSession(R.id.rb_pick_50, false, true);
        game.touch(new int[] {100, 100});

        boolean rotatedRemoved = false;
        // Takes the top stripe at its drawn point until one of those removed was rotated by a
        // non-zero angle; if the board empties first, the assertion below fails.
        while (!rotatedRemoved && !game.elements().isEmpty()) {
            List<Element> elements = game.elements();
            Element top = elements.get(elements.size() - 1);
            float degrees = ReflectionHelpers.getField(top, "degrees");
            boolean rotated = ReflectionHelpers.<Boolean>getField(top, "rotate") && degrees != 0;
            game.touch(GameSession.drawnPoint(top));
            assertFalse(game.elements().contains(top));
            rotatedRemoved = rotated;
        }
        assertTrue(rotatedRemoved);
    }

    @Test
    public void backAsksBeforeLeavingTheGame() throws InterruptedException {
        game = new GameSession(R.id.rb_pick_50, false, false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the key was consumed; the screen must stay open until Yes is pressed.
        assertTrue(game.screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to stop the game?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(game.screen.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.screen.isFinishing());
        // No keeps the game as it was, with all 50 stripes.
        assertEquals(50, game.elements().size());

        game.screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.screen.isFinishing());
        // Closed here and set to null, so the After method does not close it a second time.
        game.close();
        game = null;
    }
}
