package com.evvobex.colorstripes;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * SurfaceView that forwards surface callbacks, touches and button presses to its GameThread.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The thread that actually draws the animation
     */
    private GameThread gameThread;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

        // create thread only; it's started in surfaceCreated()
        gameThread = new GameThread(holder, context, new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (Constants.MESSAGE_GAME_FINISHED == message.what) {
                    if (getContext() instanceof GameScreen) {
                        ((GameScreen)getContext()).handleGameFinished(message);
                    }
                } else if (Constants.MESSAGE_GAME_TIME_OUT == message.what) {
                    if (getContext() instanceof GameScreen) {
                        ((GameScreen)getContext()).handleGameTimeOut(message);
                    }
                }
            }}
        );

        setFocusable(true); // make sure we get key events
    }

    /**
     * Method to fetch the different parameters for game. This parameters must transfer of the game thread.
     * @param gameMode Game mode.
     * @param timerPeriod Period of the 'growing' of the stripes.
     * @param startElementCount Count of the elements by start.
     * @param playWithSplashes Indication if the game should run with splashes.
     * @param playWithDiagonalStripes Indication if the game should run with diagonal stripes.
     */
    public void setGameParams(int gameMode, int timerPeriod, int startElementCount,
                              boolean playWithSplashes, boolean playWithDiagonalStripes) {
        gameThread.setGameParams(gameMode, timerPeriod, startElementCount,
                playWithSplashes, playWithDiagonalStripes);
    }

    /**
     * Return the current game thread.
     * @return Game thread.
     */
    public GameThread getGameThread() {
        return gameThread;
    }

    /**
     * Standard override to get touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // A touch while paused only resumes the game and is not passed on as a game touch.
        if (gameThread.getGameState() == GameThread.STATE_PAUSE) {
            gameThread.setState(GameThread.STATE_RUNNING);
            changeActionButtonState(true);
        } else {
            result = gameThread.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Change the name of the action button, which is pressed, when the game was started.
     * @param isGameRunning Boolean, if the game is running or not.
     */
    public void changeActionButtonState(boolean isGameRunning) {
        if (getContext() instanceof GameScreen) {
            ((GameScreen)getContext()).changeActionButtonState(isGameRunning);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus pauses a running game. Gaining focus does not resume it.
        if (!hasWindowFocus) gameThread.pause();
    }

    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        gameThread.setSurfaceSize(width, height);
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be used.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        gameThread.setRunning(true);
        // A Thread can be started only once, so a recreated surface reuses the thread that is
        // already alive.
        if (!gameThread.isAlive()) gameThread.start();
        // doStart always leaves the game paused, matching the button state set next.
        gameThread.doStart();
        changeActionButtonState(false);
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer be touched.
     * WARNING: after this method returns, the Surface/Canvas must never be touched again!
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag so run() stops locking the canvas. The thread itself keeps running.
        gameThread.setSurfaceCreated(false);
    }

    /**
     * Pause or resume the game via button.
     * @param v View who calls this method.
     */
    public void actionButtonClicked(View v) {
        if (gameThread.getGameState() == GameThread.STATE_RUNNING) {
            gameThread.setState(GameThread.STATE_PAUSE);
            changeActionButtonState(false);
        } else if (gameThread.getGameState() == GameThread.STATE_PAUSE) {
            gameThread.setState(GameThread.STATE_RUNNING);
            changeActionButtonState(true);
        }
    }

    /**
     * Set the init game listener.
     * @param gameInitialized Listener for initialized game.
     */
    public void setGameInitialized(GameScreen.GameInitialized gameInitialized) {
        gameThread.setGameInitialized(gameInitialized);
    }

    /**
     * Release of all resources.
     */
    public void clear() {
        // The callback is removed first so no surface callback reaches the thread after it is
        // cleared.
        getHolder().removeCallback(this);
        gameThread.clear();
        gameThread = null;
    }
}
