/*
 * Full-screen game canvas that shows a splash image for its first four paints, then hands painting
 * to the midlet and draws soft-key labels along the bottom edge. Key and pointer events go on to
 * the midlet, except the two soft-key codes, which fire the stored left or right command instead.
 * setSoftKey and removeSoftKey sort commands into a left or right slot by type, and drawSoftKeys
 * reads those slots on every main-screen paint. Key, pointer and paint forwarding swallow any
 * Throwable, so a failure in the midlet does not escape those callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements CommandListener {
  public GameMIDlet  midlet          = null;
  private Command    leftCommand     = null;
  private Command    rightCommand    = null;
  private Image      leftImage       = null;
  private Image      rightImage      = null;
  private Font       font;
  /**
   * Counts splash paints: values 0 to 3 show the splash, and 4 switches to the main screen, after
   * which it stops growing.
   */
  private byte       splashFrames    = 0;
  /**
   * Code of the key currently held, or 0xff when none is held; showNotify uses it to send a
   * release the platform did not deliver.
   */
  private int        lastKey         = 0xff;
  /**
   * Where the last drag step was handed on.
   */
  private int        dragY           = 0;

  public GameScreen() {
    // Passing false keeps key events flowing to keyPressed and the other key callbacks instead of
    // suppressing game-key events.
    super(false);
    setFullScreenMode(true);
    // This one small bold monospace font sets both the height of the soft-key strip and the size
    // of one drag step.
    this.font = Font.getFont(Font.FACE_MONOSPACE,
        Font.STYLE_BOLD,
        Font.SIZE_SMALL);
  }

  public final void paint(Graphics g) {
    /*** Display Splash-Screen before showing the Main Screen ****/
    if (splashFrames < 4) {
      try {
        if (splashFrames == 0) {
          g.setColor(0xffffff);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.drawImage(Image.createImage("/samsung.png"),
              getWidth() / 2,
              getHeight() / 2,
              Graphics.VCENTER | Graphics.HCENTER);
        }

        else {
          g.setColor(0xffffff);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.drawImage(Image.createImage("/samsung.png"),
              getWidth() / 2,
              getHeight() / 2,
              Graphics.VCENTER | Graphics.HCENTER);
          Thread.sleep(1000);
        }
      }

      catch (Exception e) {
      }
      // Counted even if loading the image throws, so the splash still ends after four paints.
      splashFrames++;
    }
    /********* Display Main Start Screen ***********/
    else {
      try {
        // Soft keys are drawn after the midlet so their labels stay on top of the game picture.
        midlet.draw(g);
        drawSoftKeys(g);
      }

      catch (Throwable e) {
      }
    }
  }

  public final void keyPressed(int keyCode) {
    lastKey = keyCode;
    try {
      // -6 fires the left command and -7 the right one; neither reaches midlet.keyPressed, and
      // nothing happens if that slot is empty.
      if (keyCode == -6) {
        if (leftCommand != null) {
          midlet.commandAction(leftCommand);
        }
      }

      else if (keyCode == -7) {
        if (rightCommand != null) {
          midlet.commandAction(rightCommand);
        }
      }

      else {
        midlet.keyPressed(keyCode);
      }
    }

    catch (Throwable e) {
    }
  }

  public final void keyRepeated(int keyCode) {
    try {
      // Soft-key repeats are dropped entirely.
      if (keyCode != -6 && keyCode != -7) {
        midlet.keyRepeated(keyCode);
      }
    }

    catch (Throwable e) {
    }
  }

  public final void keyReleased(int keyCode) {
    // Cleared before forwarding, so a release generated by showNotify is not sent a second time.
    lastKey = 0xff;
    try {
      if (keyCode != -6 && keyCode != -7) {
        midlet.keyReleased(keyCode);
      }
    }

    catch (Throwable e) {
    }
  }

  public final void pointerPressed(int x, int y) {
    // Starts a new drag reference, so pointerDragged measures movement from the touch point.
    dragY = y;
    try {
      midlet.pointerPressed(x, y);
    }

    catch (Throwable e) {
    }
  }

  public final void pointerReleased(int x, int y) {
    try {
      midlet.pointerReleased(x, y);
    }

    catch (Throwable e) {
    }
  }

  /**
   * Every font height of vertical movement is handed on as one drag, direction first: 1 up, 2
   * down.
   */
  public final void pointerDragged(int x, int y) {
    // Example with a 12-pixel font and dragY 100: y 88 gives direction 1 and moves dragY to 88,
    // while y 95 gives nothing, so small moves add up until a full step is reached.
    int direction = 0;
    if (y <= dragY - font.getHeight()) {
      direction = 1;
    }

    else if (y >= dragY + font.getHeight()) {
      direction = 2;
    }
    try {
      if (direction != 0) {
        // The reference moves only when a step is sent, so slow drags are not lost.
        dragY = y;
        midlet.pointerDragged(direction, x, y);
      }
    }

    catch (Throwable e) {
    }
  }

  public final void hideNotify() {
  }

  public final void showNotify() {
    System.out.println("showNotify Event");
    /**
     * some phones do not generate a keyReleased event when leaving from a
     * fullscreen application to another application. we have to generate the
     * keyReleased event ourselves.
     */

    if (lastKey != 0xff) {
      // keyReleased resets lastKey to 0xff, so this runs at most once per held key.
      keyReleased(lastKey);
    }
  }

  public final void show(boolean repaint) {
    // With false the call does nothing, and this canvas is not made current.
    if (repaint) {
      Display.getDisplay(midlet).setCurrent(this);
    }
  }

  public final void setSoftKey(Command cmd, Image img) {
    // The command type picks the side: SCREEN, OK, HELP and ITEM go left, and BACK, CANCEL, STOP
    // and EXIT go right. Other types are ignored, and a later command for a side replaces the
    // earlier one.
    switch (cmd.getCommandType()) {
    case Command.SCREEN:
    case Command.OK:
    case Command.HELP:
    case Command.ITEM:
      leftCommand = cmd;
      leftImage = img;
      break;
    case Command.BACK:
    case Command.CANCEL:
    case Command.STOP:
    case Command.EXIT:
      rightCommand = cmd;
      rightImage = img;
      break;
    default:
    }
  }

  public final void removeSoftKey(Command cmd) {
    // Clears the whole slot for the command's side, whatever command is stored there, not only
    // cmd.
    switch (cmd.getCommandType()) {
    case Command.SCREEN:
    case Command.OK:
    case Command.HELP:
    case Command.ITEM:
      leftCommand = null;
      leftImage = null;
      break;
    case Command.BACK:
    case Command.CANCEL:
    case Command.STOP:
    case Command.EXIT:
      rightCommand = null;
      rightImage = null;
      break;
    default:
    }
  }

  private void drawSoftKeys(Graphics g) {
    int x1, x2;
    int fontH = font.getHeight();
    int dy = GameMIDlet.sm_screenHeight - 2;

    // Limits drawing to a bottom strip fontH + 6 tall, for example 18 pixels with a 12-pixel font.
    g.setClip(0, GameMIDlet.sm_screenHeight - (fontH + 2 + 4),
        GameMIDlet.sm_screenWidth,
        fontH + 2 + 4);
    g.setFont(font);

    if (leftCommand != null) {
      // A set skip flag is cleared and the method returns at once, so that one paint draws neither
      // soft key.
      if (DCMiniGolfLasVegas.skipSoftKeys == true) {
        System.out.println("print return");
        DCMiniGolfLasVegas.skipSoftKeys = false;
        return;
      }
      if (leftImage != null) {
        x1 = x2 = 2;
        g.drawImage(leftImage, x1, dy, Graphics.BOTTOM | Graphics.LEFT);
      }

      else {
        x1 = x2 = 0;
        int textY = dy - 1;

        g.setColor(0x000000);
        // Four black copies offset one pixel left, up, right and down, then a white copy on top,
        // give an outlined label that is readable on any background.
        g.drawString(leftCommand.getLabel(), x2 + 2, textY, Graphics.BOTTOM
            | Graphics.LEFT);
        g.drawString(leftCommand.getLabel(), x2 + 3, textY - 1, Graphics.BOTTOM
            | Graphics.LEFT);
        g.drawString(leftCommand.getLabel(), x2 + 4, textY, Graphics.BOTTOM
            | Graphics.LEFT);
        g.drawString(leftCommand.getLabel(), x2 + 3, textY + 1, Graphics.BOTTOM
            | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(leftCommand.getLabel(), x2 + 3, textY, Graphics.BOTTOM
            | Graphics.LEFT);
      }
    }
    if (rightCommand != null) {
      // This return skips only the right key, because the left one is already drawn.
      if (DCMiniGolfLasVegas.skipRightSoftKey == true) {
        System.out.println("print return");
        DCMiniGolfLasVegas.skipRightSoftKey = false;
        return;
      }
      if (rightImage != null) {
        x2 = GameMIDlet.sm_screenWidth - 2;
        g.drawImage(rightImage, x2, dy, Graphics.BOTTOM | Graphics.RIGHT);
      }

      else {
        x2 = GameMIDlet.sm_screenWidth - 2;
        // Right-hand text sits one pixel higher, like textY on the left.
        dy -= 1;

        g.setColor(0x000000);
        g.drawString(rightCommand.getLabel(),
            x2 - 1,
            dy,
            Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightCommand.getLabel(),
            x2,
            dy - 1,
            Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightCommand.getLabel(),
            x2 + 1,
            dy,
            Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightCommand.getLabel(),
            x2,
            dy + 1,
            Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xffffff);
        g.drawString(rightCommand.getLabel(),
            x2,
            dy,
            Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // Commands from the LCDUI listener take the same path as soft-key presses, without the
    // Displayable.
    midlet.commandAction(c);
  }

}
//End of canvas class
