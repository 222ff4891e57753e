/*
 * Runs a single-lap time trial in which the player must reach three checkpoints in turn, each with
 * its own allowance in seconds. load and resetRace choose the track and checkpoint segments for
 * the current area. load also places a gate model at each segment, and resetRace clears the run
 * state. update counts the current allowance down in milliseconds and moves to the next checkpoint
 * when the player's segment index enters its trigger window. It ends the stage as a win or loss
 * once the player stops past the finish, and drawHud and render show the countdown, the checkpoint
 * banner and the gates up to the current one.
 */
import javax.microedition.lcdui.Image;

public final class CheckpointStage extends GameState {
    private SpriteAnimation[] checkpoints;
    /**
     * Track segment index of each checkpoint, in the order they must be reached.
     */
    private int[] checkpointSegments;
    /**
     * Time allowed for each checkpoint leg in whole seconds, multiplied by 1000 when loaded into
     * timeLimit.
     */
    private int[] checkpointLimits;
    /**
     * Whole seconds taken on each leg, written when its checkpoint is triggered.
     */
    private int[] checkpointTimes;
    private int currentIndex = 0;
    /**
     * Milliseconds left on the current leg; it counts down each frame and can go below zero.
     */
    private int timeLimit;
    /**
     * Whole seconds counted since the last checkpoint, fed by subSecondTimer.
     */
    private float elapsedSeconds;
    private float subSecondTimer;
    private boolean timedOut;
    /**
     * Drives the half-second blink of the countdown once fewer than ten seconds remain; see
     * drawHud.
     */
    private int blinkTimer = 0;
    private Image checkpointImage = null;
    private boolean showMessage;

    public CheckpointStage(int type) {
        super(0);
        GameConfig.totalLaps = 1;
        blinkTimer = 0;
    }

    public final void load() {
        if (GameConfig.currentArea == 0) {
            GameConfig.currentTrack = 2;
            checkpointSegments = new int[]{347, 920, 1392};
            checkpointLimits = new int[]{33, 65, 38};
        } else if (GameConfig.currentArea == 1) {
            GameConfig.currentTrack = 4;
            checkpointSegments = new int[]{259, 642, 922};
            checkpointLimits = new int[]{27, 41, 30};
        } else {
            GameConfig.currentTrack = 6;
            checkpointSegments = new int[]{590, 970, 1205};
            checkpointLimits = new int[]{59, 43, 30};
        }
        blinkTimer = 0;
        super.load();
        checkpoints = new SpriteAnimation[3];
        checkpointTimes = new int[3];

        for (int i = 0; i < 3; i++) {
            checkpoints[i] = new SpriteAnimation(ModelLoader.load("/checkPoint.m3g"));
            // Each gate is built from the same model file and placed at its segment's position.
            checkpoints[i].setPosition(track.segments[checkpointSegments[i]].position.x, track.segments[checkpointSegments[i]].position.y, track.segments[checkpointSegments[i]].position.z);
            // Writing the segment's forward vector into the first column of the row-major matrix
            // turns the gate's local x axis along the track, while the other columns keep their
            // identity values.
            checkpoints[i].matrix[0] = track.segments[checkpointSegments[i]].forward.x;
            checkpoints[i].matrix[4] = track.segments[checkpointSegments[i]].forward.y;
            checkpoints[i].matrix[8] = track.segments[checkpointSegments[i]].forward.z;
        }

        // First leg's allowance, e.g. area 0 gives 33 s, which becomes 33000 ms.
        timeLimit = checkpointLimits[currentIndex] * 1000;
        elapsedSeconds = 0.0F;
        subSecondTimer = 0.0F;
    }

