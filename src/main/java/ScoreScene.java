/*
 * Runs a three-lap race that the player must finish in first place to win. update works out the
 * player's lap from its cumulative segment index. On reaching a new lap, it enrols the next
 * opponent near the start with lap progress matched to the player's and hands control to a
 * three-phase camera sequence. While that sequence runs super.update is skipped, so the race is
 * held still until the camera returns to the player. drawHud shows a notice for two seconds after
 * each rival enters.
 */
import java.util.Random;

// Race stage: each new lap brings another rival onto the track, introduced by a camera fly-by

public final class ScoreScene extends GameState {
    /**
     * Highest lap at which a rival has been brought in; a rival is added only when playerLap goes
     * beyond it.
     */
    private int lastRivalLap = 1;
    private int playerLap = 0;
    private int elapsed;
    private int phase = 0;       // camera fly-by step
    private Random random;
    private boolean rivalNoticeShown;
    private int rivalNoticeTimer;

    public ScoreScene(int type) {
        super(3);
    }

    public final void load() {
        random = new Random();
        if (GameConfig.currentArea == 0) {
            // nextInt(2) picks one of two tracks per area: 1 or 2, 3 or 4, and 5 or 6.
            GameConfig.currentTrack = random.nextInt(2) + 1;
        } else if (GameConfig.currentArea == 1) {
            GameConfig.currentTrack = random.nextInt(2) + 3;
        } else {
            GameConfig.currentTrack = random.nextInt(2) + 5;
        }
        super.load();
        flyByActive = false;
    }

    public final void resetRace() {
        super.resetRace();
        // Only the first opponent races from the start; later ones are enrolled during the race.
        rivalCount = 1;
        lastRivalLap = 1;
        playerLap = 0;
        phase = 0;
        flyByActive = false;
        rivalNoticeShown = false;
        rivalNoticeTimer = 0;
        GameConfig.totalLaps = 3;
    }

    public final void update() {
        if (!flyByActive) {
            super.update();
            switch (state) {
                case 0: // normal
                    // The result is decided once the player has crossed the finish and slowed to 1
                    // or less. Only rank 1 wins, and a win adds jump, trick and prize points to
                    // the total, to slot 0 and to the area block starting at 1, 7 or 13.
                    if (GameState.player.finishTime >= 0 && GameState.player.speed <= 1.0F) {
                        GameConfig.soundManager.stop();
                        state = 4;
                        if (GameState.player.raceRank == 1) {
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
                    } else if (GameState.player.finishTime < 0) {
                        // segmentIndex keeps counting across laps; e.g. with 1000 segments, index
                        // 1000 gives lap 1 and index 1001 gives lap 2.
                        playerLap = (GameState.player.segmentIndex - 1) / track.segments.length + 1;
                        // Past the third lap the value is clamped, and no rival is added on that
                        // frame.
                        if (playerLap > 3) {
                            playerLap = 3;
                        } else if (playerLap > lastRivalLap && rivalCount < GameState.opponents.length) {
                            rivalNoticeShown = true;
                            flyByActive = true;
                            lastRivalLap = playerLap;
                            // The rival goes into the racers array one place after its opponent
                            // index and is placed at segment 10, facing along the track yaw.
                            GameState.opponents[rivalCount].track = track;
                            GameState.racers[rivalCount + 1] = GameState.opponents[rivalCount];
                            GameState.opponents[rivalCount].placeAt(track.segments[10].position.x, track.segments[10].position.y, track.segments[10].position.z, trackYaw);
                            GameState.camera.snapToTarget = false;
                            // The camera is aimed from its current position toward the rival and
                            // then told to close in to a distance of 20.
                            GameState.camera.setDirection(-GameState.opponents[rivalCount].posX + GameScene.cameraController.matrix[3], -GameState.opponents[rivalCount].posY + GameScene.cameraController.matrix[7] + 0.5F, -GameState.opponents[rivalCount].posZ + GameScene.cameraController.matrix[11]);
                            GameState.camera.setTargetPosition(GameScene.cameraController.matrix[3], GameScene.cameraController.matrix[7], GameScene.cameraController.matrix[11]);
                            phase = 0;
                            GameState.camera.setTargetDistance(20.0F);
                            // Progress is set as if the rival had covered the same laps as the
                            // player. With 1000 segments on lap 2 that gives 999 * 10 * 1 + 20 =
                            // 10010 distance and segment index 1012, so the rival counts as being
                            // on the player's lap.
                            GameState.opponents[rivalCount].distanceCovered = (track.segments.length - 1) * 10 * (playerLap - 1) + 20;
                            GameState.opponents[rivalCount].segmentIndex = track.segments.length * (playerLap - 1) + 12;
                            // The first rival enrolled gets rank 3, the next gets rank 4, and so
                            // on.
                            GameState.opponents[rivalCount].raceRank = rivalCount + 2;
                            rivalCount++;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Each fly-by phase moves on when the camera's distance nears its target. The
            // thresholds 22 and 140 sit just inside 20 and 150, so every switch happens without
            // needing an exact arrival.
            elapsed += GameScene.frameTime;
            switch (phase) {
                case 0:
                    // Phase 0 orbits the newest rival until the camera is close, then sets a
                    // pull-out to 150.
                    GameState.opponents[rivalCount - 1].updateOrbitCamera();
                    if (GameState.camera.distance < 22.0F) {
                        phase = 1;
                        GameState.camera.targetDistance = 150.0F;
                    }
                    break;
                case 1:
                    GameState.opponents[rivalCount - 1].updateOrbitCamera();
                    // Phase 1 waits for the pull-out, then sets the distance back to 20 and calls
                    // updateDistance with the player's position before phase 2.
                    if (GameState.camera.distance > 140.0F) {
                        phase = 2;
                        GameState.camera.setTargetDistance(20.0F);
                        GameState.camera.updateDistance(GameState.player.posX, GameState.player.posY, GameState.player.posZ);
                    }
                    break;
                case 2:
                    // Phase 2 orbits the player. Once the camera is close, it snaps to its target
                    // again with damping 1 and the race resumes.
                    GameState.player.updateOrbitCamera();
                    if (GameState.camera.distance < 22.0F) {
                        elapsed = 0;
                        flyByActive = false;
                        GameState.camera.snapToTarget = true;
                        GameState.camera.setTargetPosition(0.0F, 0.0F, 0.0F);
                        GameState.camera.setDamping(1.0F);
                    }
                    break;
            }
        }
    }

    public final void render() {
        super.render();
        GameScene.graphics3D.releaseTarget();
    }

    public final void drawHud() {
        super.drawHud();
        if (rivalNoticeShown) {
            rivalNoticeTimer += GameScene.frameTime;
            // The notice is drawn with jitter, centred horizontally just below the top quarter of
            // the screen, for 2000 ms of HUD time.
            if (rivalNoticeTimer < 2000) {
                GameScene.numberFont.drawJittered(42, (GameConfig.screenWidth >> 1) - (ImageFont.measure(42) >> 1), (GameConfig.screenHeight >> 2) + 10);
            } else {
                rivalNoticeShown = false;
                rivalNoticeTimer = 0;
            }
        }
    }

    public final void unload() {
        super.unload();
    }
}
