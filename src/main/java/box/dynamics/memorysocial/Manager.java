/*
 * Runs one round of a pair-matching memory game: onCreate reads the difficulty from the launching
 * intent, and newGame builds a grid of face-down buttons, deals a shuffled pair layout into cards
 * and starts a countdown. ButtonListener turns up a first and second card, and 500 ms later
 * UpdateCardsHandler compares them on the UI thread. Matches hide both buttons and feed
 * sumar_puntos, which scores streaks and, once every pair is found, shows a summary dialog that
 * closes the activity. Two wildcard buttons reveal cards until the next tap, each use costing
 * points.
 */
package box.dynamics.memorysocial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Manager extends Activity 
{
    /**
     * First card turned up in the current attempt; null means the next tap starts a new attempt.
     */
    private Card firstCard;
    /**
     * Second card of the attempt; while both cards are set, further taps are ignored until
     * checkCards clears them.
     */
    private Card seconedCard;
    private Card rotateCard;
    private Card redo;
    /**
     * Set to 1 by either wildcard; the next card tap sees it, turns every card face down and
     * resets it to 0.
     */
    private int regirar=0;
    /**
     * Static monitor used by the tap handler, the timer task and the message handler, so it is
     * shared across every instance of this activity.
     */
    private static Object lock = new Object();
    private UpdateCardsHandler handler;
    /**
     * Runs the delayed pair checks; it and the countdown are cancelled in onDestroy.
     */
    private Timer timer = new Timer(false);
    private CountDownTimer IntevaloTimer;
    /**
     * Number of completed attempts (a second card turned), shown as Tries and subtracted from the
     * final score.
     */
    int turns;
    private int points=0;
    /**
     * Current match streak: 0 after a miss, otherwise the number of consecutive matches.
     */
    private int consecutivo=0;
    /**
     * Milliseconds left on the countdown, updated on every tick and set to 0 when it finishes; 0
     * means no time bonus.
     */
    private long milisecond=0;
    private int initime=30;
    /**
     * Seconds remaining when the latest pair was matched, captured only while the countdown still
     * runs.
     */
    private long currtime=0;
    private long totalpoints;
    /**
     * Number of pairs in the chosen mode; the round ends when aciertos reaches it.
     */
    public int ganar=0;
    /**
     * Pairs matched so far, compared with ganar after each match.
     */
    private int aciertos=0;
    /**
     * Time factor passed to newGame; the countdown lasts vartime2*30 seconds, which the summary
     * also uses to show time spent.
     */
    private int vartime2;
    /**
     * Uses of the reveal-all wildcard, each costing 15 points in the final total.
     */
    private int comodin1=0;
    /**
     * Uses of the reveal-line wildcard, each costing 5 points in the final total.
     */
    private int comodin2=0;

    
    /**
     * Face-down image for every button, also used to cover cards again after a miss or a wildcard.
     */
    private Drawable backImage;
    
    /** Called when the activity is first created. */
    @SuppressLint("DrawAllocation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here on the UI thread, so the no-argument Handler binds to this thread's looper
        // and its messages are handled there.
        handler = new UpdateCardsHandler();
        loadImages();
        setContentView(R.layout.main);
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID")
		.build();
		adView.loadAd(adRequest);  
        
       
        
        // backImage, the table's context and the screen width must all be set before newGame runs,
        // because it uses them to build the buttons.
        backImage = getResources().getDrawable(R.drawable.backcard2);	
        buttonListener = new ButtonListener();
        // The layout's table only supplies the context; newGame replaces it with a fresh table.
        mainTable = (TableLayout)findViewById(R.id.TableLayout03);
        context = mainTable.getContext();

        Bundle extras = getIntent().getExtras();
        
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels, which newGame divides to size each button.
        xwidth = metrics.widthPixels;
        xheight = metrics.heightPixels;
        
        ImageButton iconos=(ImageButton)this.findViewById(R.id.comodin1);

        iconos.setOnClickListener(new View.OnClickListener() {

           public void onClick(View v) {

              try{
            	        	  
            	  girar_todas();
            	  
            	  // Counted only after the reveal returns; if it throws, the stack trace is
            	  // printed and no penalty is recorded.
            	  comodin1++;

              }catch(Exception e){

                     e.printStackTrace();

              }

           }

        });
        
        ImageButton iconos2=(ImageButton)this.findViewById(R.id.comodin2);

        iconos2.setOnClickListener(new View.OnClickListener() {

           public void onClick(View v) {

              try{
            	  
            	 
            	  
            	  girar_linea();
            	  
            	 comodin2++;

              }catch(Exception e){

                     e.printStackTrace();

              }

           }

        });
        
        
        // Stays 1 when the extra is missing or not a number, in which case the exception text is
        // shown as a toast.
        int mode=1;
    	try{
        mode = Integer.valueOf(extras.getString("emode").toString());
    	}catch(Exception e){
        	Toast.makeText( Manager.this, e.toString(), 1000).show();
        };
        
 

        
        
        // Each mode fixes columns, rows, countdown factor and pair count, with ganar equal to half
        // the cells; e.g. mode 3 deals 5x6 = 30 cards as 15 pairs with a 6*30 = 180 s countdown.
        // Modes outside 0 to 5 build no grid.
        switch(mode){
        case 0:
        	newGame(4, 4,mode+6);
        	this.ganar=8;
        	break;
        case 1:
        	newGame(4, 5,mode+1);
        	this.ganar=10;
        	break;
        	
        case 2:
        	newGame(4, 6,mode+2);
        	this.ganar=12;
        	break;
        	
        case 3:
        	newGame(5, 6,mode+3);
        	this.ganar=15;
        	break;
        	
        case 4:
        	newGame(6, 6,mode+4);
        	this.ganar=18;
        	break;
        	
        case 5:
        	newGame(6, 8,mode+5);
        	this.ganar=24;
        	break;
        }
    	
    	
    	

        
		

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Modes outside 0 to 5 start no countdown.
        if (IntevaloTimer != null)
        	IntevaloTimer.cancel();
    }
    
    /**
     * A coin flip chooses between a random row, revealed across every column, and a random column,
     * revealed down every row. Matched buttons also get their face set but stay hidden.
     */
    private void girar_linea(){
    	
    	Random randomGenerator = new Random();
    	
		int randomnumline=randomGenerator.nextInt( 2);
		
		regirar=1;
		
		if(randomnumline==0){
			
			int randomnum=randomGenerator.nextInt( ROW_COUNT);
			
	   		 for (int y = 0; y<COL_COUNT; y++) {
	   			 
	   			// Button ids are 100*column + row, and here y is the column, so column 2 of row 3
	   			// has id 203.
	   			Button button = (Button) mainTable.findViewById(y * 100 + randomnum );
	   			
	   			button.setBackgroundDrawable(images.get(cards[y][randomnum]));
	   			
	   			if (button.getVisibility()!=ImageButton.INVISIBLE){
	   				rotateCard = new Card(button, y, randomnum, scalex, scaley);
	   				rotateCard=null;
	   			
	   			}
	   	 				 
	   		 }
			
		
		}else{
			
			int randomnum=randomGenerator.nextInt( COL_COUNT);
			
	   		 for (int y = ROW_COUNT-1; y>=0; y--) {
	   			 
	   			Button button = (Button) mainTable.findViewById(randomnum * 100 + y);
	   			
	   			button.setBackgroundDrawable(images.get(cards[randomnum][y]));
	   			
	   			if (button.getVisibility()!=ImageButton.INVISIBLE){
	   				rotateCard = new Card(button, randomnum, y, scalex, scaley);
	   				rotateCard=null;
	   			 
	   			}
	   		 }
			
		}
		
		
    }
    
    
    /**
     * Shows every card's face and arms regirar so the next tap covers them again; each button is
     * also resized to scalex by scaley.
     */
    private void girar_todas(){        
		
		regirar=1;
		
   		 for (int x = 0; x<COL_COUNT; x++)
   			 
   			 for (int y = ROW_COUNT-1; y>=0; y--) {
   				 
   				Button button = (Button) mainTable.findViewById(x * 100 + y);
   				
   				button.setBackgroundDrawable(images.get(cards[x][y]));
   				button.setWidth(scalex);
   				button.setHeight(scaley);
   			
   				
   				if (button.getVisibility()!=ImageButton.INVISIBLE){
   					rotateCard = new Card(button, x, y, scalex, scaley);
   					rotateCard=null;
   				 
   				}
   				
   				
   			 }
		
	}
    
    
    /**
     * Turns every button back to the face-down image, including buttons already matched and
     * hidden.
     */
    private void regirar_todas(){        

   		 for (int x = 0; x<COL_COUNT; x++)
   			 
   			 for (int y = ROW_COUNT-1; y>=0; y--) {
   				 
   				Button button = (Button) mainTable.findViewById(x * 100 + y);
   				   				
   				button.setBackgroundDrawable(backImage);
   				
   				if (button.getVisibility()==ImageButton.VISIBLE){
   					rotateCard = new Card(button, x, y, scalex, scaley);
   					rotateCard=null;
   				 
   				}
   				
   				
   			 }
		
	}
    
    
    /**
     * Takes c columns and r rows, rebuilds the table inside TableRow03, deals a new layout, resets
     * the Tries counter and starts a countdown of vartime*30 seconds.
     */
    private void newGame(int c, int r, int vartime) {
        ROW_COUNT = r;
        COL_COUNT = c;
        vartime2=vartime;
        // Both sides come from the screen width divided by the row count; e.g. a 720-pixel-wide
        // screen with 5 rows gives 144 by 144 buttons.
        scalex=xwidth/ROW_COUNT;
        scaley=xwidth/ROW_COUNT;
       
        // Indexed [column][row], matching the position encoded in each button id.
        cards = new int[COL_COUNT][ROW_COUNT];

        TableRow tr = (TableRow)findViewById(R.id.TableRow03);
        // Removing the old views keeps a single grid under this row.
        tr.removeAllViews();
        mainTable = new TableLayout(context);
        tr.addView(mainTable);     
        mainTable.setStretchAllColumns(true);
        mainTable.setShrinkAllColumns(true);

        for (int y = 0; y < ROW_COUNT; y++)
            mainTable.addView(createRow(y));

        firstCard = null;

        loadCards();
        
        turns=0;
        TextView tv = (TextView)findViewById(R.id.tv1);

        tv.setText("Tries: "+turns);
       
 	// vartime*30000 ms with one-second ticks, so vartime 2 gives 60 s. Finishing does not end the
 	// game; it only sets milisecond to 0, so later matches earn no time bonus.
 	IntevaloTimer = new CountDownTimer(vartime*30000, 1000) {
 		
 	     public void onTick(long millisUntilFinished) {
 	    	 

 	    	 TextView tvt = (TextView)findViewById(R.id.tiempo);
 	    	 
 	    	 tvt.setText("seconds remaining: " + millisUntilFinished / 1000);
 	    	 milisecond=millisUntilFinished;
 	    	
 	       }

 	     public void onFinish() {
 	    	TextView tvt = (TextView)findViewById(R.id.tiempo);
 	    	
 	        tvt.setText("done!");
 	        milisecond=0;
 	        
 	     }
 	     
 	  }.start();

    }
 
    /**
     * Loads 24 faces in order; a card with value v shows images.get(v), so the 48-cell grid of
     * mode 5 uses all 24.
     */
    private void loadImages(){

        images = new ArrayList<>();
        images.add(getResources().getDrawable(R.drawable.normalcard1));
        images.add(getResources().getDrawable(R.drawable.normalcard2));
        images.add(getResources().getDrawable(R.drawable.normalcard3));
        images.add(getResources().getDrawable(R.drawable.normalcard4));
        images.add(getResources().getDrawable(R.drawable.normalcard5));
        images.add(getResources().getDrawable(R.drawable.normalcard6));
        images.add(getResources().getDrawable(R.drawable.normalcard7));
        images.add(getResources().getDrawable(R.drawable.normalcard8));
        images.add(getResources().getDrawable(R.drawable.normalcard9));
        images.add(getResources().getDrawable(R.drawable.normalcard10));
        images.add(getResources().getDrawable(R.drawable.normalcard11));
        images.add(getResources().getDrawable(R.drawable.normalcard12));
        images.add(getResources().getDrawable(R.drawable.normalcard13));
        images.add(getResources().getDrawable(R.drawable.normalcard14));
        images.add(getResources().getDrawable(R.drawable.normalcard15));
        images.add(getResources().getDrawable(R.drawable.normalcard16));
        images.add(getResources().getDrawable(R.drawable.normalcard17));
        images.add(getResources().getDrawable(R.drawable.normalcard18));
        images.add(getResources().getDrawable(R.drawable.normalcard19));
        images.add(getResources().getDrawable(R.drawable.normalcard20));
        images.add(getResources().getDrawable(R.drawable.normalcard21));
        images.add(getResources().getDrawable(R.drawable.normalcard22));
        images.add(getResources().getDrawable(R.drawable.normalcard23));
        images.add(getResources().getDrawable(R.drawable.normalcard24));
        
    }

    /**
     * Fills each cell from the highest index down by drawing a random remaining number from 0 to
     * size-1 and storing it modulo size/2. Numbers v and v+size/2 share a value, so each value
     * appears exactly twice; e.g. with 16 cells, 3 and 11 both become 3. Cell i maps to column
     * i%COL_COUNT and row i/COL_COUNT. Any exception is only logged.
     */
    private void loadCards(){
        try{
	        int size = ROW_COUNT*COL_COUNT;
	        Log.i("loadCards()", "size=" + size);
	        ArrayList<Integer> list = new ArrayList<>();
	        for(int i=0;i<size;i++)
	        {
	        	list.add(new Integer(i));
	        }
	        
	        Random r = new Random();

	        for(int i=size-1;i>=0;i--){
	            int t=0;
	            if(i>0)
	            	t = r.nextInt(i+1);
	            // t is an int, so this removes by index and returns the drawn number itself.
	            t=list.remove(t);
	            cards[i%COL_COUNT][i/COL_COUNT]=t%(size/2);
	            Log.i("loadCards()", "card[" + i%COL_COUNT + "][" + i/COL_COUNT + "]=" + cards[i%COL_COUNT][i/COL_COUNT]);
	        }
        }catch(Exception e)
        {
        	Log.e("loadCards()", e+"");
        }
    }

    /**
     * Builds grid row y with one button per column, centred horizontally.
     */
    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);

        row.setHorizontalGravity(Gravity.CENTER);
        
        for (int x = 0; x < COL_COUNT; x++) {
            row.addView(createImageButton(x, y));
        }

        return row;
    }

    private View createImageButton(int x, int y) {
        Button button = new Button(context);
        button.setBackgroundDrawable(backImage);      
        // Encodes the position as 100*x+y; onClick decodes it with /100 and %100, which holds
        // while rows stay below 100.
        button.setId(100*x+y);
        button.setOnClickListener(buttonListener);
        button.setWidth(scalex);
        button.setHeight(scaley);

        return button;
    }

    class ButtonListener implements View.OnClickListener {

        public void onClick(View v) {

        	// A pending wildcard reveal is covered first, before the tapped card turns.
        	if (regirar==1){
        		regirar_todas();
        		regirar=0;
        	}
        	
            synchronized (lock) {
                // Both cards set means a pair is waiting for its delayed check; taps are ignored
                // until checkCards clears them.
                if (firstCard != null && seconedCard != null) {
                    return ;
                }

                int id = v.getId();
                int x = id/100;
                int y = id%100;
                turnCard((Button)v, x, y);
            }
        }

        /**
         * The first tap records firstCard; a tap on another position records seconedCard, counts a
         * try and schedules the check. Tapping the first card again only shows its face again.
         */
        private void turnCard(Button button, int x, int y) {
            button.setBackgroundDrawable(images.get(cards[x][y]));
            
            if (firstCard == null) {                
                firstCard = new Card(button, x, y, scalex, scaley);
                
            } else {
              
            	if(firstCard.x != x || firstCard.y != y) 
            	{
            		seconedCard = new Card(button, x, y, scalex, scaley);
                    turns++;
                    TextView tv = (TextView)findViewById(R.id.tv1);

                    tv.setText("Tries: "+ turns);

                    // Runs on the timer's thread after 500 ms so the second face stays visible; the
                    // handler moves the check back to the UI thread.
                    TimerTask tt = new TimerTask() {

                        @Override
                        public void run() {
                        	
                            try {

                                synchronized (lock) {
                                     handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                Log.e("E1", e.getMessage());
                            }
                        }
                    };

                    timer.schedule(tt, 500);	
            	}
            }
        }
    }

    //--------------------------------------------------
    // Use a handler to get back in the GUI thread
    // to update the state of the 2 shown cards
    //--------------------------------------------------

    class UpdateCardsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            synchronized (lock) {
                checkCards();

            }
        }

        /**
         * Reached only after a second card is set. Equal values hide both buttons and score;
         * otherwise both turn face down and the streak resets. Clearing both afterwards lets the
         * next tap start a new attempt.
         */
        public void checkCards() {
                    
            if (cards[seconedCard.x][seconedCard.y] == cards[firstCard.x][firstCard.y]) {       	
                firstCard.button.setVisibility(ImageButton.INVISIBLE); 
                seconedCard.button.setVisibility(ImageButton.INVISIBLE);
                sumar_puntos();
            }else{             	         
                seconedCard.button.setBackgroundDrawable(backImage);
                firstCard.button.setBackgroundDrawable(backImage);               
                consecutivo=0;
            }
    
            firstCard = null;
            seconedCard = null;
        }
    }

    
    /**
     * The first match after a miss gives 10 and starts the streak at 1; each further consecutive
     * match raises the streak and gives streak*10 points, or 30 once the streak exceeds 30. Three
     * matches in a row give 10+20+30 = 60.
     */
    private void sumar_puntos(){
    	
    	// After the countdown has finished, currtime keeps the value from the last match made in
    	// time.
    	if (milisecond>0){
    		
    		currtime=milisecond/1000;
    		
    	}    	
    	
    	aciertos++;
    	
    	if (consecutivo==0){
    		
    		points=points+10;
    		consecutivo=1;
    		
    	}else{
    		
    		consecutivo=consecutivo+1;
    		
    		if (consecutivo>30){    		
    	    	points=points+30;    	    		
    	    }else{    	    	
    	    	points=points+consecutivo*10;    	    	
    	    }
    		
    	}

    	TextView tvpoints = (TextView)findViewById(R.id.puntos);
    	
    	tvpoints.setText("Points: "+ points);
   
    	mostrar_puntos();
    	// Runs after the points are added, so the final total includes this match.
    	comprobar_fin();

    }
    
    /**
     * Chooses the toast layout from the streak: 1 gives over10, 2 gives over20, 3 or more gives
     * over30, and anything else gives over10.
     */
    private void mostrar_puntos(){
    	    	
    	View layout;
    	LayoutInflater inflater;
    	inflater = getLayoutInflater();
    	   
    	Toast toast = new Toast(getApplicationContext());

    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	
    	toast.setDuration(250);
    	// custom toast layout
    	
    	switch (consecutivo){
    	
		case 1:
			
			inflater = getLayoutInflater();
	    	layout = inflater.inflate(R.layout.over10,(ViewGroup) findViewById(R.id.toast_layout_root));
	    	
	    	toast.setView(layout);	

			break;	
		
		case 2:
			

			layout = inflater.inflate(R.layout.over20,(ViewGroup) findViewById(R.id.toast_layout_root));
	    	
	    	toast.setView(layout);
			
			break;
			
		case 3:
			

			layout = inflater.inflate(R.layout.over30,(ViewGroup) findViewById(R.id.toast_layout_root));
	    	
	    	toast.setView(layout);
			
			break;
			
		default:
			
			
			if (consecutivo>3){			

				layout = inflater.inflate(R.layout.over30,(ViewGroup) findViewById(R.id.toast_layout_root));
		    	
		    	toast.setView(layout);
		    	
			}else{
				
				layout = inflater.inflate(R.layout.over10,(ViewGroup) findViewById(R.id.toast_layout_root));
		    	
		    	toast.setView(layout);
				
			}
			
			break;
		
		}
    	
    	toast.show();     
        
    }
      
    private void comprobar_fin(){
    	
    	// Every pair has been found; the summary depends on whether time remained.
    	if (aciertos==ganar){
    		
    		    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                String mensaje;
                
    			if (milisecond>0){
    				
        			// Remaining seconds are a bonus, while tries and wildcards are penalties; e.g.
        			// 120 points, 40 s left, 12 tries and one line reveal give 120+40-12-5 = 143.
        			totalpoints=(points+(currtime)-turns)-(comodin2*5)-(comodin1*15);
    				adb.setMessage(                			
                			
                			getString(R.string.congrats)+
								"\n"+"---------------"+
							"\n"+ getString(R.string.time2)+(vartime2*30-currtime)+
								"\n"+ getString(R.string.tries2)+turns+
								"\n"+ getString(R.string.point2)+points+
							"\n"+ getString(R.string.time3)+currtime+
								"\n"+ getString(R.string.tries3)+turns+
								"\n"+ comodin2+" "+getString(R.string.wild1)+(comodin2*5)+
								"\n"+ comodin1+" "+getString(R.string.wild2)+(comodin1*15)+
							"\n"+ getString(R.string.total_game)+totalpoints            			           	
                    	
						);	
    				

        		}else{
        			// With no time left there is no bonus, and the time shown is the full
        			// countdown length.
        			totalpoints=(points-turns)-(comodin2*5)-(comodin1*15);
                    adb.setMessage(                			
                    			
                			getString(R.string.congrats)+
								"\n"+"---------------"+
							"\n"+ getString(R.string.time2)+(vartime2*30)+
								"\n"+ getString(R.string.tries2)+turns+
								"\n"+ getString(R.string.point2)+points+
							"\n"+ getString(R.string.time3)+"0"+
								"\n"+ getString(R.string.tries3) +turns+
								"\n"+ comodin2+" "+getString(R.string.wild1)+(comodin2*5)+
								"\n"+ comodin1+" "+getString(R.string.wild2)+(comodin1*15)+
							"\n"+ getString(R.string.total_game)+totalpoints  
                    	
						);

        		}                
               
               // The dialog can only be closed with OK, which also finishes the activity.
               adb.setCancelable(false);
               
               adb.setPositiveButton("OK", new DialogInterface.OnClickListener() 
               {
                         public void onClick(DialogInterface dialog, int which) 
                         {
                        	 dialog.cancel(); 
                             finish();
                        	 
                             
                        }
                   });  

               
               adb.show();
    	}
    	
    }

    //--------------------------------------------------
    // Variables
    //--------------------------------------------------

    private TableLayout mainTable;
    private Context context;
    private static int ROW_COUNT = -1;
    private static int COL_COUNT = -1;
    private int[][] cards;
    private List<Drawable> images;
    private ButtonListener buttonListener;
    private int scalex;
    private int scaley;
    private int xwidth;
    private int xheight;
   
}
