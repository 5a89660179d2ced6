package com.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Card flip about the Y axis: at half way the front view is hidden and the back view shown. */
public class FlipAnimation extends Animation {
	private final Camera camera = new Camera();
	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private boolean forward = true;

	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		setDuration(300);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/** Flips the other way, from the back view to the front view. */
	public void reverse() {
		forward = false;
		View v = toView;
		toView = fromView;
		fromView = v;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}
		if (forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
