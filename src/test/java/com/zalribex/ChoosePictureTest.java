/*
 * Robolectric test of the avatar picker. It checks that the grid offers 34 pictures and taps the
 * cell at position 28. It then expects that picture's path on the server and in the local user
 * record, and the matching drawable on a freshly started profile screen.
 */
package com.zalribex;

import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import module.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePictureTest extends AppTest {

	@Test
	public void aTapOnTheGridOf34ChangesTheAvatar() throws Exception {
		signIn("student1", "123456");
		Activity_Choose_Picture c = Robolectric.buildActivity(Activity_Choose_Picture.class).setup().get();
		GridView grid = (GridView) c.findViewById(R.id.viewpager_picture);
		assertEquals(34, grid.getAdapter().getCount());
		// getView builds the cell at position 28 outside any layout pass; clicking its image view
		// runs the same handler a tap would, and that cell is the tx3 picture.
		click(grid.getAdapter().getView(28, null, grid).findViewById(R.id.image_picture));
		await("the screen closes", c::isFinishing);

		assertEquals("resources/touxiang/tx3.png", server.users.get("student1").getString("imagepath"));
		DBHelper db = DBHelper.getInstance(c);
		db.open();
		assertEquals("resources/touxiang/tx3.png", db.getUser().imagepath);
		db.close();
		Activity_wisdom_aboutme a = Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get();
		// Checking the drawable's source resource proves the stored path was turned back into the
		// bundled tx3 image.
		assertEquals(R.drawable.tx3, shadowOf(((ImageView) a.findViewById(R.id.image_head)).getDrawable()).getCreatedFromResId());
	}
}
