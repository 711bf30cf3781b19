/*
 * Runs the screen for one game session. It reads the game settings from the launching intent,
 * passes them to the GameView, forwards the action button to it, and shows play or pause on that
 * button. When a game ends, handleGameFinished or handleGameTimeOut gets a Message whose data
 * bundle carries the result. Each copies the values into the gameType, time, period, startCount
 * and score fields. It then asks the statistics content provider whether the result ranks and
 * opens a non-cancelable dialog. The dialog builders and insertNewResult read those fields, so a
 * handler must run before its dialog is first created.
 */
package com.evvobex.colorstripes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smaato.SOMA.SOMABanner;

public class GameScreen extends Activity {
    /**
     * Ids passed to showDialog. onCreateDialog maps each one to a builder, and both input-name ids
     * share the same builder.
     */
    private static final int GAME_FINISHED_INPUT_NAME_DIALOG = 1;
    private static final int GAME_FINISHED_DIALOG = 2;
    private static final int GAME_TIME_OUT_DIALOG = 3;
    private static final int GAME_MAIN_MODE_FINISHED_DIALOG = 4;
    private static final int GAME_MAIN_MODE_FINISHED_INPUT_NAME_DIALOG = 5;
    private static final int EXIT_DIALOG = 6;

    private GameView gameView;

