/*
 * Drives the main menu through Robolectric as a player would: it opens the menu activity, clicks
 * its buttons and the buttons of the dialogs they show, then checks the views, intents and
 * finishing state that follow. Games are started through GameSession.startIntent, which picks
 * options in the start dialog and returns the intent meant for the game screen. Dialog buttons
 * dismiss through the main looper, so each test idles it before checking whether a dialog still
 * shows.
 */
package com.evvobex.colorstripes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorStripesTest {

    @Test
    public void mainMenuOpensWithBackgroundBannerAndButtons() {
        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        assertTrue(menu.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertNotNull(menu.findViewById(R.id.soma_banner));
        for (int id : new int[] {R.id.main_menu_scr_start_btn, R.id.main_menu_scr_statistics_btn,
                R.id.main_menu_scr_quick_guide_btn, R.id.main_menu_scr_about_btn}) {
            assertTrue(menu.findViewById(id) instanceof ImageButton);
        }
    }

    @Test
    public void startDialogSendsTheChosenModeToTheGameScreen() {
        // Each row holds a radio button, then the game mode, timer period and start line count
        // that its intent must carry; for example, the hard timed button gives a 1250 ms period
        // and 30 stripes.
        int[][] modes = {
            {R.id.rb_tm_main, Constants.GAME_MODE_MAIN, 0, 4},
            {R.id.rb_tm_easy, Constants.GAME_MODE_TIME_ON, 2500, 20},
            {R.id.rb_tm_normal, Constants.GAME_MODE_TIME_ON, 1850, 25},
            {R.id.rb_tm_hard, Constants.GAME_MODE_TIME_ON, 1250, 30},
            {R.id.rb_pick_50, Constants.GAME_MODE_TIME_OFF, 0, 50},
            {R.id.rb_pick_100, Constants.GAME_MODE_TIME_OFF, 0, 100},
            {R.id.rb_pick_150, Constants.GAME_MODE_TIME_OFF, 0, 200},
        };
        for (int[] mode : modes) {
            // Splashes are on and diagonal stripes off, and each boolean extra is read with a
            // default opposite to the expected value, so a missing extra fails either assertion.
            Intent intent = GameSession.startIntent(mode[0], true, false);
            assertEquals(GameScreen.class.getName(), intent.getComponent().getClassName());
            assertEquals(mode[1], intent.getIntExtra(Constants.GAME_MODE, -1));
            assertEquals(mode[2], intent.getIntExtra(Constants.GAME_TIMER_PERIOD, -1));
            assertEquals(mode[3], intent.getIntExtra(Constants.START_LINE_COUNT, -1));
            assertTrue(intent.getBooleanExtra(Constants.GAME_PLAY_WITH_SPLASHES, false));
            assertFalse(intent.getBooleanExtra(Constants.GAME_PLAY_WITH_DIAGONAL_STRIPES, true));
        }
    }

    @Test
    public void startDialogRemembersTheCheckboxesAndCancelCloses() {
        // Starts a game once with splashes off and diagonal stripes on, so the menu opened next
        // has saved choices to restore in its dialog.
        GameSession.startIntent(R.id.rb_tm_main, false, true);

        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        menu.findViewById(R.id.main_menu_scr_start_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_use_blots)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_diagonal_stripes)).isChecked());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel must close the dialog without starting the game screen.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aboutDialogShowsTheWebLinkAndOkCloses() {
        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        menu.findViewById(R.id.main_menu_scr_about_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView site = (TextView) dialog.findViewById(R.id.about_dlg_web_site);
        assertEquals(menu.getString(R.string.web_site_url), site.getText().toString());
        // Exactly one URL span means the address is shown as a link and not as plain text.
        assertEquals(1, ((Spanned) site.getText()).getSpans(0, site.length(), URLSpan.class).length);

        dialog.findViewById(R.id.about_dlg_ok_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        // True means the menu consumed the back key and asks first instead of letting the activity
        // close.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        // The second answer goes through the dialog object fetched above, so the test expects the
        // menu to show that same confirmation again; Yes must finish the activity.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void quickGuideOpensWithItsText() {
        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        menu.findViewById(R.id.main_menu_scr_quick_guide_btn).performClick();
        // The guide is started by intent, so it is rebuilt from the intent the menu recorded and
        // not from a default one.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        QuickGuide guide = Robolectric.buildActivity(QuickGuide.class, intent).setup().get();
        assertEquals(guide.getString(R.string.quick_guide_str1),
                ((TextView) guide.findViewById(R.id.TextView03)).getText().toString());
        assertTrue(guide.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }
}
