/**
 * Slides up to count items horizontally between the side strips, in rows 45 pixels apart above the
 * bottom edge. start sets each item's start position, target and speed for a direction. update,
 * called repeatedly, moves each item by five times its speed and clamps it at its target. running
 * drops to false when the last item stops after a rightward move. The static arrays must hold at
 * least count entries before start is called.
 */
public final class Projectiles {
    static int[] xPositions;
    static int[] yPositions;
    static int[] targetX;
    static int[] speeds;
    static boolean running = false;
    static int count = 0;

    static int[] slots = new int[5];

    public static void start(int direction) {
        running = true;
        switch (direction) {
            case -1:
                try {
                    for (int i = 0; i < count; i++) {
                        if (MenuScene.pendingState == 1) {
                            yPositions[i] = GameConfig.screenHeight - 60 - (count - i) * 45;
                        } else {
                            yPositions[i] = GameConfig.screenHeight - 30 - (count - i) * 45;
                        }
                        xPositions[i] = GameConfig.screenWidth - GameConfig.sideStripImage.getWidth();
                        targetX[i] = GameConfig.sideStripImage.getWidth();
                        // Items nearer the top move faster: with count 3, item 0 gets speed -13
                        // and item 2 speed -11, that is 65 and 55 pixels per update.
                        speeds[i] = -10 + direction * (count - i);
                    }
                } catch (Exception ex) {
                    System.out.println("2");
                }
                break;

            case 1:
                try {
                    for (int i = 0; i < count; i++) {
                        if (MenuScene.state == 1) {
                            yPositions[i] = GameConfig.screenHeight - 60 - (count - i) * 45;
                        } else {
                            yPositions[i] = GameConfig.screenHeight - 30 - (count - i) * 45;
                        }
                        xPositions[i] = GameConfig.sideStripImage.getWidth() + 20;
                        targetX[i] = GameConfig.screenWidth - GameConfig.sideStripImage.getWidth();
                        speeds[i] = 10 + direction * (count - i);
                    }
                } catch (Exception ex) {
                    System.out.println("1");
                }
                break;

            default:
                break;
        }
    }

    public static void update() {
        for (int i = 0; i < count; i++) {
            xPositions[i] += speeds[i] * 5;
            if (speeds[i] > 0) {
                if (xPositions[i] > targetX[i]) {
                    xPositions[i] = targetX[i];
                    speeds[i] = 0;
                    if (i == count - 1) {
                        running = false;
                    }
                }
            } else if (xPositions[i] < targetX[i]) {
                xPositions[i] = targetX[i];
                speeds[i] = 1;
                targetX[i] = GameConfig.sideStripImage.getWidth() + 20;
            }
        }
    }
}
