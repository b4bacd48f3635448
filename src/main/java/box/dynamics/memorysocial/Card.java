/*
 * Records one turned card: its grid column and row, plus the button showing it, whose on-screen
 * size the getters report.
 */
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
	
	public int getWidth(){
		
		return this.button.getWidth();
		
	}
	
	public int getHeight(){
		
		return this.button.getHeight();
		
	}
	
}
