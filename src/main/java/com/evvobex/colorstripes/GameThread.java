package com.evvobex.colorstripes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Game loop thread that owns the element list, score and timers. Fields that touch and drawing
 * share are changed only while holding the surfaceHolder lock, so a touch cannot change the list
 * in the middle of a frame.
 */
public class GameThread extends Thread {

    public static final int MINUTE_IN_MILLIS = 60000;
    public static final int SECOND_IN_MILLIS = 1000;

    /**
     * Current height of the surface/canvas.
     */
    private int screenHeight;

    /**
     * Current width of the surface/canvas.
     */
    private int screenWidth;

    /** Handle to the surface manager object we interact with */
    private SurfaceHolder surfaceHolder;

    /** Handle to the application context, used to e.g. fetch Drawables. */
    private Context context;

    /** Handle to a Handler allows communication back to the main thread */
    private Handler handler;

    /** The indication is that the surface has been created and the game can start drawing.*/
    private boolean surfaceCreated = false;

    /**
     * The state of the game. One of STATE_PAUSE, STATE_RUNNING
     */
    private int state;

    /** Pause game state. */
    public static final int STATE_PAUSE = 1;

    /** Running game state. */
    public static final int STATE_RUNNING = 2;

    /** Indicate whether the game loop should keep running */
    private volatile boolean mRun = false;

    /** Unused drawing buffer. */
    private Bitmap forDraw;

    /** Background image of the game screen. */
    private Bitmap backgroundImage;

    /** Frame for clock */
    private Bitmap clockFrame;

    /** Frame for elements count */
    private Bitmap elementCountFrame;

    /** Image to display 'PAUSED' game state. */
    private Bitmap paused;

    /** Time in millis from which the next element may be added.*/
    private long lastTime = 0;

    /** Period in millis for adding a new element. */
    private int timerPeriod;

    /** List that contain all the elements which should be displayed on the screen. */
    private List<Element> elements = new ArrayList<Element>();

    /** Factory to create elements. */
    private ElementFactory elementFactory;

    /** Game mode. */
    private int gameMode;

    /** Start count of the elements. */
    private int startElementCount;

    /** Time in millis when was started last game. */
    private long lastGameStartedTime = -1;

    /** Duration of game. */
    private long gameDuration = 0;

    /** Current level number for the score game mode.*/
    private int levelNumber = 1;

    /** Score for the score game mode. */
    private int score = 0;

    /** Indicate if the game should run with diagonal stripes. */
    private boolean playWithDiagonalStripes;

    /** Indicate if the game should run with splashes. */
    private boolean playWithSplashes;

    /** Previous state of the game. */
    private int prevState;

    /** Listener for initialization of the game. */
    private GameScreen.GameInitialized gameInitialized;

    /** Public constructor.*/
    public GameThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
        // get handles to some important objects
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;
        this.context = context;

