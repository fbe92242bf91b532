package unnamed;
import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {

	// Size of the play field in world units.
	public static final int[] screenSize = {10200, 15400};

	public static final int[] panelSize = {screenSize[0]*11/20, screenSize[1]*3/20};
	private final int[] barSize = {screenSize[0]*15/20, screenSize[1]*6/20};

	public static final int[] timings = {2000, 600, 250};

	// One spawn point per corner of the field, shifted by cornerOffsets.
	private final int[][] spawnPoints = new int[][] {
		new int[] { cornerOffsets[0][0],			0, cornerOffsets[0][1]},
		new int[] { screenSize[0] + cornerOffsets[1][0],	0, cornerOffsets[1][1]},
		new int[] { cornerOffsets[2][0], 			0, screenSize[1] + cornerOffsets[2][1]},
		new int[] { screenSize[0] + cornerOffsets[3][0], 	0, screenSize[1] + cornerOffsets[3][1]},
	};

	private final int[][] spawnPoints2 = new int[][] {
			new int[] { screenSize[0]/2,	0, screenSize[1]-200},
			new int[] { screenSize[0]/2,	0, 200 },
		};

	private final int[] startPosition = { screenSize[0]/2, 90 , screenSize[1]/2  };
	private String labels[]= new String[22];

	private MapRenderer background2;
	
	public Trajectory camera;
	
	public Agent[] units = new Agent[20];

	private OpponentBrain[] brains = new OpponentBrain[2];

	public Hero cursor;

	private GameState gameState;

	private int animTick;		// frame counter of the current beat

	private boolean paused;
	
	private String messageText;
	
	private boolean dirty;
	
	private SpriteRegistry font;
	
	private int[] ballSpeeds = new int[2];
	
	private int[] deltas = new int[2];	
	
	private int[] scratch = new int[2];
	
	private final int[] stepSizes = new int[]{10,5};
	
	private Sprite[] sprites = new Sprite[3];
	
	private String[] hintText = new String[3];
	
	public static final int[] buttonWidths = new int[]{183,28,46,70};
	private final int[] headerRect = new int[]{0,0,240,21};	//header
	private final int[] animFrames = new int[]{88,6,66,14};	//header text
	private final int[] iconSize = new int[]{43,4};
	private final int[] finishRect = new int[]{0,4,37, headerRect[3]-4};
	public int decision;
	private byte lastCursorTarget;
	private int animTick3;
	private String lines[];	//messages on screen
	private byte lastKey=0;	//last key
	private Sprite backSprite;
	private Sprite nextSprite;
	private boolean[] digitLit = new boolean[ 4 ];	//digits of the score that are highlighted
	private byte blinkTimer=0;	//count ticks for the lit digit
	private final int[] colors = new int[]{0x001EFF00,0x00FCFF00,0x00F88801};
	private final int[] digitSegments = new int[]{4,4,8,10,12,14};
	
	private final int[][] cornerPoints = new int[][]{new int[]{screenSize[0]/2, 0, screenSize[1]/10},new int[]{screenSize[0]/2, 0, screenSize[1]*9/10}} ;
	private int idleTicks=0;
	
	private int activeUnit;
	
	private boolean scrolling;
	
	private int scoreDelta;
	
	private int bonusScore;

	/**
	 * Black bars that open or close vertically over the screen.
	 * @param g
	 * @param fadeUp
	 */
	public final void drawTransition(Graphics g, boolean fadeUp) {
		if (!paused) {	
			if(animTick ==0) { //first tick into transition
				// Step is a tenth of the screen height, so the band opens or closes in about ten
				// frames.
				scratch[1] = canvas.getHeight()/10;
				if (fadeUp) {	
					onMessage( GameScreen.labelStart  ,null );
				deltas[1] = canvas.getHeight();
				} else {
					if( gameState.stateId== 11 ){
						startRound( cursor.difficulty==0 ? (byte)1:(byte)0 );
					}  else	if( gameState.stateId== 13 ){
					
						resetUnits();
						
						brains[  cursor.difficulty ==0?1:0].setState(  (byte) 7 );
						brains[  cursor.difficulty ==0?1:0].setTarget( 0,  trackData[ cursor.difficulty  ][ decision ][ 0 ] );
						
						
						// A decision below 3 maps to 3 to 5 in the other side's track data.
						cursor.setPosition( trackData[   cursor.difficulty ==0?1:0  ][  decision  <3?decision+3:decision]  );
						
						getMap().focusOn( cursor.position  );
						getMap().snapTo( cursor.position , true );
						
					} else	if( gameState.stateId== 5 ){
						
						getMap().snapTo( cursor.position , true );
						
						getActiveBall().direction=( (Agent)getActiveBall() ).side==1?(byte)0:(byte)1;
						
						cursor.applyOffset(  getActiveBall().position , getActiveBall().direction ,  getActiveBall().getState() );
						
						final int cam_offs=  getActiveBall().ownerSide ==0? 250:-250 ;
						
						// cornerPoints has two entries, so ownerSide must be 0 or 1. The ball is
						// placed 250 to the side in x and 250 toward the field centre in z.
						getActiveBall().setPosition(   new int[]{ cornerPoints[getActiveBall().ownerSide][0]+
								250, 
								0, cornerPoints[getActiveBall().ownerSide][2]+ cam_offs}  );
						
						cursor.setPosition(  cornerPoints[getActiveBall().ownerSide ]   );
						
						
						
						// Both brains restart only after the ball and cursor have been
						// repositioned.
						brains[ 0 ].reset();
						brains[1].reset();
					}
					deltas[1] = 0;
				}
				deltas[0] = canvas.getWidth();
				ballSpeeds[0]= deltas[0];
			}
			animTick++;
			if ( ballSpeeds[1] != deltas[1] ) {
				// Min and max clamp the last step onto the target, because the check below needs
				// exact equality to finish the transition.
				if (ballSpeeds[1] < deltas[1]) ballSpeeds[1] = Math.min( ballSpeeds[1]+scratch[1], deltas[1] );
				else ballSpeeds[1] = Math.max(ballSpeeds[1]-scratch[1], deltas[1] );
			}
		}
		g.setColor( 0x00000000 );
		// The band is centred vertically, so it grows from the middle toward both edges.
		g.fillRect( 0, ( canvas.getHeight() - ballSpeeds[1])/2, canvas.getWidth(), ballSpeeds[1] );
		
		// The state advances only once the band has reached its target. While paused, the band is
		// still painted but never moves or finishes.
		if (  (ballSpeeds[1] == deltas[1] ) && !(paused) ) {
			if(fadeUp){
				if( gameState.stateId== 24 ){ 
					arrangeUnits();
					}
				 else	if( gameState.stateId== 25 ){
						startLevel();
					}
				
			}
			
			gameState.advance();
			animTick =0;
			
		} 
	}

	
	/**
	 * Shows the log entries, scrolling them when they don't fit on the screen.
	 * @param g
	 * @param fadeUp
	 */
	public final void drawScrollingMessages(Graphics g, int fadeUp) {
		if (!paused) {	
				
				if(animTick ==0) { //first tick into transition
					String travelLabels[]= new String[ 8 ];
					// Texts are keyed "A0" to "A7", so every value from getOrderedPair must be 0
					// to 7.
					for(int i =0;  i < travelLabels.length; i++){travelLabels[ i ]=( (GameScreen) canvas).getText(  new StringBuffer().append("A").append(i).toString() );}
					
					
					String data[][]   = ( (GameScreen) canvas).getLogEntries();
					
					int positions[] = new int[  data.length  ];
					
					
					String modes[] = new String [ data.length  ];
					
					int races[] = new int [ data.length  ];
					
					for (int i = 0; i < data.length ; i++){
						// Columns 0 and 2 must parse as integers, or parseInt throws. Column 0
						// indexes labels, so it must be 0 to 21.
						positions[ i ] = Integer.parseInt(  data[i][0]);
						modes[ i ] = data[i][1];
						races[ i ] = ( (GameScreen) canvas).getOrderedPair()[   Integer.parseInt( data[i][2] )   ];
						
					}
					
					// An empty log shows only the "NO" text, with no header.
					if(positions.length==0){
						lines = new String[]{   ( (GameScreen) canvas).getText("NO" )   };
					} else {
					
					String header[] = font.wrap(   ((GameScreen)canvas).getText( "SR" ), canvas.getWidth());
					lines = new String[  header.length + positions.length ];
					
					for (int i = 0; i < header.length ; i++){lines[ i ] = header[i];}
					
					int start = header.length;
					int i =0;
					while ( i< positions.length ) {
						
						lines[start+i]= new StringBuffer().append( modes[ i ] ).append("\" " ).append(  labels[positions[i] ]   ).append(" ").append(  travelLabels[races[i]] ).toString( );
						
						i++;
					}
					
					
					}
					// Scroll when the text is taller than two thirds of the screen. Example: line
					// height 12 and screen 320 give a limit of 212, so 18 lines (216) scroll.
					if(lines.length*font.getLineHeight() > canvas.getHeight()/3*2){
						setOffsets( 0,0, canvas.getWidth(), canvas.getHeight()*2/3 );
						scrolling = true;
						bonusScore = (lines.length)*font.getLineHeight();
						scoreDelta =0;
					} else {
						setOffsets( 0,0,  canvas.getWidth(), font.getLineHeight()*lines.length );
						scrolling = false;
					}
						
					} else if (ballSpeeds[1] == deltas[1] && animTick < 1000) {
			            // panel is fully open: start showing the text
			            animTick = 1000;
			        } 
					
					
					animTick ++;
					// Values from 1000 mark the text phase; it lasts fadeUp ticks, then both panel
					// targets go to 0 and the state advances once both sizes reach 0. Example:
					// fadeUp 75 shows the text on ticks 1000 to 1075.
					if(animTick >= 1000 + fadeUp){
						if(animTick ==1000  + fadeUp){
							deltas[0] = 0;
							deltas[1] = 0;
						} else
						if( ballSpeeds[0] + ballSpeeds[1] ==0 ){	//panel closed
							gameState.advance();
							animTick =0;
							return;
							
						}
					}
					
				}
				paintPanel(g,null,null);
					if(animTick >= 1000 && animTick <= 1000  + fadeUp){
					if(scrolling){
					g.setClip( 0,  ( canvas.getHeight() - ( canvas.getHeight()*2/3)  )/2, canvas.getWidth() , canvas.getHeight()*2/3  );}
					for (int i = 0; i < lines.length  ; i++){
						if(scrolling){
							font.drawString(g, lines[i], ( canvas.getWidth() - font.textWidth(lines[i]))/2 , ( canvas.getHeight() - ( canvas.getHeight()*2/3)  )/2 +  (i*font.getLineHeight())+scoreDelta);
						} else {
							font.drawString(g, lines[i], ( canvas.getWidth() - font.textWidth(lines[i]))/2 , ( canvas.getHeight() - ( font.getLineHeight() * lines.length ) )/2 +  (i*font.getLineHeight())+scoreDelta);
						}
						}
					if(scrolling){
						scoreDelta-=3;
						// Scrolls up 3 pixels a frame and wraps to the start once the text left
						// below the window's top is shorter than the window. Example: 216 of text
						// in a 212 window resets after two frames.
						if( bonusScore +scoreDelta  - (canvas.getHeight()/3*2) <0){scoreDelta=0;}
					// Restores the full-screen clip set for the scrolling window.
					g.setClip(  0,0 , ( (GameScreen)canvas).getWidth(), ((GameScreen)canvas).getHeight() );}
					}
				    
	}

	
	/**
	 * Runs one frame of the given state.
	 * @param g
	 * @param i state
	 * @param j duration passed on to some states
	 */
	public final void drawState(Graphics g, int i, int j) {
		switch( i ){
		case 0:
			drawPlayerIntro(g, ((GameScreen) canvas).getActivePair()[0], (byte) 0, j,
					((GameScreen) canvas).getActivePair()[0] == 0 ? ((GameScreen) canvas).getOptions()[0] : ((GameScreen) canvas).getOptions()[1], true);
			return;
		case 1:
			drawTitle(g, j);
			return;
		case 2:
			drawTransition(g, false);
			return;
		case 3:
			drawTransition(g, true);
			return;
		case 4:
		case 5:
			drawIntro(g); 
			return;
		case 6:
			drawMessageBox(g, (byte) 1, 75);
			return;
		case 8:
			drawMessageBox(g, (byte) 2, 75);
			return;
		case 9:
			drawMessageBox(g, (byte) 3, 75);
			return;
		case 10:
			drawPrompt(g, (byte) 1, j, true);
			return;
		case 11:
			drawScene(g, (byte) 0, j);
			return;
		case 12:
			drawScene(g, (byte) 1, j);
			return;
		case 13:
			drawScrollingMessages(g, j);
			return;
		case 14:
			drawMessageBox(g, (byte) 0, 75);
			return;
		case 15:
			drawPrompt(g, (byte) 0, j, false);
			return;
		case 16:
			drawPlayerIntro(g, ((GameScreen) canvas).getActivePair()[1], (byte) 1, j,
					((GameScreen) canvas).getActivePair()[1] == 0 ? ((GameScreen) canvas).getOptions()[0] : ((GameScreen) canvas).getOptions()[1], false);
			return;
		case 17:
			drawSequence( g, (byte) 1, (byte)12,75,false);
			return;
		case 18:
			drawSequence( g, (byte) 2, (byte)13,75,false);
			return;
		case 19:
			drawMessageBox(g, (byte) 6, 75);
			return;
		case 22:
		if(animTick ==0){
			if(  lastKey !=18 &&  gameState.stateId!=5 ){
				// idleTicks++ >= 10 is first true on the eleventh call, so the state waits eleven
				// frames.
				if(idleTicks++  >=10){  gameState.advance();idleTicks=0;return;}
				break;
			}
			animTick++;
			if(getActiveBall().ownerSide==0){
			background2.camera.panTo(  brains[1].position );
			return;
			}
			background2.camera.panTo(  brains[0].position );
			return;
		}
		// Advances only after the camera has stopped and eleven more frames have passed.
		if( background2.camera.busy ==0 && idleTicks++  >=10){
			gameState.advance();animTick=0;idleTicks=0;return;
		}
		   break;
		case 23:
			if(animTick ==0){
				if(lastKey !=18 &&  gameState.stateId!=5){
					gameState.advance();
					return;
				}
				animTick++;
				if( gameState.stateId!=5){
				background2.camera.panTo( getActiveBall().position );
				return;
				}
				// Camera aims at the ball's x and y, with z one third of the way from the opposing
				// brain to the ball. Example: brain z 3000 and ball z 9000 give 5000.
				background2.camera.panTo( new int[]{getActiveBall().position[0], getActiveBall().position[1], brains[ getActiveBall().ownerSide==0?1:0 ].position[2]+((getActiveBall().position[2] - brains[ getActiveBall().ownerSide==0?1:0 ].position[2])/3) } );
				return;
			}
			if( background2.camera.busy ==0){			
			animTick=0;
				gameState.advance();
				return;}				
			break;
		case 24: 
			if ( ((GameScreen) canvas ).isSecondPlayer()  ) {
			drawSequence( g,(byte) 0,(byte)16,90,true );
			return;
			}
			drawSequence( g,(byte) 0,(byte)3,90,true );
			return;	
		case 25:
			// Plays the sequence only in second-player mode with pendingCount at least getSpeed().
			// Otherwise it advances at once with animTick back at 0.
			if ( ((GameScreen) canvas ).pendingCount  >=  ((GameScreen) canvas ).getSpeed() && ((GameScreen) canvas ).isSecondPlayer() ) {
			drawSequence( g,(byte) 0,(byte)17,45,false );
			return;
			}
			animTick=0;
			gameState.advance();
			return;	
		case 26:
			drawMessageBox(g, (byte) 7, 75);
			return;
		case 27:
			drawSequence( g, (byte) 1, (byte)19,45,false);
			return;
		case 28:
			drawSequence( g, (byte) 1, (byte)20,45,false);
			return;
		case 29:
			drawSequence( g, (byte) 1, (byte)21,45,false);
			return;
		case 30:
			drawMessageBox(g, (byte) 8, 75);
			return;
		case 31:
			drawMessageBox(g, (byte) 9, 75);
			return;
		case 32:
			if(animTick ==0){
				background2.camera.panSpeed=15;
			animTick++;
			
			background2.camera.panTo(units[ activeUnit ].position);
			return;
			}
			if( background2.camera.busy ==0 && idleTicks++  >=10){
				gameState.advance();animTick=0;idleTicks=0;	background2.camera.stop(); return;
			}
			break;
		case 33:
			if(animTick ==0){
				background2.camera.panSpeed=15;
			animTick++;
			if(units[ activeUnit ].ownerSide==0){
			background2.camera.panTo(units[ 0 ].position);
			return;
			}
			background2.camera.panTo(units[ 10 ].position);
			return;
			}
			if( background2.camera.busy ==0 && idleTicks++  >=10){
				gameState.advance();animTick=0;idleTicks=0;	background2.camera.stop(); return;
			}
			break;
		case 34:
			drawMessageBox(g, (byte) 10, 75);
			return;
		case 35:
			drawMessageBox(g, (byte) 10, 75);
			return;
		case 36:
			drawScene(g, (byte) 2, j);
			return;
		case 37:
		drawSequence( g,(byte) 0,(byte)5,45,false );
		break;
		case 38:
			drawScene(g, (byte) 3, j);
			return;
		default:
			break;
		}
	}

	/**
	 * Swaps the position of the given unit with the first one.
	 * @param ball
	 */
	public final void swapCar(int ball){
			
			// Swaps only when the active ball belongs to side 0.
			if(getActiveBall().ownerSide==0){
	    	int temp[]= new int[3];
	    	// The old coordinates are copied first because units[ball] is overwritten before
	    	// units[0] receives them.
	    	System.arraycopy(  units[ ball].position,0, temp, 0, temp.length);
	    	units[ ball].setPosition(   units[ 0].position   );
	    	units[ 0].setPosition( temp  );
	    	cursor.lastMove=(byte)1;
			} 
	}
	
	/**
	 * Handles a key press in the given state.
	 * @param key
	 * @param status
	 */
	public final void onKeyInput(int[] key, int status) {	
		
		setPanelBounds( key );
		
		switch(status){
		
			case 0:
			case 1:
			case 15:
			case 16:
			case 24:
					// The -5 key leaves these states through goBack.
					if(key[0] ==  -5){gameState.goBack(); return; }	
					break;		
					
			case 6:
			case 8:
			case 9:
			case 14:
			case 19:
			case 26:
			case 30:
			case 31:
			case 34:
			case 35:
			case 37:
				if(key[0] == -5){
					// 1075 is 1000 plus the 75 that drawState passes to drawMessageBox, so the key
					// jumps to the last tick of the text phase and the box starts closing.
					animTick = 1075;
					return;
				}
				break;
			
			case 17:
			case 18:
				if(key[0] == -5){
					// 75 equals the widthProp drawState passes for states 17 and 18, so
					// drawSequence advances on its next frame.
					animTick = 75;
				}
				break;
			default:
				break;
		}	
		
}
	
	public final void drawSequence(Graphics g, byte activate, byte twoPlayersFunny ,int widthProp,boolean firstTime) {
		

		if (!paused) {		
			if(animTick ==0){
				
				setMessage( activate , twoPlayersFunny );
				// The Back label is offered only when firstTime is set.
				if(firstTime){
				onMessage( GameScreen.labelStart  ,GameScreen.labelBack );
				}else {
				onMessage( GameScreen.labelStart  ,null );
				}
			} else if (animTick < (widthProp) ) {
				stepScroll();
			}else if (animTick >= (widthProp) ) {
				animTick= 0;
				gameState.advance();
				return;
			}
			
			animTick++;
			} 
	
	if( animTick < widthProp){	
paintMessage( g );
}
		
	}
	
	//HUD
	public final void drawHud(Graphics	 g){
	
	int right = canvas.getWidth() -sprites[0].width-1;
	sprites[0].setPosition2( right, 1 );
	sprites[0].setFrame(((GameScreen)canvas).getActivePair()[1]);
	g.setColor( 0x0000185B );
	g.fillRect(headerRect[0], headerRect[1], headerRect[2], headerRect[3] );
	UiPanel.drawShadow( g, headerRect[0], headerRect[1]+headerRect[3], headerRect[2], headerRect[3], (byte) 1);
	backSprite.setPosition2( canvas.getWidth() -  backSprite.width -  sprites[0].width*2/3     ,     sprites[0].y+(sprites[0].height-backSprite.height)/2);
	backSprite.paint( g );
	g.setColor(0x00F99F01);
	g.fillRect(0,0, iconSize[0]+font.textWidth(   "0000 "   ) - nextSprite.width ,   headerRect[3]);
	if(GameScreen.secondPlayer){
		// Start the tiling above the header so the last tile ends exactly at its bottom edge.
		// Example: header 21 high, sprite 8 high: -(1+20/8)*8+21 = -3, tiles at -3, 5 and 13.
		int x =-(   1  + ( headerRect[3]-1  )/nextSprite.height ) * nextSprite.height   +  headerRect[3] ; //align them
		while( x < headerRect[3] ){
			nextSprite.setPosition2(  iconSize[0]+font.textWidth(   "0000 "   ) - nextSprite.width   ,   x );
			nextSprite.paint( g );
			x += nextSprite.height;
		}
	}
	
	
	g.setColor(0x00D74B00);
	g.fillRect( finishRect[0],finishRect[1],finishRect[2], finishRect[3] );
	
	String txt = new StringBuffer().append(GameScreen.gameWon?"2":"1").append(   hintText[  GameScreen.gameWon?2:1  ] ).toString();
	font.drawString(g, txt , (finishRect[2]-font.textWidth(txt ))/2+finishRect[0], (finishRect[3]-font.getLineHeight())/2+finishRect[1] );
	
	sprites[0].paint( g );
	int i =0;
	int j =1;
	
	// A non-zero first entry of the active pair swaps which count is drawn on the left.
	if(   ((GameScreen)canvas).getActivePair()[0] != 0 ){
		 i =1;
		 j=0;
	}
	int y = right-font.textWidth(  new StringBuffer().append( ( (GameScreen)canvas ).entryCounts[    j] ).append(""  ).toString()  );
	
	//player2	
	font.drawString(g,   new StringBuffer().append( ( (GameScreen)canvas ).entryCounts[    j] ).append(""  ).toString()   ,y  ,   sprites[0].y+(sprites[0].height-font.getLineHeight())/2  );	
	y -= font.textWidth(":");
	font.drawString(g, ":",y,   sprites[0].y+(sprites[0].height-font.getLineHeight())/2);
	
	y -= font.textWidth(  new StringBuffer().append( ( (GameScreen)canvas ).entryCounts[    i]  ).append(""  ).toString()  );
	//player1
	font.drawString(g,  new StringBuffer().append( ( (GameScreen)canvas ).entryCounts[   i ] ).append("" ).toString() ,y ,  sprites[0].y+(sprites[0].height-font.getLineHeight())/2  );
	 
	y -= sprites[0].width;
	// The same sprite is reused for the left icon, so it must be painted on the right first.
	sprites[0].setFrame( ( (GameScreen) canvas ).getActivePair()[ 0]  );
	sprites[0].setPosition2( y ,1 );
	sprites[0].paint( g );
	
	String  str = gameState.label;
	// overlayText, when set, replaces the state label.
	if(gameState.overlayText!=null){
		str=gameState.overlayText;
	}
	font.drawString(g, str, animFrames[0]+(animFrames[2]-font.textWidth(str))/2 ,animFrames[1]+(animFrames[3]-font.getLineHeight())/2 );
	if(GameScreen.secondPlayer){
				drawDigits(g);
	}
	if( gameState.stateId== 10 ){
		
		drawDial( g,  buttonWidths[0], buttonWidths[1], buttonWidths[2], buttonWidths[3]  );}
	
	
}
	
	
	//paints the score and highlights the digits that just changed
	private void drawDigits( Graphics g ){
		// Adding 10000 and dropping the first character pads the total to four digits. Example: 37
		// gives "10037", shown as "0037".
		String str = new StringBuffer().append(    10000+  ((GameScreen)canvas).score+( (GameScreen)canvas ).pendingCount).append("" ).toString( );
		font.drawString(g, str.substring( 1 ), iconSize[0],iconSize[1] );

		if( digitLit[0] ){
			int i = 1;
			while (i < digitLit.length ){
				if( digitLit[ i ] ){
					g.setColor( colors[     Math.min(2, blinkTimer/2)  ] );
					// Each stage lasts two frames: a filled 4x4 mark, then a 8x10 outline, then a
					// 12x14 outline. Stage 3 draws nothing.
					switch( blinkTimer/2 ){
				
					case 0:	
					g.fillRect   ( iconSize[0] + (font.textWidth(  "1" )) +  ( digitLit.length-2-i )*( font.textWidth(  "0" )  ) +   (font.textWidth(  "0" ) -digitSegments[0])/2, iconSize[1] +     (font.getLineHeight() - digitSegments[1])/2,digitSegments[0], digitSegments[1] );break;
						case 1:
							drawRectOutline(   g,   new int[]{iconSize[0] + ( font.textWidth(  "0" )*( digitLit.length-2-i ) +  (font.textWidth(  "1" ))  +  (font.textWidth(  "0" ) -digitSegments[2])/2), iconSize[1] +     (font.getLineHeight() - digitSegments[3])/2,digitSegments[2], digitSegments[3]}  );break;
						case 2:
							drawRectOutline(   g,   new int[]{iconSize[0] + ( font.textWidth(  "0" )*( digitLit.length-2-i  ) +  (font.textWidth(  "1" )) +  (font.textWidth(  "0" ) -digitSegments[4])/2), iconSize[1] +     (font.getLineHeight() - digitSegments[5])/2,digitSegments[4], digitSegments[5]}  );break;
						default:
							break;
					}
				}
				i++;
			}
			
			// The check runs before the increment, so the highlight clears on the seventh frame.
			if(blinkTimer++  >=6 ){	//finish blinking
				digitLit[3] = digitLit[2] = digitLit[1] = digitLit[0] = false;
				blinkTimer = 0;
				
			}
		}
		
		
	}
	
	public final void resetRace(){
		
		//hide all units
		lastCursorTarget = cursor.lastMove;
		// Every one of the 20 units must be non-null. Hiding means moving to y -5000.
		int i =0;
		while( i < 20 ){
			units[i].setCoordinate(  1  , -5000 );
			i++;
		}
		cursor.setPosition(  new int[]{cursor.position[0],-5000, cursor.position[2]}  );
		background2.updateLighting(-1,0);
		
	}
	
	public final void drawText(Graphics g, int y,int x, byte color) {
		UiPanel.drawMarker(g, font, y,x, animTick3, color);
		}

	/**
	 * Adds to the pending score and marks the digits that change.
	 * @param amount
	 */
	public final void changeScore(int amount){
		if(GameScreen.secondPlayer){
			int total = ((GameScreen) canvas).pendingCount + ((GameScreen) canvas).score;
			// A total of zero cannot go lower, so the digits are left unlit.
			if(amount < 0 && total == 0){
				return;
			}
			digitLit[0] = true;
			blinkTimer = 0;
			String digits = new StringBuffer().append(Math.abs(amount)).append("").toString();
			// Lights the digit given by the length of the amount: 5 lights index 0, 50 lights 1,
			// 500 lights 2. The amount must have fewer than four digits for the index on the carry
			// line to stay in range.
			digitLit[digits.length() - 1] = true;
			if(amount > 0 && total >= amount){
				// carry into the next digit
				if(amount / (digits.length() == 3 ? 100 : 10) + Integer.parseInt(new StringBuffer()
						.append(new StringBuffer().append(total).append("").toString().charAt(digits.length() - 1)).append("")
						.toString()) >= 10){
					digitLit[digits.length()] = true;
				}
			} else if(amount < 0 && Math.abs(amount) > total){
				for(int i = 1; i < new StringBuffer().append(total).append("").toString().length(); i++){
					digitLit[i] = new StringBuffer().append(total).append("").toString().charAt(i) != '\0';
				}
			} else if(amount < 0 && Integer.parseInt(new StringBuffer()
					.append(new StringBuffer().append(total).append("").toString().charAt(digits.length() - 1)).append("")
					.toString()) - amount / (digits.length() == 3 ? 100 : 10) < 0){
				digitLit[digits.length() - 1] = true;
			}
			((GameScreen) canvas).pendingCount = Math.max(0, ((GameScreen) canvas).pendingCount + amount);
		}
	}

}
