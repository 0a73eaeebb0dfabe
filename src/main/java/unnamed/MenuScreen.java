/*
 * Runs menus, text pages, a name entry box and level switches, each described screen by screen in
 * the binary resource "m". The constructor reads the header tables and the digit-key letter sets.
 * loadScreen then seeks to a screen's block, reads its type and its forward and back links, and
 * does one of three things: follows a redirect, queues a level change for modeUpdate, or sets
 * pendingBuild so the next logicUpdate runs buildMenu on the still-open stream. Most input
 * callbacks only set flags that logicUpdate consumes. Selections go through performAction, which
 * reads an action as a set of bits.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameMode
{
	// image ids of the menu header
	private static int[]					imageIds;
	
	// menu items table
	private static int[][]					menuItems;
	
	// menu strings table
	private static String[]					itemNames;
	
	// menu values table
	private static int[]					actionParams;
	
	// number of menu items
	private static int						itemCount;
	
	// menu's destination link
	private static int						menuScreenId;
	
	// previous menu screen
	private static int						backScreenId;
	
	/**
	 * Type of the current screen as read from the data. 0 is an item menu, 1 a single text from
	 * the data, 2 a scrollable text page, and 3 a name entry box. loadScreen maps 4, 5 and 6 to
	 * levels 1, 2 and 3, and treats 7 as a redirect chosen by a stored slot.
	 */
	private static int						screenType;
	
	// menu data
	private static DataInputStream			resourceStream;
	
	// flag to rebuild the menu data
	private static boolean					pendingBuild;
	
	// user wants to select a menu item
	private static boolean					selectPressed;
	
	// user want to back
	private static boolean					commandPressed;
	
	// menu's scroll mode: 1 - front, -1 - back, 0 - current
	private static int						scrollDelta;
	
	// delta in current menu item, used to change set values
	private static int						actionDelta;
	
	// used this instance of screen manager
	private static GameScreen				screenManager;
	
	// soft key commands
	private static Command[]				commands;
	
	/**
	 * Flag to apply a new level on the next mode update
	 */
	private static boolean					needsRefresh;
	
	/**
	 * Holds the new level to be set when refresh occurs
	 */
	private static int						modeValue;
	
	// characters available on each digit key
	private static String[]					digitLabels		= new String[10];
	
	// buffer for text string
	private StringBuffer					inputBuffer;
	
	// keeps the last pressed key
	private int								lastKey			= -1;
	
	/**
	 * Position within digitLabels[lastKey] of the character now at the end of inputBuffer. A
	 * repeated press of the same key advances it modulo that label's length.
	 */
	private int								charIndex;
	
	// milliseconds for timer to wait for the next key input
	private int								idleTimer;
	
	/**
	 * False while a keyed character still awaits commit. logicUpdate sets it true when the idle
	 * timer runs out, so that redraw happens once per edit.
	 */
	private boolean							inputPending	= true;
	
	// index of the stored name
	private int								inputField;
	
	/**
	 * 1 takes digits as typed. Any other value cycles letters through digitLabels and shows a
	 * trailing underscore when a character is committed.
	 */
	private int								inputMode;
	
	// command to delete the last character
	private Command							inputCommand;
	
	/**
	 * Returns the shared static array itself, so a caller's writes change the table that every
	 * instance sees.
	 */
	public final int[] getImageIds()
	{
		return imageIds;
	}
	
	/**
	 * Reads the header of "m": a screen count byte, a table of two bytes per screen, nine
	 * four-byte image ids, a block skipped by its short length, then ten length-prefixed labels of
	 * one-byte characters. The stream is closed before loadScreen opens its own.
	 */
	public MenuScreen( GameScreen manager )
	{
		try
		{
			screenManager = manager;
			// load resources
			resourceStream = new DataInputStream( getClass().getResourceAsStream(
					"m" ) );
			
			imageIds = new int[9];
			// Screen count. The offset table after it holds two bytes per screen, so it is skipped
			// as len * 2 bytes.
			int len = readValue( 2 );
			readValue( -len * 2 );
			for( int i = 0; i < imageIds.length; i++ )
			{
				imageIds[i] = readValue( 4 );
			}
			
			readValue( -readValue( 3 ) );
			
			int s = 0;
			while( true )
			{
				StringBuffer buf = new StringBuffer();
				int len2 = readValue( 2 );
				for( int ic = 0; ic < len2; ic++ )
				{
					buf.append( (char)readValue( 2 ) );
				}
				// Index s is the digit key, so digitLabels[7] lists the characters that key 7
				// cycles through.
				digitLabels[s] = buf.toString();
				s++;
				if( s >= 10 )
				{
					break;
				}
			}
			resourceStream.close();
			resourceStream = null;
			
			// One saved cursor per screen, indexed by screen id minus 1, so valid screen ids run
			// from 1 to len.
			RecordStorage.savedCursors = new int[len];
			
			loadScreen( 4 );
			
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * Sets up a screen from the caller's values rather than from the data. subType becomes
	 * itemCount and, for a text box, also the input mode, with stored name 0 as the edited field.
	 * The cursor is reset to 0, and when commands are given they replace the soft keys.
	 */
	public final void enterScreen(
			int stype,
			int subType,
			Command[] aCommands )
	{
		screenType = stype;
		itemCount = subType;
		RecordStorage.cursor = 0;
		if( stype == 3 )
		{ // text field
			inputCommand = new Command( ResourceReader.readText( 176 ), Command.CANCEL, 1 );
			inputMode = subType;
			inputField = 0;
			String def = RecordStorage.getName( 0 );
			inputBuffer = new StringBuffer();
			if( def != null )
			{
				inputBuffer.append( def );
			}
			MicroUI.setText( inputBuffer.toString() + "_" );
		}
		commands = aCommands;
		if( commands != null )
		{
			refreshCommands();
		}
	}
	
	/**
	 * Opens a fresh stream for each screen and leaves it positioned after the screen's header, so
	 * buildMenu can read the body later. Screen id 5 is never read from data: it runs action 2,
	 * which queues mode 4. The previous screen's soft keys are removed at the end.
	 */
	public final void loadScreen( int screenId )
	{
		int level;
		System.out.println( "Menulogic newScreen:" + screenId );
		if( screenId == 5 )
		{
			performAction( 2 );
			return;
		}
		
		// Closes the stream that a redirect, a text or a level switch left open.
		try
		{
			resourceStream.close();
		}
		catch( Exception e )
		{}
		
		resourceStream = new DataInputStream( getClass().getResourceAsStream(
				"m" ) );
		
		// The header is a count byte followed by a two-byte offset per screen. Skipping 2 * id - 1
		// bytes lands on the offset of that screen: screen 3 skips 5 bytes and reads bytes 5 and
		// 6. That offset is then skipped from the current position to reach the screen's block.
		readValue( -( 2 * screenId - 1 ) );
		readValue( -readValue( 3 ) );
		
		screenType = readValue( 2 ); // screen type
		
		// Redirect. A one-byte table indexed by a stored slot value picks the next screen: a slot
		// holding 2 skips two entries and loads the third. The recursive call reopens the stream
		// and does all the setup.
		if( screenType == 7 )
		{
			readValue( 2 );
			readValue( -RecordStorage.getSlotA( readValue( 2 ) ) );
			loadScreen( readValue( 2 ) );
		}
		else
		{
			// move data to the classes fields
			menuScreenId = readValue( 2 );
			backScreenId = readValue( 2 );
			// Types 4, 5 and 6 request levels 1, 2 and 3. Every other type is a screen at level 0
			// whose body is built on the next logicUpdate.
			switch( screenType )
			{
				case 4:
					level = 1;
				break;
				
				case 5:
					level = 2;
				break;
				
				case 6:
					level = 3;
				break;
				
				default:
					level = 0;
					pendingBuild = true;
			}
			modeValue = level;
			// A level change is deferred: modeUpdate later resets MicroUI and applies modeValue,
			// and RecordStorage.ready is cleared here.
			if( RecordStorage.getLevel() != level )
			{
				RecordStorage.ready = false;
				needsRefresh = true;
			}
			
			// set current screen
			RecordStorage.setScreen( screenId );
		}
		
		// Soft keys of the screen being left are removed. buildMenu or enterScreen installs the
		// next set.
		if( commands != null )
		{
			for( int i = 0; i < commands.length; i++ )
			{
				if( commands[i] != null )
				{
					screenManager.removeSoftKey( commands[i] );
				}
			}
		}
		commands = null;
		inputCommand = null;
	}
	
	/**
	 * Redraws the purchase and unlock rows with MicroUI's images and sets them to state 2. A flag
	 * of -3 updates rows 4 to 6, -1 only row 6, and any other value does nothing. logicUpdate
	 * selects only state 0 rows, so these stop reacting to select. The rows must exist, as
	 * buildMenu creates them on screen 4.
	 */
	public final void applyImages( int flags )
	{
		Image[] imgs = MicroUI.getImages();
		
		if( flags == -3 )
		{
			MicroUI.setItem(
					4,
					imgs[1],
					UnlockScreen.purchaseTitle,
					2 );
			menuItems[4][7] = 2;
			menuItems[4][2] = 200;
			
			MicroUI.setItem(
					5,
					imgs[2],
					UnlockScreen.purchaseHelp,
					2 );
			menuItems[5][7] = 2;
			menuItems[5][2] = 300;
			
			MicroUI.setItem(
					6,
					imgs[3],
					UnlockScreen.unlockPrompt,
					2 );
			menuItems[6][7] = 2;
			menuItems[6][2] = 400;
		}
		else if( flags == -1 )
		{
			MicroUI.setItem(
					6,
					imgs[3],
					UnlockScreen.unlockPrompt,
					2 );
			menuItems[6][7] = 2;
			menuItems[6][2] = 400;
		}
	}
	
	/**
	 * Reads the rest of the block that loadScreen left open: colour, title text, and for most
	 * types a background image, a title flag and the soft key commands, then a body that depends
	 * on screenType. It then closes the stream, restores the saved cursor and installs the
	 * commands. A text page (type 2) returns before all of that, leaving the stream for the next
	 * loadScreen to close.
	 */
	private void buildMenu()
	{
		// build the current screen from the menu data
		int tmp;
		int color = readValue( 2 );
		int textA = readValue( 3 );
		// Row layout, one row per shown item: 0 slot id, 1 target screen, 2 action bits, 3 variant
		// count, 4 first variant label index, 5 extra value count, 6 first extra value index, 7
		// state (0 selectable, 1 hidden, 2 from applyImages). Text and entry screens use only this
		// single row.
		menuItems = new int[1][8];
		
		if( screenType == 2 )
		{
			// multi-line text
			MicroUI.setupTextArea(
					20,
					20,
					GameMIDlet.sm_screenWidth - 40,
					GameMIDlet.sm_screenHeight - 40,
					255,
					color,
					new int[] {
							-1,
							-1,
							-1 } );
			
			MicroUI.setText( ResourceReader.readText( textA ) );
			return;
		}
		
		Image bgImage = ResourceReader.loadImage( readValue( 4 ) );
		
		String title = ResourceReader.readText( textA );
		if( readValue( 1 ) != 0 )
		{
			title = null; // don't show menu title
		}
		
		// read commands
		commands = new Command[readValue( 2 )];
		// Each command record is a text id short and a command type byte, and the priority is
		// always 1.
		for( int i = 0; i < commands.length; i++ )
		{
			commands[i] = new Command(
					ResourceReader.readText( readValue( 3 ) ),
					readValue( 2 ),
					1 );
		}
		
		if( screenType == 0 )
		{ // menu
			itemCount = 0;
			// The language list comes from ResourceReader rather than the data, and the cursor
			// starts on the language stored in slot 2. This screen's item records are not read, so
			// menuItems keeps its single row.
			if( RecordStorage.getScreen() == 20 ) // language selection screen
			{
				String[] languageNames = ResourceReader.loadLanguages();
				
				MicroUI.initMenu(
						languageNames.length,
						bgImage,
						ResourceReader.readText( textA ),
						color,
						0,
						0,
						-1,
						-1,
						null );
				for( int l1 = 0; l1 < languageNames.length; l1++ )
				{
					MicroUI.setItem( l1, null, languageNames[l1], 0 );
					itemCount++;
				}
				RecordStorage.cursor = RecordStorage.getSlotA( 2 );
				RecordStorage.savedCursors[RecordStorage.getScreen() - 1] = RecordStorage.cursor;
				MicroUI.scroll( 0 );
				
			}
			else
			{
				// read number of menu items
				int len = readValue( 2 );
				MicroUI
						.initMenu( len, bgImage, title, color, 0, 0, -1, -1, null );
				
				// menu items
				menuItems = new int[len][8]; // expand tables
				// Label and value tables are sized by counts in the data, which must cover every
				// variant label and extra value of the items that follow.
				itemNames = new String[readValue( 2 )];
				actionParams = new int[readValue( 2 )];
				int itemSkipped = 0, paramCount = 0, nameCount = 0;
				for( int mi = 0; mi < len; mi++ )
				{
					int dependsOn = readValue( 2 );
					int flags = readValue( 2 );
					// A nonzero flag byte takes the item's state from storage slot B of dependsOn.
					// A zero byte keeps the item selectable.
					if( flags != 0 )
					{
						flags = RecordStorage.getSlotB( dependsOn );
					}
					
					// Rows are filled at itemCount, which grows only for shown items, so hidden
					// items leave no gap.
					menuItems[itemCount][7] = flags;
					
					Image img = null;
					
					if( flags != 1 )
					{
						menuItems[itemCount][0] = dependsOn;
						
						int textId = readValue( 3 );
						String text = ResourceReader.readText( textId );
						bgImage = ResourceReader.loadImage( readValue( 4 ) ); // item image
						menuItems[itemCount][1] = readValue( 2 ); // screen for this item
						menuItems[itemCount][2] = readValue( 2 ); // action for this item
						
						// variable item
						tmp = readValue( 2 );
						menuItems[itemCount][3] = tmp;
						menuItems[itemCount][4] = nameCount;
						if( tmp > 0 )
						{
							// With variants, column 0 becomes the slot holding the chosen variant,
							// read from the data.
							menuItems[itemCount][0] = readValue( 2 );
							// The variant start index is taken before the loop advances nameCount.
							// With nameCount 3 and the slot holding 1, the label shown is
							// itemNames[4].
							int nameIndex = nameCount + RecordStorage
									.getSlotA( menuItems[itemCount][0] );
							
							for( int j = 0; j < tmp; j++ )
							{
								itemNames[nameCount] = text
										+ " ["
										+ ResourceReader.readText( readValue( 3 ) )
										+ "]";
								nameCount++;
							}
							
							text = itemNames[nameIndex];
						}
						
						// menu item's extra actions
						tmp = readValue( 2 );
						menuItems[itemCount][5] = tmp;
						menuItems[itemCount][6] = paramCount;
						// Extra values are stored flat, and performAction reads them as slot and
						// value pairs.
						if( tmp > 0 )
						{
							for( int tt = 0; tt < tmp; tt++ )
							{
								actionParams[paramCount] = readValue( 2 );
								paramCount++;
							}
						}
						
						// skip the second item once on this screen
						if( RecordStorage.getScreen() == 4
								&& UnlockScreen.gameMode != 1 )
						{
							// continue comes after the row is filled but before itemCount grows,
							// so the next item overwrites row 1. itemSkipped limits this to one
							// skip.
							if( itemCount == 1 && itemSkipped == 0 )
							{
								itemSkipped = 1;
								continue;
							}
						}
						MicroUI.setItem( itemCount, bgImage, text, flags );
						itemCount++;
					}
					else
					{
						// hidden item
						readValue( -8 );
						tmp = readValue( 2 );
						// Skips a hidden item's record after its 8 fixed bytes (text id, image id,
						// screen, action). That is one slot byte plus two bytes per variant, only
						// when variants exist: 3 variants give 3 * 2 + 1 = 7 bytes, none give 0.
						// The extra values follow.
						readValue( -( ( tmp * 2 + Math.min( 1, tmp ) ) ) ); // additional actions
						tmp = readValue( 2 );
						readValue( -tmp );
					}
				}
			}
			
			// purchase and unlock items
			if( RecordStorage.getScreen() == 4
					&& UnlockScreen.gameMode != 1 )
			{
				// The purchase and unlock rows take fixed rows 4 to 6 with actions 200, 300 and
				// 400, which performAction hands to UnlockScreen. itemCount grows by 2, or by 3
				// with the unlock row, so scrolling can reach them.
				Image[] imgs = MicroUI.getImages();
				itemCount += 2;
				MicroUI.setItem(
						4,
						imgs[1],
						UnlockScreen.purchaseTitle,
						0 );
				menuItems[4][7] = 0;
				menuItems[4][2] = 200;
				
				MicroUI.setItem(
						5,
						imgs[2],
						UnlockScreen.purchaseHelp,
						0 );
				menuItems[5][7] = 0;
				menuItems[5][2] = 300;
				
				if( UnlockScreen.gameMode == 0
						|| UnlockScreen.gameMode == -1 )
				{
					itemCount += 1;
					MicroUI.setItem(
							6,
							imgs[3],
							UnlockScreen.unlockPrompt,
							0 );
					menuItems[6][7] = 0;
					menuItems[6][2] = 400;
				}
			}
		}
		else
		{
			// Text and entry screens use row 0 only: its target is the forward link and its action
			// comes from the data.
			String inputTitle = null;
			
			// get menu data
			if( screenType == 3 )
			{
				inputCommand = new Command(
						ResourceReader.readText( 176 ),
						Command.CANCEL,
						1 );
				// The data names which stored name to edit and the input mode.
				inputField = readValue( 2 );
				inputMode = readValue( 2 );
				String def = RecordStorage.getName( inputField );
				inputBuffer = new StringBuffer();
				if( def != null )
				{
					inputBuffer.append( def );
				}
				inputTitle = inputBuffer.toString(); // set default name if exist
				// Marks an edit as pending, so the next logicUpdate with a zero timer redraws the
				// box.
				inputPending = false;
			}
			else if( screenType == 1 )
			{
				inputTitle = ResourceReader.readText( readValue( 3 ) );
			}
			
			menuItems[0][7] = 0;
			menuItems[0][1] = menuScreenId;
			menuItems[0][2] = readValue( 2 );
			
			// extra actions
			tmp = readValue( 2 );
			menuItems[0][5] = tmp;
			actionParams = new int[tmp * 2];
			// Extra values fill actionParams from index 0, matching row 0's column 6, which stays
			// 0.
			for( int i = 0; i < tmp; i++ )
			{
				actionParams[i] = readValue( 2 );
			}
			
			MicroUI.beginText(
					bgImage,
					title,
					color,
					0,
					0,
					-1,
					-1,
					null );
			MicroUI.setText( inputTitle );
		}
		
		try
		{
			resourceStream.close();
		}
		catch( Exception e )
		{}
		
		// Restoring the saved cursor lands a returning user on the item they left. performAction's
		// bit 0 clears the saved cursor before following a link, while Back reloads keep it.
		resourceStream = null;
		
		// restore the saved cursor
		RecordStorage.cursor = RecordStorage.savedCursors[RecordStorage
				.getScreen() - 1];
		
		refreshCommands();
		MicroUI.scroll( 0 );
	}
	
	/**
	 * Each command is removed before it may be re-added under the current rule. commands must be
	 * non-null, and on a text box inputBuffer too.
	 */
	private void refreshCommands()
	{
		if( inputCommand != null )
		{
			screenManager.removeSoftKey( inputCommand );
		}
		for( int i = 0; i < commands.length; i++ )
		{
			screenManager.removeSoftKey( commands[i] );
			// While a text box holds text, Back commands are withheld and the delete command takes
			// their place. An empty box shows all commands.
			if( ( screenType != 3 || inputBuffer.length() == 0 ) // unfilled text box
					|| commands[i].getCommandType() != Command.BACK )
			{
				screenManager.setSoftKey( commands[i], null );
			}
		}
		if( screenType == 3 && inputBuffer.length() != 0 )
		{
			screenManager.setSoftKey( inputCommand, null ); // add the input command to the text box
		}
	}
	
	/**
	 * Values 200, 300 and 400 go to UnlockScreen. Any other action is read bit by bit from bit 7
	 * down; the case for each set bit runs and the bit is subtracted. Bit 5 stores extra slot
	 * values, bit 2 cycles the variant by actionDelta, bit 1 queues mode 4, and bit 0 opens the
	 * item's target. Action 33 therefore stores the values, then follows the link. Bits 3, 4, 6
	 * and 7 do nothing.
	 */
	public final void performAction( int action )
	{
		int level;
		switch( action )
		{ // purchase and unlock requests
			case 200:
			case 300:
			case 400:
				UnlockScreen.instance.handleRequest( action );
			return;
			default:
		}
		
		// code is 2 to the power i, built by shifting. For actions below 256, action >= code tests
		// bit i, because the higher bits were already subtracted.
		for( int i = 7; i >= 0; i-- )
		{
			int code = 1;
			for( int j = 0; j < i; j++ )
			{
				code = code << 1;
			}
			if( action >= code )
			{
				// Every bit acts on the row under the cursor, which is row 0 on text and entry
				// screens.
				level = menuItems[RecordStorage.cursor][1];
				System.out.println( "menulogic action menu:" + i );
				switch( i )
				{
					case 2 :
						// Steps the slot value by actionDelta modulo the variant count, wrapping
						// below zero to the last variant. With 3 variants, 2 + 1 gives 0, and 0 -
						// 1 gives -1, which becomes 2. The item's label is then swapped for that
						// variant's entry in itemNames.
						int value = ( RecordStorage
								.getSlotA( menuItems[RecordStorage.cursor][0] ) + actionDelta ) % menuItems[RecordStorage.cursor][3];
						if( value < 0 )
						{
							value = menuItems[RecordStorage.cursor][3] - 1;
						}
						RecordStorage.setSlotA(
								menuItems[RecordStorage.cursor][0],
								value );
						
						MicroUI.setItem(
								RecordStorage.cursor,
								null,
								itemNames[menuItems[RecordStorage.cursor][4] + value],
								0 );
						MicroUI.scroll( 0 );
					break;
					
					case 5 :
						int count = menuItems[RecordStorage.cursor][5];
						int paramStart = menuItems[RecordStorage.cursor][6];
						
						// count is the number of stored ints, read as count / 2 slot and value
						// pairs.
						for( int t = 0; t < count; t += 2 )
						{
							RecordStorage.setSlotA(
									actionParams[paramStart + t],
									actionParams[paramStart + t + 1] );
						}
					break;
					
					case 0 :
						// Clears the target's saved cursor, so the linked screen opens at its
						// first item.
						RecordStorage.savedCursors[level - 1] = 0;
						loadScreen( level );
					break;
					
					case 1 :
						// Mode 4 is applied later by modeUpdate, not here.
						modeValue = 4;
						needsRefresh = true;
					break;
					
				}
				action -= code;
			}
		}
	}
	
	/**
	 * Drops back to level 0, then follows the forward link for 1 or the back link for 2. Other
	 * codes only reset the level.
	 */
	public final void handleMenuKey( int keyCode )
	{
		RecordStorage.setLevel( 0 );
		
		switch( keyCode )
		{
			case 1:
				loadScreen( menuScreenId );
			return;
			
			case 2:
				loadScreen( backScreenId );
			return;
		}
	}
	
	/**
	 * Applies a level change queued by loadScreen or performAction. MicroUI is reset before the
	 * new level is set, and the flag is cleared so this runs once.
	 */
	public final void modeUpdate()
	{
		if( needsRefresh )
		{
			MicroUI.reset();
			RecordStorage.setLevel( modeValue );
			needsRefresh = false;
		}
	}
	
	public final void modeActivated()
	{}
	
	/**
	 * Consumes the input flags in a fixed order: text box commit, pending build, scroll, value
	 * change, select, back. The build comes first and clears queued scroll, value and select
	 * input, so nothing queued earlier acts on the new screen.
	 */
	public final void logicUpdate( int deltaTime, int currentTime )
	{
		// text box input: commit the pending character once the timer runs out
		idleTimer -= deltaTime;
		idleTimer = Math.max( 0, idleTimer );
		// Runs once per edit, because inputPending becomes true here and is cleared by the next
		// key. Resetting lastKey makes the next press of the same digit start a new character
		// instead of cycling.
		if( idleTimer == 0 && !inputPending && screenType == 3
				&& inputBuffer.length() < 20 )
		{
			lastKey = -1;
			if( inputMode == 0 )
			{
				MicroUI.setText( inputBuffer.toString() + "_" );
			}
			else
			{
				MicroUI.setText( inputBuffer.toString() ); // numbers
			}
			MicroUI.scroll( 0 );
			
			inputPending = true;
		}
		
		if( pendingBuild )
		{
			buildMenu();
			pendingBuild = false;
			scrollDelta = 0;
			actionDelta = 0;
			selectPressed = false;
		}
		
		if( scrollDelta != 0 )
		{
			// On a menu, a move that would leave 0 to itemCount - 1 is ignored: with 5 items and
			// the cursor on 4, scrolling down does nothing. An accepted position is saved for this
			// screen.
			if( screenType == 0 )
			{
				// scroll menu items
				if( RecordStorage.cursor + scrollDelta >= 0
						&& RecordStorage.cursor + scrollDelta < itemCount )
				{
					RecordStorage.cursor += scrollDelta;
					MicroUI.scroll( scrollDelta );
					RecordStorage.savedCursors[RecordStorage.getScreen() - 1] = RecordStorage.cursor;
				}
			}
			else if( screenType == 2 && scrollDelta == 1 && MicroUI.isFinished() )
			{
				// moved past the end of the text
				MicroUI.reset();
				loadScreen( backScreenId );
			}
			else
			{
				// scroll text
				MicroUI.scroll( scrollDelta );
			}
			scrollDelta = 0;
		}
		if( actionDelta != 0 )
		{
			// cursor may come from a saved cursor, hence the bound check. Only items whose action
			// is exactly 4 and whose state is 0 change value.
			if( screenType == 0 && RecordStorage.cursor < menuItems.length
					&& menuItems[RecordStorage.cursor][2] == 4
					&& menuItems[RecordStorage.cursor][7] == 0 )
			{
				// change the value of menu item (if present)
				performAction( 4 );
			}
			actionDelta = 0;
		}
		// Select closes a text page. On the language screen it stores the cursor as the language
		// in slot 2. On other screens it acts only on rows in state 0.
		if( selectPressed )
		{
			selectPressed = false;
			if( screenType == 2 )
			{
				MicroUI.reset();
				loadScreen( backScreenId );
			}
			else
			{
				
				if( RecordStorage.getScreen() == 20 ) // language screen
				{
					// Select the game language
					RecordStorage.setSlotA( 2, RecordStorage.cursor );
					MicroUI.reset();
					loadScreen( menuScreenId );
				}
				else if( menuItems[RecordStorage.cursor][7] == 0 )
				{
					if( menuItems[RecordStorage.cursor][2] == 4 )
					{
						// Action 4 cycles by actionDelta, which is already zero after a select
						// key. It is therefore set to 1 for this call and cleared afterwards.
						actionDelta = 1;
						performAction( menuItems[RecordStorage.cursor][2] );
						actionDelta = 0;
					}
					else
					{
						performAction( menuItems[RecordStorage.cursor][2] );
					}
				}
			}
		}
		if( commandPressed )
		{
			// Leaving screen 11 sets the shared skipRightSoftKey flag before the back link loads.
			if( RecordStorage.getScreen() == 11 )
			{
				DCMiniGolfLasVegas.skipRightSoftKey = true;
			}
			
			loadScreen( backScreenId ); // back
			commandPressed = false;
		}
	}
	
	/**
	 * All drawing is delegated to MicroUI, which holds the menu or text set up by buildMenu.
	 * forcedRepaint is not used.
	 */
	public final void doDraw( Graphics g, boolean forcedRepaint )
	{
		// draw menu frame
		MicroUI.paint( g );
	}
	
	/**
	 * On a text box, keys edit the buffer at once. Elsewhere they only queue a scroll, value
	 * change or select for logicUpdate. The digits 2, 8, 5, 4 and 6 match the game actions up,
	 * down, fire, left and right; *, # and the other digits are ignored.
	 */
	public final void keyWasPressed( int keyCode, int action )
	{
		if( screenType == 3 ) // text box for text input
		{
			if( keyCode >= '0' && keyCode <= '9' )
			{
				int k = keyCode - '0';
				if( inputMode == 1 )
				{
					appendChar( (char)( '0' + k ) );
				}
				else
				{
					// In letter mode, a repeat of the same key replaces the last character with
					// the next one in that key's set, wrapping: a 4-character set at charIndex 3
					// moves to 0. A different key, or the same key after the timer cleared
					// lastKey, appends the set's first character.
					if( k == lastKey && inputBuffer.length() > 0 )
					{
						charIndex = ( charIndex + 1 )
								% digitLabels[k].length();
						inputBuffer.setCharAt(
								inputBuffer.length() - 1,
								digitLabels[k].charAt( charIndex ) );
						RecordStorage.setName(
								inputField,
								inputBuffer.toString() );
					}
					else
					{
						charIndex = 0;
						appendChar( digitLabels[k].charAt( charIndex ) );
					}
				}
				// The first character swaps the Back commands for the delete command.
				if( inputBuffer.length() == 1 )
				{
					refreshCommands();
				}
				lastKey = k;
				// Allows 1200 ms to press the same key again before logicUpdate commits the
				// character.
				idleTimer = 1200;
				MicroUI.setText( inputBuffer.toString() );
				MicroUI.scroll( 0 );
			}
			else if( keyCode == Canvas.KEY_POUND
					|| keyCode == Canvas.KEY_NUM8
					|| action == Canvas.DOWN )
			{
				// Commits at once, because the next logicUpdate sees a zero timer with an edit
				// pending.
				idleTimer = 0; // close editing mode
				lastKey = -1;
			}
			inputPending = false;
			if( keyCode == -8 )
			{ // if user press the 'delete' key
				if( screenType == 3 && inputBuffer.length() != 0 )
				{
					appendChar( (char)0 );
					return;
				}
			}
		}
		else
		{
			if( keyCode == '2' )
			{
				scrollDelta = -1;
			}
			else if( keyCode == '8' )
			{
				scrollDelta = 1;
			}
			else if( keyCode == '5' )
			{
				selectPressed = true;
			}
			else if( keyCode == '4' )
			{
				actionDelta = -1;
			}
			else if( keyCode == '6' )
			{
				actionDelta = 1;
			}
			else if( keyCode < '0' || keyCode > '9' )
			{
				if( keyCode != Canvas.KEY_POUND
						&& keyCode != Canvas.KEY_STAR ) // 0-9,*,#
				{
					if( action == Canvas.UP )
					{
						scrollDelta = -1;
					}
					else if( action == Canvas.DOWN )
					{
						scrollDelta = 1;
					}
					else if( action == Canvas.FIRE )
					{
						selectPressed = true;
					}
					else if( action == Canvas.LEFT )
					{
						actionDelta = -1;
					}
					else if( action == Canvas.RIGHT )
					{
						actionDelta = 1;
					}
				}
			}
		}
	}
	
	public final void keyWasRepeated( int keyCode, int action )
	{
	}
	
	public final void keyWasReleased( int keyCode, int action )
	{}
	
	/**
	 * CANCEL deletes from a non-empty text box, and EXIT queues mode 4 through action 2. BACK
	 * queues a return on types 0, 1 and 3, and OK queues a select. Other commands do nothing.
	 */
	public final void doCommandAction( Command cmd )
	{
		switch( cmd.getCommandType() )
		{
			case Command.CANCEL : // delete a character (input mode)
				if( screenType == 3 && inputBuffer.length() != 0 )
				{
					appendChar( (char)0 );
					return;
				}
			break;
			case Command.EXIT :
				performAction( 2 );
			break;
			case Command.BACK : // back
				if( screenType == 0 || screenType == 1 || screenType == 3 )
				{
					commandPressed = true;
					return;
				}
			break;
			case Command.OK : // ok on softkey
				selectPressed = true;
				return;
		}
	}
	
	/**
	 * Maps hitTest results: -2 queues a scroll down, -3 a scroll up and -4 a select, while -1 does
	 * nothing. Any other value is an item index; it becomes the cursor and is selected.
	 */
	public final void pointerWasPressed( int x, int y )
	{
		int item = MicroUI.hitTest( x, y );
		if( item == -2 )
		{
			scrollDelta = 1;
		}
		else if( item == -3 )
		{
			scrollDelta = -1;
		}
		else if( item == -4 )
		{
			selectPressed = true;
		}
		else if( item != -1 )
		{
			RecordStorage.cursor = item;
			selectPressed = true;
		}
	}
	
	public final void pointerWasReleased( int x, int y )
	{}
	
	/**
	 * A downward drag on a finished text page is ignored, because a scroll past the end in
	 * logicUpdate would close the page.
	 */
	public final void pointerWasDragged( int direction, int x, int y )
	{
		// 1 is up, 2 is down.
		switch( direction )
		{
			case 1:
				scrollDelta = -1;
			return;
			
			case 2:
				if( screenType != 2 || !MicroUI.isFinished() )
				{
					scrollDelta = 1;
				}
			break;
			
			default:
				return;
		}
	}
	
	/**
	 * Char 0 deletes the last character, so callers must check that the buffer is not empty. Other
	 * characters are appended up to 20; after that the last one is replaced. The result is stored
	 * as the name in inputField each time, and emptying the buffer brings the Back commands back.
	 */
	private void appendChar( char chIn )
	{
		if( chIn == 0 )
		{
			inputBuffer.deleteCharAt( inputBuffer.length() - 1 );
			inputPending = false;
			if( inputBuffer.length() == 0 )
			{
				refreshCommands();
			}
		}
		else if( inputBuffer.length() < 20 )
		{
			inputBuffer.append( chIn );
		}
		else
		{
			inputBuffer.setCharAt( inputBuffer.length() - 1, chIn );
		}
		RecordStorage.setName( inputField, inputBuffer.toString() );
	}
	
	/**
	 * Reads from the shared stream by format: 1 signed byte, 2 unsigned byte, 3 signed short, 4
	 * int. A negative format skips that many bytes and returns 0. Read failures are swallowed and
	 * return 0, so a truncated block yields zeros.
	 */
	private static int readValue( int fmt )
	{
		int n = 0;
		try
		{
			switch( fmt )
			{
				case 1 :
					n = resourceStream.readByte();
				break;
				case 2 :
					n = resourceStream.readUnsignedByte();
				break;
				case 3 :
					n = resourceStream.readShort();
				break;
				case 4 :
					n = resourceStream.readInt();
				break;
				default :
					resourceStream.skipBytes( -fmt );
			}
		}
		catch( Exception e )
		{}
		return n;
	}
	
	/**
	 * Type 1 overrides the forward link, and any other type overrides the back link.
	 */
	public final void setParam( int paramType, int val )
	{
		switch( paramType )
		{
			case 1 :
				menuScreenId = val;
			break;
			
			default :
				backScreenId = val;
		}
	}
}