        Resources res = context.getResources();
        backgroundImage = BitmapFactory.decodeResource(res, R.drawable.display_game);
        clockFrame = BitmapFactory.decodeResource(res, R.drawable.clock_frame);
        elementCountFrame = BitmapFactory.decodeResource(res, R.drawable.element_count_frame);
        paused = BitmapFactory.decodeResource(res, R.drawable.paused);
    }

    /**
     * Starts the game
     */
    public void doStart() {
        // Marks the surface as usable and always begins paused, so the first frame shows the pause
        // image and no time is counted until the player resumes.
        synchronized (surfaceHolder) {
            surfaceCreated = true;
            setState(STATE_PAUSE);
        }
    }

    /**
     * Pauses the physics update & animation.
     */
    public void pause() {
        synchronized (surfaceHolder) {
            if (state == STATE_RUNNING) setState(STATE_PAUSE);
        }
    }

    /* Restores the game state; the game is paused. */
    public synchronized void restoreState(Bundle savedState) {
        synchronized (surfaceHolder) {
            setState(STATE_PAUSE);
        }
    }

    /**
     * Main game loop. Draw the game and update the state.
     */
    @Override
    public void run() {
        while (mRun) {
           // While paused the loop sleeps 100 ms per pass but still draws, so the pause image
           // stays on screen without running at full speed.
           if (STATE_PAUSE == state) {
               try {
                   sleep(100);
               } catch (Exception ex) {
                   // Do nothing
               }
           }
            Canvas c = null;
            if (surfaceCreated) {
                try {
                    // The canvas is locked before the surfaceHolder lock is taken, and it is
                    // released in finally so the surface is never left locked if drawing throws.
                    c = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        // Physics only advances while running. Drawing happens in both states.
                        if (state == STATE_RUNNING) updatePhysics();
                        doDraw(c);
                    }
                } finally {
                    if (c != null) surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    /**
     * Handle touch.
     * @param point The point who is touched.
     */
    private void processTouch(Point point) {
        if (STATE_RUNNING == state && touchInGameBounds(point)) {
            long start = System.currentTimeMillis();
            boolean lineRemoved = false;
            // Walks from the end of the list because later elements are drawn on top, so the
            // topmost element under the finger is checked first.
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (elements.get(i).contains(point.x, point.y)) {
                    boolean flagRemove = true;
                    // A stripe can be removed only if no element drawn above it overlaps it. Once
                    // the topmost touched element is blocked, the scan goes on to the elements
                    // beneath it.
                    for (int j = i + 1; j < elements.size(); j++) {
                        if (elements.get(i).intersect(elements.get(j))) {
                            flagRemove = false;
                            break;
                        }
                    }
                    if (flagRemove) {
                        elements.remove(i);
                        lineRemoved = true;
                        // In the main mode each removal scores high when splashes are on and low
                        // otherwise.
                        if (Constants.GAME_MODE_MAIN == gameMode) score += playWithSplashes ? Constants.SCORE_HIGH : Constants.SCORE_LOW;
                        break;
                    }
                }
            }
            // With splashes on, a touch that removes nothing adds a blot.
            if (!lineRemoved && playWithSplashes) addBlots();
            // Outside the main mode, clearing the board sends the finished message to the UI
            // handler. The main mode instead moves to the next level from doDraw.
            if (elements.isEmpty() && gameMode != Constants.GAME_MODE_MAIN) {
                Message message = createMessage(Constants.MESSAGE_GAME_FINISHED);
                // Send the message to the UI thread
                handler.sendMessage(message);
            }
            System.out.println("TOUCH: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Check to see whether the touched point lies in the game area.
     * @param point The point who is touched.
     * @return Return true if touched point in game area.
     */
    private boolean touchInGameBounds(Point point) {
        Resources resources = context.getResources();
        int left = (int)resources.getDimension(R.dimen.game_area_left);
        int top = (int)resources.getDimension(R.dimen.game_area_top);
        // The right edge is measured inward from the screen's right side. The bottom edge is the
        // top plus the game_area_bottom dimension, so that value acts as a height.
        int right = screenWidth - (int)resources.getDimension(R.dimen.game_area_right);
        int bottom = top + (int)resources.getDimension(R.dimen.game_area_bottom);
        return point.x >= left && point.x <= right &&
                point.y >= top && point.y <= bottom;
    }

    /* Callback invoked when the Activity state is changed. */
    public Bundle saveState(Bundle map) {
        synchronized (surfaceHolder) {
        }
        return map;
    }

    /**
     * Used to signal the thread whether it should be running or not.
     * Passing true allows the thread to run; passing false will shut it down if it's already running.
     * @param b true to run, false to shut down
     */
    public void setRunning(boolean b) {
        mRun = b;
    }

    /**
     * Sets the current game state.
     * @param mode One of the game states
     */
    public void setState(int mode) {
        synchronized (surfaceHolder) {
            setState(mode, null);
        }
    }

    /**
     * Sets the current game state.
     * @param mode One of the game states
     */
    public void setState(int mode, CharSequence message) {
        synchronized (surfaceHolder) {
            // Finished play time is added to gameDuration only when moving from a non-paused state
            // into pause. For example, resumed at 1000 and paused at 4000 adds 3000 ms. Pausing
            // twice in a row adds nothing more.
            prevState = state;
            state = mode;
            if (STATE_RUNNING == mode) {
                // Every switch to running restarts the current segment, so getGameDuration counts
                // only time spent running.
                lastGameStartedTime = System.currentTimeMillis();
            } else if (STATE_PAUSE == mode && prevState != STATE_PAUSE) {
                gameDuration += lastGameStartedTime != -1 ?
                        System.currentTimeMillis() - lastGameStartedTime : 0;
            }
        }
    }

    /* Callback invoked when the surface dimensions change. */
    public void setSurfaceSize(int width, int height) {
        synchronized (surfaceHolder) {
            screenWidth = width;
            screenHeight = height;
            Resources resources = context.getResources();
            // The factory is built on the first size callback only. Later size changes keep the
            // game area computed from the first width.
            if (elementFactory == null) {
                // The area is measured inward from the left and right margins of the screen width,
                // with the line and blot colour counts.
                elementFactory = new ElementFactory(
                        (int)resources.getDimension(R.dimen.game_area_left),
                        (int)resources.getDimension(R.dimen.game_area_top),
                        screenWidth - (int) resources.getDimension(R.dimen.game_area_left) -
                                (int) resources.getDimension(R.dimen.game_area_right),
                        (int) resources.getDimension(R.dimen.game_area_bottom),
                        Constants.LINE_COLOR_COUNT, Constants.BLOT_COLOR_COUNT,
                        resources, playWithDiagonalStripes);
            }
            if (Constants.GAME_MODE_MAIN != gameMode) {
                // Elements are added only to an empty board, so a repeated surfaceChanged does not
                // add a second set.
                if (elements.isEmpty()) {
                    for (int i = 0; i < startElementCount; i++) {
                        elements.add(elementFactory.createLine());
                    }
                }
            } else {
                if (elements.isEmpty()) {
                    startNextLevel();
                }
            }
            if (gameInitialized != null) {
                gameInitialized.initialized();
            }
        }
    }

    /** Callback invoked when the window is resumed. */
    public void unpause() {
        // Move the real time clock up to now
        synchronized (surfaceHolder) {
            // Pushes the next growth tick 100 ms past now, so stripes do not grow immediately on
            // resume.
            lastTime = System.currentTimeMillis() + 100;
        }
        setState(STATE_RUNNING);
    }

    /**
     * Return the current game state.
     * @return Return the current game.
     */
    public int getGameState() {
        return state;
    }

    boolean doKeyDown(int keyCode, KeyEvent msg) {
        synchronized (surfaceHolder) {
            return false;
        }
    }

    boolean doKeyUp(int keyCode, KeyEvent msg) {
        boolean handled = false;
        synchronized (surfaceHolder) {
        }
        return handled;
    }

    boolean onTouchEvent(MotionEvent event) {
        synchronized (surfaceHolder) {
            processTouch(new Point((int) event.getX(), (int) event.getY()));
        }
        return false;
    }

    /**
     * Add new elements which they looks like splash.
     */
    public void addBlots() {
        // Blots are added only while fewer than 205 elements are on the board.
        if (205 > elements.size()) {
            elements.add(elementFactory.createBlot());
        }
    }

    /**
     * Draws the game.
     * @param canvas the canvas to draw to
     */
    private void doDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        // Draw the background image.
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, 0, 0, null);
        }
        // Draw the elements
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).doDraw(canvas);
        }
        drawElementCount(canvas);
        if (gameMode != Constants.GAME_MODE_MAIN) drawTime(canvas);
        else drawScoreWithTime(canvas);
        drawPaused(canvas);
        // An empty board while not paused ends the game loop outside the main mode. In the main
        // mode it adds the time bonus and starts the next level.
        if (elements.isEmpty() && STATE_PAUSE != state) {
            if (gameMode != Constants.GAME_MODE_MAIN) setRunning(false);
            else {
                addScoresForTime();
                startNextLevel();
            }
        }
        System.out.println("DRAW: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Add additional scores to total score for finish time.
     */
    private void addScoresForTime() {
        // Bonus is 3 points per whole second left of the 20 s limit. For example, a level cleared
        // in 12000 ms gives (8000 / 1000) * 3 = 24.
        score += (int)((Constants.MAIN_GAME_DURATION_IN_MILLIS - getGameDuration()) / SECOND_IN_MILLIS)
                * Constants.SCORE_FOR_SECOND;
    }

    /**
     * Draw the score and the time. The score display in left upper corner and below it the time.
     * @param canvas Screen which should show the score and the time.
     */
    private void drawScoreWithTime(Canvas canvas) {
        int clockFrameLeft = (int) context.getResources().getDimension(R.dimen.clock_frame_left);
        int clockFrameTop = (int) context.getResources().getDimension(R.dimen.clock_frame_top);
        int timeLeft = (int) context.getResources().getDimension(R.dimen.time_score_left);
        int timeTop = (int) context.getResources().getDimension(R.dimen.time_top);

        canvas.drawBitmap(clockFrame, clockFrameLeft, clockFrameTop, null);
        String timeStr = getScoreText();
        int strokeWidth = (int)context.getResources().getDimension(R.dimen.game_font_stroke_width);
        int textSize = (int)context.getResources().getDimension(R.dimen.game_font_size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        paint.setTextScaleX(1.2f);
        paint.setColor(Color.rgb(117, 117, 117));
        // The text is drawn twice, first in dark grey shifted 1 px right as a shadow, then in
        // light grey on top.
        canvas.drawText(timeStr, timeLeft + 1, timeTop, paint);
        paint.setColor(Color.rgb(203, 203, 203));
        canvas.drawText(timeStr, timeLeft, timeTop, paint);
        int left = (int) context.getResources().getDimension(R.dimen.progress_bar_left);
        int top = (int) context.getResources().getDimension(R.dimen.game_screen_action_btn_top) +
                (int) context.getResources().getDimension(R.dimen.progress_bar_top_offset_from_button);
        int right = clockFrame.getWidth() + (int)context.getResources().getDimension(R.dimen.clock_frame_left) +
                (int) context.getResources().getDimension(R.dimen.progress_bar_right_offset_from_frame_clock);
        int height = (int) context.getResources().getDimension(R.dimen.progress_bar_height);
        canvas.drawRect(left, top, right, top + height, paint);
        // The grey part shrinks as level time passes. After 5000 of 20000 ms, a quarter of the
        // bar's width has been taken from its right end.
        int width = (int)((getGameDuration() / (double) Constants.MAIN_GAME_DURATION_IN_MILLIS) * (right - left));
        paint.setColor(Color.rgb(117, 117, 117));
        canvas.drawRect(left, top, right - width, top + height, paint);
    }

    /**
     * Helper method to obtain text for score.
     * @return The text for score.
     */
    private String getScoreText() {
        String result = Integer.toString(score);
        int length = result.length();
        // Left-pads the score with zeros to five digits, for example 42 becomes "00042". Longer
        // scores are left unchanged.
        for (int i = 0; i < Constants.MAX_CHAR_SCORE_COUNT - length; i++) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Start next level. The game mode must be score.
     */
    private void startNextLevel() {
        // Toast with the number of the new level.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        context.getResources().getString(R.string.game_level) +
                                " " + levelNumber, Toast.LENGTH_SHORT).show();
                levelNumber++;
            }}
        );
        for (int i = 0; i < startElementCount; i++) {
            elements.add(elementFactory.createLine());
        }
        // Each following level starts with one more stripe than the one before.
        startElementCount++;
        // The level clock restarts from now with no time carried over from the previous level.
        lastGameStartedTime = System.currentTimeMillis();
        gameDuration = 0;
    }

    /**
     * Draw the game state pause.
     * @param canvas Screen which should show the pause image.
     */
    private void drawPaused(Canvas canvas) {
        // screenWidth stays 0 until the first size callback, so nothing is centred before the size
        // is known.
        if (STATE_PAUSE == state && screenWidth != 0) {
            int x = screenWidth / 2 - paused.getWidth() / 2;
            int y = screenHeight / 2 - paused.getHeight() / 2;
            canvas.drawBitmap(paused, x, y, null);
        }
    }

    /**
     * Returns the time of the game.
     * @return Return the game time.
     */
    private long getGameDuration() {
        long timeMillis = gameDuration;
        if (STATE_RUNNING == state) {
            // While running, the current uninterrupted segment is added to the stored total.
            timeMillis += System.currentTimeMillis() - lastGameStartedTime;
        }
        return timeMillis;
    }

    /**
     * Draw the time.
     * @param canvas Screen which should show the time.
     */
    private void drawTime(Canvas canvas) {
        long timeMillis = getGameDuration();
        int clockFrameLeft = (int) context.getResources().getDimension(R.dimen.clock_frame_left);
        int clockFrameTop = (int) context.getResources().getDimension(R.dimen.clock_frame_top);
        int timeLeft = (int) context.getResources().getDimension(R.dimen.time_left);
        int timeTop = (int) context.getResources().getDimension(R.dimen.time_top);

        canvas.drawBitmap(clockFrame, clockFrameLeft, clockFrameTop, null);
        // Converted to whole seconds for formatElapsedTime, for example 75000 ms is shown as
        // "01:15".
        String timeStr = DateUtils.formatElapsedTime(timeMillis / SECOND_IN_MILLIS);
        int strokeWidth = (int)context.getResources().getDimension(R.dimen.game_font_stroke_width);
        int textSize = (int)context.getResources().getDimension(R.dimen.game_font_size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        paint.setTextScaleX(1.2f);
        paint.setColor(Color.rgb(117, 117, 117));
        canvas.drawText(timeStr, timeLeft + 1, timeTop, paint);
        paint.setColor(Color.rgb(203, 203, 203));
        canvas.drawText(timeStr, timeLeft, timeTop, paint);
    }

    /**
     * Draw the count of the elements on the canvas.
     * @param canvas The canvas object on which the count should be drawn.
     */
    private void drawElementCount(Canvas canvas) {
        int elementCountFrameLeft = (int) context.getResources().getDimension(R.dimen.element_count_frame_left);
        int elementCountFrameTop = (int) context.getResources().getDimension(R.dimen.element_count_frame_top);
        int elementCountLeft = (int) context.getResources().getDimension(R.dimen.element_count_left);
        int elementCountTop = (int) context.getResources().getDimension(R.dimen.element_count_top);

        canvas.drawBitmap(elementCountFrame, elementCountFrameLeft, elementCountFrameTop, null);
        String elementCount = Integer.toString(elements.size());
        // Left-pads the count to three digits, for example 7 becomes "007".
        if (elementCount.length() == 1) {
            elementCount = "00" + elementCount;
        } else if (elementCount.length() == 2) {
            elementCount = "0" + elementCount;
        }
        int strokeWidth = (int)context.getResources().getDimension(R.dimen.game_font_stroke_width);
        int textSize = (int)context.getResources().getDimension(R.dimen.game_font_size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        paint.setTextScaleX(1.2f);
        paint.setColor(Color.rgb(117, 117, 117));
        canvas.drawText(elementCount, elementCountLeft + 1, elementCountTop, paint);
        paint.setColor(Color.rgb(203, 203, 203));
        canvas.drawText(elementCount, elementCountLeft, elementCountTop, paint);
    }

    /**
     * Update game state. If necessary add new element on the stripes.
     */
    private void updatePhysics() {
        long now = System.currentTimeMillis();
        // Compares whole elapsed minutes against the time-out constant.
        if ((now - lastGameStartedTime + gameDuration) / MINUTE_IN_MILLIS >=
                Constants.GAME_TIME_OUT_IN_MINUTES) {
            gameTimeOut();
        }
        long gameDuration = getGameDuration();
        // 20 seconds for game mode score
        if (Constants.MAIN_GAME_DURATION_IN_MILLIS < gameDuration && Constants.GAME_MODE_MAIN == gameMode) {
            gameTimeOut();
        }
        // A new stripe is added once per timerPeriod, only in the timed mode and only while fewer
        // than the maximum count of elements are present.
        if (lastTime <= now) {
            // If the number of the stripes are less than maximum length
            if (Constants.GAME_MODE_TIME_ON == gameMode && elements.size() < Constants.MAX_ELEMENT_COUNT) {
                elements.add(elementFactory.createLine());
            }
            lastTime = now + timerPeriod;
        }
    }

    /**
     * Game time out. Send message to the handler and set thread running to false.
     */
    private void gameTimeOut() {
        Message message = createMessage(Constants.MESSAGE_GAME_TIME_OUT);
        handler.sendMessage(message);
        setRunning(false);
    }

    /**
     * Create message from given state.
     * @param what One of the state of the game.
     * @return Return the message to the handler.
     */
    private Message createMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        message.getData().putInt(Constants.GAME_MODE, gameMode);
        message.getData().putInt(Constants.GAME_FINISH_TIME,
                (int) (System.currentTimeMillis() - lastGameStartedTime + gameDuration));
        message.getData().putInt(Constants.GAME_TIMER_PERIOD, timerPeriod);
        message.getData().putInt(Constants.START_LINE_COUNT, startElementCount);
        message.getData().putInt(Constants.GAME_SCORE, score);
        return message;
    }

    /**
     * Set the current game parameters.
     * @param gameMode Current game mode.
     * @param timerPeriod Timer period in millis.
     * @param startElementCount Count of the elements on the start
     * @param playWithSplashes Indication, if the game should run with splashes
     * @param playWithDiagonalStripes Indication, if the game should run with diagonal stripes
     */
    public void setGameParams(int gameMode, int timerPeriod, int startElementCount,
                              boolean playWithSplashes, boolean playWithDiagonalStripes) {
        this.gameMode = gameMode;
        this.timerPeriod = timerPeriod;
        this.startElementCount = startElementCount;
        this.playWithSplashes = playWithSplashes;
        this.playWithDiagonalStripes = playWithDiagonalStripes;
    }

    /**
     * Set the game initialized listener.
     * @param gameInitialized Listener for game initialized.
     */
    public void setGameInitialized(GameScreen.GameInitialized gameInitialized) {
        this.gameInitialized = gameInitialized;
    }

    public void setSurfaceCreated(boolean value) {
        surfaceCreated = value;
    }

    /**
     * Clear all resources.
     */
    public void clear() {
        // Stops the loop first, then drops the factory and elements and recycles each bitmap.
        // Drawing after this point would use recycled or null bitmaps.
        setRunning(false);
        elementFactory.clear();
        elementFactory = null;
        elements = new ArrayList<Element>();
        backgroundImage.recycle();
        backgroundImage = null;
        clockFrame.recycle();
        clockFrame = null;
        elementCountFrame.recycle();
        elementCountFrame = null;
        paused.recycle();
        paused = null;
    }
}
