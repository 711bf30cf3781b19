/*
 * Drives the Statistics screen under Robolectric from stored results to what each page shows.
 * GameSession.CursorKeepingProvider is registered before any result is stored, and its
 * assertAllClosed runs once all paging is done. The screen is opened through the main menu's
 * statistics button, then paged with the left and right buttons while table rows and button
 * visibility are checked. The rows helper flattens the table into strings so each page can be
 * compared by index.
 */
package com.evvobex.colorstripes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Each row of the table as its texts joined by '|'; a group caption as its text. */
    static List<String> rows(Statistics screen) {
        TableLayout table = (TableLayout) screen.findViewById(R.id.statistics_scr_table);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            // A TableRow is a ranked line; any other child is taken as a group caption.
            if (row instanceof TableRow) {
                String text = "";
                for (int j = 0; j < row.getChildCount(); j++) {
                    // Cells are trimmed and joined with '|' but no leading separator, so the cells
                    // "1.", "Bob", "00450" become "1.|Bob|00450".
                    text += (j == 0 ? "" : "|") + ((TextView) row.getChildAt(j)).getText().toString().trim();
                }
                rows.add(text);
            } else {
                // A caption's text is read from the group's child at index 1.
                rows.add(((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void pagesListTheBestResultsOfEachGroup() {
        GameSession.CursorKeepingProvider.register();
        GameSession.store("Ann", Constants.GAME_MODE_MAIN, 0, 0, 4, 120);
        GameSession.store("Bob", Constants.GAME_MODE_MAIN, 0, 0, 4, 450);
        // Stores E7 down to E1 with times 70000 down to 10000, so the later check that E1 ranks
        // first at 00:10 shows ranking by time, not by insertion order.
        for (int i = 7; i >= 1; i--) GameSession.store("E" + i, Constants.GAME_MODE_TIME_ON, i * 10000, 2500, 20, 0);
        // 83500 is expected to show as 01:23 on the second page.
        GameSession.store("Nia", Constants.GAME_MODE_TIME_ON, 83500, 1850, 25, 0);
        GameSession.store("Cy", Constants.GAME_MODE_TIME_OFF, 61000, 0, 100, 0);

        ColorStripes menu = Robolectric.setupActivity(ColorStripes.class);
        menu.findViewById(R.id.main_menu_scr_statistics_btn).performClick();
        // Building from the menu's started Intent gives the screen whatever extras the menu
        // passed.
        Statistics screen = Robolectric.buildActivity(Statistics.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
        View left = screen.findViewById(R.id.statistics_scr_left_btn);
        View right = screen.findViewById(R.id.statistics_scr_right_btn);

        List<String> rows = rows(screen);
        // One caption plus 15 ranked lines; unused slots show a blank name and 00000.
        assertEquals(16, rows.size());
        assertEquals("High scores", rows.get(0));
        assertEquals("1.|Bob|00450", rows.get(1));
        assertEquals("2.|Ann|00120", rows.get(2));
        assertEquals("15.||00000", rows.get(15));
        assertEquals(View.INVISIBLE, left.getVisibility());

        right.performClick();
        rows = rows(screen);
        // Three groups of a caption and five lines each, so captions sit at indexes 0, 6 and 12.
        assertEquals(18, rows.size());
        assertEquals("Timed: easy", rows.get(0));
        assertEquals("1.|E1|00:10", rows.get(1));
        assertEquals("5.|E5|00:50", rows.get(5));
        assertEquals("Timed: normal", rows.get(6));
        assertEquals("1.|Nia|01:23", rows.get(7));
        assertEquals("2.||--:--", rows.get(8));
        assertEquals("Timed: hard", rows.get(12));
        assertEquals(View.VISIBLE, left.getVisibility());

        right.performClick();
        rows = rows(screen);
        assertEquals("Pick up: 100", rows.get(6));
        assertEquals("1.|Cy|01:01", rows.get(7));
        assertEquals("Pick up: 200", rows.get(12));
        assertEquals(View.INVISIBLE, right.getVisibility());

        left.performClick();
        assertEquals("Timed: easy", rows(screen).get(0));
        assertEquals(View.VISIBLE, right.getVisibility());
        left.performClick();
        assertEquals("High scores", rows(screen).get(0));
        assertEquals(View.INVISIBLE, left.getVisibility());
        GameSession.CursorKeepingProvider.assertAllClosed();
    }
}
