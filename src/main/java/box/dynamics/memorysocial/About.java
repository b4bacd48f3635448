/*
 * Shows the static about screen by inflating the wabout layout when the activity is created.
 */
package box.dynamics.memorysocial;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wabout);

	}

}
