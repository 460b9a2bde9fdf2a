/*
 * Draws a ring-shaped progress animation: a full background circle plus an arc that sweeps from a
 * start angle in proportion to elapsed time, reaching its end sweep after targetTime (1350 ms).
 * startDrawing posts a Handler runnable that invalidates the view about every 24 ms, and each
 * onDraw advances a millisecond counter through drawCircle. Reposting stops when the counter
 * reaches targetTime, on pauseDrawing, or when the view leaves its window. Both paints are static,
 * so every instance shares them and each construction resets their color and stroke width.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.TimerTask;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;

public class CircleFillingView extends View {

	private int radius;
	private Path circlePath;
	public static final float FULL_CIRCLE = (float) Math.PI * 2;
	private RectF circleRect;
	private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float grads;
	private long executionMSCounter;
	private static final float DEFAULT_START_POSITION = (float) -Math.PI / 2;
	/**
	 * Static and not reassigned here, so every instance animates over the same 1350 ms.
	 */
	private static long targetTime = 1350; // milliseconds
	/**
	 * Start angle in radians; Android measures arc angles clockwise from three o'clock, so the
	 * default of -π/2 (-90°) starts the arc at the top of the circle.
	 */
	public float mStartPosition = DEFAULT_START_POSITION;
	/**
	 * Sweep in radians that is covered by the time the counter reaches targetTime; the default
	 * covers the full circle.
	 */
	private float mEndPosition = FULL_CIRCLE;
	private long lastExecutionMS;

	public CircleFillingView(Context context) {
		super(context);
		init();
	}

	public CircleFillingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleFillingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		circlePath = new Path();
		grads = mStartPosition;
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(strokeWidth);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(getResources().getColor(BACKGROUND_COLOR));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * These initializers run after the View super constructor returns and before init() in the
	 * constructor body, so getResources() works here and init sees the stroke width and fill color
	 * already set.
	 */
	private int BACKGROUND_COLOR = R.color.fifty_bcolor;
	private int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.timer_view_width);
	private int fillColor = getResources().getColor(R.color.action_color);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(getResources().getColor(android.R.color.transparent));
		// Horizontal padding comes off the half width, while vertical padding, the stroke and a 5
		// dp margin come off after the min; a 200 by 200 view with no padding and stroke 10 gives
		// 90 minus Utils.dipToPX(5).
		radius = Math.min((getWidth() / 2 - getPaddingLeft() - getPaddingRight()), getHeight() / 2) - getPaddingTop()
				- getPaddingBottom() - strokeWidth - Utils.dipToPX(5);
		drawCircle(System.currentTimeMillis(), canvas);
	}

	volatile boolean bRunning = false;
	/**
	 * Created on the constructing thread, so it posts to that thread's Looper, normally the UI
	 * thread, where invalidate must run.
	 */
	final Handler viewHandler = new Handler();
	Runnable updateView = new Runnable() {

		@Override
		public void run() {
			invalidate();
			// Redraws roughly every 24 ms until drawCircle reaches the end angle or the view is
			// detached; either removes this callback.
			viewHandler.postDelayed(updateView, 24);
		}

	};

	SurfaceHolder surfaceHolder;

	public void startDrawing() {
		viewHandler.post(updateView);

	}

	/**
	 * Removing the pending callback ends the redraw loop; the millisecond counter keeps its value.
	 */
	public void pauseDrawing() {
		bRunning = false;
		viewHandler.removeCallbacks(updateView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the posted redraws so the handler does not keep invalidating a detached view.
		pauseDrawing();
	}

	protected void drawCircle(long timeMillis, Canvas canvas) {
		// Each frame starts the arc at the start angle converted to degrees, so the whole sweep is
		// redrawn rather than extended by a segment.
		grads = (float) Math.toDegrees(mStartPosition);
		int w = getWidth() / 2;
		int h = getHeight() / 2;
		circleRect = new RectF(w - radius, h - radius, radius + w, radius + h);

		canvas.drawCircle(w, h, radius, backgroundPaint);
		// The first frame measures a zero difference because lastExecutionMS is still 0; neither
		// the counter nor the timestamp is reset here, so any redraw advances the counter until it
		// is clamped at targetTime.
		long timeDiff = timeMillis
				- ((lastExecutionMS > 0) ? lastExecutionMS : timeMillis);
		executionMSCounter = Math.min(executionMSCounter + timeDiff, targetTime);
		lastExecutionMS = timeMillis;
		// With the defaults, 675 ms gives -π/2 + π = π/2, which is 90°, so the sweep is 90 - (-90)
		// = 180°; at 1350 ms the sweep is 360°.
		float degrees = (float) Math.toDegrees(getRadians(executionMSCounter));
		circlePath.addArc(circleRect, grads, degrees - grads);
		canvas.drawArc(circleRect, grads, degrees - grads, false, fillPaint);
		// Stops once the sweep has reached start plus end, which it does when the clamped counter
		// reaches targetTime.
		if (executionMSCounter >= targetTime) {
			bRunning = false;
			viewHandler.removeCallbacks(updateView);
		}

		grads = degrees;
	}

	private boolean isCycleComplete(float degrees) {
		return degrees < 360;
	}

	private float getRadians(long time) {
		float fullAngle = mEndPosition;
		// Adds mEndPosition scaled by time/targetTime to the start angle; a time of 0 yields just
		// the start, so no arc is drawn.
		return mStartPosition + (time > 0 ? (fullAngle / (targetTime / (float) time)) : 0);
	}

	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			while (bRunning && executionMSCounter < targetTime && !Thread.interrupted()) {
				if (!surfaceHolder.isCreating() && surfaceHolder.getSurface().isValid()) {
					long timeMillis = System.currentTimeMillis();
					Canvas canvas = surfaceHolder.lockCanvas();
					drawCircle(timeMillis, canvas);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

		}
	};

	/**
	 * Radians; getRadians reads this on every draw, so a change shows on the next frame.
	 */
	public void setEndPosition(float endPosition) {
		this.mEndPosition = endPosition;
	}

	/**
	 * Radians; drawCircle and getRadians read it on every draw.
	 */
	public void setStartPosition(float finalStartPosition) {
		this.mStartPosition = finalStartPosition;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Returns the static paint, so any change to it applies to every instance.
	 */
	public static Paint getFillPaint() {
		return fillPaint;
	}

	public static Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

}
