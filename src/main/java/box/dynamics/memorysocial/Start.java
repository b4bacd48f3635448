package box.dynamics.memorysocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Launcher: one button per game mode, each starting Manager with its mode number as the "emode"
 * extra, and one button that opens About.
 */
public class Start extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		String[] modes = getResources().getStringArray(R.array.modes);
		for (int mode = 0; mode < modes.length; mode++) {
			menu.addView(button(modes[mode], new Intent(this, Manager.class).putExtra("emode", String.valueOf(mode))));
		}
		menu.addView(button(getString(R.string.about), new Intent(this, About.class)));
		setContentView(menu);
	}

	private Button button(String label, final Intent intent) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		return button;
	}

}
