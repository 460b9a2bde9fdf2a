/*
 * Draws a match timer: a ring whose filled arc grows with the match minute, a small handle tilted
 * outside the ring, and the minute, the score and an optional "AP" label stacked at the centre.
 * The setters store state that onDraw reads; only setMinute schedules a redraw, so setScore,
 * setOngoing and setIsPenalties should be called before it. The four Paint objects are static, so
 * every TimerView shares them, and each init call re-applies the same settings to all of them.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;

public class TimerView extends CircleFillingView {

	public static final double TIMER_BUTTON_TILT_ANGLE = Math.toRadians(-45);
	private static Paint minutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint partPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TimerView(final Context context) {
		super(context);
	}

	public TimerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs the superclass setup first, then sets colour, centred alignment, text size and the
	 * light typeface on the shared text paints.
	 */
	@Override
	protected void init() {
		super.init();
		BetterTextView.obtainTypeface(getContext(), BetterTextView.ROBOTO_WEIGHT.REGULAR);
		Typeface lightFace = BetterTextView.obtainTypeface(getContext(), BetterTextView.ROBOTO_WEIGHT.LIGHT);

		final Paint.FontMetrics fm = new Paint.FontMetrics();

		minutePaint.setAntiAlias(true);
		minutePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		minutePaint.setColor(getResources().getColor(R.color.thirty_bcolor));
		minutePaint.setTextAlign(Paint.Align.CENTER);
		minutePaint.setTextSize(getResources().getDimension(R.dimen.timer_view_time_text_size));
		minutePaint.setTypeface(lightFace);
		minutePaint.getFontMetrics(fm);

		scorePaint.setAntiAlias(true);
		scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint.setTextSize(getResources().getDimension(R.dimen.timer_view_score_text_size));
		scorePaint.setTypeface(lightFace);
		scorePaint.getFontMetrics(fm);

		partPaint.setAntiAlias(true);
		partPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		partPaint.setColor(getResources().getColor(R.color.thirty_bcolor));
		partPaint.setTextAlign(Paint.Align.CENTER);
		partPaint.setTextSize(getResources().getDimension(R.dimen.timer_view_part_text_size));
		partPaint.setTypeface(lightFace);
		partPaint.getFontMetrics(fm);
	}

	/**
	 * Draws the superclass content first, then lays the text over it, centred on the view's middle
	 * point.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// time and scores
		final int w = getWidth() / 2;
		final int h = getHeight() / 2;
		final int radius = getRadius();

		drawText(canvas, w, h, radius);
	}

	private int mPadding = Utils.dipToPX(4);

	/**
	 * Places the handle at -45 degrees, which points up and to the right on screen because the
	 * canvas y axis grows downwards. Its distance from the centre is stroke width plus radius plus
	 * padding plus half the handle size, which puts it just outside the ring.
	 */
	@Override
	protected void drawCircle(final long timeMillis, final Canvas canvas) {
		// handle

		final int w = getWidth() / 2;
		final int h = getHeight() / 2;
		final int radius = getRadius();

		final double radians = TIMER_BUTTON_TILT_ANGLE;
		final int big = Utils.dipToPX((int) (getStrokeWidth() * 0.25));
		final float strokeWidth = getStrokeWidth();

		final float x = w + (float) Math.cos(radians) * (getStrokeWidth() + radius + mPadding + big / 2);
		final float y = h + (float) Math.sin(radians) * (getStrokeWidth() + radius + mPadding + big / 2);

		// The superclass background paint is borrowed here: it is switched to filled style at half
		// width for the handle, then set back to stroke style at full width before
		// super.drawCircle draws the ring.
		final Paint bgPaint = getBackgroundPaint();
		bgPaint.setStrokeWidth(getResources().getDimension(R.dimen.timer_view_width) / 2);
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		Utils.dipToPX((int) (strokeWidth * 0.125));
		final RectF bigRectF = new RectF(-(big), big / 2, big, 0);
		final RectF smallRectF = new RectF(-(big / 2), big, big / 2, big * 2);
		// save and restore confine the translate and rotate to the two handle rectangles, so the
		// ring is drawn in the untransformed canvas.
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(45);
		canvas.drawRect(bigRectF, bgPaint);
		canvas.drawRect(smallRectF, bgPaint);
		canvas.restore();

		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(getResources().getDimension(R.dimen.timer_view_width));
		super.drawCircle(timeMillis, canvas);

	}

	private int minute;
	private int homeTeamScore;
	private int awayTeamScore;
	private boolean isAggregate;
	private boolean bOnGoing;

	/**
	 * The minute sits half a radius above the centre, ":" at the centre, and "AP" half a radius
	 * plus padding below it. A score of zero shows as "-" unless the match is ongoing; for
	 * example, a finished match at 2 to 0 shows "2  -".
	 */
	private void drawText(final Canvas canvas, final int w, final int h, final int radius) {
		// draw minute
		canvas.drawText(" " + minute + "'", w, h - (radius / 2), minutePaint);
		// draw ":"
		canvas.drawText(":", w, h, partPaint);
		// draw score
		final String matchScore = (bOnGoing || homeTeamScore > 0 ? homeTeamScore : "-") + "  " + (bOnGoing || awayTeamScore > 0 ? awayTeamScore : "-");
		canvas.drawText(matchScore, w, h + (scorePaint.getTextSize() / 4), scorePaint);

		if (isAggregate) {
			canvas.drawText("AP", w, h + (radius / 2) + mPadding, partPaint);
		}
	}

	/**
	 * The arc is the minute as a share of 90, so minute 45 fills half of FULL_CIRCLE and minute 90
	 * fills all of it. The invalidate call is posted so the redraw happens on the view's UI
	 * thread.
	 */
	public void setMinute(final int minute) {
		final float percentage = (minute / 90f);
		setEndPosition(FULL_CIRCLE * percentage);
		this.minute = minute;
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void setOngoing(final boolean ongoing) {
		this.bOnGoing = ongoing;
	}

	public void setScore(final int homeTeamScore, final int awayTeamScore) {
		this.homeTeamScore = homeTeamScore;
		this.awayTeamScore = awayTeamScore;
	}

	public void setIsPenalties(final boolean aggregate) {
		isAggregate = aggregate;
	}

}