    /**
     * Hold the last result, written by the two handlers and read by the dialog builders and
     * insertNewResult when a row is stored.
     */
    private int gameType;
    private int time;
    private int period;
    private int startCount;
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_screen);

        // Assumes the intent carries the extras. With no extras at all the bundle is null and the
        // next line throws.
        Bundle bundle = getIntent().getExtras();
        Integer gameMode = (Integer) bundle.get(Constants.GAME_MODE);
        Integer timerPeriod = (Integer) bundle.get(Constants.GAME_TIMER_PERIOD);
        Integer startLineCount = (Integer) bundle.get(Constants.START_LINE_COUNT);
        Boolean playWithSplashes = (Boolean) bundle.get(Constants.GAME_PLAY_WITH_SPLASHES);
        Boolean playWithDiagonalStripes = (Boolean) bundle.get(Constants.GAME_PLAY_WITH_DIAGONAL_STRIPES);

        gameView = (GameView) findViewById(R.id.game_view);
        // The game parameters are set before any saved state is restored below.
        gameView.setGameParams(gameMode, timerPeriod, startLineCount, playWithSplashes, playWithDiagonalStripes);

        ImageButton actionButton = (ImageButton) findViewById(R.id.game_scr_action_btn);
        // The view decides what a click means, and it reports the new state back through
        // changeActionButtonState.
        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gameView.actionButtonClicked(v);
            }
        });

        // Auto-refresh on this banner is later switched off in onStop and back on in onRestart.
        SomaBannerHelper.initSomaBanner((SOMABanner) findViewById(R.id.soma_banner));

        // A bundle exists only when the activity is recreated, and it is the one filled by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            gameView.getGameThread().restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back never closes the game directly; it opens the exit dialog, and returning true
        // stops the default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            showDialog(EXIT_DIALOG);
            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void handleGameFinished(Message msg) {
        // These are stored before showDialog because the dialog builders read the fields.
        // isBetterTime reads the same values again from the message.
        gameType = msg.getData().getInt(Constants.GAME_MODE);
        time = msg.getData().getInt(Constants.GAME_FINISH_TIME);
        period = msg.getData().getInt(Constants.GAME_TIMER_PERIOD);
        startCount = msg.getData().getInt(Constants.START_LINE_COUNT);
        showDialog(isBetterTime(msg) ? GAME_FINISHED_INPUT_NAME_DIALOG : GAME_FINISHED_DIALOG);
    }

    /**
     * Counts stored results in the same mode with a strictly lower time. Timed-mode results
     * compare within the same timer period, and other modes compare within the same start count.
     * A result qualifies when fewer than five stored times are better.
     */
    private boolean isBetterTime(Message msg) {
        int gameType = msg.getData().getInt(Constants.GAME_MODE);
        int time = msg.getData().getInt(Constants.GAME_FINISH_TIME);
        int period = msg.getData().getInt(Constants.GAME_TIMER_PERIOD);
        int startCount = msg.getData().getInt(Constants.START_LINE_COUNT);
        String where;

        // The clause is built by joining the int values. Example: type 2, period 60 and time 45000
        // give "type = 2 and period = 60 and time < 45000". The timed mode groups by period and
        // the others by start count.
        if (Constants.GAME_MODE_TIME_ON == gameType) {
            where = "type = " + gameType + " and period = " + period + " and time <  " + time;
        } else {
            where = "type = " + gameType + " and start_count = " + startCount + " and time <  " + time;
        }

        Cursor cursor = getContentResolver().query(
            ContentHelper.Statistics.CONTENT_URI,
            null,
            where,
            null,
            "time asc"
        );

        // Only the row count matters, so the sort order has no effect. Example: with a limit of 5,
        // four lower stored times give 4 < 5 and the name dialog opens; five lower times give the
        // plain dialog.
        int count = cursor.getCount();
        cursor.close();
        return count < Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT;
    }

    private boolean isBetterScore(Message msg) {
        int gameType = msg.getData().getInt(Constants.GAME_MODE);
        int score = msg.getData().getInt(Constants.GAME_SCORE);
        // The >= makes ties count against the new score, so matching a stored score ranks below
        // it. Scores are grouped by mode only, with no period or start count.
        String where = "type = " + gameType + " and score >= " + score;

        Cursor cursor = getContentResolver().query(
            ContentHelper.Statistics.CONTENT_URI,
            null,
            where,
            null,
            "score desc"
        );

        int count = cursor.getCount();
        cursor.close();
        return count < Constants.STATISTICS_MAX_ITEM_IN_MAIN_MODE_COUNT;
    }


    /**
     * Only the main mode with a nonzero score may enter the score table. Every other timeout shows
     * the plain time-out dialog.
     */
    public void handleGameTimeOut(Message msg) {
        // Zero-score main games and every other mode skip the database query entirely.
        gameType = msg.getData().getInt(Constants.GAME_MODE);
        score = msg.getData().getInt(Constants.GAME_SCORE);
        int dialogId;

        if (Constants.GAME_MODE_MAIN == gameType && score != 0) {
            dialogId = isBetterScore(msg) ? GAME_MAIN_MODE_FINISHED_INPUT_NAME_DIALOG : GAME_MAIN_MODE_FINISHED_DIALOG;
        } else {
            dialogId = GAME_TIME_OUT_DIALOG;
        }

        showDialog(dialogId);
    }

    /**
     * Managed dialogs are built once per id and then reused by later showDialog calls, so the text
     * filled in here reflects the fields at first show. Any id not listed yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return GAME_FINISHED_INPUT_NAME_DIALOG == id ?
            createGameFinishedInputNameDialog() :
            (GAME_FINISHED_DIALOG == id ?
                createGameFinishedDialog() :
                (GAME_TIME_OUT_DIALOG == id ?
                    createGameTimeOutDialog() :
                    (GAME_MAIN_MODE_FINISHED_DIALOG == id ?
                        createGameMainModeFinishedDialog() :
                        (GAME_MAIN_MODE_FINISHED_INPUT_NAME_DIALOG == id ?
                            createGameFinishedInputNameDialog() :
                            (EXIT_DIALOG == id ?
                                createExitDialog() :
                                null
                            )
                        )
                    )
                )
            );
    }

    private Dialog createGameFinishedDialog() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.game_finished_dialog, (ViewGroup) findViewById(R.id.game_finished_dlg_layout));

        TextView result = (TextView) layout.findViewById(R.id.result);
        Resources res = getResources();

        String gameFinishedStr2 =  res.getString(R.string.game_finished_input_name_dlg_str2);
        // Integer division by SECOND_IN_MILLIS drops any remainder before formatElapsedTime, which
        // takes seconds; 125 seconds shows as 02:05.
        String formattedTimeStr = DateUtils.formatElapsedTime(time / Constants.SECOND_IN_MILLIS);
        String minStr = res.getString(R.string.min);
        String secStr = res.getString(R.string.sec);

        // Html.fromHtml renders the bold tag, and the minute:second label follows the value.
        String fullStr = gameFinishedStr2 + " " + "<b>" + formattedTimeStr + "</b>" + " (" + minStr + ":" + secStr +")" ;
        result.setText(Html.fromHtml(fullStr));

        AlertDialog.Builder builder = new AlertDialog.Builder(GameScreen.this);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        // Not cancelable, so Back cannot dismiss it. OK both closes it and finishes the activity,
        // ending the session.
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
               GameScreen.this.finish();
           }
        });

        return builder.create();
    }

    private Dialog createGameMainModeFinishedDialog() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.game_main_mode_finished_dialog, (ViewGroup) findViewById(R.id.game_finished_dlg_layout));

        TextView result = (TextView) layout.findViewById(R.id.result);
        Resources res = getResources();

        String gameMainModeFinishedStr2 =  res.getString(R.string.game_main_mode_finished_dlg_str2);

        // The main mode shows the score here instead of a finish time.
        String fullStr = gameMainModeFinishedStr2 + " " + "<b>" + score + "</b>";
        result.setText(Html.fromHtml(fullStr));

        AlertDialog.Builder builder = new AlertDialog.Builder(GameScreen.this);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
               GameScreen.this.finish();
           }
        });

        return builder.create();
    }

    /**
     * Shows only the fixed time-out layout. No result is shown and nothing is written to
     * statistics.
     */
    private Dialog createGameTimeOutDialog() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.game_time_out_dialog, (ViewGroup) findViewById(R.id.game_time_out_dlg_layout));

        AlertDialog.Builder builder = new AlertDialog.Builder(GameScreen.this);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
               GameScreen.this.finish();
           }
        });

        return builder.create();
    }

    private Dialog createGameFinishedInputNameDialog() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both input-name ids land here, so gameType chooses between the score layout and the time
        // layout.
        View layout = inflater.inflate(
            Constants.GAME_MODE_MAIN == gameType ? R.layout.game_main_mode_finished_input_name_dialog : R.layout.game_finished_input_name_dialog,
            (ViewGroup) findViewById(R.id.game_finished_dlg_layout)
        );

        TextView result = (TextView) layout.findViewById(R.id.result);
        Resources res = getResources();

        // The main mode is scored by points, and the other modes by finish time, so the shown
        // result differs.
        if (Constants.GAME_MODE_MAIN != gameType) {
            String gameFinishedStr2 =  res.getString(R.string.game_finished_input_name_dlg_str2);
            String formattedTimeStr = DateUtils.formatElapsedTime(time / Constants.SECOND_IN_MILLIS);
            String minStr = res.getString(R.string.min);
            String secStr = res.getString(R.string.sec);

            String fullStr = gameFinishedStr2 + " " + "<b>" + formattedTimeStr + "</b>" + " (" + minStr + ":" + secStr +")" ;
            result.setText(Html.fromHtml(fullStr));
        } else {
            String gameFinishedStr2 =  res.getString(R.string.game_main_mode_finished_input_name_dlg_str2);
            String fullStr = gameFinishedStr2 + " " + "<b>" + score + "</b>";
            result.setText(Html.fromHtml(fullStr));
        }

        // final because the OK listener below reads the field text and the preferences when the
        // button is pressed.
        final EditText editText = (EditText)layout.findViewById(R.id.game_finished_input_name_dlg_name);
        final SharedPreferences settings = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        // Prefills the last name entered on this device, or an empty string when none is saved.
        String userName = settings.getString(Constants.PREF_LAST_INPUT_USER_NAME, "");
        editText.setText(userName);

        AlertDialog.Builder builder = new AlertDialog.Builder(GameScreen.this);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               // The cleaned name is stored with the result and then saved as the next prefill.
               // commit writes the preference synchronously before the activity finishes.
               String newUserName = getResultString(editText.getText().toString());
               insertNewResult(newUserName);

               SharedPreferences.Editor editor = settings.edit();
               editor.putString(Constants.PREF_LAST_INPUT_USER_NAME, newUserName);
               editor.commit();

               dialog.dismiss();
               GameScreen.this.finish();
           }
        });

        return builder.create();
    }

    /**
     * Removes newline characters, then cuts the name to STATISTICS_NAME_MAX_LENGTH; a null input
     * gives an empty string. Example: "Ann\nLee" becomes "AnnLee", then it is truncated only if it
     * is longer than the limit.
     */
    private String getResultString(String text) {
        String result;

        if (text == null) {
            result = "";
        } else {
            String newText = text.replaceAll("\n", "");
            int length = newText.length();

            result = length <= Constants.STATISTICS_NAME_MAX_LENGTH ? newText : newText.substring(0, Constants.STATISTICS_NAME_MAX_LENGTH);
        }

        return result;
    }

    /**
     * All six fields are written whatever the mode, so each row carries the current value of every
     * field, whether or not that mode uses it.
     */
    protected void insertNewResult(String userName) {
        ContentValues values = new ContentValues();

        values.put(ContentHelper.Statistics.NAME, userName);
        values.put(ContentHelper.Statistics.TYPE, gameType);
        values.put(ContentHelper.Statistics.TIME, time);
        values.put(ContentHelper.Statistics.PERIOD, period);
        values.put(ContentHelper.Statistics.START_COUNT, startCount);
        values.put(ContentHelper.Statistics.SCORE, score);

        getContentResolver().insert(ContentHelper.Statistics.CONTENT_URI, values);
    }

    /**
     * true means a game is running, so the button offers pause; false offers play.
     */
    public void changeActionButtonState(boolean play) {
        ImageButton actionButton = (ImageButton) findViewById(R.id.game_scr_action_btn);

        if (play) {
            actionButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
        } else {
            actionButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is skipped when the view has no thread.
        if (gameView.getGameThread() != null) {
            gameView.getGameThread().pause();
        }
    }

    @Override
    protected void onStop() {
        // Paired with onRestart, which turns auto-refresh back on when the screen returns.
        SOMABanner banner = (SOMABanner) findViewById(R.id.soma_banner);
        banner.setAutoRefresh(false);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((SOMABanner) findViewById(R.id.soma_banner)).setAutoRefresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exit dialog's Yes has cleared the game view already.
        if (gameView.getGameThread() != null) {
            gameView.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the same bundle that onCreate later passes to restoreState when the activity
        // is recreated.
        gameView.getGameThread().saveState(outState);
    }

    private Dialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        // Not cancelable, so the player must choose Yes or No. No only cancels the dialog and
        // leaves the screen open.
        builder.setMessage("Are you sure you want to stop the game?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The view is cleared before finish, so the later onDestroy check can see that
                    // it is already released.
                    gameView.clear();
                    GameScreen.this.finish();
               }
           })
           .setNegativeButton("No", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
               }
           });

        return builder.create();
    }

    /**
     * Callback with one no-argument method. Nothing in this class implements it or calls it.
     */
    public interface GameInitialized {
        public void initialized();
    }
}
