/*
 * Runs a menu of numbered screens as a state machine. update reads key and touch input for the
 * current menuState and records the next screen in pendingState; a later update applies it by
 * filling itemIds and the shared Projectiles count. drawHud draws the screen for menuState from
 * those rows, positions, selectedIndex, scroll and page values, and writes atTextEnd back for the
 * scroll handlers in update. render draws a 3D garage and the chosen bike only on screens 1 and
 * 10. load must run before update or drawHud because it allocates the arrays and images they
 * index, and unload drops them again.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class GarageMenu extends GameScene {
   /**
    * Text indices of the rows in the current list. Row i is drawn at Projectiles.xPositions[i],
    * yPositions[i] and hit-tested with ImageFont.measure(itemIds[i]) as its width. Screen 12
    * instead keeps the index of its body text in slot 0. Screen 4 rewrites slots 0, 1 and 3
    * whenever a setting flips, so each label shows the current value.
    */
   private int[] itemIds;
   /**
    * Highlighted row of the current list. Every applied screen change resets it to 0, and the list
    * screens wrap it so that moving past either end lands on the other end.
    */
   private int selectedIndex;
   /**
    * Screen requested for a later update, or -1 when none is waiting. Requests never change
    * menuState directly, so drawHud keeps drawing the old screen until update applies the request.
    */
   private int pendingState;
   /**
    * Set by drawHud from the return value of drawFromLine and read by update to refuse further
    * downward scrolling. The limit therefore always comes from the frame drawn before the input.
    */
   private boolean atTextEnd;
   /**
    * First text line passed to drawFromLine. It only grows while atTextEnd is false and only
    * shrinks while it is above 0.
    */
   private int scrollOffset;
   private Image backImage;
   private Image mapImage;
   private Image lockImage;
   /**
    * Heading line drawn on screen 12 when freePlay is false. Screen 9 keeps it at 9 plus the
    * highlighted event row.
    */
   private int eventTitleLine;
   /**
    * Eight images loaded in load. Slots 0 to 3 texture the four bike groups, and slots 4 to 7
    * texture the rider added to each bike.
    */
   private Image[] textureImages;
   private Transform bikeTransform;
   private SpriteAnimation garage;
   /**
    * Bike shown on screens 1 and 10, kept in 1..4 by the wraps in update. render uses bikeIndex -
    * 1 as the index into bikeModels.
    */
   private int bikeIndex;
   /**
    * Four bike groups, built in load only while this is null. unload sets it back to null, so the
    * next load rebuilds them with rider and textures.
    */
   private Group[] bikeModels;
   /**
    * Track preview for screen 14. It is loaded on first draw and reset to null when going back to
    * screen 12, so a new track number gets its own image.
    */
   private Image trackImage;
   /**
    * Track 1 to 6, derived on screen 14 from currentArea and currentEvent. It picks the preview
    * file and the text of the value rows.
    */
   private int trackNumber;
   /**
    * Page 1 or 2 of screens 5 and 12. Both directions wrap, so paging past 2 returns to 1 and
    * paging below 1 goes to 2.
    */
   private int pageNumber;
   /**
    * Y of the upward scroll arrow on screens 5 and 12, set in load one button height plus 20 above
    * the vertically centred button.
    */
   private int scrollUpY;
   /**
    * Y of the downward scroll arrow, placed the same distance below the centred button.
    */
   private int scrollDownY;
   /**
    * Left margin of body text, set to 100 in load. Page 2 of screens 5 and 12 puts its right
    * column at four times this value.
    */
   private int columnX;
   private Image stuntsImage;
   /**
    * Grows by frameTime on each update while a list is shown and drops to 0 when Projectiles.count
    * is 0. drawHud also returns it to 0 once it reaches 300.
    */
   private int animTimer;
   /**
    * Drives the pulsing marker on screen 8. It grows only while an unlocked row is highlighted and
    * restarts after passing 400.
    */
   private int blinkTimer;
   private int overlayWidth;
   private int overlayHeight;
   /**
    * Pixel data for the tinted box behind the locked-area message on screen 8, filled in load.
    */
   private int[] overlayPixels;
   /**
    * Screen being shown, 0 to 14. It is static, so it outlives any instance. load reads it to
    * choose the first request, and drawHud on screen 3 assigns it directly.
    */
   public static int menuState = 0;

   /**
    * Sets defaults only; load must still run before update and drawHud because itemIds, the
    * Projectiles arrays and every image are allocated there. The 90-degree projection set below is
    * replaced by the 60-degree one in load.
    */
   public GarageMenu() {
      this.selectedIndex = 0;
      this.pendingState = 0;
      this.scrollOffset = 0;
      this.backImage = null;
      this.mapImage = null;
      this.lockImage = null;
      this.textureImages = null;
      this.bikeTransform = null;
      this.garage = null;
      this.bikeIndex = 1;
      this.trackImage = null;
      this.pageNumber = 1;
      this.blinkTimer = 0;
      this.overlayWidth = 50;
      this.overlayHeight = 50;
      this.overlayPixels = null;
      GameConfig.soundManager.stop();
      GameConfig.soundManager.play(1);
      cameraController.setProjection(90.0F, 1.0F, 1000.0F);
   }

   /**
    * Hit-tests the pointer against every row and reports a completed tap. A row whose box contains
    * the pointer becomes selectedIndex even without a tap, so hovering moves the highlight. True
    * is returned only for touch code 10 while not dragging. Lists of 0 or 1 row never match, so
    * screen 11 with its single row is driven by buttons only.
    */
   private boolean checkItemTap() {
      if (Projectiles.count > 1) {
         for(int i = 0; i < Projectiles.count; ++i) {
            // The box spans the row's measured text width, and vertically from 10 above its y to
            // 32 below it. A row at y 100 accepts pointer y from 90 to 132. When boxes overlap and
            // no tap completes, the last matching row stays selected.
            if (GameView.pointerX >= Projectiles.xPositions[i] && GameView.pointerX <= Projectiles.xPositions[i] + ImageFont.measure(this.itemIds[i]) && GameView.pointerY >= Projectiles.yPositions[i] - 10 && GameView.pointerY <= Projectiles.yPositions[i] + 22 + 10) {
               this.selectedIndex = i;
               if (GameView.lastTouchCode == 10 && !GameView.dragging) {
                  // The pointer is parked at -1 so the same tap cannot match again on the next
                  // update.
                  GameView.pointerX = -1;
                  GameView.pointerY = -1;
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Runs once per frame. Applying a pending screen and reading input are exclusive branches, so a
    * newly applied screen first reacts to input one update after it is set up.
    */
   public final void update() {
      if (Projectiles.count != 0) {
         this.animTimer += frameTime;
      } else {
         this.animTimer = 0;
      }

      // While Projectiles.running is true, only Projectiles.update runs; input is not read and
      // pendingState is left waiting.
      if (Projectiles.running) {
         Projectiles.update();
      } else {
         int i;
         // a state change requested on the previous frame is applied before any input is read
         if (this.pendingState != -1) {
            switch(this.pendingState) {
            // Main list: rows show texts 0 to 5, and choosing row i later requests screen i + 1.
            case 0:
               for(i = 0; i < 6; ++i) {
                  this.itemIds[i] = i;
               }

               Projectiles.count = 6;
               Projectiles.start(-1);
               break;
            // Screen 1 builds no list; its input and drawing use bikeIndex instead, with the
            // garage rendered behind.
            case 1:
               Projectiles.count = 0;
               break;
            case 2:
               for(i = 0; i < 2; ++i) {
                  this.itemIds[i] = 19 + i;
               }

               Projectiles.count = 2;
               Projectiles.start(-1);
               break;
            // With careerStarted true there is no break here, so control falls into case 14 and
            // the screen gets no list. With it false, the same two rows as screen 13 are built.
            case 3:
               if (!GameConfig.careerStarted) {
                  for(i = 0; i < 2; ++i) {
                     this.itemIds[i] = 19 + i;
                  }

                  Projectiles.count = 2;
                  Projectiles.start(-1);
                  break;
               }
            case 14:
               Projectiles.count = 0;
               break;
            // Options list. Row 0 shows text 6 or 9 and row 1 shows text 7 or 10, following the
            // current sound and vibration flags. Row 2 is fixed text 8, and row 3 shows 64 or 65
            // following the tilt flag.
            case 4:
               this.itemIds[2] = 8;
               if (SoundManager.enabled) {
                  this.itemIds[0] = 6;
               } else {
                  this.itemIds[0] = 9;
               }

               if (GameConfig.vibrationOn) {
                  this.itemIds[1] = 7;
               } else {
                  this.itemIds[1] = 10;
               }

               if (MainMIDlet.tiltEnabled) {
                  this.itemIds[3] = 64;
               } else {
                  this.itemIds[3] = 65;
               }

               Projectiles.count = 4;
               Projectiles.start(-1);
               break;
            case 5:
               Projectiles.count = 0;
               break;
            case 6:
               Projectiles.count = 0;
               break;
            case 7:
               // The pointer is parked so that a position left over from the previous screen
               // cannot hover-select a row of the new list.
               GameView.pointerX = -1;
               GameView.pointerY = -1;

               // Five rows with texts 11 to 15; screen 7 turns the chosen row i into language i +
               // 1.
               for(i = 0; i < 5; ++i) {
                  this.itemIds[i] = 11 + i;
               }

               Projectiles.count = 5;
               Projectiles.start(-1);
               break;
            case 8:
               GameView.pointerX = -1;
               GameView.pointerY = -1;

               // Three rows with texts 21 to 23, one per area; input on screen 8 wraps backwards
               // to row 2, which fits this count.
               for(i = 0; i < 3; ++i) {
                  this.itemIds[i] = 21 + i;
               }

               Projectiles.count = 3;
               Projectiles.start(-1);
               break;
            case 9:
               GameView.pointerX = -1;
               GameView.pointerY = -1;

               // Six event rows, texts 24 to 29. How many of them can be selected depends on
               // areaProgress of the current area.
               for(i = 0; i < 6; ++i) {
                  this.itemIds[i] = 24 + i;
               }

               Projectiles.count = 6;
               Projectiles.start(-1);
               break;
            case 10:
               Projectiles.count = 0;
               break;
            case 11:
               // A single row with text 38. checkItemTap ignores lists this short, so only buttons
               // act on this screen.
               this.itemIds[0] = 38;
               Projectiles.count = 1;
               Projectiles.start(-1);
               break;
            case 12:
               Projectiles.count = 0;
               // Slot 0 names the body text of screen 12: event 0 gives 31 and event 3 gives 34.
               // No rows are listed, so Projectiles.count is 0 and animTimer stays at 0.
               this.itemIds[0] = 31 + GameConfig.currentEvent;
               break;
            case 13:
               for(i = 0; i < 2; ++i) {
                  this.itemIds[i] = 19 + i;
               }

               Projectiles.count = 2;
               Projectiles.start(-1);
            }

            // Every applied change starts the new screen on row 0 at the top of its text.
            // pendingState returns to -1, so the input branch below runs from the next update on.
            this.selectedIndex = 0;
            menuState = this.pendingState;
            this.pendingState = -1;
            this.scrollOffset = 0;
         } else {
            switch(menuState) {
            case 0:
               // Main-list navigation skips row 1 when careerStarted is false. Moving back from
               // row 2 reaches 1 and is pushed to 0; moving forward from 0 reaches 1 and is pushed
               // to 2. Past either end the index wraps around the list.
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (!GameConfig.careerStarted && this.selectedIndex == 1) {
                     this.selectedIndex = 0;
                  }

                  if (this.selectedIndex < 0) {
                     this.selectedIndex = Projectiles.count - 1;
                  }
               } else if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (!GameConfig.careerStarted && this.selectedIndex == 1) {
                     this.selectedIndex = 2;
                  }

                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
               } else if (this.checkItemTap()) {
                  // A tap on row 1 only acts when careerStarted is true. Other rows request screen
                  // row + 1, so row 4 opens screen 5, which starts on page 1.
                  if (this.selectedIndex != 1) {
                     Projectiles.start(1);
                     this.pendingState = this.selectedIndex + 1;
                     if (this.pendingState == 5) {
                        this.pageNumber = 1;
                     }
                  } else if (this.selectedIndex == 1 && GameConfig.careerStarted) {
                     this.pendingState = this.selectedIndex + 1;
                     Projectiles.start(1);
                  }
               }

               // Keys 16 or 64 request screen selectedIndex + 1 for whichever row is highlighted
               // and end this update at once.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  this.pendingState = this.selectedIndex + 1;
                  Projectiles.start(1);
                  return;
               }

               // && binds tighter than ||, so this holds for a pressed bit 32, or for a released
               // bit 32 while no drag is active. Setting dragging afterwards marks the release as
               // used so it cannot fire again on the next update; the same pattern recurs on every
               // screen. On the main list it requests screen 11.
               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 11;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 1:
               // Bits 4 and 8 step the bike backwards and forwards in 1..4 with wraparound: from
               // bike 1 a backward step gives 4, and from 4 a forward step gives 1.
               if ((GameView.pressedKeys & 4) != 0 || (GameView.releasedFlags & 4) != 0 && !GameView.dragging) {
                  --this.bikeIndex;
                  if (this.bikeIndex < 1) {
                     this.bikeIndex = 4;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 8) != 0 || (GameView.releasedFlags & 8) != 0 && !GameView.dragging) {
                  ++this.bikeIndex;
                  if (this.bikeIndex > 4) {
                     this.bikeIndex = 1;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               // Confirming here starts free play with the shown bike and goes straight to screen
               // 12 without calling Projectiles.start. pageNumber returns to 1 so the event text
               // opens on its first page.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0 || (GameView.releasedFlags & 64) != 0 && !GameView.dragging) {
                  GameConfig.freePlay = true;
                  GameConfig.selectedBike = this.bikeIndex;
                  // Each bike fixes area, track and event. Bike 1 gives area 2, track 5, event 0;
                  // bike 2 gives area 1, track 3, event 1; bike 3 gives area 0, track 2, event 2;
                  // bike 4 gives area 2, track 6, event 3.
                  switch(this.bikeIndex) {
                  case 1:
                     GameConfig.currentArea = 2;
                     GameConfig.currentTrack = 5;
                     GameConfig.currentEvent = 0;
                     break;
                  case 2:
                     GameConfig.currentArea = 1;
                     GameConfig.currentTrack = 3;
                     GameConfig.currentEvent = 1;
                     break;
                  case 3:
                     GameConfig.currentArea = 0;
                     GameConfig.currentTrack = 2;
                     GameConfig.currentEvent = 2;
                     break;
                  case 4:
                     GameConfig.currentArea = 2;
                     GameConfig.currentTrack = 6;
                     GameConfig.currentEvent = 3;
                  }

                  this.pageNumber = 1;
                  this.pendingState = 12;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }

                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  // Leaving screen 1 puts bikeIndex back to 1, so the next visit starts on the
                  // first bike.
                  this.bikeIndex = 1;
                  this.pendingState = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 2:
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = Projectiles.count - 1;
                  }
               } else if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
               } else if (this.checkItemTap()) {
                  // Row 0 leads to the area list on screen 8 and row 1 to bike choice on screen
                  // 10. Taps and keys 16 or 64 choose the same way.
                  if (this.selectedIndex == 0) {
                     this.pendingState = 8;
                  } else {
                     this.pendingState = 10;
                  }

                  Projectiles.start(1);
               }

               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  if (this.selectedIndex == 0) {
                     this.pendingState = 8;
                  } else {
                     this.pendingState = 10;
                  }

                  Projectiles.start(1);
                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 3:
               // With a career in progress this screen is a prompt. Without a confirm input, only
               // back is checked, which returns to the main list; any confirm input wipes the
               // career and moves on.
               if (GameConfig.careerStarted) {
                  if ((GameView.pressedKeys & 16) == 0 && (GameView.pressedKeys & 64) == 0 && ((GameView.releasedFlags & 64) == 0 || GameView.dragging)) {
                     if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                        this.pendingState = 0;
                        if (!GameView.dragging) {
                           GameView.dragging = true;
                        }
                     }
                     break;
                  }

                  // Confirming clears the whole career: careerStarted and careerComplete become
                  // false, and unlockedArea, every areaProgress entry and every Settings.scores
                  // entry become 0. Then gameData.reset is called and screen 13 is requested.
                  this.pendingState = 13;
                  GameConfig.careerStarted = false;
                  GameConfig.unlockedArea = 0;

                  for(i = 0; i < GameConfig.areaProgress.length; ++i) {
                     GameConfig.areaProgress[i] = 0;
                  }

                  GameConfig.careerComplete = false;

                  for(i = 0; i < Settings.scores.length; ++i) {
                     Settings.scores[i] = 0;
                  }

                  GameConfig.gameData.reset();
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }

                  return;
               }

               // Without a started career there is nothing to clear, so the screen passes straight
               // on to screen 13; drawHud also switches menuState there in this case.
               this.pendingState = 13;
               return;
            case 4:
               // Option rows move with bits 1 and 2 and wrap. Released bits 65536, 131072 and
               // 262144 flip sound, vibration and tilt directly, each once per release because
               // dragging is set afterwards.
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = Projectiles.count - 1;
                  }
               } else if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
               } else if ((GameView.releasedFlags & 65536) != 0 && !GameView.dragging) {
                  // Turning sound on starts track 1 again and turning it off stops playback; the
                  // label in row 0 is swapped to match.
                  SoundManager.enabled = !SoundManager.enabled;
                  if (SoundManager.enabled) {
                     this.itemIds[0] = 6;
                     GameConfig.soundManager.play(1);
                  } else {
                     this.itemIds[0] = 9;
                     GameConfig.soundManager.stop();
                  }

                  GameView.dragging = true;
               } else if ((GameView.releasedFlags & 131072) != 0 && !GameView.dragging) {
                  GameConfig.vibrationOn = !GameConfig.vibrationOn;
                  if (GameConfig.vibrationOn) {
                     this.itemIds[1] = 7;
                     // Enabling vibration calls MainMIDlet.onHit once; disabling it makes no call.
                     MainMIDlet.onHit();
                  } else {
                     this.itemIds[1] = 10;
                  }

                  GameView.dragging = true;
               } else if ((GameView.releasedFlags & 262144) != 0 && !GameView.dragging) {
                  MainMIDlet.tiltEnabled = !MainMIDlet.tiltEnabled;
                  if (MainMIDlet.tiltEnabled) {
                     this.itemIds[3] = 64;
                  } else {
                     this.itemIds[3] = 65;
                  }

                  GameView.dragging = true;
               } else if (this.checkItemTap()) {
                  if (this.selectedIndex == 2) {
                     this.pendingState = 7;
                     Projectiles.start(1);
                  }
               }

               // Keys 16 or 64 flip the setting of the highlighted row in place with no screen
               // change, or open screen 7 from row 2.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  if (this.selectedIndex == 0) {
                     SoundManager.enabled = !SoundManager.enabled;
                     if (SoundManager.enabled) {
                        this.itemIds[0] = 6;
                        GameConfig.soundManager.play(1);
                     } else {
                        this.itemIds[0] = 9;
                        GameConfig.soundManager.stop();
                     }
                  } else if (this.selectedIndex == 1) {
                     GameConfig.vibrationOn = !GameConfig.vibrationOn;
                     if (GameConfig.vibrationOn) {
                        this.itemIds[1] = 7;
                        MainMIDlet.onHit();
                     } else {
                        this.itemIds[1] = 10;
                     }
                  } else if (this.selectedIndex == 3) {
                     MainMIDlet.tiltEnabled = !MainMIDlet.tiltEnabled;
                     if (MainMIDlet.tiltEnabled) {
                        this.itemIds[3] = 64;
                     } else {
                        this.itemIds[3] = 65;
                     }
                  } else {
                     this.pendingState = 7;
                     Projectiles.start(1);
                  }
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 5:
               // Pressed bit 2 and released bit 1 scroll down, while pressed bit 1 and released
               // bit 2 scroll up, so the key and touch codes are crossed here.
               if ((GameView.pressedKeys & 2) != 0 || (GameView.releasedFlags & 1) != 0 && !GameView.dragging) {
                  if (!this.atTextEnd) {
                     ++this.scrollOffset;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 1) != 0 || (GameView.releasedFlags & 2) != 0 && !GameView.dragging) {
                  // Scrolling up first clears atTextEnd, then steps back one line. Offset 3 at the
                  // end of the text becomes 2 with atTextEnd false, which lets the next downward
                  // step proceed. At offset 0 neither step happens.
                  if (this.atTextEnd && this.scrollOffset > 0) {
                     this.atTextEnd = false;
                  }

                  if (!this.atTextEnd && this.scrollOffset > 0) {
                     --this.scrollOffset;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               // Changing page returns to the top of the text and clears atTextEnd, so the new
               // page can scroll until drawHud reports its end.
               if ((GameView.pressedKeys & 4) != 0 || (GameView.releasedFlags & 4) != 0 && !GameView.dragging) {
                  --this.pageNumber;
                  if (this.pageNumber < 1) {
                     this.pageNumber = 2;
                  }

                  this.atTextEnd = false;
                  this.scrollOffset = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 8) != 0 || (GameView.releasedFlags & 8) != 0 && !GameView.dragging) {
                  ++this.pageNumber;
                  if (this.pageNumber > 2) {
                     this.pageNumber = 1;
                  }

                  this.atTextEnd = false;
                  this.scrollOffset = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 6:
               // Screen 6 only reacts to back, which returns to the main list.
               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 7:
               // Moving the highlight ends the update with break, so a tap or confirm is not also
               // read in the same update.
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = Projectiles.count - 1;
                  }
                  break;
               }

               if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
                  break;
               }

               if (this.checkItemTap()) {
                  // Settings.language stores the choice counted from 1, while both fonts load data
                  // by the 0-based row. Row 0 therefore gives language 1 and loads set 0.
                  // Afterwards the options screen is requested again.
                  Settings.language = this.selectedIndex + 1;
                  textFont.loadLanguage(this.selectedIndex);
                  headingFont.loadLines(this.selectedIndex);
                  this.pendingState = 4;
                  Projectiles.start(1);
                  return;
               }

               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  Settings.language = this.selectedIndex + 1;
                  textFont.loadLanguage(this.selectedIndex);
                  headingFont.loadLines(this.selectedIndex);
                  this.pendingState = 4;
                  Projectiles.start(1);
                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 4;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 8:
               // Backward movement wraps straight to row 2, which is the last of the three rows
               // built for screen 8.
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = 2;
                  }
                  break;
               }

               if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
                  break;
               }

               if (this.checkItemTap()) {
                  // freePlay and currentArea are set on any tap or confirm, even for a locked row.
                  // The event list opens only when the row is at or below unlockedArea, so with
                  // unlockedArea 1 row 2 stays here.
                  GameConfig.freePlay = false;
                  GameConfig.currentArea = this.selectedIndex;
                  if (this.selectedIndex <= GameConfig.unlockedArea) {
                     this.pendingState = 9;
                     Projectiles.start(1);
                  }
                  break;
               }

               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  GameConfig.freePlay = false;
                  GameConfig.currentArea = this.selectedIndex;
                  if (this.selectedIndex <= GameConfig.unlockedArea) {
                     this.pendingState = 9;
                     Projectiles.start(1);
                  }
                  break;
               }

               // Back from the area list returns to screen 13, not to the main list.
               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 13;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 9:
               if (!this.checkItemTap()) {
                  // eventTitleLine follows the highlighted row as 9 plus the row, and is refreshed
                  // on every update that is not a tap.
                  for(i = 0; i < 6; ++i) {
                     if (this.selectedIndex == i) {
                        this.eventTitleLine = 9 + i;
                     }
                  }

                  // Navigation is capped at areaProgress of the current area. With progress 2 and
                  // six rows, moving back from row 0 wraps to row 2, and moving forward from row 2
                  // wraps to row 0. When progress is at least count - 1, the cap becomes the last
                  // row.
                  if ((GameView.pressedKeys & 1) != 0) {
                     --this.selectedIndex;
                     if (this.selectedIndex < 0) {
                        if (GameConfig.areaProgress[GameConfig.currentArea] <= Projectiles.count - 1) {
                           this.selectedIndex = GameConfig.areaProgress[GameConfig.currentArea];
                        } else {
                           this.selectedIndex = Projectiles.count - 1;
                        }
                     }
                  } else if ((GameView.pressedKeys & 2) != 0) {
                     if (this.selectedIndex < Projectiles.count - 1 && this.selectedIndex < GameConfig.areaProgress[GameConfig.currentArea]) {
                        ++this.selectedIndex;
                     } else {
                        this.selectedIndex = 0;
                     }
                  }
               } else {
                  // A tap opens screen 12 only for an unlocked event, setting the heading line and
                  // currentEvent. pageNumber goes back to 1 even when the tap is refused.
                  if (this.selectedIndex <= GameConfig.areaProgress[GameConfig.currentArea]) {
                     this.eventTitleLine = 9 + this.selectedIndex;
                     this.pendingState = 12;
                     GameConfig.currentEvent = this.selectedIndex;
                     Projectiles.start(1);
                  }

                  this.pageNumber = 1;
               }

               // Keys 16 or 64 open screen 12 for the highlighted event without the unlock test
               // that taps use. Key navigation above already keeps the row at or below
               // areaProgress.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  this.pageNumber = 1;
                  this.pendingState = 12;
                  GameConfig.currentEvent = this.selectedIndex;
                  Projectiles.start(1);
                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 8;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 10:
               // Same 1..4 wraparound for the bike as on screen 1.
               if ((GameView.pressedKeys & 4) != 0 || (GameView.releasedFlags & 4) != 0 && !GameView.dragging) {
                  --this.bikeIndex;
                  if (this.bikeIndex < 1) {
                     this.bikeIndex = 4;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 8) != 0 || (GameView.releasedFlags & 8) != 0 && !GameView.dragging) {
                  ++this.bikeIndex;
                  if (this.bikeIndex > 4) {
                     this.bikeIndex = 1;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               // This guard is the negation of the confirm test. When no confirm input is present,
               // only back is checked, which returns to screen 13 with two rows; otherwise the
               // bike is chosen below.
               if ((GameView.pressedKeys & 16) == 0 && (GameView.pressedKeys & 64) == 0 && ((GameView.releasedFlags & 64) == 0 || GameView.dragging)) {
                  if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                     this.pendingState = 13;
                     Projectiles.count = 2;
                     Projectiles.start(1);
                     if (!GameView.dragging) {
                        GameView.dragging = true;
                     }
                  }
                  break;
               }

               // A bike can be chosen when unlockedArea is at least bikeIndex - 1, or once
               // careerComplete is set. With unlockedArea 1, bikes 1 and 2 pass and bikes 3 and 4
               // do nothing. A chosen bike is stored in selectedBike, and screen 13 is requested.
               if (GameConfig.unlockedArea >= this.bikeIndex - 1 || GameConfig.careerComplete) {
                  GameConfig.selectedBike = this.bikeIndex;
                  Projectiles.count = 2;
                  this.pendingState = 13;
                  Projectiles.start(1);
               }

               // dragging is set whether or not the bike was accepted, so one release of bit 64 is
               // used up even on a locked bike.
               if (!GameView.dragging) {
                  GameView.dragging = true;
                  return;
               }
               break;
            case 11:
               // Screen 11 waits for a decision: confirm calls shutdown on the MIDlet, and back
               // returns to the main list.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0 || (GameView.releasedFlags & 64) != 0 && !GameView.dragging) {
                  GameView.midlet.shutdown();
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }

                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 12:
               // Only page 1 scrolls. On page 2 the up and down inputs still set dragging but
               // leave scrollOffset alone, so it stays 0 there.
               if ((GameView.pressedKeys & 1) != 0 || (GameView.releasedFlags & 2) != 0 && !GameView.dragging) {
                  if (this.pageNumber == 1) {
                     if (this.atTextEnd && this.scrollOffset > 0) {
                        this.atTextEnd = false;
                     }

                     if (!this.atTextEnd && this.scrollOffset > 0) {
                        --this.scrollOffset;
                     }
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 2) != 0 || (GameView.releasedFlags & 1) != 0 && !GameView.dragging) {
                  if (this.pageNumber == 1 && !this.atTextEnd) {
                     ++this.scrollOffset;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               if ((GameView.pressedKeys & 4) != 0 || (GameView.releasedFlags & 4) != 0 && !GameView.dragging) {
                  --this.pageNumber;
                  if (this.pageNumber < 1) {
                     this.pageNumber = 2;
                  }

                  this.atTextEnd = false;
                  this.scrollOffset = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               } else if ((GameView.pressedKeys & 8) != 0 || (GameView.releasedFlags & 8) != 0 && !GameView.dragging) {
                  ++this.pageNumber;
                  if (this.pageNumber > 2) {
                     this.pageNumber = 1;
                  }

                  this.atTextEnd = false;
                  this.scrollOffset = 0;
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }

               // Confirm hands over to scene 2 + currentEvent, so event 0 asks for scene 2 and
               // event 3 for scene 5. The request goes through gameScreen, and this update returns
               // at once.
               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0 || (GameView.releasedFlags & 64) != 0 && !GameView.dragging) {
                  GameConfig.gameScreen.requestScene(2 + GameConfig.currentEvent);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }

                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  // Back leads to bike choice on screen 1 in free play and to the event list on
                  // screen 9 otherwise; those are the two screens that set freePlay before opening
                  // screen 12.
                  if (GameConfig.freePlay) {
                     this.pendingState = 1;
                  } else {
                     this.pendingState = 9;
                  }

                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 13:
               if ((GameView.pressedKeys & 1) != 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = Projectiles.count - 1;
                  }
               } else if ((GameView.pressedKeys & 2) != 0) {
                  ++this.selectedIndex;
                  if (this.selectedIndex >= Projectiles.count) {
                     this.selectedIndex = 0;
                  }
               } else if (this.checkItemTap()) {
                  // Row 0 goes to the area list; row 1 goes to bike choice starting from bike 1.
                  if (this.selectedIndex == 0) {
                     this.pendingState = 8;
                  } else {
                     this.bikeIndex = 1;
                     this.pendingState = 10;
                  }

                  Projectiles.start(1);
               }

               if ((GameView.pressedKeys & 16) != 0 || (GameView.pressedKeys & 64) != 0) {
                  if (this.selectedIndex == 0) {
                     this.pendingState = 8;
                  } else {
                     this.bikeIndex = 1;
                     this.pendingState = 10;
                  }

                  Projectiles.start(1);
                  return;
               }

               if ((GameView.pressedKeys & 32) != 0 || (GameView.releasedFlags & 32) != 0 && !GameView.dragging) {
                  this.pendingState = 0;
                  Projectiles.start(1);
                  if (!GameView.dragging) {
                     GameView.dragging = true;
                  }
               }
               break;
            case 14:
               // Screen 14 reads only released flags, with no drag test. Released bit 64 starts
               // scene 2 + currentEvent, and released bit 32 returns to screen 12.
               if ((GameView.releasedFlags & 64) != 0) {
                  GameConfig.gameScreen.requestScene(2 + GameConfig.currentEvent);
               } else if ((GameView.releasedFlags & 32) != 0) {
                  // Slot 0 is restored to the event text because screen 12 reads it there.
                  // trackImage is cleared so a later visit loads the preview for the track current
                  // at that time.
                  this.itemIds[0] = 31 + GameConfig.currentEvent;
                  this.pendingState = 12;
                  this.trackImage = null;
               }
            }
         }
      }

   }

   /**
    * Draws the 3D layer. The target is bound, cleared with background and limited to a viewport,
    * and it is released again even when nothing is rendered, because each bindTarget must be
    * paired with releaseTarget before the next bind.
    */
   public final void render() {
      graphics3D.bindTarget(graphics);
      graphics3D.clear(background);
      // The viewport leaves a strip-width margin on each side and has a fixed height of 360. With
      // a 40-pixel strip on a 640-wide screen it starts at x 40 and is 560 wide.
      graphics3D.setViewport(GameConfig.sideStripImage.getWidth(), 0, GameConfig.screenWidth - 2 * GameConfig.sideStripImage.getWidth(), 360);
      if (menuState == 1 || menuState == 10) {
         this.garage.render();
         // The camera is orbited about the point (0, -5, -20) and then aimed at it, close to where
         // load placed the bike at (0, -10, -20). Its own matrix values 3, 7 and 11 are passed as
         // the eye position.
         cameraController.orbit(0.0F, -5.0F, -20.0F);
         cameraController.lookAt(cameraController.getMatrixValue(3), cameraController.getMatrixValue(7), cameraController.getMatrixValue(11), 0.0F, -5.0F, -20.0F, 0.0F, 1.0F, 0.0F);
         // bikeIndex 1..4 maps to groups 0..3. animate(0) is applied to the group each frame
         // before it is drawn with bikeTransform.
         this.bikeModels[this.bikeIndex - 1].animate(0);
         graphics3D.render(this.bikeModels[this.bikeIndex - 1], this.bikeTransform);
      }

      graphics3D.releaseTarget();
   }

   /**
    * Draws the 2D screen for menuState from the rows, selection and scroll values that update
    * prepared, and writes atTextEnd back on scrolling screens. The shared frame parts (right
    * strip, OK, back and exit buttons) are added at the end, depending on the screen.
    */
   public final void drawHud() {
      // The full background is skipped on screens 1 and 10, the two screens on which render draws
      // the garage and bike.
      if (menuState != 1 && menuState != 10) {
         graphics.drawImage(GameConfig.backgroundImage, 0, 0, 0);
         graphics.drawImage(GameConfig.sideStripImage, 0, 0, 0);
      }

      // The condition reduces to animTimer / 100 being 3 or more, so the timer wraps at 300: 350
      // gives 3 and is reset, while 299 gives 2 and is kept.
      if (this.animTimer / 100 != 0 && this.animTimer / 100 != 1 && this.animTimer / 100 != 2 && this.animTimer / 100 >= 3) {
         this.animTimer = 0;
      }

      // Fill and border colours of the raised box drawn over a pressed row; the border is white,
      // 0xFFFFFF.
      int highlightFill = 8323072;
      int highlightBorder = 16777215;
      int textHeight;
      int i;
      switch(menuState) {
      case 0:
         // When no career is running, a lock is drawn 5 pixels right of the text in row 1, 3
         // pixels lower than the row.
         if (!GameConfig.careerStarted) {
            graphics.drawImage(this.lockImage, Projectiles.xPositions[1] + ImageFont.measure(this.itemIds[1]) + 5, Projectiles.yPositions[1] + 3, 0);
         }

         for(i = 0; i < Projectiles.count; ++i) {
            if (this.selectedIndex == i) {
               // Highlighted rows use numberFont and others use textFont. Row 1 without a career
               // stays in textFont even when highlighted, so it never looks selected.
               if (this.selectedIndex == 1) {
                  if (GameConfig.careerStarted) {
                     numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
                     // While a touch is held on a row (touch code 0 with dragPosX above 0), the
                     // row is drawn again inside a rounded box moved by the drag offset and lifted
                     // 22 pixels. For a row at (100, 200) with text width 80 and drag offset (3,
                     // -2), the box is 84 by 25 at (101, 176).
                     if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                        graphics.setColor(highlightFill);
                        graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                        graphics.setColor(highlightBorder);
                        graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                        numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
                     }
                  } else {
                     textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
                  }
               } else {
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
                  if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                     graphics.setColor(highlightFill);
                     graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                     graphics.setColor(highlightBorder);
                     graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                     numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
                  }
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
            }
         }
         break;
      case 1:
         // Screen 1 draws side strips on both sides over the 3D frame, then the heading, a bike
         // image and the two arrow buttons.
         graphics.drawImage(GameConfig.sideStripImage, 0, 0, 0);
         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
         headingFont.drawLine(8, 3 + GameConfig.sideStripImage.getWidth(), 2);
         graphics.drawImage(GameConfig.bikeModelImage, 5 + GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight - GameConfig.bikeModelImage.getHeight(), 0);
         // One button image serves every arrow through drawRegion transforms. 5 is
         // Sprite.TRANS_ROT90 for the left button and 4 is Sprite.TRANS_MIRROR_ROT270 for the
         // right, each centred in its side strip at mid-height.
         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         // While touch code 4 is held, a copy of the left button is drawn moved by the drag offset
         // and raised by its own height, with transitionImage centred on the button. Touch code 8
         // does the same for the right button.
         if (GameView.lastTouchCode == 4) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 4, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 8) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 5, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         // Texts are picked by offset from bikeIndex: bike 2 shows title 71 and values 77, 81 and
         // 88 beside fixed labels 74, 75 and 86. Labels end 5 pixels right of centre and values
         // start 15 pixels right of it, on rows 32, 62 and 92 pixels above the bottom.
         textFont.drawPlain(69 + this.bikeIndex, (GameConfig.screenWidth >> 1) - (ImageFont.measure(69 + this.bikeIndex) >> 1), 30);
         textFont.drawPlain(74, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(74), GameConfig.screenHeight - 22 - 10);
         textFont.drawPlain(75 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 10);
         textFont.drawPlain(75, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(75), GameConfig.screenHeight - 22 - 40);
         textFont.drawPlain(79 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 40);
         textFont.drawPlain(86, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(86), GameConfig.screenHeight - 22 - 70);
         textFont.drawPlain(86 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 70);
         break;
      case 2:
         // Screen 2 uses the same row drawing as the main list, without the lock handling.
         for(i = 0; i < Projectiles.count; ++i) {
            if (this.selectedIndex == i) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
            }
         }
         break;
      case 3:
         if (GameConfig.careerStarted) {
            // The top of text 85 is mid-screen minus its measured height plus 17: a height of 100
            // on a 360-high screen gives y 97.
            textHeight = textFont.measureHeight(85, this.columnX);
            textFont.drawStringWrapped(85, this.columnX, (GameConfig.screenHeight >> 1) - textHeight + 17, this.columnX);
            break;
         }

         // Without a career, drawHud moves menuState to 13 directly, bypassing pendingState. The
         // two rows built for screen 3 in this case are the same as the rows of screen 13.
         menuState = 13;
         break;
      case 4:
         headingFont.drawLine(0, 3 + GameConfig.sideStripImage.getWidth(), 2);

         for(i = 0; i < Projectiles.count; ++i) {
            if (this.selectedIndex == i) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
            }
         }
         break;
      case 5:
         // Screen 5 draws the right strip itself, because the shared strip at the end skips
         // screens 1, 5, 10 and 12.
         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
         headingFont.drawLine(1, 3 + GameConfig.sideStripImage.getWidth(), 2);
         if (this.pageNumber == 1) {
            // Text 18 is drawn from line scrollOffset, starting at y h/8 + 20 with h - h/8 - 20 as
            // the limit argument; on a 360-high screen these are 65 and 295. The result tells
            // update whether more lines remain.
            this.atTextEnd = textFont.drawFromLine(18, this.columnX, (GameConfig.screenHeight >> 3) + 20, GameConfig.screenHeight - (GameConfig.screenHeight >> 3) - 20, this.scrollOffset);
            // The up arrow appears only after scrolling down, and the down arrow only while
            // atTextEnd is false. The up arrow reuses the button image with transform 3,
            // Sprite.TRANS_ROT180.
            if (this.scrollOffset != 0) {
               graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), this.scrollUpY, 0);
               if (GameView.lastTouchCode == 2) {
                  graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), this.scrollUpY + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
                  graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), this.scrollUpY - 7, 0);
               }
            }

            if (!this.atTextEnd) {
               graphics.drawImage(GameConfig.downButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), this.scrollDownY, 0);
               if (GameView.lastTouchCode == 1) {
                  graphics.drawImage(GameConfig.downButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), this.scrollDownY + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
                  graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), this.scrollDownY - 7, 0);
               }
            }
         } else if (this.pageNumber == 2) {
            // Page 2 shows text 30 and a 3-by-2 grid of 60-pixel frames from stuntsImage. The left
            // column takes source x 0, 120 and 240, the right column 60, 180 and 300, and each row
            // is 60 pixels lower. Row 1 on a 360-high screen uses source x 120 and 180 at y 180.
            textFont.drawPlain(30, this.columnX, (GameConfig.screenHeight >> 2) - 10);

            for(i = 0; i < 3; ++i) {
               textFont.drawPlain(47, this.columnX + 60, (GameConfig.screenHeight >> 2) + 55 + i * 60);
               graphics.drawRegion(this.stuntsImage, i * 120, 0, 60, 60, 0, this.columnX, (GameConfig.screenHeight >> 2) + 30 + i * 60, 0);
            }

            for(i = 0; i < 3; ++i) {
               textFont.drawPlain(47, 4 * this.columnX, (GameConfig.screenHeight >> 2) + 55 + i * 60);
               graphics.drawRegion(this.stuntsImage, 60 + i * 120, 0, 60, 60, 0, 4 * this.columnX - 60, (GameConfig.screenHeight >> 2) + 30 + i * 60, 0);
            }

            // Captions sit beside their frames: from top to bottom the left column reads 91, 94,
            // 92 and the right column 93, 96, 95, matching the y offsets 55, 115 and 175.
            textFont.drawPlain(91, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 55);
            textFont.drawPlain(94, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 115);
            textFont.drawPlain(92, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 175);
            textFont.drawPlain(93, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 55);
            textFont.drawPlain(96, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 115);
            textFont.drawPlain(95, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 175);
         }

         // Page arrows in both side strips, drawn the same way as on screen 1, because bits 4 and
         // 8 turn pages here.
         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 4) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 4, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 8) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 5, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }
         break;
      case 6:
         headingFont.drawLine(2, 3 + GameConfig.sideStripImage.getWidth(), 2);
         // Text 17 is measured with screenWidth >> 4 as its second argument. If the height is
         // under 3/8 of the screen (135 on a 360-high screen), the text is drawn once, centred
         // vertically. Otherwise it is drawn from line scrollOffset with centred arrow images, and
         // atTextEnd records the result.
         textHeight = textFont.measureHeight(17, GameConfig.screenWidth >> 4);
         if (textHeight < (GameConfig.screenHeight >> 2) + (GameConfig.screenHeight >> 3)) {
            textFont.drawBlock(17, this.columnX, (GameConfig.screenHeight >> 1) - (textHeight >> 1), 275, 0, GameConfig.screenWidth >> 4);
         } else {
            this.atTextEnd = textFont.drawFromLine(17, this.columnX, (GameConfig.screenHeight >> 3) + 20, GameConfig.screenHeight - (GameConfig.screenHeight >> 4), this.scrollOffset);
            if (this.scrollOffset != 0) {
               graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 3, (GameConfig.screenWidth >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), GameConfig.screenHeight - 6 * GameConfig.downButtonImage.getHeight(), 0);
            }

            if (!this.atTextEnd) {
               graphics.drawImage(GameConfig.downButtonImage, (GameConfig.screenWidth >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), GameConfig.screenHeight - GameConfig.downButtonImage.getHeight() - 5, 0);
            }
         }
         break;
      case 7:
         headingFont.drawLine(3, 3 + GameConfig.sideStripImage.getWidth(), 2);

         for(i = 0; i < Projectiles.count; ++i) {
            if (this.selectedIndex == i) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
            }
         }
         break;
      case 8:
         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
         // Screen 8 draws the map with three filled dots, one per area, at fixed positions.
         graphics.drawImage(this.mapImage, 0, 0, 0);
         headingFont.drawLine(7, 3 + GameConfig.sideStripImage.getWidth(), 2);
         graphics.setColor(15728895);
         // Dots and marker rings share centres: the dot at (285, 66) size 8, the small ring at
         // (283, 64) size 12 and the large ring at (279, 60) size 20 all centre on (289, 70). The
         // other two areas use the same offsets.
         graphics.fillArc(285, 66, 8, 8, 0, 360);
         graphics.fillArc(478, 192, 8, 8, 0, 360);
         graphics.fillArc(170, 56, 8, 8, 0, 360);

         for(i = 0; i < Projectiles.count; ++i) {
            // Only an unlocked highlighted row gets numberFont, the raised box, the pulsing ring
            // and its best score. A highlighted locked row falls through to the else branch.
            if (this.selectedIndex == i && i <= GameConfig.unlockedArea) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }

               // the map marker of the selected location pulses between a small and a large ring
               this.blinkTimer += frameTime;
               graphics.setColor(255);
               // While blinkTimer is 200 or less the small ring is drawn, above 200 the large one,
               // and past 400 the timer restarts. The ring therefore changes size every 200 units
               // of frameTime.
               switch(this.selectedIndex) {
               case 0:
                  if (this.blinkTimer <= 200) {
                     graphics.drawArc(283, 64, 12, 12, 0, 360);
                  } else {
                     graphics.drawArc(279, 60, 20, 20, 0, 360);
                  }

                  if (this.blinkTimer > 400) {
                     this.blinkTimer = 0;
                  }

                  // The best score of the area is read from Settings.scores[19 + row]. It is drawn
                  // only when no screen change is pending, Projectiles is not running and the
                  // score is above 0.
                  if (this.pendingState == -1 && !Projectiles.running && Settings.scores[19] > 0) {
                     numberFont.drawNumber(Settings.scores[19], (GameConfig.screenWidth >> 1) + 20 + 90, Projectiles.yPositions[i]);
                  }
                  break;
               case 1:
                  if (this.blinkTimer <= 200) {
                     graphics.drawArc(476, 190, 12, 12, 0, 360);
                  } else {
                     graphics.drawArc(472, 186, 20, 20, 0, 360);
                  }

                  if (this.blinkTimer > 400) {
                     this.blinkTimer = 0;
                  }

                  if (this.pendingState == -1 && !Projectiles.running && Settings.scores[20] > 0) {
                     numberFont.drawNumber(Settings.scores[20], (GameConfig.screenWidth >> 1) + 20 + 90, Projectiles.yPositions[i]);
                  }
                  break;
               case 2:
                  if (this.blinkTimer <= 200) {
                     graphics.drawArc(168, 54, 12, 12, 0, 360);
                  } else {
                     graphics.drawArc(164, 50, 20, 20, 0, 360);
                  }

                  if (this.blinkTimer > 400) {
                     this.blinkTimer = 0;
                  }

                  if (this.pendingState == -1 && !Projectiles.running && Settings.scores[21] > 0) {
                     numberFont.drawNumber(Settings.scores[21], (GameConfig.screenWidth >> 1) + 20 + 90, Projectiles.yPositions[i]);
                  }
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               // When the highlight sits on a locked area, each row that takes this branch draws
               // the same tinted box below the heading with the lock message: text 126 for area 1
               // and 127 for area 2. The box is the screen width minus both strips minus 15 wide,
               // 50 high, at y h/4.
               if (this.selectedIndex > GameConfig.unlockedArea) {
                  int boxWidth = GameConfig.screenWidth - 15 - 2 * GameConfig.sideStripImage.getWidth();
                  graphics.setColor(16380160);
                  graphics.drawRGB(this.overlayPixels, 0, 5, 10 + GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight >> 2, boxWidth, 50, true);
                  graphics.drawRoundRect(10 + GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight >> 2, boxWidth, 50, 10, 10);
                  if (this.selectedIndex == 1) {
                     // A message wider than the screen is drawn with drawLine at columnX; a
                     // narrower one is centred horizontally, 15 pixels into the box.
                     if (ImageFont.measure(126) > GameConfig.screenWidth) {
                        textFont.drawLine(126, this.columnX, (GameConfig.screenHeight >> 1) - 17);
                     } else {
                        textFont.drawPlain(126, (GameConfig.screenWidth >> 1) - (ImageFont.measure(126) >> 1), (GameConfig.screenHeight >> 2) + 15);
                     }
                  } else if (this.selectedIndex == 2) {
                     if (ImageFont.measure(127) > GameConfig.screenWidth) {
                        textFont.drawLine(127, this.columnX, (GameConfig.screenHeight >> 1) - 17);
                     } else {
                        textFont.drawPlain(127, (GameConfig.screenWidth >> 1) - (ImageFont.measure(127) >> 1), (GameConfig.screenHeight >> 2) + 15);
                     }
                  }
               }
            }

            // Each row beyond unlockedArea gets a lock right after its text, whether or not it is
            // highlighted.
            if (i > GameConfig.unlockedArea) {
               graphics.drawImage(this.lockImage, Projectiles.xPositions[i] + ImageFont.measure(this.itemIds[i]) + 5, Projectiles.yPositions[i], 0);
            }
         }

         // Best scores also appear on fixed rows counted from the bottom. With three rows on a
         // 360-high screen these sit at y 195, 240 and 285. They are shown when unlockedArea is at
         // least 1, when unlockedArea is 2, and when areaProgress[2] is 5, respectively.
         if (GameConfig.unlockedArea >= 1 && this.pendingState == -1 && !Projectiles.running) {
            numberFont.drawNumber(Settings.scores[19], (GameConfig.screenWidth >> 1) + 20 + 90, GameConfig.screenHeight - 30 - Projectiles.count * 45);
         }

         if (GameConfig.unlockedArea == 2 && this.pendingState == -1 && !Projectiles.running) {
            numberFont.drawNumber(Settings.scores[20], (GameConfig.screenWidth >> 1) + 20 + 90, GameConfig.screenHeight - 30 - (Projectiles.count - 1) * 45);
         }

         if (GameConfig.areaProgress[2] == 5 && this.pendingState == -1 && !Projectiles.running) {
            numberFont.drawNumber(Settings.scores[21], (GameConfig.screenWidth >> 1) + 20 + 90, GameConfig.screenHeight - 30 - (Projectiles.count - 2) * 45);
         }
         break;
      case 9:
         headingFont.drawLine(6, 3 + GameConfig.sideStripImage.getWidth(), 2);

         for(i = 0; i < Projectiles.count; ++i) {
            // Screen 9 highlights a row only while it is within areaProgress of the current area.
            // Rows beyond that get a lock beside their text.
            if (this.selectedIndex == i && i <= GameConfig.areaProgress[GameConfig.currentArea]) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (i > GameConfig.areaProgress[GameConfig.currentArea]) {
                  graphics.drawImage(this.lockImage, Projectiles.xPositions[i] + ImageFont.measure(this.itemIds[i]) + 5, Projectiles.yPositions[i], 0);
               }
            }
         }
         break;
      case 10:
         graphics.drawImage(GameConfig.sideStripImage, 0, 0, 0);
         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 4) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 4, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 8) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 5, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         headingFont.drawLine(8, 3 + GameConfig.sideStripImage.getWidth(), 2);
         graphics.drawImage(GameConfig.bikeModelImage, 5 + GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight - GameConfig.bikeModelImage.getHeight(), 0);
         textFont.drawPlain(69 + this.bikeIndex, (GameConfig.screenWidth >> 1) - (ImageFont.measure(69 + this.bikeIndex) >> 1), 30);
         textFont.drawPlain(74, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(74), GameConfig.screenHeight - 22 - 10);
         textFont.drawPlain(75 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 10);
         textFont.drawPlain(75, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(75), GameConfig.screenHeight - 22 - 40);
         textFont.drawPlain(79 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 40);
         textFont.drawPlain(86, (GameConfig.screenWidth >> 1) + 5 - ImageFont.measure(86), GameConfig.screenHeight - 22 - 70);
         textFont.drawPlain(86 + this.bikeIndex, (GameConfig.screenWidth >> 1) + 15, GameConfig.screenHeight - 22 - 70);
         // The lock is drawn at screen centre when unlockedArea is below bikeIndex - 1 and
         // areaProgress[2] is under 5. With unlockedArea 0, bikes 2 to 4 show it.
         if (GameConfig.unlockedArea < this.bikeIndex - 1 && GameConfig.areaProgress[2] < 5) {
            graphics.drawImage(this.lockImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 0);
         }
         break;
      case 11:
         // Screen 11 shows its single row, text 38, without highlight; OK and back come from the
         // shared buttons below.
         textFont.drawPlain(this.itemIds[0], Projectiles.xPositions[0], Projectiles.yPositions[0]);
         break;
      case 12:
         // The heading follows currentEvent in free play, and otherwise uses eventTitleLine as set
         // on screen 9.
         if (GameConfig.freePlay) {
            headingFont.drawLine(9 + GameConfig.currentEvent, 3 + GameConfig.sideStripImage.getWidth(), 2);
         } else {
            headingFont.drawLine(this.eventTitleLine, 3 + GameConfig.sideStripImage.getWidth(), 2);
         }

         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
         if (this.pageNumber == 1) {
            // The body text is itemIds[0], set to 31 plus the event when the screen was applied.
            // Its measured height is used below to place the target values at offsets counted back
            // from the end of the text.
            this.atTextEnd = textFont.drawFromLine(this.itemIds[0], this.columnX, (GameConfig.screenHeight >> 2) - 10, GameConfig.screenHeight - 60, this.scrollOffset);
            textHeight = textFont.measureHeight(this.itemIds[0], this.columnX);
            // Event 1 shows a time and a number per area at x w - columnX, placed 60 and 20 pixels
            // above top plus text height. Area 0 uses 100000 and 200, area 1 uses 120000 and 250,
            // and area 2 uses 130000 and 300.
            if (GameConfig.currentEvent == 1) {
               switch(GameConfig.currentArea) {
               case 0:
                  textFont.drawTime(100000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawNumber(200, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
                  break;
               case 1:
                  textFont.drawTime(120000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawNumber(250, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
                  break;
               case 2:
                  textFont.drawTime(130000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawNumber(300, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
               }
            } else if (GameConfig.currentEvent == 3) {
               switch(GameConfig.currentArea) {
               case 0:
                  textFont.drawTime(33000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 100));
                  textFont.drawTime(65000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawTime(38000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
                  break;
               case 1:
                  textFont.drawTime(27000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 100));
                  textFont.drawTime(41000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawTime(30000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
                  break;
               case 2:
                  textFont.drawTime(59000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 100));
                  textFont.drawTime(43000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 60));
                  textFont.drawTime(30000, GameConfig.screenWidth - this.columnX, (GameConfig.screenHeight >> 2) - 10 + (textHeight - 20));
               }
            } else if (GameConfig.currentEvent == 5) {
               textFont.drawPlain(37, GameConfig.screenWidth >> 2, (GameConfig.screenHeight >> 2) - 10 + (textHeight + 50));
               switch(GameConfig.currentArea) {
               case 0:
                  textFont.drawNumber(25, (GameConfig.screenWidth >> 1) + ImageFont.measure(37), (GameConfig.screenHeight >> 2) - 10 + (textHeight + 50));
                  break;
               case 1:
                  textFont.drawNumber(30, (GameConfig.screenWidth >> 1) + ImageFont.measure(37), (GameConfig.screenHeight >> 2) - 10 + (textHeight + 50));
                  break;
               case 2:
                  textFont.drawNumber(25, (GameConfig.screenWidth >> 1) + ImageFont.measure(37), (GameConfig.screenHeight >> 2) - 10 + (textHeight + 50));
               }
            }

            if (this.scrollOffset != 0) {
               graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), this.scrollUpY, 0);
               if (GameView.lastTouchCode == 2) {
                  graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), this.scrollUpY + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
                  graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 3, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), this.scrollUpY - 7, 0);
               }
            }

            if (!this.atTextEnd) {
               graphics.drawImage(GameConfig.downButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), this.scrollDownY, 0);
               if (GameView.lastTouchCode == 1) {
                  graphics.drawImage(GameConfig.downButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), this.scrollDownY + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
                  graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), this.scrollDownY - 7, 0);
               }
            }
         }

         // Page 2 repeats the stunt grid of screen 5 and adds text 51 from scrollOffset. That
         // offset is 0 here, because update resets it on every page change and only scrolls on
         // page 1.
         if (this.pageNumber == 2) {
            textFont.drawPlain(30, this.columnX, (GameConfig.screenHeight >> 2) - 10);

            for(i = 0; i < 3; ++i) {
               textFont.drawPlain(47, this.columnX + 60, (GameConfig.screenHeight >> 2) + 55 + i * 60);
               graphics.drawRegion(this.stuntsImage, i * 120, 0, 60, 60, 0, this.columnX, (GameConfig.screenHeight >> 2) + 30 + i * 60, 0);
            }

            for(i = 0; i < 3; ++i) {
               textFont.drawPlain(47, 4 * this.columnX, (GameConfig.screenHeight >> 2) + 55 + i * 60);
               graphics.drawRegion(this.stuntsImage, 60 + i * 120, 0, 60, 60, 0, 4 * this.columnX - 60, (GameConfig.screenHeight >> 2) + 30 + i * 60, 0);
            }

            textFont.drawPlain(91, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 55);
            textFont.drawPlain(94, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 115);
            textFont.drawPlain(92, this.columnX + 60 + 10, (GameConfig.screenHeight >> 2) + 175);
            textFont.drawPlain(93, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 55);
            textFont.drawPlain(96, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 115);
            textFont.drawPlain(95, 4 * this.columnX + 10, (GameConfig.screenHeight >> 2) + 175);
            textFont.drawFromLine(51, this.columnX, GameConfig.screenHeight >> 3, GameConfig.screenHeight - 60, this.scrollOffset);
         }

         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 4) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 4, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }

         graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), 0);
         if (GameView.lastTouchCode == 8) {
            graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth(), GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.downButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameView.dragPosY - GameView.pointerY) - GameConfig.downButtonImage.getHeight(), 0);
            graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth(), GameConfig.transitionImage.getHeight(), 5, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), 0);
         }
         break;
      case 13:
         for(i = 0; i < Projectiles.count; ++i) {
            if (this.selectedIndex == i) {
               numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
               if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
                  graphics.setColor(highlightFill);
                  graphics.fillRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  graphics.setColor(highlightBorder);
                  graphics.drawRoundRect(Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22, ImageFont.measure(this.itemIds[i]) + 4, 25, 15, 15);
                  numberFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX), Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
               }
            } else {
               textFont.drawPlain(this.itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
            }
         }
         break;
      case 14:
         // The track comes from area and event. Area a with event 0 or 1 gives track 2a + 1, and
         // with event 2 or 3 gives 2a + 2, so area 1 with event 3 gives 4. Any other event leaves
         // the previous trackNumber.
         switch(GameConfig.currentArea) {
         case 0:
            switch(GameConfig.currentEvent) {
            case 0:
            case 1:
               this.trackNumber = 1;
               break;
            case 2:
            case 3:
               this.trackNumber = 2;
            }
            break;
         case 1:
            switch(GameConfig.currentEvent) {
            case 0:
            case 1:
               this.trackNumber = 3;
               break;
            case 2:
            case 3:
               this.trackNumber = 4;
            }
            break;
         case 2:
            switch(GameConfig.currentEvent) {
            case 0:
            case 1:
               this.trackNumber = 5;
               break;
            case 2:
            case 3:
               this.trackNumber = 6;
            }
         }

         try {
            // The preview is loaded only while trackImage is null. A failed load is ignored and
            // leaves it null, so the next frame tries again.
            if (this.trackImage == null) {
               this.trackImage = Image.createImage("/7s_Track" + this.trackNumber + ".png");
            }
         } catch (Exception ex) {
         }

         graphics.drawImage(this.trackImage, (GameConfig.screenWidth >> 1) - 35, GameConfig.screenHeight >> 2, 0);

         // Labels 108 to 110 sit on three rows 20 pixels apart at x 35. Values for track n are 111
         // + n - 1 and 117 + n - 1, and the third row depends on the pair the track belongs to:
         // 125 for tracks 1 and 2, 123 for 3 and 4, and 124 for 5 and 6.
         for(i = 0; i < 3; ++i) {
            textFont.drawPlain(108 + i, 35, (GameConfig.screenHeight >> 1) + 25 + i * 20);
         }

         textFont.drawPlain(111 + (this.trackNumber - 1), (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 1) + 25);
         textFont.drawPlain(117 + (this.trackNumber - 1), (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 1) + 45);
         switch(this.trackNumber) {
         case 1:
         case 2:
            textFont.drawPlain(125, (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 1) + 65);
            break;
         case 3:
         case 4:
            textFont.drawPlain(123, (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 1) + 65);
            break;
         case 5:
         case 6:
            textFont.drawPlain(124, (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 1) + 65);
         }
      }

      // The right strip is drawn last, over the content, on every screen except 1, 5, 10 and 12,
      // which draw it earlier themselves.
      if (menuState != 1 && menuState != 10 && menuState != 12 && menuState != 5) {
         graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
      }

      // OK appears on screens 1, 3, 10, 11 and 12, centred in the right strip 7 pixels above the
      // bottom. While touch code 64 is held it is drawn again, raised, with transitionImage.
      if (menuState == 1 || menuState == 3 || menuState == 10 || menuState == 11 || menuState == 12) {
         graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.okButtonImage.getWidth() >> 1), GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), 0);
         if (GameView.lastTouchCode == 64) {
            graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.okButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7) + (GameView.dragPosY - GameView.pointerY) - GameConfig.okButtonImage.getHeight(), 0);
            graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), GameConfig.screenHeight - GameConfig.transitionImage.getHeight(), 0);
         }
      }

      // Every screen except the main list shows back in the left strip, and the main list shows
      // exit in the same place. Either one is drawn raised while touch code 32 is held.
      if (menuState != 0) {
         graphics.drawImage(this.backImage, (GameConfig.sideStripImage.getWidth() >> 1) - (this.backImage.getWidth() >> 1), GameConfig.screenHeight - (this.backImage.getHeight() + 7), 0);
         if (GameView.lastTouchCode == 32) {
            graphics.drawImage(this.backImage, (GameConfig.sideStripImage.getWidth() >> 1) - (this.backImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), GameConfig.screenHeight - (this.backImage.getHeight() + 7) + (GameView.dragPosY - GameView.pointerY) - this.backImage.getHeight(), 0);
            graphics.drawImage(GameConfig.transitionImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), GameConfig.screenHeight - GameConfig.transitionImage.getHeight(), 0);
         }
      } else {
         graphics.drawImage(GameConfig.exitButtonImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1), GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7), 0);
         if (GameView.lastTouchCode == 32) {
            graphics.drawImage(GameConfig.exitButtonImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1) + (GameView.dragPosX - GameView.pointerX), GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7) + (GameView.dragPosY - GameView.pointerY) - GameConfig.exitButtonImage.getHeight(), 0);
            graphics.drawImage(GameConfig.transitionImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1), GameConfig.screenHeight - GameConfig.transitionImage.getHeight(), 0);
         }
      }

   }

   // depth 1: the mesh sits two groups below the node; depth 2: one group below
   public final void load() {
      // Prepares the menu: it resets shared input state, allocates the row arrays, loads images
      // and models, and chooses the first screen request from menuState. A failure while loading
      // is printed and the rest of the try block is skipped, so later fields such as scrollUpY and
      // columnX keep their previous values.
      MenuScene.state = 0;
      GameView.releasedFlags = 0;
      cameraController.setProjection(60.0F, 1.0F, 1000.0F);
      // Nine slots cover every list size used here, the largest being the count of 7 set for
      // screen 9 below.
      Projectiles.xPositions = new int[9];
      Projectiles.yPositions = new int[9];
      Projectiles.targetX = new int[9];
      Projectiles.speeds = new int[9];
      GameView.pointerX = -1;
      GameView.pointerY = -1;
      this.itemIds = new int[9];
      // The first request depends on menuState: 0 reopens the main list, 9 the event list, and
      // anything else the area list. The count set here is replaced when update applies the
      // request.
      if (menuState == 0) {
         Projectiles.count = 6;
         this.pendingState = 0;
      } else if (menuState == 9) {
         Projectiles.count = 7;
         this.pendingState = 9;
      } else {
         Projectiles.count = 3;
         this.pendingState = 8;
      }

      this.blinkTimer = 0;
      this.selectedIndex = 0;
      Projectiles.running = false;
      this.textureImages = new Image[8];
      // A fresh Transform on each load keeps the postTranslate below from adding to an earlier
      // offset.
      this.bikeTransform = new Transform();
      this.pageNumber = 1;

      try {
         this.backImage = Image.createImage("/7s_back.png");
         this.lockImage = Image.createImage("/7s_lock.png");
         this.mapImage = Image.createImage("/7s_worldMap.png");
         this.garage = new SpriteAnimation(ModelLoader.load("/7s_Garrage.m3g"));
         // Models and their textures are built only when bikeModels is null, which is the case on
         // first load and after unload.
         if (this.bikeModels == null) {
            this.bikeModels = new Group[4];
            this.bikeModels[0] = (Group)ModelLoader.load("/bike1.m3g");
            this.bikeModels[1] = (Group)ModelLoader.load("/bike2.m3g");
            this.bikeModels[2] = (Group)ModelLoader.load("/bike3.m3g");
            this.bikeModels[3] = (Group)ModelLoader.load("/bike4.m3g");
            this.textureImages[0] = Image.createImage("/bike1.png");
            this.textureImages[1] = Image.createImage("/bike2.png");
            this.textureImages[2] = Image.createImage("/bike3.png");
            this.textureImages[3] = Image.createImage("/bike4.png");
            this.textureImages[4] = Image.createImage("/rider/1.png");
            this.textureImages[5] = Image.createImage("/rider/2.png");
            this.textureImages[6] = Image.createImage("/rider/3.png");
            this.textureImages[7] = Image.createImage("/rider/4.png");
            this.stuntsImage = Image.createImage("/7s_Stunts.png");

            // Each bike i gets texture i in slot 1. A rider model is then added as a child, and
            // child 3 gets rider image i + 4 in slot 2, so bike group 0 pairs with rider image 1.
            for(int i = 0; i < this.bikeModels.length; ++i) {
               ModelLoader.applyTexture(this.bikeModels[i], this.textureImages[i], 1);
               this.bikeModels[i].addChild(ModelLoader.load("/7s_rider.m3g"));
               ModelLoader.applyTexture(this.bikeModels[i].getChild(3), this.textureImages[i + 4], 2);
            }
         }

         this.trackNumber = 0;
         // The bike sits 10 below and 20 in front of the origin, and the garage sits 12 below at
         // the same depth, scaled by 8, 5 and 8. setWorld receives the garage node.
         this.bikeTransform.postTranslate(0.0F, -10.0F, -20.0F);
         this.garage.setPosition(0.0F, -12.0F, -20.0F);
         this.garage.scale(8.0F, 5.0F, 8.0F);
         ModelLoader.setWorld(this.garage.node);
         // The camera is aimed from its matrix values 3, 7 and 11 toward (0, -5, -20) with +y up,
         // the same call render repeats every frame.
         cameraController.lookAt(cameraController.getMatrixValue(3), cameraController.getMatrixValue(7), cameraController.getMatrixValue(11), 0.0F, -5.0F, -20.0F, 0.0F, 1.0F, 0.0F);
         // The arrow rows sit one button height plus 20 from the centred button. For a 360-high
         // screen and a 40-pixel button, the centred top is 160, the up arrow is at 100 and the
         // down arrow at 220.
         this.scrollUpY = (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) - (GameConfig.downButtonImage.getHeight() + 20);
         this.scrollDownY = (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1) + (GameConfig.downButtonImage.getHeight() + 20);
         this.columnX = 100;
         this.overlayWidth = 50;
         this.overlayHeight = 50;
         // A 50 by 50 array of 2500 entries, all set to one ARGB value, which drawRGB reads on
         // screen 8.
         this.overlayPixels = new int[this.overlayWidth * this.overlayHeight];

         for(int i = 0; i < this.overlayPixels.length; ++i) {
            this.overlayPixels[i] = 1442443520;
         }

         Image.createRGBImage(this.overlayPixels, this.overlayWidth, this.overlayHeight, true);
      } catch (Exception e) {
         System.out.println("menu initObj:" + e);
         e.printStackTrace();
      }

      // Track 1 is started again here only when SoundManager.enabled is true.
      if (SoundManager.enabled) {
         GameConfig.soundManager.play(1);
      }

   }

   /**
    * Drops the images, models, transform, garage and rows that load created, and detaches the
    * image of background before requesting a collection. itemIds becomes null, so update and
    * drawHud must not run again before the next load.
    */
   public final void unload() {
      this.textureImages = null;
      this.backImage = null;
      background.setImage(null);
      this.bikeTransform = null;
      this.garage = null;
      this.itemIds = null;
      this.mapImage = null;
      this.lockImage = null;
      // Clearing bikeModels makes the next load rebuild all four bikes with their riders and
      // textures.
      this.bikeModels = null;
      System.gc();
   }
}
