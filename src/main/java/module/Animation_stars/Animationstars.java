/*
 * Pops in up to three star images in order, each scaling from nothing to full size around its own
 * centre over 400 ms.
 */
package module.Animation_stars;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/** Shows the earned stars of a settlement dialog one after another, each popping in. */
public class Animationstars {
	private ImageView[] stars;

	public Animationstars(Context context, ImageView star1, ImageView star2, ImageView star3) {
		stars = new ImageView[] { star1, star2, star3 };
	}

	public void Animationimage(int num) {
		for (int i = 0; i < num && i < stars.length; i++) {
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(400);
			// Staggers the stars: with num 3, star 0 starts at 0 ms, star 1 at 400 ms and star 2
			// at 800 ms.
			anim.setStartOffset(i * 400);
			stars[i].setVisibility(View.VISIBLE);
			stars[i].startAnimation(anim);
		}
	}
}
