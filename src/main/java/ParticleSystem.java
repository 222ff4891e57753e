/*
 * Keeps a pool of up to 30 billboard sprites that drift from an emitter point, growing and fading
 * over a random lifetime. step advances each live particle by a fixed 33 ms tick, recycles expired
 * ones and adds new ones at a steady rate while emitting. render then draws each one with the
 * shared sprite mesh, using the camera's orientation. start and stop only switch emission, so
 * after stop the existing particles live out their lives and are then removed.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

// Sprite particle emitter; particles are launched from the player's bike

public final class ParticleSystem {
    /**
     * Range of particle lifetimes, in milliseconds.
     */
    private float minLife = 1200.0F;
    private float maxLife = 1800.0F;
    /**
     * Sprite scale grows linearly from startScale to endScale over a particle's life.
     */
    private float startScale = 0.5F;
    private float endScale = 1.75F;
    private float launchSpeed = 10.0F;
    private float rotation = 0.0F;
    private float spread = 6.2831855F;
    private int alphaStart = 255;
    private int redStart = 255;
    private int greenStart = 255;
    private int blueStart = 255;
    /**
     * Alpha falls by this much over a life, from 255 down to 17.
     */
    private int alphaRange = 238;

    /**
     * A single zero vector that every particle holds by reference as its acceleration, so changing
     * it affects them all.
     */
    private Vector3 commonAcceleration;
    private Vector particles;
    private Mesh mesh;
    private Random random = new Random();
    private int maxParticles = 30;
    public boolean emitting = true;
    private boolean active = true;
    private Image2D texture;
    /**
     * Fractional count of particles owed. emitCount is its whole part for the current step, and
     * emitIndex counts how many of those have been used.
     */
    private float emitClock;
    private int emitCount;
    private int emitIndex;
    /**
     * Scratch transform shared by all instances; it holds meaningful data only during render.
     */
    private static Transform transform = new Transform();

    public ParticleSystem(String texturePath) {
        try {
            // Format 100 is Image2D.RGBA, which keeps the texture's alpha.
            texture = new Image2D(100, Image.createImage(texturePath));
        } catch (Exception e) {
            System.out.println(new StringBuffer("texture loading").append(e).toString());
        }
        particles = new Vector(maxParticles);
        mesh = GameConfig.createSpriteMesh(64, true, false, 160, 164, false, texture);
        commonAcceleration = new Vector3();
    }

    public final void start() {
        emitting = true;
        active = true;
        emitClock = 0.0F;
    }

    public final void stop() {
        emitting = false;
    }

    public final void step() {
        if (!active) return;

        float speed = 15.0F;
        float dt = 0.033F;
        // At 15 particles per second and 0.033 s per step, each step adds 0.495. The clock goes
        // 0.495, 0.99, 1.485, so the third step emits one particle and keeps 0.485.
        emitClock += speed * dt;
        emitCount = (int) emitClock;
        emitIndex = 0;

        // The list is walked backwards because spawn may remove the current particle, which would
        // shift the indices of elements not yet visited.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = (Particle) particles.elementAt(i);
            if (p.age >= p.lifetime) {
                // An expired particle is reused if this step's quota allows it; otherwise spawn
                // removes it.
                spawn(p);
            }

            float t = dt;
            p.position.addScaled(p.velocity, t);
            p.velocity.addScaled(p.acceleration, t);
            // Velocity loses 1% per step as drag, and age advances 33 ms to match the fixed tick.
            p.velocity.scale(0.99F);
            p.age += 33.0F;
            float lifeRatio = p.age / p.lifetime;
            p.scale = startScale;
            // This is linear interpolation: at half life the scale is 0.5 + 1.25 * 0.5 = 1.125.
            p.scale -= (p.scale - endScale) * lifeRatio;
            // Colour is packed as ARGB and only alpha changes, e.g. 255 - 119 = 136 at half life,
            // while red, green and blue stay at 255.
            p.color = (int) (alphaStart - alphaRange * lifeRatio) << 24
                | (int) (redStart - lifeRatio * 0.0F) << 16
                | (int) (greenStart - lifeRatio * 0.0F) << 8
                | (int) (blueStart - lifeRatio * 0.0F);
        }

        if (emitting) {
            // Starting at emitIndex makes recycled particles count against this step's quota.
            for (int i = emitIndex; i < emitCount && particles.size() < maxParticles; i++) {
                Particle p = new Particle();
                particles.addElement(p);
                spawn(p);
            }
        }
        emitClock -= emitCount;
    }

    private void spawn(Particle p) {
        if (emitIndex < emitCount && emitting) {
            emitIndex++;
            if (GameState.player != null) {
                // With a player present, position is an offset from the emitter point that render
                // adds, so it starts at zero.
                p.position.z = 0.0F;
                p.position.y = 0.0F;
                p.position.x = 0.0F;
            }

            Vector3 v = p.velocity;
            if (GameState.player != null) {
                // Particles fly along the negated third column of the player's row-major world
                // matrix, which is the reverse of its local z axis.
                v.set(-GameState.player.worldMatrix[2], -GameState.player.worldMatrix[6], -GameState.player.worldMatrix[10]);
                v.scale(launchSpeed);
            } else {
                // Without a player the direction is random, with a polar angle up to spread; the
                // default of 2π covers every direction.
                float azimuth = 6.2831855F * random.nextFloat();
                float polar = 0.0F + random.nextFloat() * spread;
                v.x = (float) (Math.cos(azimuth) * Math.sin(polar));
                v.y = (float) Math.cos(polar);
                v.z = (float) (Math.sin(azimuth) * Math.sin(polar));
                v.scale(launchSpeed);
            }
            p.lifetime = random.nextFloat() * (maxLife - minLife) + minLife;
            p.age = 0.0F;
            p.scale = startScale;
            p.acceleration = commonAcceleration;
        } else {
            particles.removeElement(p);
        }
    }

    public final void render() {
        float[] matrix = new float[16];
        // The camera's rotation is kept and only the translation is replaced, so every sprite
        // faces the same way as the camera.
        CameraController.transform.get(matrix);
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.elementAt(i);
            Vector3 v = p.position;
            // GameState.player must be set, because elements 4 to 6 of its particles array give
            // the emitter point.
            matrix[3] = GameState.player.particles[4] + v.x;
            matrix[7] = GameState.player.particles[5] + v.y;
            matrix[11] = GameState.player.particles[6] + v.z;
            transform.set(matrix);
            transform.postScale(p.scale, p.scale, p.scale);
            // The single shared mesh is recoloured before each particle is drawn.
            mesh.getVertexBuffer().setDefaultColor(p.color);
            GameScene.graphics3D.render(mesh, transform);
        }
    }

    public final void clear() {
        particles.removeAllElements();
    }

    public final void release() {
        commonAcceleration = null;
        particles = null;
        mesh = null;
        random = null;
        texture = null;
    }
}
