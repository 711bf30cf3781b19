/*
 * Builds a statistics screen with three pages: high scores, timed results and untimed results.
 * Each page is filled by loadDataByType, which queries the statistics content provider once per
 * group and puts a caption item before each group's rows in the shared data list. Each group is
 * padded with blank placeholder rows and then turned into views in the table. The left and right
 * buttons move between the pages and record the page shown in state. The ad banner is set up in
 * onCreate, and its auto refresh is switched off in onStop and back on in onRestart.
 */
package com.evvobex.colorstripes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.smaato.SOMA.SOMABanner;

import java.util.ArrayList;
import java.util.List;

public class Statistics extends Activity {

	/**
	 * Marker type that lets captions and result rows share one list; getViewByItem tells them
	 * apart with instanceof.
	 */
	interface StatisticsItem {
	}

	class GroupCaptionItem implements StatisticsItem {
		/**
		 * position is 1, 2 or 3 and picks the blot icon drawn next to the caption.
		 */
		private String caption;
		private int position;

		public GroupCaptionItem(String caption, int position) {
			this.caption = caption;
			this.position = position;
		}
	}

	class ResultItem implements StatisticsItem {
		/**
		 * A fresh item keeps name "" and time -1; addEmptyItems leaves these defaults in its
		 * placeholders, and -1 is drawn as "--:--" on the timed and untimed pages.
		 */
		private String name = "";
		private int time = -1;
		private int period;
		private int startCount;
		private int score;
		private int position;
	}

