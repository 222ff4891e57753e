import java.util.Random;

// Race stage: each new lap brings another rival onto the track, introduced by a camera fly-by

public final class ScoreScene extends GameState {
    private int level = 1;
    private int tier = 0;
    private int elapsed;
    private int phase = 0;       // camera fly-by step
    private Random random;
    private boolean bonusShown;
    private int bonusTimer;

    public ScoreScene(int type) {
        super(3);
    }

    public final void enter() {
        random = new Random();
        if (GameConfig.bikeType == 0) {
            GameConfig.maxGear = random.nextInt(2) + 1;
        } else if (GameConfig.bikeType == 1) {
            GameConfig.maxGear = random.nextInt(2) + 3;
        } else {
            GameConfig.maxGear = random.nextInt(2) + 5;
        }
        super.enter();
        cutscene = false;
    }

    public final void reset() {
        super.reset();
        nextRival = 1;
        level = 1;
        tier = 0;
        phase = 0;
        cutscene = false;
        bonusShown = false;
        bonusTimer = 0;
        GameConfig.totalLaps = 3;
    }

    public final void update() {
        if (!cutscene) {
            super.update();
            switch (state) {
                case 0: // normal
                    if (GameState.player.cooldown >= 0 && GameState.player.speed <= 1.0F) {
                        GameConfig.soundManager.stopAll();
                        state = 4;
                        if (GameState.player.spareCounter == 1) {
                            won = true;
                            if (!GameConfig.freePlay) {
                                int points = basePoints + stuntPoints + GameConfig.prices[GameConfig.selectedBikeIndex];
                                GameConfig.totalScore += points;
                                Settings.scores[0] += points;
                                if (GameConfig.bikeType == 0) {
                                    Settings.scores[1 + GameConfig.selectedBikeIndex] += points;
                                } else if (GameConfig.bikeType == 1) {
                                    Settings.scores[7 + GameConfig.selectedBikeIndex] += points;
                                } else if (GameConfig.bikeType == 2) {
                                    Settings.scores[13 + GameConfig.selectedBikeIndex] += points;
                                }
                            }
                        }
                    } else if (GameState.player.cooldown < 0) {
                        tier = (GameState.player.segmentIndex - 1) / track.segments.length + 1;
                        if (tier > 3) {
                            tier = 3;
                        } else if (tier > level && nextRival < GameState.rivals.length) {
                            bonusShown = true;
                            cutscene = true;
                            level = tier;
                            GameState.rivals[nextRival].track = track;
                            GameState.racers[nextRival + 1] = GameState.rivals[nextRival];
                            GameState.rivals[nextRival].placeAt(track.segments[10].position.x, track.segments[10].position.y, track.segments[10].position.z, heading);
                            GameState.Camera2.following = false;
                            GameState.Camera2.setOffset(-GameState.rivals[nextRival].posX + MainCanvas.cameraController.matrix[3], -GameState.rivals[nextRival].posY + MainCanvas.cameraController.matrix[7] + 0.5F, -GameState.rivals[nextRival].posZ + MainCanvas.cameraController.matrix[11]);
                            GameState.Camera2.setFocus(MainCanvas.cameraController.matrix[3], MainCanvas.cameraController.matrix[7], MainCanvas.cameraController.matrix[11]);
                            phase = 0;
                            GameState.Camera2.zoomTo(20.0F);
                            GameState.rivals[nextRival].offsetAhead = (track.segments.length - 1) * 10 * (tier - 1) + 20;
                            GameState.rivals[nextRival].segmentIndex = track.segments.length * (tier - 1) + 12;
                            GameState.rivals[nextRival].spareCounter = nextRival + 2;
                            nextRival++;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            elapsed += MainCanvas.frameTime;
            switch (phase) {
                case 0:
                    GameState.rivals[nextRival - 1].updateFrontCamera();
                    if (GameState.Camera2.zoom < 22.0F) {
                        phase = 1;
                        GameState.Camera2.targetZoom = 150.0F;
                    }
                    break;
                case 1:
                    GameState.rivals[nextRival - 1].updateFrontCamera();
                    if (GameState.Camera2.zoom > 140.0F) {
                        phase = 2;
                        GameState.Camera2.zoomTo(20.0F);
                        GameState.Camera2.moveTo(GameState.player.posX, GameState.player.posY, GameState.player.posZ);
                    }
                    break;
                case 2:
                    GameState.player.updateFrontCamera();
                    if (GameState.Camera2.zoom < 22.0F) {
                        elapsed = 0;
                        cutscene = false;
                        GameState.Camera2.following = true;
                        GameState.Camera2.setFocus(0.0F, 0.0F, 0.0F);
                        GameState.Camera2.setDamping(1.0F);
                    }
                    break;
            }
        }
    }

    public final void leave() {
        super.leave();
        MainCanvas.graphics3D.releaseTarget();
    }

    public final void render() {
        super.render();
        if (bonusShown) {
            bonusTimer += MainCanvas.frameTime;
            if (bonusTimer < 2000) {
                MainCanvas.numberFont.drawJittered(42, (GameConfig.screenWidth >> 1) - (ImageFont.measure(42) >> 1), (GameConfig.screenHeight >> 2) + 10);
            } else {
                bonusShown = false;
                bonusTimer = 0;
            }
        }
    }

    public final void destroy() {
        super.destroy();
    }
}
