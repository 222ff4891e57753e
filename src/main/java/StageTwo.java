/*
 * Runs a single-lap stunt challenge against a countdown: the player must cross the finish with
 * enough trick points before time runs out. The track and time allowance depend on the area and
 * are set in both load and resetRace. update counts the allowance down, ends the stage as lost
 * when less than one second is left, and decides the result once the player stops past the finish.
 * drawHud shows the countdown, which blinks in its last ten seconds, a stunt icon that blinks
 * while trickResult is positive, and the trick points.
 */
import javax.microedition.lcdui.Image;

public final class StageTwo extends GameState {
    // Stunt stage: reach the point threshold before the time runs out
    private int target = 0;
    private int warningBlinkTimer = 0;
    /**
     * Trick points needed to win, indexed by area.
     */
    private int[] stuntTargets = {200, 250, 300};
    private Image stuntImage = null;
    /**
     * Drives the stunt icon blink; see drawHud.
     */
    private int imageTimer = 0;

    public StageTwo(int type) {
        super(0);
    }

    public final void load() {
        if (GameConfig.currentArea == 0) {
            // target holds the remaining time in milliseconds: 100000, 120000 or 130000 by area.
            target = 100000;
            GameConfig.currentTrack = 1;
        } else if (GameConfig.currentArea == 1) {
            target = 120000;
            GameConfig.currentTrack = 3;
        } else {
            target = 130000;
            GameConfig.currentTrack = 5;
        }
        super.load();
        GameConfig.totalLaps = 1;
        warningBlinkTimer = 0;
        imageTimer = 0;
    }

    public final void resetRace() {
        if (GameConfig.currentArea == 0) {
            target = 100000;
            GameConfig.currentTrack = 1;
        } else if (GameConfig.currentArea == 1) {
            target = 120000;
            GameConfig.currentTrack = 3;
        } else {
            target = 130000;
            GameConfig.currentTrack = 5;
        }
        super.resetRace();
        GameState.player.raceRank = 1;
        GameConfig.totalLaps = 1;
        warningBlinkTimer = 0;
        imageTimer = 0;
        try {
            stuntImage = Image.createImage("/7s_StuntImg.png");
        } catch (Exception e) {
        }
    }

    public final void update() {
        super.update();
        switch (state) {
            case 0: // active stunt
                // Less than one second left counts as a time-out. Zeroing target makes the finish
                // check below, which can run in the same frame, also treat the run as lost.
                if (target < 1000) {
                    target = 0;
                    playerWon = false;
                    GameConfig.soundManager.stop();
                    state = 4;
                }
                // The warning blink runs only in the last ten seconds and before the finish.
                if (target < 10000 && GameState.player.finishTime <= 0) {
                    warningBlinkTimer += GameScene.frameTime;
                }
                // imageTimer runs while trickResult is positive and resets otherwise, so the icon
                // is shown steadily when there is no result.
                if (trickResult > 0) {
                    imageTimer += GameScene.frameTime;
                } else {
                    imageTimer = 0;
                }
                if (GameState.player.finishTime >= 0 && GameState.player.speed <= 1.0F) {
                    // A win needs time left and trick points at or above the area's threshold. It
                    // adds jump, trick and prize points to the total, to slot 0 and to the area
                    // block starting at 1, 7 or 13.
                    if (target == 0 || trickPoints < stuntTargets[GameConfig.currentArea]) {
                        playerWon = false;
                    } else if (trickPoints >= stuntTargets[GameConfig.currentArea]) {
                        playerWon = true;
                        if (!GameConfig.freePlay) {
                            int points = jumpPoints + trickPoints + GameConfig.eventPrizes[GameConfig.currentEvent];
                            GameConfig.totalScore += points;
                            Settings.scores[0] += points;
                            if (GameConfig.currentArea == 0) {
                                Settings.scores[1 + GameConfig.currentEvent] += points;
                            } else if (GameConfig.currentArea == 1) {
                                Settings.scores[7 + GameConfig.currentEvent] += points;
                            } else if (GameConfig.currentArea == 2) {
                                Settings.scores[13 + GameConfig.currentEvent] += points;
                            }
                        }
                    }
                    GameConfig.soundManager.stop();
                    state = 4;
                }
                // The countdown stops once finishTime turns positive.
                if (GameState.player.finishTime <= 0) {
                    target -= GameScene.frameTime;
                }
                break;
        }
    }

    public final void render() {
        super.render();
        GameScene.graphics3D.releaseTarget();
    }

    public final void drawHud() {
        super.drawHud();
        if (state == 0) {
            GameScene.graphics.drawImage(watchImage, GameConfig.screenWidth - 150 - GameConfig.sideStripImage.getWidth(), scoreImage.getHeight() + 2, 0);
            // The icon blinks: shown for 400 ms, hidden until 800 ms, then the cycle restarts.
            if (imageTimer <= 400) {
                GameScene.graphics.drawImage(stuntImage, GameConfig.screenWidth - 150 - GameConfig.sideStripImage.getWidth(), 2 * scoreImage.getHeight() + 4, 0);
            } else if (imageTimer > 800) {
                imageTimer = 0;
            }
            // Before the finish, the time is hidden while warningBlinkTimer is between 500 and
            // 1000 ms, and the cycle restarts at 1000; otherwise the time is drawn.
            if (GameState.player.finishTime <= 0 && warningBlinkTimer > 500) {
                if (warningBlinkTimer >= 1000) {
                    warningBlinkTimer = 0;
                }
            } else {
                GameState.drawTime(timeFont, target, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), scoreImage.getHeight() + 5);
            }
            // Trick points are drawn below the time.
            GameScene.numberFont.drawNumber(trickPoints, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 2 * scoreImage.getHeight() + 8);
        }
    }

    public final void unload() {
        // References are dropped before the base class unloads.
        stuntTargets = null;
        stuntImage = null;
        super.unload();
    }
}
