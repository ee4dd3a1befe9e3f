/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids), which Maven Central does
 * not serve: a small particle emitter with only the members Game calls, written from those calls.
 * Particles of one drawable leave the emitter view's centre at a steady rate, each with a speed
 * (px per ms) and angle (degrees, 0 is right, 90 is down) picked in the given ranges. They turn
 * at the rotation speed (degrees per s), are pulled by the acceleration (px per ms squared, at
 * its angle) and live timeToLive ms; at most maxParticles exist at once. They are drawn on a
 * view laid over the activity's content, about 60 times a second until it leaves the window.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final ViewGroup parentView;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float speedMin, speedMax;
    private int minAngle, maxAngle;
    private float rotationSpeed;
    private float accelerationX, accelerationY;
    private float emitterX, emitterY;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.parentView = activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = activity.getDrawable(drawableResId);
        this.drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2,
                drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /**
     * Starts emitting particlesPerSecond particles from the centre of the emitter view, until the
     * activity's window goes away.
     */
    public void emit(View emitter, final int particlesPerSecond) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        parentView.getLocationInWindow(parentLocation);
        emitterX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        emitterY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        final ParticleView particleView = new ParticleView(parentView.getContext());
        parentView.addView(particleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final long startTime = SystemClock.uptimeMillis();
        particleView.post(new Runnable() {
            private long emitted;

            @Override
            public void run() {
                long totalTime = SystemClock.uptimeMillis() - startTime;
                for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
                    if (totalTime - iterator.next().startTime > timeToLive) iterator.remove();
                }
                // One particle is due every 1000 / particlesPerSecond ms; none while at the maximum.
                for (; emitted < totalTime * particlesPerSecond / 1000; emitted++) {
                    if (particles.size() < maxParticles) particles.add(new Particle(totalTime));
                }
                particleView.time = totalTime;
                particleView.invalidate();
                // About 60 frames a second, until the view leaves the window.
                if (particleView.isAttachedToWindow()) particleView.postDelayed(this, 16);
            }
        });
    }

    private class Particle {
        final long startTime;
        final float speedX, speedY;

        Particle(long startTime) {
            this.startTime = startTime;
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        }
    }

    private class ParticleView extends View {
        long time;

        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                float age = time - particle.startTime;
                canvas.save();
                canvas.translate(emitterX + particle.speedX * age + accelerationX * age * age / 2,
                        emitterY + particle.speedY * age + accelerationY * age * age / 2);
                canvas.rotate(rotationSpeed * age / 1000);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
