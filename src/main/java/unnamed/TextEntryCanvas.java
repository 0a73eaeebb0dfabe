/*
 * Shows a full-screen prompt for a short numeric code and passes soft-key presses to its
 * UnlockScreen. The three-argument constructor sizes the layout from the canvas, wraps the prompt
 * into lines with wrapText, and starts a thread whose only work is one repaint. keyPressed edits
 * the public text field and calls verifyPin or resumeGame on the listener. paint draws the prompt
 * header, the entry box and the soft-key labels.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextEntryCanvas extends Canvas implements Runnable
{
	private int				maxInputLength	= 6;
	private int				topColor		= 0x979797;
	private int				bottomColor		= 0x2681c0;
	private int				textColor		= 0x0c1820;
	private Font			font			= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
	private int				highlightColor	= 0xe5eef4;
	private int				borderColor		= 0;
	private int				cursorColor		= 0;
	private Font			smallFont		= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	/**
	 * Defaults kept when the canvas reports a width of 0; otherwise the constructor replaces them.
	 */
	private int				canvasWidth		= 240;
	private int				canvasHeight	= 320;
	/**
	 * A sixth of the large font height, drawn as the band under the header.
	 */
	private int				lineHeight		= ( font.getHeight() ) / 6;
	private int				marginX			= 50;
	private int				spacing			= 2;
	private int				boxWidth		= canvasWidth - marginX * 2;
	private int				boxHeight		= smallFont.getHeight();
	private int				wrapWidth		= canvasWidth;
	private int				lineSpacing		= font.getHeight() + font.getHeight() / 3;
	private String[]		lines			= null;
	public String			text			= "";
	private String			leftLabel		= "";
	private String			rightLabel		= "";
	private UnlockScreen	listener		= null;
	
	public TextEntryCanvas()
	{
		
	}
	
	/**
	 * The entry box is as wide as nine "A" characters in the small font and is centred by marginX.
	 * The prompt is trimmed and wrapped to the full width; if wrapText returns null, the whole
	 * prompt becomes a single line.
	 */
	public TextEntryCanvas( String txt, String defValue, UnlockScreen parent )
	{
		listener = parent;
		setFullScreenMode( true );
		text = defValue;
		int width = getWidth();
		int height = getHeight();
		if( width > 0 )
		{
			canvasWidth = width;
			canvasHeight = height;
			boxWidth = smallFont.stringWidth( "AAAAAAAAA" );
			boxHeight = smallFont.getHeight();
			wrapWidth = canvasWidth;
			lineSpacing = font.getHeight() + ( font.getHeight() / 3 );
			marginX = ( canvasWidth - boxWidth ) / 2;
		}
		
		txt = txt.trim();
		
		lines = wrapText( txt, wrapWidth, font );
		
		if( lines == null )
		{
			lines = new String[1];
			lines[0] = txt;
		}
		Thread t = new Thread( this );
		t.start();
	}
	
	public final void setSoftKeyLabels( String leftLabel, String rightLabel )
	{
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}
	
	/**
	 * threading
	 */
	public final void run()
	{
		repaint();
	}
	
	/**
	 * called when a key is pressed in the middle of text box
	 */
	public final void keyPressed( int key )
	{
		// Every key ends with repaint followed by serviceRepaints, so the box shows the new text
		// before the next key is handled.
		if( text == null )
		{
			text = "";
		}
		// Key codes '0' to '9' append key-48, so '7' appends "7". Input stops at maxInputLength,
		// 6 characters.
		if( key >= 48 && key <= 57 )
		{
			if( text.length() < maxInputLength )
			{
				text = text + ( key - 48 ) + "";
			}
		}
		else if( key == -8 )
		{
			if( text.length() > 0 )
			{
				text = text.substring( 0, text.length() - 1 );
			}
		}
		else if( key == -6 ) // left selector key command event
		{
			listener.verifyPin( );
		}
		else if( key == -7 ) // right selector key command event
		{
			listener.resumeGame( );
		}
		repaint();
		serviceRepaints();
	}
	
	/**
	 * paint text entry canvas
	 */
	public final void paint( Graphics g )
	{
		// Layout from the top: a topColor gradient header sized to the prompt lines, a band of
		// lineHeight, a light fill, the entry box a third of the canvas height below the header,
		// and a soft-key bar. With an 18-pixel font and 3 lines, lineSpacing is 24, the header is
		// 24 / 6 + 54 = 58 pixels, and scrollOffset is 61. The local boxHeight is the header
		// height, not the entry box field.
		int scrollOffset = 0;
		g.setFont( font );
		g.setColor( textColor );
		
		if( lines != null )
		{
			int boxHeight = lineSpacing / 6 + font.getHeight() * lines.length;
			
			drawGradient( g, topColor, 0, 0, wrapWidth, boxHeight );
			drawGradient( g, bottomColor, 0, boxHeight, wrapWidth, lineHeight );
			
			g.setColor( 0x544545 );
			g.drawLine( 0, boxHeight - 2, wrapWidth, boxHeight - 2 );
			g.drawLine( 0, boxHeight - 1, wrapWidth, boxHeight - 1 );
			
			scrollOffset = boxHeight + lineHeight;
			
			g.setColor( textColor );
			for( int j = 0; j < lines.length; j++ )
			{
				g.drawString(
						lines[j],
						canvasWidth / 2,
						( lineSpacing / 10 ) + ( font.getHeight() * j ),
						Graphics.HCENTER | Graphics.TOP );
			}
		}
		g.setColor( highlightColor );
		g.fillRect( 0, scrollOffset, canvasWidth, canvasHeight - scrollOffset );
		drawGradient( g, topColor, marginX, scrollOffset + spacing
				+ ( canvasHeight / 3 ), marginX + boxWidth, boxHeight );
		g.setColor( borderColor );
		g.drawRect( marginX, scrollOffset + spacing + ( canvasHeight / 3 ), boxWidth, boxHeight );
		g.setFont( smallFont );
		g.setColor( cursorColor );
		if( text != null )
		{
			g.drawString(
					text,
					canvasWidth / 2,
					scrollOffset + spacing + ( canvasHeight / 3 ),
					Graphics.HCENTER | Graphics.TOP );
		}
		
		// drawing menu
		int h = font.getHeight();
		g.setFont( font );
		
		g.setColor( 0x2681c0 );
		g.fillRect(
				0,
				getHeight() - ( h + 4 ),
				getWidth(),
				h + 4 );
		g.setColor( 0xffffff );
		g.drawString(
				leftLabel,
				2,
				getHeight() - ( h + 2 ),
				Graphics.TOP | Graphics.LEFT );
		g.drawString(
				rightLabel,
				getWidth() - 2,
				getHeight() - ( h + 2 ),
				Graphics.TOP | Graphics.RIGHT );
		
	}
	
	/**
	 * linear gradient fill
	 */
	private void drawGradient(
			Graphics g,
			int startColor,
			int x,
			int y,
			int width,
			int height )
	{
		// Splits startColor into red, green and blue, then draws height + 1 rows from the bottom
		// up. Each row adds 3 to every channel, capped at 255, so the top row is brightest: a
		// channel of 100 over height 10 gives 103 at the bottom and 133 at the top. width is the
		// right end x of each line, so the box call passes marginX + boxWidth.
		int gR, gG, gB;
		int rIn = startColor / 256 / 256 % 256;
		int gIn = startColor / 256 % 256;
		int bIn = startColor % 256;
		gR = gG = gB = 0;
		int i = height;
		for( ; i >= 0; i-- )
		{
			rIn += 3;
			gIn += 3;
			bIn += 3;
			if( rIn > 255 )
			{
				rIn = 255;
			}
			if( gIn > 255 )
			{
				gIn = 255;
			}
			if( bIn > 255 )
			{
				bIn = 255;
			}
			g.setColor( rIn, gIn, bIn );
			g.drawLine( x, y + i, width, y + i );
		}
	}
	
	/**
	 * parsing string
	 */
	public static final String[] wrapText( String s, int width, Font font )
	{
		// Builds lines character by character, using the default font when font is null. '%'
		// forces a break, and a line also ends when its width passes width - 14 or at the last
		// character. A break inside a word steps back to the last space: "Hello world" breaking at
		// the "r" yields "Hello" and restarts at "world". Lines are trimmed, at most 60 fit, and
		// any exception returns null.
		Font f = Font.getFont( 0, 0, 0 );
		if( font != null )
		{
			f = font;
		}
		
		try
		{
			String[] wrapTxt = new String[60];
			String partial = "";
			int i = 0;
			for( int pos = 0; pos < s.length(); pos++ )
			{
				boolean doneFlag = false;
				String subChar = s.substring( pos, pos + 1 );
				if( subChar.equals( "%" ) )
				{
					wrapTxt[i] = partial;
					partial = "";
					++i;
					doneFlag = true;
				}
				else
				{
					partial += subChar;
				}
				if( !doneFlag && ( f.stringWidth( partial ) > width - 14 || pos == s.length() - 1 ) )
				{
					// No step back when the break falls on ?, !, . or a space, at the end of the
					// text, or just before a space.
					if( !subChar.equals( "?" ) && !subChar.equals( "!" ) && !subChar.equals( "." ) && !subChar.equals( " " )
							&& pos < s.length() - 1
							&& !s.substring( pos + 1, pos + 2 ).equals( " " ) )
					{
						for( int j = partial.length() - 1; j >= 0; j-- )
						{
							pos--;
							subChar = partial.substring( j, j + 1 );
							partial = partial.substring( 0, j );
							if( subChar.equals( " " ) )
							{
								// pos moved back once per removed character. Adding 1 leaves it on
								// the space, so the outer loop resumes on the word's first letter,
								// and j = 0 ends the scan.
								pos += 1;
								j = 0;
							}
						}
					}
					wrapTxt[i] = partial;
					partial = "";
					i++;
				}
			}
			String[] toReturn;
			toReturn = new String[i];
			for( int aa = 0; aa < i; aa++ )
			{
				toReturn[aa] = ( wrapTxt[aa] ).trim();
			}
			return toReturn;
		}
		catch( Exception e )
		{
			System.out.println( "parse string err:" + e );
			return null;
		}
	}
}
