/*
 * Plays games through GameSession to their end and checks both the end dialog and what reaches the
 * results provider. Each test starts a game from the start dialog, resumes it with a touch, clears
 * the board or uses up the level time, and then waits for the dialog that the game thread posts to
 * the main looper. Stored results, sometimes behind a provider that keeps its cursors, set the
 * ranking that the new result is measured against. The session is closed after each test.
 */
package com.evvobex.colorstripes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class)
public class GameEndTest {
    /**
     * A touch on a paused game only resumes it; this point is used for that first touch.
     */
    private static final int[] RESUME = {100, 100};
    private GameSession game;

    @After
    public void closeGame() throws InterruptedException {
        // The time-out is a static field that one test sets to 0, so it is set back before the
        // next test.
        Constants.GAME_TIME_OUT_IN_MINUTES = 30;
        if (game != null) game.close();
    }

    /**
     * Null selection arguments mean no row limit; ascending ids put the oldest result first.
     */
    private static Cursor storedResults() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContentHelper.Statistics.CONTENT_URI, null, null, null, "_id asc");
    }

    private void pressOk(AlertDialog dialog) {
        // The end dialog is closed by its neutral button; once the looper runs the click, the game
        // screen must be finishing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.screen.isFinishing());
    }

    /** Lets the game time out at its next step, as 20 seconds of play in the level would. */
    private void spendTheLevelTime() {
        synchronized (game.holder) {
            // Set while holding the same lock that elements() takes; 20001 ms is just past the 20
            // seconds.
            ReflectionHelpers.setField(game.thread, "gameDuration", 20001L);
        }
    }

    @Test
    public void pickUpGameStoresABestTimeAndTheNextDialogOffersTheName() throws Exception {
        game = new GameSession(R.id.rb_pick_50, false, false);
        game.touch(RESUME);
        game.clearBoard();
        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        EditText name = (EditText) dialog.findViewById(R.id.game_finished_input_name_dlg_name);
        // No name has been stored yet, so the field starts empty.
        assertEquals("", name.getText().toString());
        name.setText("Anna Maria\nof the Long Stripes");
        pressOk(dialog);

        Cursor c = storedResults();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored name has lost its line break and is cut to 20 characters.
        assertEquals("Anna Mariaof the Lon", c.getString(c.getColumnIndex("name")));
        assertEquals(Constants.GAME_MODE_TIME_OFF, c.getInt(c.getColumnIndex("type")));
        assertEquals(50, c.getInt(c.getColumnIndex("start_count")));
        assertEquals(0, c.getInt(c.getColumnIndex("period")));
        assertTrue(c.getInt(c.getColumnIndex("time")) > 0);

        Statistics statistics = Robolectric.setupActivity(Statistics.class);
        statistics.findViewById(R.id.statistics_scr_right_btn).performClick();
        statistics.findViewById(R.id.statistics_scr_right_btn).performClick();
        String row = StatisticsTest.rows(statistics).get(1);
        // After two presses of the right button, the row read here is expected to rank this result
        // first, with its name and a time below ten seconds.
        assertTrue(row, row.matches("1\\.\\|Anna Mariaof the Lon\\|00:0\\d"));

        game.close();
        game = new GameSession(R.id.rb_pick_50, false, false);
        game.touch(RESUME);
        game.clearBoard();
        dialog = (AlertDialog) GameSession.awaitDialog(5000);
        name = (EditText) dialog.findViewById(R.id.game_finished_input_name_dlg_name);
        // The next best-time dialog fills the field with the name saved last.
        assertEquals("Anna Mariaof the Lon", name.getText().toString());
    }

    @Test
    public void pickUpTimeOutsideTheBestFiveShowsTheTime() throws Exception {
        GameSession.CursorKeepingProvider.register();
        // Five results with time 1 in the same 50-stripe pick-up mode leave no room among the best
        // five for the new time.
        for (int i = 0; i < 5; i++) GameSession.store("Fast", Constants.GAME_MODE_TIME_OFF, 1, 0, 50, 0);
        game = new GameSession(R.id.rb_pick_50, false, false);
        game.touch(RESUME);
        game.clearBoard();
        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        // Every cursor the game-end code queried must be closed by the time the dialog shows.
        GameSession.CursorKeepingProvider.assertAllClosed();
        assertNull(dialog.findViewById(R.id.game_finished_input_name_dlg_name));
        String result = ((TextView) dialog.findViewById(R.id.result)).getText().toString();
        assertTrue(result, result.matches(".* 00:0\\d \\(min:sec\\)"));
        pressOk(dialog);
        assertEquals(5, storedResults().getCount());
    }

    @Test
    public void timedGameAddsStripesWhileRunningAndComparesWithinItsPeriod() throws Exception {
        // These five results use the easy period of 2500, so the hard game with period 1250 is
        // ranked apart from them and still gets the name field.
        for (int i = 0; i < 5; i++) GameSession.store("Fast", Constants.GAME_MODE_TIME_ON, 1, 2500, 20, 0);
        game = new GameSession(R.id.rb_tm_hard, false, false);
        Thread.sleep(1500);
        // The game starts paused, so after 1.5 s the 30 starting stripes are unchanged.
        assertEquals(30, game.elements().size());
        game.touch(RESUME);
        Thread.sleep(600);
        // Once the game runs, one stripe is added within 600 ms and another after a further 1250
        // ms, the hard period.
        assertEquals(31, game.elements().size());
        Thread.sleep(1250);
        assertEquals(32, game.elements().size());

        game.clearBoard();
        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        ((EditText) dialog.findViewById(R.id.game_finished_input_name_dlg_name)).setText("Tim");
        pressOk(dialog);
        Cursor c = storedResults();
        c.moveToLast();
        assertEquals("Tim", c.getString(c.getColumnIndex("name")));
        assertEquals(1250, c.getInt(c.getColumnIndex("period")));
    }

    @Test
    public void mainGameScoresLevelsAndStoresAHighScoreWhenItsTimeIsUp() throws Exception {
        game = new GameSession(R.id.rb_tm_main, false, false);
        assertEquals(4, game.elements().size());
        game.touch(RESUME);
        game.clearBoard();
        long end = System.currentTimeMillis() + 5000;
        while (game.elements().size() != 5 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(5, game.elements().size());
        int score = ReflectionHelpers.getField(game.thread, "score");
        // The expected score is 4 plus a multiple of 3, and at least 49, which is 4 + 3 × 15.
        assertTrue("score " + score, score >= 4 + 3 * 15 && (score - 4) % 3 == 0);

        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(25000);
        String result = ((TextView) dialog.findViewById(R.id.result)).getText().toString();
        assertTrue(result, result.endsWith(" " + score));
        ((EditText) dialog.findViewById(R.id.game_finished_input_name_dlg_name)).setText("Max");
        pressOk(dialog);
        Cursor c = storedResults();
        c.moveToFirst();
        assertEquals(Constants.GAME_MODE_MAIN, c.getInt(c.getColumnIndex("type")));
        assertEquals(score, c.getInt(c.getColumnIndex("score")));
    }

    @Test
    public void mainGameScoreOutsideTheBestFifteenShowsTheScore() throws Exception {
        GameSession.CursorKeepingProvider.register();
        for (int i = 0; i < 15; i++) GameSession.store("High", Constants.GAME_MODE_MAIN, 0, 0, 4, 500);
        game = new GameSession(R.id.rb_tm_main, true, false);
        game.touch(RESUME);
        Element top = game.elements().get(3);
        game.touch(GameSession.drawnPoint(top));
        // Fifteen stored scores of 500 fill the best fifteen; only the top stripe went, three of
        // four remain, and the dialog is expected to show a score of 2.
        assertEquals(3, game.elements().size());
        spendTheLevelTime();

        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        GameSession.CursorKeepingProvider.assertAllClosed();
        assertNull(dialog.findViewById(R.id.game_finished_input_name_dlg_name));
        assertEquals(game.screen.getString(R.string.game_main_mode_finished_dlg_str2) + " 2",
                ((TextView) dialog.findViewById(R.id.result)).getText().toString());
        pressOk(dialog);
        assertEquals(15, storedResults().getCount());
    }

    @Test
    public void mainGameWithoutScoreShowsTheTimeOut() throws Exception {
        game = new GameSession(R.id.rb_tm_main, false, false);
        spendTheLevelTime();
        game.touch(RESUME);
        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        assertNotNull(dialog.findViewById(R.id.game_time_out_dlg_layout));
        pressOk(dialog);
        // A main game that ends with no score stores nothing and shows the time-out dialog.
        assertEquals(0, storedResults().getCount());
    }

    @Test
    public void pickUpGameLongerThanTheTimeOutEnds() throws Exception {
        // With zero minutes, the game resumed below is expected to end with the time-out dialog
        // before any stripe is taken.
        Constants.GAME_TIME_OUT_IN_MINUTES = 0;
        game = new GameSession(R.id.rb_pick_50, false, false);
        game.touch(RESUME);
        AlertDialog dialog = (AlertDialog) GameSession.awaitDialog(5000);
        assertNotNull(dialog.findViewById(R.id.game_time_out_dlg_layout));
        pressOk(dialog);
    }
}
