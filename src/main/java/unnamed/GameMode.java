/*
 * Declares the callbacks a game mode receives: activation, frame and timed logic updates, drawing
 * with a full-redraw flag, and key, command and pointer events, including drags with a direction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameMode {
   void modeUpdate();

   void modeActivated();

   void logicUpdate(int deltaTime, int currentTime);

   void doDraw(Graphics g, boolean fullRedraw);

   void keyWasPressed(int keyCode, int gameAction);

   void keyWasRepeated(int keyCode, int gameAction);

   void keyWasReleased(int keyCode, int gameAction);

   void doCommandAction(Command command);

   void pointerWasPressed(int x, int y);

   void pointerWasReleased(int x, int y);

   void pointerWasDragged(int direction, int x, int y);
}
