package box.dynamics.memorysocial;

import android.widget.Button;

public class Card
{
	public int x;
	public int y;
	public Button button;

	@SuppressWarnings("rawtypes")
	public Card(Button button, int x, int y, int scalex, int scaley){
		this.x=x;
		this.y=y;
		this.button=button;
	}
	
	/**
	 * Returns the button's pixel width, not the grid column x.
	 */
	public int getx(){
		
		return this.button.getWidth();
		
	}
	
	public int gety(){
		
		return this.button.getHeight();
		
	}
	
}
