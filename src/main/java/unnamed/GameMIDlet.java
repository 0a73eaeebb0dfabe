/*
 * Runs the game's main loop on its own thread. startApp starts the thread once. run then, on every
 * pass, measures a smoothed frame time, picks the active GameMode from RecordStorage.getLevel(),
 * updates it and repaints, until quitRequested is set. While startUpActive is true, getCurrentMode
 * returns null and the loop instead steps a start-up state machine driven by
 * m_currentStartUpScreen: language choice, then sound choice, then splash or title. Key, pointer
 * and command callbacks go to the current mode, or to the start-up handlers when there is none. On
 * quit, the loop writes slot A 2 back to the "settings" record, calls onShutdown and closes
 * resources.
 */
package unnamed;

import com.priterio.MoMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MoMIDlet implements Runnable, GameMode
{
  public static final int NO_START_UP_SCREEN = -1;

  public static final int MULTI_DEVICE_QUERY_SCREEN = 0;

  public static final int MULTI_LANG_QUERY_SCREEN = 1;

  public static final int SOUND_QUERY_SCREEN = 2;

  public static final int SPLASH_OR_TITLE_SCREEN = 3;

  public static final int SETTINGS_QUERY_SCREEN = 4;

  /**
   * Milliseconds since the last resetFrameTiming, never clamped; it is passed to updates as
   * totalTime.
   */
  private int timeAccumulator = -1;

  /**
   * Wall-clock time of the previous computeSmoothedTicks call.
   */
  private long lastFrameMillis = -1;

  /**
   * Ring position, 0 to 7, of the next frame sample to overwrite.
   */
  private int frameSampleIndex = -1;

  /**
   * The last eight frame durations, each clamped to 500 ms.
   */
  private int[] frameSamples;

  /**
   * Running total of frameSamples, updated with each sample so the average is just this value
   * shifted right by 3.
   */
  private int frameSampleSum = -1;

  /**
   * The mode the loop last updated; draw and the input callbacks read it, so they act on the same
   * mode the loop is driving.
   */
  private GameMode currentMode;

  public GameScreen gameCanvas;

  public MusicPlayer musicPlayer;

  public MenuScreen menuMode;

  public GameplayMode gameplayMode;

  public UnlockScreen m_licenseManager;

  /**
   * Set by destroyApp or by level 4; it ends the loop and triggers the save and shutdown path.
   */
  private boolean quitRequested;

  private boolean started;

  /**
   * Set only by destroyApp, so run does not call notifyDestroyed while the platform is already
   * destroying the app.
   */
  private boolean destroyRequested;

  private boolean finished;

  /**
   * Guards releaseResources so ResourceReader.closeResources runs at most once.
   */
  private boolean resourcesReleased;

  /**
   * True only while doForceRepaint runs; draw passes it to doDraw.
   */
  private boolean forcedRepaint;

  /**
   * True only during doRepaint, so draw ignores paints that the system asks for at other times.
   */
  public boolean m_okToPaint;

  private static Thread loadingBarThread;

  /**
   * Animation step of the loading bar; each tick adds one and wraps from 12 back to 0, so a
   * repaint sees 0 to 11.
   */
  private static int loadingProgress;

  /**
   * Read by the loading-bar thread on every tick; clearing it ends that thread after its current
   * sleep.
   */
  private static boolean loadingActive;

  /**
   * True from startApp until the splash or title step reports that it is done; while set, no
   * GameMode is chosen.
   */
  private boolean startUpActive;

  /**
   * One of the *_SCREEN constants; NO_START_UP_SCREEN means start-up has not begun, or has
   * finished.
   */
  public int m_currentStartUpScreen = -1;

  /**
   * Command picked during start-up, by soft key, tap or fire; the next updateStartUpScreen pass
   * acts on it.
   */
  private Command pendingCommand;

  /**
   * Makes the sound-query soft keys and text screen get built only on the first pass of that step.
   */
  private boolean commandsCreated;

  private Command primaryCommand;

  private Command secondaryCommand;

  private int languageCount;

  public String[] languageNames;

  private boolean languagesLoaded;

  private Thread mainThread;

  public static int sm_screenWidth;
  public static int sm_screenHeight;

  public static GameMIDlet sm_gameMidlet;

  public static UnlockScreen screen;

  /**
   * Value from getPlatform, kept in a static and handed back to setPlatform.
   */
  public static int plat = 0;
  
  /**
   * Switches to game mode 0, then passes 500 to the unlock screen's handleResult.
   */
  public void smsSendEnd(String dst){//sms send end
    setGameMode(0);
    UnlockScreen.instance.handleResult(500);
  }

  public void smsReceiveEnd(String src, String msg){//sms recieve notification
  }

  public void eventAction(int p, String url){//ext event action
    UnlockScreen.instance.handleResult(600);
  }

  public void sendingSMS(){//sending sms
    UnlockScreen.instance.showHelpText();
  }
  
  /**
   * Any Throwable during setup is swallowed, so later fields may stay null, yet the code after the
   * try still registers this instance.
   */
  public GameMIDlet()
  {
    try
    {
      frameSamples = new int[8];
      resetFrameTiming();
      gameCanvas = ScreenFactory.createGameScreen();
      sm_screenWidth = gameCanvas.getWidth();
      sm_screenHeight = gameCanvas.getHeight();
      musicPlayer = ScreenFactory.createMusicPlayer();
      // Music stays off until the sound query confirms it.
      musicPlayer.setEnabled(false);
      menuMode = new MenuScreen(gameCanvas);
      DataInputStream dis = RecordStorage.openInputRecord("settings");
      // A null stream means there is nothing to restore, and slot A 2 keeps its default.
      if (dis != null)
      {
        RecordStorage.setSlotA(2, dis.readInt());
        dis.close();
      }
      RecordStorage.closeStreams();
      ResourceReader.initResources();
      // The language count sizes languageNames and bounds the cursor on the language screen later.
      languageCount = ResourceReader.loadLanguages().length;
      if (languageCount == 1)
      {
        RecordStorage.setSlotB(2, 1);
      }
      MicroUI.loadImages(menuMode.getImageIds());
      RecordStorage.setSlotB(4, 1);
      gameplayMode = ScreenFactory.createGameplayMode();
      gameplayMode.initialize(this, menuMode, gameCanvas);
      RecordStorage.setSlotB(8, 1);
      RecordStorage.setSlotB(9, 1);
      RecordStorage.setSlotB(6, 1);
    }
    catch(Throwable t)
    {
    }

    // Placed after the try so the static reference and the unlock screen exist even when setup
    // failed.
    sm_gameMidlet = this;
    screen = new UnlockScreen();
    screen.gameMode = getGameMode();
    plat = getPlatform();
    setPlatform(plat);
    System.out.println("GameMIDlet load plat:" + plat);
  }

  public static GameMIDlet getGameMidlet(){
    return sm_gameMidlet;
  }

  private void releaseResources()
  {
    if (!resourcesReleased)
    {
      ResourceReader.closeResources();
      resourcesReleased = true;
    }
  }

  /**
   * The started flag makes a second call, for example after pauseApp, skip creating a second loop
   * thread.
   */
  public final void startApp()
  {
    System.out.println("start app");
    try
    {
      if (!started)
      {
        RecordStorage.setSlotB(7, 1);
        startUpActive = true;
        gameCanvas.midlet = this;
        gameCanvas.show(true);
        mainThread = new Thread(this);
        mainThread.start();
        started = true;
      }
    }catch(Throwable t)
    {
     System.out.println("startapp error:"+t); 
    }
  }

  public final void pauseApp()
  {
  }

  /**
   * Shows the canvas again and restarts music with loop count -1, which in MMAPI loops without
   * end.
   */
  public void resumeM()
  {
    gameCanvas.show(true);
    musicPlayer.playTrack(-2147483448, -1);
  }

  /**
   * Sets both flags, then join blocks until run has left its loop and finished saving the
   * settings.
   */
  public final void destroyApp(boolean unconditional)
  {
    try
    {
      destroyRequested = true;
      quitRequested = true;
      if (mainThread != null)
      {
        mainThread.join();
        mainThread = null;
      }
    }
    catch(Throwable t)
    {
    }
  }

  public void run()
  {
    try
    {
      while (!quitRequested && !finished)
      {
        // An explicit GC on every frame, so collection pauses fall between frames rather than
        // inside them.
        System.gc();
        // Runs once per midlet, the first time the unlock screen reports game mode 0.
        if(UnlockScreen.gameMode == 0 && !splashShown){
          splashShown = true;
          screen.handleRequest(700);
        }
        // ms is the average of the last eight frame times; timeAccumulator has just advanced by
        // the raw, unsmoothed time.
        int ms = computeSmoothedTicks();
        this.currentMode = getCurrentMode();
        if (this.currentMode != null)
        {
          this.currentMode.modeUpdate();
          // modeUpdate may change the level, so the mode is looked up again to see whether to
          // switch.
          GameMode nextMode = getCurrentMode();
          if (this.currentMode != nextMode)
          {
            if (nextMode != null)
            {
              nextMode.modeActivated();
              // Timing is reset after activation, so time spent loading the new mode does not
              // count as one long frame.
              resetFrameTiming();
            }
            this.currentMode = nextMode;
          }
          else if (this.currentMode == this.menuMode)
          {
            refreshMenu();
          }

          if (!quitRequested && !finished)
          {
            // When this midlet is itself the mode, logicUpdate below already runs its logic, so
            // onFrameTick is skipped.
            if (this.currentMode != this)
            {
              onFrameTick(ms, timeAccumulator);
            }
            this.currentMode.logicUpdate(ms, timeAccumulator);
            doRepaint();
          }
        }
        else if (startUpActive)
        {
          // A false result means the start-up sequence has just ended, so this frame is not
          // repainted.
          boolean keepStartUpPainting = updateStartUpScreen(ms, timeAccumulator);
          if (!quitRequested && !finished && keepStartUpPainting)
          {
            doRepaint();
          }

        }
        
        try
        {
          Thread.yield();
        }
        catch(Exception ee)
        {
        }
      }

      // Mirrors the constructor: slot A 2 read from "settings" at launch is written back here.
      if (quitRequested)
      {
        musicPlayer.stopAllPlayback();
        DataOutputStream dos = RecordStorage.openOutputRecord("settings");
        dos.writeInt(RecordStorage.getSlotA(2));
        dos.close();
        RecordStorage.closeStreams();
        onShutdown();
        releaseResources();
        if (!destroyRequested)
        {
          notifyDestroyed();
        }
      }
    }
    catch(Throwable t)
    {
    }
  }

  /**
   * serviceRepaints blocks until the paint is done, so draw runs while m_okToPaint is true.
   */
  public void doRepaint()
  {
    m_okToPaint = true;
    // While billingActive is set, a single repaint is skipped and the flag is cleared.
    if(!UnlockScreen.billingActive){
      gameCanvas.repaint();
      gameCanvas.serviceRepaints();
    }else{
      UnlockScreen.billingActive = false;
    }
    m_okToPaint = false;
  }

  public void doForceRepaint()
  {
    this.forcedRepaint = true;
    doRepaint();
    this.forcedRepaint = false;
  }

  public void draw(Graphics g)
  {
    if (!m_okToPaint)
    {
      return;
    }
    if (this.currentMode != null)
    {
      // The overlay is drawn first, so the mode's own drawing lands on top of it; it is skipped
      // when this midlet is the mode.
      if (this.currentMode != this && RecordStorage.ready)
      {
        drawOverlay(g);
      }
      this.currentMode.doDraw(g, this.forcedRepaint);
    }
    else
    {
      if (startUpActive)
      {
        drawStartUpScreen(g);
      }
    }
  }

  public void keyPressed(int keyCode)
  {
    int gameAction = 0;
    try
    {
      // Canvas.getGameAction throws for an invalid key code; in that case action 0 is passed on.
      gameAction = gameCanvas.getGameAction(keyCode);
    }
    catch(Exception e)
    {
    }
    if (this.currentMode != null)
    {
      this.currentMode.keyWasPressed(keyCode, gameAction);
    }
    else if (startUpActive)
    {
      handleStartUpKey(keyCode, gameAction);
    }
  }

  public void keyRepeated(int keyCode)
  {
    if (this.currentMode != null)
    {
      this.currentMode.keyWasRepeated(keyCode, gameCanvas.getGameAction(keyCode));
    }
  }

  public void keyReleased(int keyCode)
  {
    if (this.currentMode != null)
    {
      this.currentMode.keyWasReleased(keyCode, gameCanvas.getGameAction(keyCode));
    }
  }

  public void commandAction(Command c)
  {
    if (this.currentMode != null)
    {
      this.currentMode.doCommandAction(c);
    }
    else if (startUpActive)
    {
      // During start-up the command is only stored, and the next update step consumes it. On the
      // splash or title screen it is also run at once and treated as a fire press.
      pendingCommand = c;
      if(m_currentStartUpScreen == 3)
      {
        doCommandAction(c);
        handleStartUpKey(Canvas.KEY_NUM5,Canvas.FIRE);
      }
    }
  }

  public void pointerPressed(int x,int y){
    if(this.currentMode != null)
    {
      this.currentMode.pointerWasPressed(x,y);
    }else if(this.startUpActive)
    {
      // hitTest results: -2 acts as down, -3 as up, -4 is ignored and -1 hit nothing. Any other
      // value is an item index that becomes the cursor and is then confirmed with fire, so tapping
      // item 2 on the language screen selects language 2.
      int index=0;
      switch(m_currentStartUpScreen){
        case MULTI_LANG_QUERY_SCREEN:
        case SOUND_QUERY_SCREEN:
        case SETTINGS_QUERY_SCREEN:
          index = MicroUI.hitTest(x,y);
          if(index == -2){
            handleStartUpKey(Canvas.KEY_NUM8,gameCanvas.getGameAction(Canvas.KEY_NUM8));
          }else if(index == -3){
            handleStartUpKey(Canvas.KEY_NUM2,gameCanvas.getGameAction(Canvas.KEY_NUM2));
          } else if (index == -4){
            // ignored
          } else if(index != -1){
            RecordStorage.cursor = index;
            handleStartUpKey(Canvas.KEY_NUM5,gameCanvas.getGameAction(Canvas.KEY_NUM5));
          }
          return;
        default:
          // On every other start-up screen, any tap counts as the fire key.
          handleStartUpKey(Canvas.KEY_NUM5,gameCanvas.getGameAction(Canvas.KEY_NUM5));
          return;
      }
    }
  }

  public void pointerReleased(int x,int y){
    if(this.currentMode != null)
    {
      this.currentMode.pointerWasReleased(x,y);
    }
  }

  public void pointerDragged(int direction,int x,int y){
   if(this.currentMode != null)
   {
     this.currentMode.pointerWasDragged(direction,x,y);
   }

  }


  // static methods


  public static void startLoadingBar()
  {
    GameMIDlet.setLoadingActive(true);
    GameMIDlet.loadingBarThread = new Thread()
    {
      public final void run()
      {
        while (GameMIDlet.isLoadingActive())
        {
          GameMIDlet.incrementLoadingProgress();
          if (GameMIDlet.getLoadingProgress() > 11)
          {
            GameMIDlet.setLoadingProgress(0);
          }
          sm_gameMidlet.doRepaint();
          try
          {
            Thread.sleep(30L);
          }
          catch(Throwable ignored)
          {
          }
        }
      }
    };
    loadingBarThread.start();
  }

  public static void stopLoadingBar()
  {
    GameMIDlet.loadingActive = false;
    GameMIDlet.loadingBarThread = null;
  }

  public static final boolean setLoadingActive(boolean value)
  {
    return GameMIDlet.loadingActive = value;
  }

  public static final boolean isLoadingActive()
  {
    return GameMIDlet.loadingActive;
  }

  public static final int incrementLoadingProgress()
  {
    return GameMIDlet.loadingProgress++;
  }

  public static final int getLoadingProgress()
  {
    return GameMIDlet.loadingProgress;
  }

  public static final int setLoadingProgress(int progress)
  {
    return GameMIDlet.loadingProgress = progress;
  }

  // abstract methods

  public abstract void modeActivated();

  public abstract void modeUpdate();

  public abstract void logicUpdate(int ms, int totalTime);

  public abstract void doDraw(Graphics g, boolean forcedRepaint);

  public abstract void keyWasPressed(int keyCode, int action);

  public abstract void keyWasRepeated(int keyCode, int action);

  public abstract void keyWasReleased(int keyCode, int action);

  public abstract void doCommandAction(Command c);

  public abstract void pointerWasPressed(int x,int y);

  public abstract void pointerWasReleased(int x,int y);

  public abstract void pointerWasDragged(int direction,int x,int y);

  public abstract void onShutdown();

  public abstract void onStartUpBegin();

  public abstract void onStartUpEnd();

  public abstract void onFrameTick(int ms, int totalTime);

  public abstract void refreshMenu();

  public abstract boolean updateStartUp(int ms, int totalTime);

  public abstract void drawStartUpContent(Graphics g);

  public abstract void drawOverlay(Graphics g);

  public abstract int[][] getHighscoreTables();

  public abstract String getFormattedScore(int score, int game, int timescale);

  // start up screens methods

  private void beginStartUp()
  {
    onStartUpBegin();
  }

  private void endStartUp()
  {
    onStartUpEnd();
  }

  /**
   * Only the language screen moves a cursor here; the splash or title screen forwards keys to
   * keyWasPressed.
   */
  private void handleStartUpKey(int keyCode, int action)
  {
    switch(m_currentStartUpScreen)
    {
      case NO_START_UP_SCREEN:
        break;
      case MULTI_DEVICE_QUERY_SCREEN:
        break;
      case MULTI_LANG_QUERY_SCREEN:
        if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN)
        {
          // The cursor stays within 0 to languageCount - 1. Each move rebuilds the OK soft key so
          // its label shows the name of the language under the cursor.
          if (RecordStorage.cursor < languageCount - 1)
          {
            RecordStorage.cursor++;
            MicroUI.scroll(1);
            gameCanvas.removeSoftKey(primaryCommand);
            primaryCommand = new Command(languageNames[RecordStorage.cursor], Command.OK, 1);
            gameCanvas.setSoftKey(primaryCommand, null);
          }
        }
        else if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP)
        {
          if (RecordStorage.cursor > 0)
          {
            RecordStorage.cursor--;
            MicroUI.scroll(-1);
            gameCanvas.removeSoftKey(primaryCommand);
            primaryCommand = new Command(languageNames[RecordStorage.cursor], Command.OK, 1);
            gameCanvas.setSoftKey(primaryCommand, null);
          }
        }
        else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE)
        {
          // Fire does not commit directly; the next updateStartUpScreen pass sees that
          // pendingCommand equals primaryCommand.
          pendingCommand = primaryCommand;
        }
        break;
      case SOUND_QUERY_SCREEN:
        break;
      case SPLASH_OR_TITLE_SCREEN:
        keyWasPressed(keyCode, action);
        break;
      case SETTINGS_QUERY_SCREEN:
        break;
    }
  }

  private boolean splashShown = false;

  /**
   * Advances the start-up step and returns whether a repaint is needed. Each step sets
   * m_currentStartUpScreen to the next step, which runs on a later frame.
   */
  private boolean updateStartUpScreen(int ms, int totalTime)
  {
    boolean screenDrawNeeded = true;
    MicroUI.scroll(0);
    switch (m_currentStartUpScreen)
    {
      case NO_START_UP_SCREEN:
        // Start-up begins, then moves straight to the language step, which runs in this same
        // frame.
        beginStartUp();
        m_currentStartUpScreen = MULTI_LANG_QUERY_SCREEN;
        screenDrawNeeded = updateStartUpScreen(ms, totalTime);
        break;
      case MULTI_DEVICE_QUERY_SCREEN:
        break;
      case MULTI_LANG_QUERY_SCREEN:
        // progress marker reported when an exception occurs
        int lang = 0;
        try
        {
          if (!languagesLoaded)
          {
            boolean found = false;
            lang = 1;
            // When appId equals one of the language codes, that language is loaded and the
            // language screen is skipped entirely.
            if(RecordStorage.appId != null)
            {
              String[] codes = ResourceReader.getCodes();
              for(int i = 0; i < codes.length; i++){
                if(codes[i].equals(RecordStorage.appId)){
                  ResourceReader.loadLanguage(i);
                  RecordStorage.setSlotA(2, i);
                  m_currentStartUpScreen = SOUND_QUERY_SCREEN;
                  found = true;
                  break;
                }
              }
            }
            lang = 2;
            if(!found)
              {
            lang = 3;
            String[] languages = ResourceReader.loadLanguages();
            languageNames = new String[languageCount];
            // Loading each language in turn to read its own name leaves the last language loaded
            // until one is chosen.
            for (int i = 0; i < languageCount; ++i)
            {
              ResourceReader.loadLanguage(i);
              languageNames[i] = ResourceReader.readText(13);
            }
            MicroUI.initMenu(languages.length,null,"",1,0,0,sm_screenWidth,sm_screenHeight,null);
            
            for (int i = 0; i < languages.length; ++i)
            {
              MicroUI.setItem(i,null,languages[i],0);
            }
            RecordStorage.cursor = ResourceReader.noneId();
            // A result of -1 from noneId falls back to the first language.
            if (RecordStorage.cursor == -1) RecordStorage.cursor = 0;
            try
            {
            primaryCommand = new Command(languageNames[RecordStorage.cursor], Command.OK, 1);
            }
            catch (Exception ee)
            {
              System.out.println("GameMIDlet select language error:" + ee + "-" + RecordStorage.cursor + "-" + languageNames.length);
            }
            gameCanvas.setSoftKey(primaryCommand, null);
            MicroUI.scroll(0);
            languagesLoaded = true;
            }
          }
          else if (pendingCommand != null)
          {
            lang = 6;
            System.out.println("GameMIDlet select language:" + RecordStorage.cursor + "-" + RecordStorage.cursor);
            // selectLanguage runs for any pending command, but only primaryCommand loads the
            // language and moves on to the sound query.
            UnlockScreen.instance.selectLanguage(RecordStorage.cursor);
            if (pendingCommand == primaryCommand)
            {
              MicroUI.reset();
              gameCanvas.removeSoftKey(primaryCommand);
              primaryCommand = null;
              ResourceReader.loadLanguage(RecordStorage.cursor);
              RecordStorage.setSlotA(2, RecordStorage.cursor);
              m_currentStartUpScreen = SOUND_QUERY_SCREEN;
            }
            pendingCommand = null;
            lang = 8;
          }
        }
        catch (Exception e)
        {
          System.out.println("GameMIDlet MULTI_LANG_QUERY_SCREEN :" + e + "-" + lang);
        }
        break;
      case SOUND_QUERY_SCREEN:
        // First pass: builds the OK and CANCEL soft keys and the prompt screen. A later pass
        // reacts once a command is pending.
        if (!commandsCreated)
        {
          primaryCommand = new Command(ResourceReader.readText(18), Command.OK, 1);
          secondaryCommand = new Command(ResourceReader.readText(19), Command.CANCEL, 1);
          gameCanvas.setSoftKey(primaryCommand, null);
          gameCanvas.setSoftKey(secondaryCommand, null);
          //create image screen
          MicroUI.beginText(ResourceReader.loadImage(Integer.MIN_VALUE),"",1,0,0,sm_screenWidth,sm_screenHeight,null);
          MicroUI.setText(ResourceReader.readText(20));
          commandsCreated = true;
        }
        else if (pendingCommand != null)
        {
          if (pendingCommand == primaryCommand)
          {
            // Slot A 3 records the choice, 0 for sound on and 1 for sound off, and the music
            // player is switched to match.
            RecordStorage.setSlotA(3, 0);
            if (musicPlayer != null)
            {
              musicPlayer.setEnabled(true);
            }
          }
          else if (pendingCommand == secondaryCommand)
          {
            RecordStorage.setSlotA(3, 1);
            if (musicPlayer != null)
            {
              musicPlayer.setEnabled(false);
            }
          }
          //clear menu
          MicroUI.reset();
          gameCanvas.removeSoftKey(primaryCommand);
          gameCanvas.removeSoftKey(secondaryCommand);
          primaryCommand = null;
          secondaryCommand = null;
          m_currentStartUpScreen = SPLASH_OR_TITLE_SCREEN;
        }
        break;
      case SPLASH_OR_TITLE_SCREEN:
        // updateStartUp returns false when the splash or title is finished. Setting the level to 0
        // then makes getCurrentMode return menuMode on the next frame.
        screenDrawNeeded = updateStartUp(ms, totalTime);//splash screen
        if (!screenDrawNeeded)
        {
          endStartUp();
          m_currentStartUpScreen = NO_START_UP_SCREEN;
          startUpActive = false;
          screenDrawNeeded = false;
          RecordStorage.setLevel(0);
        }
        break;
      case SETTINGS_QUERY_SCREEN:
        break;
    }
    return screenDrawNeeded;
  }

  private void drawStartUpScreen(Graphics g)
  {
    switch (m_currentStartUpScreen)
    {
      case NO_START_UP_SCREEN:
        break;
      case MULTI_DEVICE_QUERY_SCREEN:
        break;
      case MULTI_LANG_QUERY_SCREEN:
        MicroUI.paint(g);
        break;
      case SOUND_QUERY_SCREEN:
        MicroUI.paint(g);
        break;
      case SPLASH_OR_TITLE_SCREEN:
        drawStartUpContent(g);
        break;
      case SETTINGS_QUERY_SCREEN:
        break;
    }
  }

  /**
   * Seeds all eight samples with 40 ms, so the first average is 320 >> 3 = 40 instead of a spike.
   */
  public final void resetFrameTiming()
  {
    timeAccumulator = 0;
    lastFrameMillis = System.currentTimeMillis();
    frameSampleIndex = 0;
    for (int i = 0; i < 8; i++)
    {
      frameSamples[i] = 40;
    }
    frameSampleSum = 320;
  }

  /**
   * Example: all samples are 40 and the sum is 320, then a frame takes 1200 ms. timeAccumulator
   * gains 1200, raw is clamped to 500, and the sum becomes 320 - 40 + 500 = 780, so the call
   * returns 97.
   */
  private int computeSmoothedTicks()
  {
    long now = System.currentTimeMillis();
    int raw = (int)(now - lastFrameMillis);
    timeAccumulator += raw;
    lastFrameMillis = now;
    if (raw > 500)
    {
      raw = 500;
    }
    frameSampleSum -= frameSamples[frameSampleIndex];
    frameSampleSum += raw;
    frameSamples[frameSampleIndex] = raw;
    // Masking with 7 wraps the index from 7 back to 0.
    frameSampleIndex = ((frameSampleIndex + 1) & 7);
    return frameSampleSum >> 3;
  }

  /**
   * Maps the level to a mode: 0 gives the menu, 1 this midlet and 2 gameplay. Levels 3, 6 and any
   * other value keep the current mode, and 4 requests quit and returns null.
   */
  private GameMode getCurrentMode()
  {
    if (startUpActive)
    {
      return null;
    }
    switch (RecordStorage.getLevel())
    {
      case 0:
        return menuMode;
      case 1:
        return this;
      case 2:
        return gameplayMode;
      case 3:
        return currentMode;
      case 4:
        quitRequested = true;
        return null;
      case 6:
        return currentMode;
    }
    return currentMode;
  }


  public void ringStarted()
  {
  }

  public void ringStopped()
  {
  }

  public void received(int number)
  {
  }

  public void hungup()
  {
  }

  public void H3GpostScore(int a, String b)     {
  }

  public void H3GpostScore(int a, String b, int c , int d) { }

  public void ring()
  {
  }

  public void notice(final String msg)
  {
  }
}
