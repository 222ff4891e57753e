/*
 * Runs the game on a GameCanvas. update() is a small state machine: it sets up shared globals,
 * swaps scenes behind a loading screen, ticks and draws the active scene, or shows a pause
 * message. Every call except one that is building a scene ends by flushing the off-screen buffer.
 * Key callbacks keep bit masks in heldKeys and pendingKeys, and update() copies pendingKeys into
 * pressedKeys for exactly one running frame. Pointer callbacks hit-test the press point against
 * button rectangles placed around the two side strip images, and record the result in
 * pressedButtons, touchFlags, releasedFlags and lastTouchCode. A drag that starts between the
 * strips traces a line whose direction is kept in angle.
 */
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

public final class GameView extends GameCanvas {
  /**
   * Set by the constructor and cleared by destroy.
   */
  public static MainMIDlet midlet;
  private GameScene scene;
  private LoadingScreen preloader;
  /**
   * One bit per key for as long as it is held: keyPressed sets it and keyReleased clears it.
   * update() never resets it, so a key held across a scene change stays set.
   */
  public static int heldKeys = 0;
  /**
   * Presses collected since the previous running frame, visible for that single frame only. State
   * 6 zeroes it before the first frame of a new scene.
   */
  public static int pressedKeys = 0;
  /**
   * Touch bits ORed in by each press since the last release. pointerReleased hands them to
   * releasedFlags and then zeroes them.
   */
  private int pressedButtons = 0;
  /**
   * Gathers presses between frames. States 2 and 6 both clear it, so keys pressed while a scene
   * loads are dropped.
   */
  private int pendingKeys = 0;
  /**
   * State codes: 5 is just constructed, 4 does one-time setup, 1 unloads the current scene, 2
   * builds the next one, 6 finishes loading, 0 is running, 3 is paused.
   */
  private int state;
  /**
   * Chooses the scene class in state 2. The touch tests also read it: type 1 turns on the four
   * side-strip arrow buttons whatever the current scene's state is.
   */
  private int sceneType = 0;
  /**
   * Position of the last press, -1 until the first one. pointerDragged never changes it, so
   * pointerReleased hit-tests against where the finger went down, not where it lifted.
   */
  public static int pointerX = -1;
  public static int pointerY = -1;
  /**
   * A press ORs in a region bit and the matching release XORs the same bit out, so the mask holds
   * the regions still touched.
   */
  private static int touchFlags = 0;
  /**
   * Copy of pressedButtons taken at each release. Apart from that, only state 6 resets it.
   */
  public static int releasedFlags = 0;
  /**
   * The line start and end values use -1 to mean no line. A start is only recorded for presses
   * between the two side strips while the current scene is in state 0.
   */
  public int lineStartX = -1;
  public int lineStartY = -1;
  public int lineEndX = -1;
  public int lineEndY = -1;
  /**
   * Code of the region last pressed, which equals its touch bit. It becomes 0 when the press lands
   * on a projectile label and 10 on every release outside pause.
   */
  public static int lastTouchCode = -1;
  /**
   * Last drag position, set back to -1 on release.
   */
  public static int dragPosX = -1;
  public static int dragPosY = -1;
  /**
   * Set by any drag. A release clears it only when it lands exactly on the press point.
   */
  public static boolean dragging = false;
  /**
   * Direction of the drag line in degrees, from -180 to 180. It is reset to 0 when a release
   * happens during the scene's state 0.
   */
  static float angle = 0.0F;

  public GameView(MainMIDlet midlet) {
    // false keeps key events flowing to keyPressed and keyReleased, as GameCanvas would otherwise
    // suppress them.
    super(false);
    setFullScreenMode(true);
    GameView.midlet = midlet;
    // Starting in state 5 makes the first update() only advance to 4. Setup then reads getWidth
    // and getHeight one frame after full-screen mode was requested.
    state = 5;
    sceneType = 0;
  }

  /**
   * Only records the request. The next update() unloads the current scene (state 1) and the one
   * after builds the new one (state 2). Input masks are cleared only when loading ends.
   */
  public final void requestScene(int type) {
    sceneType = type;
    state = 1;
  }