    public final void update() {
        super.update();
        switch (state) {
            case 0: // normal
                // blinkTimer only runs in the last ten seconds of a leg, so before that it stays
                // at 0 and drawHud shows the time steadily.
                if (timeLimit < 10000) {
                    blinkTimer += GameScene.frameTime;
                }
                // elapsedSeconds is never negative, so once timeLimit counts down below zero this
                // test holds and the stage is lost; a timedOut flag set at a checkpoint also ends
                // it here.
                if (elapsedSeconds > timeLimit) {
                    timedOut = true;
                    playerWon = false;
                    GameConfig.soundManager.stop();
                    state = 4;
                } else if (timedOut) {
                    playerWon = false;
                    GameConfig.soundManager.stop();
                    state = 4;
                }
                // The result is decided only after the player has crossed the finish and slowed to
                // a speed of 1 or less; the timeout checks are repeated so that a run which ran
                // out of time still loses.
                if (GameState.player.finishTime >= 0 && GameState.player.speed <= 1.0F) {
                    if (elapsedSeconds > timeLimit) {
                        timedOut = true;
                        playerWon = false;
                        GameConfig.soundManager.stop();
                        state = 4;
                    } else if (timedOut) {
                        playerWon = false;
                        GameConfig.soundManager.stop();
                        state = 4;
                    } else {
                        playerWon = true;
                        if (!GameConfig.freePlay) {
                            // The award is jump and trick points plus the event's prize. It is
                            // added to the running total, to overall slot 0, and to the area's
                            // block of slots starting at 1, 7 or 13, offset by the event index.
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
                    return;
                } else if (!flyByActive && GameState.player.finishTime < 0) {
                    // Frame milliseconds accumulate, and each full 1000 adds one second while the
                    // remainder is kept; e.g. 980 + 40 = 1020 gives one second and leaves 20.
                    subSecondTimer += GameScene.frameTime;
                    if (subSecondTimer >= 1000.0F) {
                        elapsedSeconds += 1.0F;
                        subSecondTimer -= 1000.0F;
                    }
                }

                // The banner flag is raised on every frame the player is between segments
                // checkpoint-19 and checkpoint+21; drawHud draws it once and clears it, so it
                // shows only while this keeps setting it.
                if (GameState.player.finishTime < 0 && GameState.player.segmentIndex < checkpointSegments[currentIndex] + 22 && GameState.player.segmentIndex > checkpointSegments[currentIndex] - 20) {
                    showMessage = true;
                }

                // The trigger window covers segments checkpoint-1 to checkpoint+11. At the last
                // checkpoint currentIndex stays at 2, so on each frame the player stays inside,
                // its leg time is rewritten and the counters are reset.
                if (checkpointSegments.length > currentIndex && GameState.player.segmentIndex < checkpointSegments[currentIndex] + 12 && GameState.player.segmentIndex > checkpointSegments[currentIndex] - 2) {
                    if (elapsedSeconds > timeLimit) {
                        timedOut = true;
                    }
                    checkpointTimes[currentIndex] = (int) elapsedSeconds;
                    elapsedSeconds = 0.0F;
                    subSecondTimer = 0.0F;
                    // Advancing loads the next leg's full allowance, discards any time left on
                    // this one and restarts the blink.
                    if (currentIndex < 2) {
                        currentIndex++;
                        timeLimit = checkpointLimits[currentIndex] * 1000;
                        blinkTimer = 0;
                    }
                }

                // The countdown pauses during fly-by sequences and after the finish.
                if (!flyByActive && GameState.player.finishTime < 0) {
                    timeLimit -= GameScene.frameTime;
                }
                break;
        }
    }

    public final void drawHud() {
        if (state == 0 && showMessage) {
            // The banner is centred horizontally, a quarter of the way down the screen.
            GameScene.graphics.drawImage(checkpointImage, (GameConfig.screenWidth >> 1) - (checkpointImage.getWidth() >> 1), GameConfig.screenHeight >> 2, 0);
            showMessage = false;
        }
        super.drawHud();
        if (state == 0) {
            GameScene.graphics.drawImage(watchImage, GameConfig.screenWidth - 150 - GameConfig.sideStripImage.getWidth(), scoreImage.getHeight() + 2, 0);
            // While blinkTimer runs, the time is drawn for its first 500 ms and hidden until 1000
            // ms, and then the cycle restarts.
            if (blinkTimer <= 500) {
                GameState.drawTime(timeFont, timeLimit, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), scoreImage.getHeight() + 2);
            } else if (blinkTimer >= 1000) {
                blinkTimer = 0;
            }
        }
    }

    public final void render() {
        super.render();
        // The 3D viewport spans the screen between the two side strips and is 360 pixels tall.
        GameScene.graphics3D.setViewport(GameConfig.sideStripImage.getWidth(), 0, GameConfig.screenWidth - 2 * GameConfig.sideStripImage.getWidth(), 360);
        // Gates are drawn only up to the current checkpoint, so later ones appear as the player
        // progresses. They must be drawn before releaseTarget, because M3G renders only into a
        // bound target.
        for (int i = 0; i <= currentIndex; i++) {
            checkpoints[i].render();
        }
        GameScene.graphics3D.releaseTarget();
    }

    public final void resetRace() {
        if (GameConfig.currentArea == 0) {
            GameConfig.currentTrack = 2;
            // These arrays replace the ones set in load, and update tests against them; the gate
            // models keep the positions set in load.
            checkpointSegments = new int[]{347, 920, 1387};
            checkpointLimits = new int[]{33, 65, 38};
        } else if (GameConfig.currentArea == 1) {
            GameConfig.currentTrack = 4;
            checkpointSegments = new int[]{259, 642, 917};
            checkpointLimits = new int[]{27, 41, 30};
        } else {
            GameConfig.currentTrack = 6;
            checkpointSegments = new int[]{590, 970, 1205};
            checkpointLimits = new int[]{59, 43, 30};
        }
        super.resetRace();
        try {
            // A failure to load the banner is ignored, which leaves checkpointImage unchanged.
            checkpointImage = Image.createImage("/7s_ckpt.png");
        } catch (Exception e) {
        }
        // The player races alone, so the rank is fixed at 1.
        GameState.player.raceRank = 1;
        currentIndex = 0;
        timeLimit = checkpointLimits[currentIndex] * 1000;
        timedOut = false;
        elapsedSeconds = 0.0F;
        subSecondTimer = 0.0F;
        blinkTimer = 0;
        showMessage = false;
    }

    public final void unload() {
        super.unload();
        checkpoints = null;
        checkpointSegments = null;
        checkpointLimits = null;
        checkpointTimes = null;
        checkpointImage = null;
    }
}