	/**
	 * Cleared and rebuilt on every page change, so it only ever holds the page on screen.
	 */
	private List<StatisticsItem> data = new ArrayList<StatisticsItem>();
	// Shown page, by the game mode it lists: main = high scores, timed = results by period,
	// untimed = results by start count
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.display_game);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		// Crops the decoded image from its top-left corner to the display's width and height and
		// uses that as the window background.
		BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(bmp, 0,
				0, d.getWidth(), d.getHeight()));
		Window window = getWindow();
		window.setBackgroundDrawable(drawable);

		final TableLayout layout = (TableLayout) findViewById(R.id.statistics_scr_table);

		// The screen opens on the high score page, which is first in button order, so the left
		// button starts hidden.
		loadDataByType(Constants.GAME_MODE_MAIN, layout);
		state = Constants.GAME_MODE_MAIN;

		final ImageButton left = (ImageButton) findViewById(R.id.statistics_scr_left_btn);
		left.setVisibility(View.INVISIBLE);
		final ImageButton right = (ImageButton) findViewById(R.id.statistics_scr_right_btn);
		// The left and right buttons step through the pages in the order main, timed, untimed; a
		// button is hidden at the end it cannot pass, so each handler ignores the state it cannot
		// reach.
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constants.GAME_MODE_TIME_ON == state) {
					loadDataByType(Constants.GAME_MODE_MAIN, layout);
					left.setVisibility(View.INVISIBLE);
					state = Constants.GAME_MODE_MAIN;
				} else if (Constants.GAME_MODE_TIME_OFF == state) {
					loadDataByType(Constants.GAME_MODE_TIME_ON, layout);
					right.setVisibility(View.VISIBLE);
					state = Constants.GAME_MODE_TIME_ON;
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constants.GAME_MODE_MAIN == state) {
					loadDataByType(Constants.GAME_MODE_TIME_ON, layout);
					left.setVisibility(View.VISIBLE);
					state = Constants.GAME_MODE_TIME_ON;
				} else if (Constants.GAME_MODE_TIME_ON == state) {
					loadDataByType(Constants.GAME_MODE_TIME_OFF, layout);
					right.setVisibility(View.INVISIBLE);
					state = Constants.GAME_MODE_TIME_OFF;
				}
			}
		});

		// The banner is set up here on first start; later starts only go through onRestart, which
		// just resumes auto refresh.
		SomaBannerHelper.initSomaBanner((SOMABanner) findViewById(R.id.soma_banner));
	}

	@Override
	protected void onStop() {
		((SOMABanner) findViewById(R.id.soma_banner)).setAutoRefresh(false);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		((SOMABanner) findViewById(R.id.soma_banner)).setAutoRefresh(true);
	}

	private void loadDataByType(int type, final TableLayout layout) {
		// Both the table and the list are emptied first; otherwise each page change would append
		// to the rows already shown.
		layout.removeAllViews();
		data.clear();
		Resources r = getResources();
		// Timed results form three groups, one per period (easy, normal, hard). Untimed results
		// form three groups, one per start line count. Each group is padded to
		// STATISTICS_MAX_ITEM_IN_GROUP_COUNT rows, and the caption numbers 1 to 3 pick the icons.
		if (Constants.GAME_MODE_TIME_ON == type) {
			data.add(new GroupCaptionItem(r
					.getString(R.string.statistics_easy), 1));
			data.addAll(loadResultItems(type,
					getTimeModeOnSelection(Constants.GAME_MODE_TIME_ON, Constants.GAME_EASY_PERIOD),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));

			data.add(new GroupCaptionItem(r
					.getString(R.string.statistics_normal), 2));
			data.addAll(loadResultItems(type,
					getTimeModeOnSelection(Constants.GAME_MODE_TIME_ON, Constants.GAME_NORMAL_PERIOD),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));

			data.add(new GroupCaptionItem(r
					.getString(R.string.statistics_hard), 3));
			data.addAll(loadResultItems(type,
					getTimeModeOnSelection(Constants.GAME_MODE_TIME_ON, Constants.GAME_HARD_PERIOD),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));
		} else if (Constants.GAME_MODE_TIME_OFF == type) {
			data.add(new GroupCaptionItem(r.getString(R.string.statistics_50), 1));
			data.addAll(loadResultItems(type,
					getTimeModeOffSelection(Constants.GAME_MODE_TIME_OFF, Constants.LINE_COUNT_50),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));

			data.add(new GroupCaptionItem(r.getString(R.string.statistics_100), 2));
			data.addAll(loadResultItems(type,
					getTimeModeOffSelection(Constants.GAME_MODE_TIME_OFF, Constants.LINE_COUNT_100),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));

			data.add(new GroupCaptionItem(r.getString(R.string.statistics_200), 3));
			data.addAll(loadResultItems(type,
					getTimeModeOffSelection(Constants.GAME_MODE_TIME_OFF, Constants.LINE_COUNT_200),
					Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT));
		} else if (Constants.GAME_MODE_MAIN == type) {
			// The high score page has one group, padded to its own length,
			// STATISTICS_MAX_ITEM_IN_MAIN_MODE_COUNT. A type matching no branch leaves the table
			// empty.
			data.add(new GroupCaptionItem(r.getString(R.string.high_scores), 1));
			data.addAll(loadResultItems(type, getMainModeSelection(type),
					Constants.STATISTICS_MAX_ITEM_IN_MAIN_MODE_COUNT));
		}
		// Views are added in list order, so each caption sits directly above its group's rows.
		for (int i = 0; i < data.size(); i++) {
			layout.addView(getViewByItem(type, data.get(i), this));
		}
	}

	private String getTimeModeOnSelection(int gameType, int period) {
		// Built by joining int values only; the column names have to match the provider's
		// statistics table.
		return "type = " + gameType + " and period = " + period;
	}

	private String getTimeModeOffSelection(int gameType, int startCount) {
		return "type = " + gameType + " and start_count = " + startCount;
	}

	private String getMainModeSelection(int gameType) {
		return "type = " + gameType;
	}

	private List<ResultItem> loadResultItems(int type,
			final String selection, final int optimalLength) {
		List<ResultItem> result = new ArrayList<ResultItem>();
		// High scores are sorted highest first, and the other pages sort by time with the shortest
		// first. This order gives the rank stored in position.
		Cursor c = getContentResolver().query(
				ContentHelper.Statistics.CONTENT_URI,
				null,
				selection,
				new String[] { Integer.toString(Constants.GAME_MODE_MAIN == type
						? Constants.STATISTICS_MAX_ITEM_IN_MAIN_MODE_COUNT
						: Constants.STATISTICS_MAX_ITEM_IN_GROUP_COUNT) },
				Constants.GAME_MODE_MAIN == type ? "score desc" : "time asc");
		int nameColumn = c.getColumnIndex(ContentHelper.Statistics.NAME);
		int timeColumn = c.getColumnIndex(ContentHelper.Statistics.TIME);
		int periodColumn = c.getColumnIndex(ContentHelper.Statistics.PERIOD);
		int startCountColumn = c.getColumnIndex(ContentHelper.Statistics.START_COUNT);
		int scoreColumn = c.getColumnIndex(ContentHelper.Statistics.SCORE);
		// moveToFirst returns false for an empty cursor; the list then stays empty and is filled
		// with placeholders only.
		if (c.moveToFirst()) {
			int i = 1;
			do {
				ResultItem item = new ResultItem();
				// A null name is stored as "" so the name cell shows blank text.
				item.name = c.getString(nameColumn) != null ? c
						.getString(nameColumn) : "";
				item.time = c.getInt(timeColumn);
				item.period = c.getInt(periodColumn);
				item.startCount = c.getInt(startCountColumn);
				item.score = c.getInt(scoreColumn);
				// Ranks start at 1 and follow the cursor's sort order.
				item.position = i++;
				result.add(item);
			} while (c.moveToNext());
		}
		// The cursor is closed once all rows are copied; placeholders need no database access.
		c.close();

		addEmptyItems(result, optimalLength);
		return result;
	}

	private void addEmptyItems(List<ResultItem> result, int optimalLength) {
		// With 3 loaded rows and an optimalLength of 5, two placeholders get positions 4 and 5.
		// When the list already holds optimalLength or more rows, the count is zero or negative
		// and nothing is added.
		int emptyElementCount = optimalLength - result.size();
		int startItemCount = result.size();
		for (int i = 0; i < emptyElementCount; i++) {
			ResultItem emptyItem = new ResultItem();
			emptyItem.position = startItemCount + i + 1;
			result.add(emptyItem);
		}
	}

	private View getViewByItem(int type, StatisticsItem item, Context context) {
		View result = null;
		// A caption becomes a horizontal layout: a centred column holding the blot icon (2px right
		// margin), then the caption text at size 20.
		if (item instanceof GroupCaptionItem) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			params.setMargins(0, 0, 2, 0);

			LinearLayout vl = new LinearLayout(context);
			vl.setOrientation(LinearLayout.VERTICAL);
			vl.setLayoutParams(params);
			vl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			int position = ((GroupCaptionItem) item).position;
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setBackgroundResource(position == 1 ? R.drawable.blot_stat1
					: (position == 2 ? R.drawable.blot_stat2
							: R.drawable.blot_stat3));
			vl.addView(imageView);
			linearLayout.addView(vl);

			TextView tv = new TextView(context);
			tv.setTextSize(20.0F);
			tv.setText(((GroupCaptionItem) item).caption);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(tv);
			result = linearLayout;
		} else {
			// A result becomes a table row of three cells: rank with ". ", name, then time or
			// score, aligned right and followed by four spaces of padding.
			TableRow tableRow = new TableRow(context);

			TextView position = new TextView(context);
			position.setText(
					Integer.toString(((ResultItem) item).position) + ". ");
			tableRow.addView(position);

			TextView name = new TextView(context);
			name.setText(((ResultItem) item).name);
			name.setGravity(Gravity.LEFT);
			tableRow.addView(name);

			String time;
			int t = ((ResultItem) item).time;
			// On timed and untimed pages the time is divided by Constants.SECOND_IN_MILLIS to give
			// the seconds that formatElapsedTime takes. Integer division drops any fraction; if
			// that constant is 1000, a time of 75000 becomes 75, shown as "01:15".
			if (Constants.GAME_MODE_MAIN != type) {
				if (t != -1) {
					time = DateUtils.formatElapsedTime(t / Constants.SECOND_IN_MILLIS) + "    ";
				} else {
					time = "--:--    ";
				}
			} else {
				// On the high score page the score is shown instead of the time, so a placeholder
				// shows a zero-padded 0.
				time = getScore((ResultItem) item) + "    ";
			}
			TextView timeView = new TextView(context);
			timeView.setText(time);
			timeView.setGravity(Gravity.RIGHT);
			tableRow.addView(timeView);
			result = tableRow;
		}
		return result;
	}

	// Pads the score with leading zeros to five digits
	private String getScore(ResultItem item) {
		String score = Integer.toString(item.score);
		// The length is read once before the loop, so the bound stays fixed while zeros are
		// prepended. With a limit of 5, a score of 42 becomes "00042". A score already at or above
		// the limit in length is returned unchanged, and a minus sign counts toward the length.
		int l = score.length();
		for (int i = 0; i < Constants.MAX_CHAR_SCORE_COUNT - l; ++i)
			score = "0" + score;
		return score;
	}
}