  public final void sizeChanged(int width, int height) {
    GameConfig.screenWidth = width;
    GameConfig.screenHeight = height;
    // Graphics is fetched again so that later drawing targets the canvas at its new size.
    GameScene.graphics = getGraphics();
  }

  /**
   * Pauses only from the running state. A pause during setup or loading is ignored and sound keeps
   * its state. A release in pointerReleased resumes the game.
   */
  public final void pause() {
    if (state == 0) {
      state = 3;
      if (GameConfig.soundManager != null) {
        GameConfig.soundManager.stop();
      }
    }
  }

  public final void hideNotify() {
    // The platform calls this when the canvas leaves the screen, so losing focus pauses the game.
    pause();
  }

  public final void update() {
    switch (state) {
      case 0:
        // Hands the presses collected since the last frame to this frame and starts collecting
        // afresh. A press therefore appears in pressedKeys for exactly one frame.
        pressedKeys = pendingKeys;
        pendingKeys = 0;
        try {
          // Order within a frame: advance the clock, step the game, draw the 3D view, then the HUD
          // over it. Any exception is printed and the frame is still flushed below.
          scene.updateTimer();
          scene.update();
          scene.render();
          scene.drawHud();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        break;
      case 1:
        // A null scene means none has been built yet, so there is nothing to unload. The loading
        // screen started in state 4 is then already running.
        if (scene != null) {
          if (preloader != null && ! preloader.running) {
            preloader.start();
          }
          // The old scene releases its resources before the next one is built in state 2, and gc
          // follows so both are not held in memory at once.
          scene.unload();
          System.gc();
        }
        state = 2;
        break;
      case 2:
        // A sceneType outside 0 to 7 keeps the previous scene object, which was unloaded in state
        // 1, and loads it again. If no scene exists yet, scene is null here.
        switch (sceneType) {
          case 0:
            scene = new MenuScene();
            break;
          case 1:
            scene = new GarageMenu();
            break;
          case 2:
            scene = new RaceScene(3);
            break;
          case 3:
            scene = new StageTwo(0);
            break;
          case 4:
            scene = new RaceStage(3);
            break;
          case 5:
            scene = new CheckpointStage(0);
            break;
          case 6:
            scene = new ScoreScene(3);
            break;
          case 7:
            scene = new StarLevel(0);
            break;

        }
        // Loading runs inside this one update() call while the loading screen runs on its own.
        scene.load();
        state = 6;
        pendingKeys = 0;
        // Returns before flushGraphics, so the buffer is not pushed to the screen on the frame
        // that builds a scene.
        return;
      case 3:
        // Pause screen: the buffer is cleared to black and message 39 is drawn each frame until a
        // release resumes the game.
        GameScene.graphics.setColor(0x000000);
        GameScene.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // If message 39 is wider than the screen, drawLine draws it at x=5. Otherwise it is
        // centred, e.g. width 180 on a 240x320 screen gives x = 120 - 90 = 30 and y = 160 - 40 =
        // 120.
        if (ImageFont.measure(39) > GameConfig.screenWidth) {
          GameScene.textFont.drawLine(39, 5, (GameConfig.screenHeight >> 1) - 8);
        } else {
          GameScene.textFont.drawPlain(39, (GameConfig.screenWidth >> 1) - (ImageFont.measure(39) >> 1),
              (GameConfig.screenHeight >> 1) - (GameConfig.screenHeight >> 3));
        }
        break;
      case 4:
        // One-time setup. Graphics must exist before the fonts, which take it, and the camera is
        // created before its projection is set. The loading screen is created last so it can be
        // started.
        GameConfig.screenWidth = getWidth();
        GameConfig.screenHeight = getHeight();
        new ModelLoader();
        GameConfig.gameData = new Settings();
        GameConfig.soundManager = new SoundManager();
        GameScene.graphics = getGraphics();
        GameScene.graphics3D = Graphics3D.getInstance();
        GameScene.cameraController = new CameraController();
        GameScene.cameraController.setProjection(90.0F, 0.1F, 800.0F);
        GameScene.textFont = new ImageFont(GameScene.graphics, "7s_Font");
        GameScene.numberFont = new ImageFont(GameScene.graphics, "7s_Font_ColorChange");
        GameScene.headingFont = new BitmapFont(GameScene.graphics);
        preloader = new LoadingScreen(this);
        preloader.start();
        // sceneType is still 0 here unless requestScene changed it, so the first scene built is
        // MenuScene.
        state = 2;
        break;
      case 5:
        state = 4;
        break;
      case 6:
        // preloader is always created in state 4 before any scene is built, so it exists when
        // loading ends here.
        preloader.running = false;
        System.gc();
        // Input gathered during loading is discarded so the new scene does not start with stale
        // presses.
        pressedKeys = 0;
        releasedFlags = 0;
        pendingKeys = 0;
        state = 0;
        // Resets the scene clock so the loading time is not counted in the first running frame.
        GameScene.resetTimer();
    }
    // Every state except 2 reaches this flush, including the pause screen and a running frame
    // whose scene threw an exception.
    flushGraphics();
  }

  public final void pointerPressed(int pressX, int pressY) {
    try {
      // Stored before the pause check, so even the press that will resume the game updates the
      // pointer position.
      pointerX = pressX;
      pointerY = pressY;
      // A drag line can only start between the two side strips, and only during the scene's state
      // 0.
      if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
          && pressX > GameConfig.sideStripImage.getWidth()
          && pressX < GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()) {
        lineStartX = pressX;
        lineStartY = pressY;
      }
      // While paused, only pointerReleased acts. No touch bits are set.
      if (state == 3) {
        return;
      }
      // Reaching the else branch needs two things: MenuScene.state is 4, or the scene is in state
      // 2 with introCameraPhase 1; and the press lies in the middle area, x from stripW to
      // W-stripW and y from 0 to H-downH-1. That press sets 0x8000 and leaves lastTouchCode
      // unchanged.
      if (MenuScene.state != 4 && (GameConfig.currentScene == null || GameConfig.currentScene.state != 2
          || GameConfig.currentScene.introCameraPhase != 1)
          || pointerX < GameConfig.sideStripImage.getWidth()
          || pointerX > GameConfig.screenWidth - GameConfig.sideStripImage.getWidth() || pointerY < 0
          || pointerY > GameConfig.screenHeight - GameConfig.downButtonImage.getHeight() - 1) {
        // The four arrow tests that follow respond only with no current scene, with sceneType 1,
        // or when the scene is in state 5. This one is the button centred in the right strip,
        // downH+20 below the screen's middle, and sets bit 1. With W=240, stripW=40 and downW=30,
        // x must be 205 to 235.
        if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
            || pointerX < GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
            + (GameConfig.downButtonImage.getWidth() >> 1))
            || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
            - (GameConfig.downButtonImage.getWidth() >> 1))
            || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
            + (GameConfig.downButtonImage.getHeight() + 20)
            || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)
            + (GameConfig.downButtonImage.getHeight() + 20)) {
          // The same right-strip button shape, but centred downH+20 above the middle of the
          // screen, sets bit 2.
          if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
              || pointerX < GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
              + (GameConfig.downButtonImage.getWidth() >> 1))
              || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
              - (GameConfig.downButtonImage.getWidth() >> 1))
              || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
              - (GameConfig.downButtonImage.getHeight() + 20)
              || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)
              - (GameConfig.downButtonImage.getHeight() + 20)) {
            // The button centred in the left strip at the screen's vertical middle sets bit 4.
            if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
                || pointerX < (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1)
                || pointerX > (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.downButtonImage.getWidth() >> 1)
                || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
                || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)) {
              // The button centred in the right strip at the screen's vertical middle sets bit 8.
              if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
                  || pointerX < GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                  + (GameConfig.downButtonImage.getWidth() >> 1))
                  || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                  - (GameConfig.downButtonImage.getWidth() >> 1))
                  || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
                  || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)) {
                // The exit image sits centred in the left strip with its bottom 7 pixels above the
                // screen edge. With H=320 and exitH=30, y must be 283 to 313.
                if (pointerX >= (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1)
                    && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.exitButtonImage.getWidth() >> 1)
                    && pointerY >= GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7)
                    && pointerY <= GameConfig.screenHeight - 7) {
                  // Press handlers set the same value in three places: the held mask, the mask
                  // handed over on release, and the code.
                  touchFlags |= 0x20;
                  pressedButtons |= 0x20;
                  lastTouchCode = 32;
                } else if (pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.okButtonImage.getWidth() >> 1))
                    && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.okButtonImage.getWidth() >> 1))
                    && pointerY >= GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7)
                    && pointerY <= GameConfig.screenHeight - 7) {
                  // The OK image is placed like the exit image but in the right strip.
                  touchFlags |= 0x40;
                  pressedButtons |= 0x40;
                  lastTouchCode = 64;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= (GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60) {
                  // The six stunt buttons test one sixth of the stunt image's width, centred in a
                  // strip, at row offsets of +60, -120 and -30 from the middle. They use the bit
                  // values keyPressed gives '#', '*', '1', '3', '7' and '9'. With width 180 and
                  // stripW 40 the left column is x 5 to 35. With height 30 and H=320 the +60 row
                  // is y 205 to 235.
                  touchFlags |= 0x80;
                  pressedButtons |= 0x80;
                  lastTouchCode = 128;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60) {
                  touchFlags |= 0x100;
                  pressedButtons |= 0x100;
                  lastTouchCode = 256;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= (GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120) {
                  touchFlags |= 0x400;
                  pressedButtons |= 0x400;
                  lastTouchCode = 1024;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120) {
                  touchFlags |= 0x800;
                  pressedButtons |= 0x800;
                  lastTouchCode = 2048;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= (GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30) {
                  touchFlags |= 0x1000;
                  pressedButtons |= 0x1000;
                  lastTouchCode = 4096;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
                    && pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
                    && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30
                    && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30) {
                  touchFlags |= 0x2000;
                  pressedButtons |= 0x2000;
                  lastTouchCode = 8192;
                } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 1) {
                  // In scene state 1 two text rows start 20 pixels right of the left strip. Each
                  // box is as wide as the measured string and covers the 22-pixel line plus 10
                  // pixels above and below.
                  if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
                      .getWidth() + 20 + ImageFont.measure(9) && pointerY >= GameConfig.screenHeight - 30 - 135 - 10
                      && pointerY <= GameConfig.screenHeight - 30 - 135 + 22 + 10) {
                    // With H=320 this row accepts y from 145 to 177, and the next row accepts y
                    // from 190 to 222.
                    touchFlags |= 0x10000;
                    pressedButtons |= 0x10000;
                    lastTouchCode = 65536;
                  } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
                      .getWidth() + 20 + ImageFont.measure(10) && pointerY >= GameConfig.screenHeight - 30 - 90 - 10
                      && pointerY <= GameConfig.screenHeight - 30 - 90 + 22 + 10) {
                    touchFlags |= 0x20000;
                    pressedButtons |= 0x20000;
                    lastTouchCode = 131072;
                  }
                } else if (GarageMenu.menuState == 4) {
                  // With GarageMenu in menuState 4, three rows sit 180, 135 and 45 pixels above
                  // H-30. They set 0x10000, 0x20000 and 0x40000.
                  if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage.getWidth() + 20 + ImageFont.measure(9) && pointerY >= GameConfig.screenHeight - 30 - 180 - 10 && pointerY <= GameConfig.screenHeight - 30 - 180 + 22 + 10) {
                    touchFlags |= 65536;
                    pressedButtons |= 65536;
                    lastTouchCode = 65536;
                  } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage.getWidth() + 20 + ImageFont.measure(10) && pointerY >= GameConfig.screenHeight - 30 - 135 - 10 && pointerY <= GameConfig.screenHeight - 30 - 135 + 22 + 10) {
                    touchFlags |= 0x20000;
                    pressedButtons |= 0x20000;
                    lastTouchCode = 131072;
                  } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage.getWidth() + 20 + ImageFont.measure(65) && pointerY >= GameConfig.screenHeight - 30 - 45 - 10 && pointerY <= GameConfig.screenHeight - 30 - 45 + 22 + 10) {
                    touchFlags |= 262144;
                    pressedButtons |= 262144;
                    lastTouchCode = 262144;
                  }

                }
              } else {
                touchFlags |= 8;
                pressedButtons |= 8;
                lastTouchCode = 8;
              }
            } else {
              touchFlags |= 4;
              pressedButtons |= 4;
              lastTouchCode = 4;
            }
          } else {
            touchFlags |= 2;
            pressedButtons |= 2;
            lastTouchCode = 2;
          }
        } else {
          touchFlags |= 1;
          pressedButtons |= 1;
          lastTouchCode = 1;
        }
      } else {
        touchFlags |= 0x8000;
        pressedButtons |= 0x8000;
      }

      // Runs after every region test. A press inside any projectile's label box, the measured
      // width of string 10 by 22 pixels plus 10 pixels of padding, replaces lastTouchCode with 0.
      for (int i = 0; i < Projectiles.count; i++) {
        if (pointerX >= Projectiles.xPositions[i] && pointerX <= Projectiles.xPositions[i] + ImageFont.measure(10)
            && pointerY >= Projectiles.yPositions[i] - 10
            && pointerY <= Projectiles.yPositions[i] + 22 + 10) {
          lastTouchCode = 0;
        }
      }

    } catch (Exception ex) {
      // An exception, for example from an image that is not loaded, is printed with tag 11 and the
      // scene type. Bits already set by this press stay set.
      System.out.println("11 " + sceneType);
      ex.printStackTrace();
    }
  }

  public final void keyPressed(int key) {
    // Keys pressed while paused are ignored. Key releases are still applied.
    if (state == 3) {
      return;
    }
    // Each key sets the same bit in both the held mask and the per-frame mask. Keys missing from
    // this switch are ignored.
    switch (key) {
      case -21: // Left soft key
      case -6:
        heldKeys |= 0x20;
        pendingKeys |= 0x20;
        break;

      case -22: // Right soft key
      case -7:
        heldKeys |= 0x40;
        pendingKeys |= 0x40;
        break;

      case -5:
      case 53: // '5'
        heldKeys |= 0x10;
        pendingKeys |= 0x10;
        break;

      case -1:
      case 50: // '2'
        heldKeys |= 1;
        pendingKeys |= 1;
        break;

      case -4:
      case 54: // '6'
        heldKeys |= 8;
        pendingKeys |= 8;
        break;

      case 56: // '8'
      case -2:
        heldKeys |= 2;
        pendingKeys |= 2;
        break;

      case -3:
      case 52: // '4'
        heldKeys |= 4;
        pendingKeys |= 4;
        break;

      // The bits for '#', '*', '1', '3', '7' and '9' are the ones the stunt touch buttons set in
      // pressedButtons.
      case 35: // '#'
        heldKeys |= 0x80;
        pendingKeys |= 0x80;
        break;

      case 42: // '*'
        heldKeys |= 0x100;
        pendingKeys |= 0x100;
        break;

      case 48: // '0'
        heldKeys |= 0x200;
        pendingKeys |= 0x200;
        break;

      case 49: // '1'
        heldKeys |= 0x400;
        pendingKeys |= 0x400;
        break;

      case 51: // '3'
        heldKeys |= 0x800;
        pendingKeys |= 0x800;
        break;

      case 55: // '7'
        heldKeys |= 0x1000;
        pendingKeys |= 0x1000;
        break;

      case 57: // '9'
        heldKeys |= 0x2000;
        pendingKeys |= 0x2000;
        break;

      default:
        break;

    }
  }

  public final void pointerReleased(int releaseX, int releaseY) {
    // A release while paused resumes the game, unless it is at x=0. It skips all touch handling,
    // so pressedButtons and touchFlags are left as they were.
    if (state == 3 && releaseX != 0) {
      if (SoundManager.enabled) {
        GameConfig.soundManager.resume();
      }
      state = 0;
      // The scene clock reference restarts at the resume moment, so the pause time is not measured
      // as elapsed game time.
      GameScene.currentTime = System.currentTimeMillis();
    } else {
      lastTouchCode = 10;
      // Only a release on exactly the press point clears dragging. A drag that ends elsewhere
      // leaves it true.
      if (pointerX == releaseX && pointerY == releaseY) {
        dragging = false;
      }
      dragPosX = -1;
      dragPosY = -1;
      // The buttons pressed since the last release become visible to readers of releasedFlags.
      // pressedButtons is then emptied for the next press.
      releasedFlags = pressedButtons;
      pressedButtons = 0;
      try {
        // These tests repeat those of pointerPressed on the stored press coordinates, so the
        // region that set a bit on press is the one found here. This first test also excludes
        // scene state 3.
        if (MenuScene.state != 4 && (GameConfig.currentScene == null || (GameConfig.currentScene.state != 2
            || GameConfig.currentScene.introCameraPhase != 1) && GameConfig.currentScene.state != 3)
            || pointerX < GameConfig.sideStripImage.getWidth()
            || pointerX > GameConfig.screenWidth - GameConfig.sideStripImage.getWidth() || pointerY < 0
            || pointerY > GameConfig.screenHeight - GameConfig.downButtonImage.getHeight() - 1) {
          if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
              || pointerX < GameConfig.screenWidth - GameConfig.downButtonImage.getWidth() - ((GameConfig.sideStripImage
              .getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1))
              || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
              - (GameConfig.downButtonImage.getWidth() >> 1))
              || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
              + (GameConfig.downButtonImage.getHeight() + 20)
              || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)
              + (GameConfig.downButtonImage.getHeight() + 20)) {
            if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
                || pointerX < GameConfig.screenWidth - GameConfig.downButtonImage.getWidth() - ((GameConfig.sideStripImage
                .getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1))
                || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                - (GameConfig.downButtonImage.getWidth() >> 1))
                || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
                - (GameConfig.downButtonImage.getHeight() + 20)
                || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)
                - (GameConfig.downButtonImage.getHeight() + 20)) {
              if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
                  || pointerX < (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1)
                  || pointerX > (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.downButtonImage.getWidth() >> 1)
                  || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
                  || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)
                  || pressedButtons == 32768) {
                if (GameConfig.currentScene != null && sceneType != 1 && GameConfig.currentScene.state != 5
                    || pointerX < GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    + (GameConfig.downButtonImage.getWidth() >> 1))
                    || pointerX > GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                    - (GameConfig.downButtonImage.getWidth() >> 1))
                    || pointerY < (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1)
                    || pointerY > (GameConfig.screenHeight >> 1) + (GameConfig.downButtonImage.getHeight() >> 1)) {
                  if (pointerX >= (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage
                      .getWidth() >> 1) && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.exitButtonImage
                      .getWidth() >> 1) && pointerY >= GameConfig.screenHeight - (GameConfig.exitButtonImage
                      .getHeight() + 7) && pointerY <= GameConfig.screenHeight - 7) {
                    // XOR removes a bit the matching press ORed in. If that press did not set the
                    // bit, XOR sets it instead.
                    touchFlags ^= 0x20;
                  } else if (pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
                      + (GameConfig.okButtonImage.getWidth() >> 1)) && pointerX <= GameConfig.screenWidth - ((
                      GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.okButtonImage.getWidth() >> 1))
                      && pointerY >= GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7)
                      && pointerY <= GameConfig.screenHeight - 7) {
                    touchFlags ^= 0x40;
                  }
                } else {
                  touchFlags ^= 8;
                }
              } else {
                touchFlags ^= 4;
              }
            } else {
              touchFlags ^= 2;
            }
          } else {
            touchFlags ^= 1;
          }
        } else {
          touchFlags ^= 0x8000;
        }
        // The stunt and text-row tests run on their own, whatever the tests above matched.
        if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0 && pointerX >= (GameConfig.sideStripImage
            .getWidth() >> 1) - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1) && pointerX <= (GameConfig
            .sideStripImage.getWidth() >> 1) + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1) && pointerY
            >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60 && pointerY
            <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60) {
          touchFlags ^= 0x80;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
            && pointerX >= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
            + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)) && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage
            .getWidth() >> 1) - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)) && pointerY >= (GameConfig.screenHeight
            >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60 && pointerY <= (GameConfig.screenHeight >> 1)
            + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) + 60) {
          touchFlags ^= 0x100;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
            && pointerX >= (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
            && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
            && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120
            && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120) {
          touchFlags ^= 0x400;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0 && pointerX >= GameConfig.screenWidth
            - ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
            && pointerX <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
            - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
            && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120
            && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 120) {
          touchFlags ^= 0x800;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0
            && pointerX >= (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
            && pointerX <= (GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)
            && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30
            && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30) {
          touchFlags ^= 0x1000;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0 && pointerX >= GameConfig.screenWidth
            - ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1)) && pointerX
            <= GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1)
            - (GameConfig.currentScene.stuntButtonsImage.getWidth() / 6 >> 1))
            && pointerY >= (GameConfig.screenHeight >> 1) - (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30
            && pointerY <= (GameConfig.screenHeight >> 1) + (GameConfig.currentScene.stuntButtonsImage.getHeight() >> 1) - 30) {
          touchFlags ^= 0x2000;
        } else if (GameConfig.currentScene != null && GameConfig.currentScene.state == 1) {
          if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
              .getWidth() + 20 + ImageFont.measure(9) && pointerY >= GameConfig.screenHeight - 30 - 135 - 10
              && pointerY <= GameConfig.screenHeight - 30 - 135 + 22 + 10) {
            touchFlags ^= 0x10000;
          } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
              .getWidth() + 20 + ImageFont.measure(10) && pointerY >= GameConfig.screenHeight - 30 - 90 - 10
              && pointerY <= GameConfig.screenHeight - 30 - 90 + 22 + 10) {
            touchFlags ^= 0x20000;
          }
        } else if (GarageMenu.menuState == 4) {
          if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
              .getWidth() + 20 + ImageFont.measure(9) && pointerY >= GameConfig.screenHeight - 30 - 180 - 10
              && pointerY <= GameConfig.screenHeight - 30 - 180 + 22 + 10) {
            touchFlags ^= 0x10000;
          } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
              .getWidth() + 20 + ImageFont.measure(10) && pointerY >= GameConfig.screenHeight - 30 - 135 - 10
              && pointerY <= GameConfig.screenHeight - 30 - 135 + 22 + 10) {
            touchFlags ^= 0x20000;
          } else if (pointerX >= GameConfig.sideStripImage.getWidth() + 20 && pointerX <= GameConfig.sideStripImage
              .getWidth() + 20 + ImageFont.measure(10) && pointerY >= GameConfig.screenHeight - 30 - 45 - 10
              && pointerY <= GameConfig.screenHeight - 30 - 45 + 22 + 10) {
            touchFlags ^= 0x40000;
          }
        }
        // Ending a touch during scene state 0 drops the drag line and resets its direction.
        if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0) {
          lineStartX = -1;
          lineStartY = -1;
          lineEndX = -1;
          lineEndY = -1;
          angle = 0.0F;
        }
      } catch (Exception ex) {
        // Exceptions during release handling are printed with tag 22 and the scene type.
        System.out.println("22 " + sceneType);
        ex.printStackTrace();
      }
    }
  }

  public final void pointerDragged(int newX, int newY) {
    // Drag callbacks change neither pointerX nor pointerY, so the press point stays the reference
    // for the release tests.
    dragging = true;
    dragPosX = newX;
    dragPosY = newY;
    if (GameConfig.currentScene != null && GameConfig.currentScene.state == 0) {
      // A line is extended only if its start was recorded between the strips. lineStartX of -1
      // fails this test.
      if (lineStartX > GameConfig.sideStripImage.getWidth()
          && lineStartX < GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()) {
        lineEndX = newX;
        lineEndY = newY;
        // The vector points from the current finger position back to the start, so both deltas are
        // start minus end.
        double deltaX = lineStartX - lineEndX;
        double deltaY = lineStartY - lineEndY;
        double radians;
        // atan2 of the drag vector, with the vertical case handled directly
        if (deltaX + deltaY == deltaX) {
          // Horizontal drag: start (120,200) to end (150,200) gives deltaX=-30, hence -pi/2 and
          // -90 degrees. Ending at (90,200) gives +90 degrees.
          radians = deltaX >= 0.0 ? 1.5707963267948966 : -1.5707963267948966;
        } else {
          double atan = MathUtil.atan(deltaX / deltaY);
          // When deltaY is negative, the result is shifted by pi toward the other half-plane so it
          // stays within -pi to pi. Zero degrees therefore means the end lies straight above the
          // start.
          radians = deltaY < 0.0 ? atan <= 0.0 ? atan + Math.PI : atan - Math.PI : atan;
        }
        // Converts radians to degrees, e.g. -pi/2 becomes -90.
        angle = (float) ((float) radians * 180.0F / Math.PI);
      }
      // The end point is clamped one pixel inside the middle area after the angle is computed, so
      // angle reflects the unclamped position. If no line is active, a lineEndX of -1 still
      // becomes stripW+1 here.
      if (lineEndX <= GameConfig.sideStripImage.getWidth()) {
        lineEndX = GameConfig.sideStripImage.getWidth() + 1;
      }
      if (lineEndX >= GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()) {
        lineEndX = GameConfig.screenWidth - GameConfig.sideStripImage.getWidth() - 1;
      }
    }
  }

  public final void keyReleased(int key) {
    // The character literals below have the same int values keyPressed uses, e.g. '*' is 42. Each
    // case clears only the held bit; the per-frame mask is left as is.
    switch (key) {
      case -21: // Left soft key
      case -6:
        heldKeys &= ~0x20;
        break;

      case -22: // Right soft key
      case -7:
        heldKeys &= ~0x40;
        break;

      case -5:
      case 53: // '5'
        heldKeys &= ~0x10;
        break;

      case -1:
      case 50: // '2'
        heldKeys &= ~1;
        break;

      case -4:
      case 54: // '6'
        heldKeys &= ~8;
        break;

      case 56: // '8'
      case -2:
        heldKeys &= ~2;
        break;

      case -3:
      case 52: // '4'
        heldKeys &= ~4;
        break;

      case 35: // '#'
        heldKeys &= ~0x80;
        break;

      case '*':
        heldKeys &= ~0x100;
        break;

      case '0':
        heldKeys &= ~0x200;
        break;

      case '1':
        heldKeys &= ~0x400;
        break;

      case '3':
        heldKeys &= ~0x800;
        break;

      case '7':
        heldKeys &= ~0x1000;
        break;

      case '9':
        heldKeys &= ~0x2000;
        break;

      default:
        break;

    }
  }

  /**
   * Each object is unloaded or released before its reference is cleared. Both GameConfig
   * references and this view's own fields end up null.
   */
  public final void destroy() {
    midlet = null;
    if (scene != null) {
      scene.unload();
    }
    scene = null;
    if (preloader != null) {
      preloader.release();
    }
    preloader = null;
    GameConfig.gameScreen = null;
    GameConfig.currentScene = null;
    if (GameConfig.soundManager != null) {
      GameConfig.soundManager.release();
    }
    GameConfig.soundManager = null;
    GameConfig.gameData = null;
    GameConfig.okButtonImage = null;
    GameConfig.exitButtonImage = null;
    GameConfig.backgroundImage = null;
    GameConfig.bikeImagePaths = null;
  }
}
