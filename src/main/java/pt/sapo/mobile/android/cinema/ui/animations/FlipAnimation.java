/*
 * Rotates a view half a turn around its vertical axis, shrinking it toward the middle of the turn,
 * and at the halfway point switches the ViewAnimator's displayed child so the second half reveals
 * the other child, like flipping a card. The constructor fixes the direction, duration and
 * interpolator. The framework calls initialize before the first frame, which records the view's
 * center and creates the Camera that applyTransformation uses on every frame.
 */
package pt.sapo.mobile.android.cinema.ui.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import pt.sapo.mobile.android.sapokit.common.Log;

public class FlipAnimation extends Animation {

    /**
     * Maximum shrink at the middle of the flip: the scale reaches 1 - 0.35 = 0.65 when
     * interpolatedTime is 0.5.
     */
    private static final float SCALE_FACTOR = 0.35f;

    public final static int DEFAULT_DURATION = 750;

    private int durationMillis = DEFAULT_DURATION;
    private final ViewAnimator viewAnimator;
    private boolean forward = true;
    private View fromView, toView;
    private float centerX, centerY;
    private Camera camera;

    public FlipAnimation(ViewAnimator va, boolean bForward) {
        forward = bForward;
        viewAnimator = va;
        // Forward flips go from child 0 to child 1 and backward flips from 1 to 0, so the animator
        // is expected to hold two children.
        fromView = viewAnimator.getChildAt(bForward ? 0 : 1);
        toView = viewAnimator.getChildAt(!bForward ? 0 : 1);
        setDuration(durationMillis);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Swaps the two views and switches to the backward direction, so later frames past the halfway
     * point display child 0.
     */
    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division happens before the float assignment, so a width of 301 gives a center
        // of 150.
        centerX = (width / 2);
        centerY = (height / 2);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle grows linearly from 0 to 180 degrees; at interpolatedTime 0.25 it is 45.
        double rad = interpolatedTime * Math.PI;
        float degrees = (float) (rad * 180 / Math.PI);

        // past the halfway point, show the other side of the card
        if (interpolatedTime >= 0.5f) {
            // The second half runs from -90 back to 0 degrees, so the newly shown child is never
            // drawn mirrored; at 0.75 the angle is 135 - 180 = -45.
            degrees -= 180.f;
            viewAnimator.setDisplayedChild(forward ? 1 : 0);
        }

        if (forward) {
            // Forward flips turn the opposite way around the Y axis from backward ones.
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The scale follows |sin| of the angle: 1 at the start and end, 0.65 at the midpoint.
        float scaleFactor = (float) (1.0F - (Math.abs(Math.sin(rad)) * SCALE_FACTOR));
        Log.e("Desporto", "Scale factor : " + scaleFactor);
        matrix.preScale(scaleFactor, scaleFactor);
        // The pre-translate moves the center to the origin before scale and rotation are applied,
        // and the post-translate moves it back, so both act about the view's center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public void setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
    }
}
