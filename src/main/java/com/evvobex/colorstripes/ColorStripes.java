/*
 * Runs the main menu screen: it sets a screen-sized background, wires four image buttons either to
 * open another activity or to show a dialog, and routes the Back key to an exit confirmation.
 * Dialogs are built lazily through onCreateDialog and keyed by the private id constants, so each
 * builder method runs only the first time its id is shown. The start dialog reads and writes the
 * saved splash and diagonal-stripe flags, turns the selected radio button into a game mode, timer
 * period and start count, and passes all of them as extras to GameScreen. Banner auto refresh is
 * switched off in onStop and back on in onRestart.
 */
package com.evvobex.colorstripes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smaato.SOMA.SOMABanner;

public class ColorStripes extends Activity {
    /* Private const */
    private static final int START_GAME_DIALOG = 1;
    /**
     * Dialog ids for showDialog and onCreateDialog; only their distinctness matters.
     */
    private static final int ABOUT_DIALOG = 2;
    private static final int EXIT_DIALOG = 4;

    /* Private fields */
    private Bitmap backgroundImage;
    private BitmapDrawable drawable;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.display_main_menu);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Crops the top-left corner of the decoded image to the display size, so the image must be
        // at least as wide and as tall as the display or createBitmap throws; on a 480x800 display
        // it keeps pixels 0..479 across and 0..799 down.
        BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(backgroundImage, 0, 0, display.getWidth(), display.getHeight()));
        getWindow().setBackgroundDrawable(drawable);

        ImageButton b_start = (ImageButton)findViewById(R.id.main_menu_scr_start_btn);
        b_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // showDialog reuses the dialog built on first use, so checkbox and radio states
                // carry over between openings while this activity instance lives.
                showDialog(START_GAME_DIALOG);
            }
        });

        ImageButton b_statistics = (ImageButton)findViewById(R.id.main_menu_scr_statistics_btn);
        b_statistics.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColorStripes.this, Statistics.class);
                startActivity(intent);
            }
        });

        ImageButton b_quick_guide = (ImageButton)findViewById(R.id.main_menu_scr_quick_guide_btn);
        b_quick_guide.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColorStripes.this, QuickGuide.class);
                startActivity(intent);
            }
        });

        ImageButton b_about = (ImageButton)findViewById(R.id.main_menu_scr_about_btn);
        b_about.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDialog(ABOUT_DIALOG);
            }
        });

        /* SOMA adv. */
        SomaBannerHelper.initSomaBanner((SOMABanner)findViewById(R.id.soma_banner));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and replaced by the exit dialog, so the activity closes only through
        // that dialog's Yes button; all other keys keep the default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            showDialog(EXIT_DIALOG);
            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the three constants returns null, so no dialog is created for it.
        Dialog dialog = null;

        if(START_GAME_DIALOG == id) {
            dialog = createStartGameDialog();
        }
        else if(ABOUT_DIALOG == id) {
            dialog = createAboutDialog();
        }
        else if(EXIT_DIALOG == id) {
            dialog = createExitDialog();
        }

        return dialog;
    }

    private Dialog createAboutDialog() {
        // Final so that the OK listener below can dismiss this same dialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.about_dialog);
        dialog.setTitle(getResources().getString(R.string.about_dlg_title));
        TextView homeAd = (TextView)dialog.findViewById(R.id.about_dlg_web_site);
        homeAd.setText(getResources().getString(R.string.web_site_url));
        // Linkify turns the web site text into a clickable link.
        Linkify.addLinks(homeAd, Linkify.WEB_URLS);

        Button ok_button = (Button)dialog.findViewById(R.id.about_dlg_ok_btn);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Builds the game setup dialog: the checkboxes start from the saved preferences, the radio
     * options start on main mode, and the Start button turns the choice into launch extras.
     */
    private Dialog createStartGameDialog() {
        Context mContext = getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.start_dialog, (ViewGroup)findViewById(R.id.start_dlg_layout));

        final CheckBox playWithSplashes = (CheckBox)layout.findViewById(R.id.cb_use_blots);
        final CheckBox playWithDiagonalStripes = (CheckBox)layout.findViewById(R.id.cb_diagonal_stripes);

        // Both flags read as false when nothing has been saved yet; the Start handler writes them
        // back, so the next build of this dialog shows the last choice.
        final SharedPreferences settings = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        Boolean b = settings.getBoolean(Constants.PREF_PLAY_WITH_SPLASHES, false);
        playWithSplashes.setChecked(b);
        b = settings.getBoolean(Constants.PREF_PLAY_WITH_DIAGONAL_STRIPES, false);
        playWithDiagonalStripes.setChecked(b);

        final RadioButton modeMain = (RadioButton)layout.findViewById(R.id.rb_tm_main);
        final RadioButton timedModeEasy = (RadioButton)layout.findViewById(R.id.rb_tm_easy);
        final RadioButton timedModeNormal = (RadioButton)layout.findViewById(R.id.rb_tm_normal);
        final RadioButton timedModeHard = (RadioButton)layout.findViewById(R.id.rb_tm_hard);
        final RadioButton pickUp50 = (RadioButton)layout.findViewById(R.id.rb_pick_50);
        final RadioButton pickUp100 = (RadioButton)layout.findViewById(R.id.rb_pick_100);
        final RadioButton pickUp150 = (RadioButton)layout.findViewById(R.id.rb_pick_150);
        // The main mode button is checked only here, at build time; because the dialog is reused,
        // later openings show whatever option was picked last.
        modeMain.toggle();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));

        builder.setPositiveButton(R.string.start_dlg_start_btn_caption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // All three values stay 0 if no radio button is checked; otherwise the first
                // checked button in the chain below decides. For example, timed normal gives mode
                // GAME_MODE_TIME_ON (1), period 1850 and start count 25, while main mode gives
                // GAME_MODE_MAIN (3), start count 4 and leaves the period at 0.
                int gameMode = 0;
                int gameTimerPeriod = 0;
                int startLineCount = 0;

                if(modeMain.isChecked()) {
                    gameMode = Constants.GAME_MODE_MAIN;
                    startLineCount = Constants.GAME_MODE_MAIN_START_ELEMENT_COUNT;
                }
                else if(timedModeEasy.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_ON;
                    gameTimerPeriod = Constants.GAME_EASY_PERIOD;
                    startLineCount = Constants.TIME_EASY_LINE_COUNT;
                }
                else if(timedModeNormal.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_ON;
                    gameTimerPeriod = Constants.GAME_NORMAL_PERIOD;
                    startLineCount = Constants.TIME_NORMAL_LINE_COUNT;
                }
                else if(timedModeHard.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_ON;
                    gameTimerPeriod = Constants.GAME_HARD_PERIOD;
                    startLineCount = Constants.TIME_HARD_LINE_COUNT;
                }
                else if(pickUp50.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_OFF;
                    startLineCount = Constants.LINE_COUNT_50;
                }
                else if(pickUp100.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_OFF;
                    startLineCount = Constants.LINE_COUNT_100;
                }
                else if(pickUp150.isChecked()) {
                    gameMode = Constants.GAME_MODE_TIME_OFF;
                    startLineCount = Constants.LINE_COUNT_200;
                }

                boolean playWithSplashesSelectedValue = playWithSplashes.isChecked();
                boolean playWithDiagonalStripesSelectedValue = playWithDiagonalStripes.isChecked();

                // commit writes the two flags synchronously, so they are stored before GameScreen
                // starts.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Constants.PREF_PLAY_WITH_SPLASHES, playWithSplashesSelectedValue);
                editor.putBoolean(Constants.PREF_PLAY_WITH_DIAGONAL_STRIPES, playWithDiagonalStripesSelectedValue);
                editor.commit();

                // Mode, period and start count travel only as extras, while the two flags go both
                // as extras and as saved preferences.
                Intent intent = new Intent(ColorStripes.this, GameScreen.class);
                intent.putExtra(Constants.GAME_MODE, gameMode);
                intent.putExtra(Constants.GAME_TIMER_PERIOD, gameTimerPeriod);
                intent.putExtra(Constants.START_LINE_COUNT, startLineCount);
                intent.putExtra(Constants.GAME_PLAY_WITH_SPLASHES, playWithSplashesSelectedValue);
                intent.putExtra(Constants.GAME_PLAY_WITH_DIAGONAL_STRIPES, playWithDiagonalStripesSelectedValue);
                startActivity(intent);
                // The dialog is dismissed after startActivity returns, and the toast then shows
                // while the game screen loads.
                dialog.dismiss();
                Toast.makeText(ColorStripes.this, getResources().getString(R.string.game_loading), Toast.LENGTH_LONG).show();
            }
        });

        // Cancel saves nothing, but any checkbox changes stay in the reused dialog until it is
        // next opened.
        builder.setNegativeButton(R.string.start_dlg_cancel_btn_caption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * setCancelable(false) stops Back and outside touches from closing this dialog, so the user
     * must choose: Yes finishes the activity, and No cancels only the dialog.
     */
    private Dialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.about_dlg_title));
        builder.setMessage(R.string.game_exit_dlg_caption)
                .setCancelable(false)
                .setPositiveButton(R.string.game_exit_dlg_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ColorStripes.this.finish();
                    }
                })
                .setNegativeButton(R.string.game_exit_dlg_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Stops banner auto refresh while the menu is hidden. onRestart runs only after a stop, so it
     * turns refresh back on for later returns, while the first start keeps whatever initSomaBanner
     * set.
     */
    @Override
    protected void onStop() {
        /* SOMA */
        SOMABanner b = (SOMABanner)findViewById(R.id.soma_banner);
        b.setAutoRefresh(false);

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((SOMABanner)findViewById(R.id.soma_banner)).setAutoRefresh(true);
    }
}
