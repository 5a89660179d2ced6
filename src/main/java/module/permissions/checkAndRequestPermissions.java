/*
 * The constructor does all the work: it keeps only the given permissions not yet granted to the
 * activity and requests them together under the given code.
 */
package module.permissions;

import java.util.ArrayList;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Requests those of the permissions not yet granted; the answer goes to onRequestPermissionsResult. */
public class checkAndRequestPermissions {

	public checkAndRequestPermissions(ArrayList<String> permissions, int requestCode, Activity activity) {
		ArrayList<String> needed = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				needed.add(p);
			}
		}
		// When everything is already granted no request is made, so no result callback arrives for
		// this code.
		if (!needed.isEmpty()) {
			ActivityCompat.requestPermissions(activity, needed.toArray(new String[needed.size()]), requestCode);
		}
	}
}
