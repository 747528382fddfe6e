/*
 * Draws a particle burst. init picks a bright random color and a center in one of four screen
 * regions, then scatters 15 particles with random velocities. Each render call first advances the
 * effect through advanceColor, which random-walks the color and records it per step in
 * colorHistory, then draws a trail covering the last fadeSteps steps, with positions moving
 * outward linearly and dropping quadratically. The newest step is drawn with the shared
 * s_ParticleSprite. finished is set once currentStep passes lifetime plus fadeSteps, and init must
 * run before render because it allocates the arrays.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.graphics.Painter;

final class ParticleEffect {
    /**
     * Shared by every effect; render moves its anchor and draws it at each particle of the newest
     * step, so it must be set before any render.
     */
    static SoundQueue s_ParticleSprite;

    static ParticleEffect[] s_particleSystem;
    static int s_iCurParticleSystem;

    /**
     * Fixed logical size, read only by init to place centers, not taken from the device.
     */
    private static int screenWidth = 778;

    private static int screenHeight = 444;

    /**
     * render fades older trail steps toward particleColors[0].
     */
    private static int[] particleColors = { 6031882, 11555, 6199, 986949,
	    4328514 };

    private int centerX;
    private int centerY;
    private int lifetime;

    private int red;
    private int green;
    private int blue;

    private int currentStep;
    private boolean smallDots;
    private int particleCount;
    private int spread;
    private int[] offsetX;
    private int[] offsetY;
    private byte[][] colorHistory;
    boolean finished = true;
    private int fadeSteps = 6;

    private static Random random = new Random();
    private int mode;

    public ParticleEffect(int paramMode) {
	mode = paramMode;
    }

    /**
     * The mask keeps 0..4095, so the result is 0..maxValue-1, e.g. 0..127 for 128; maxValue 0
     * returns 0 instead of dividing by zero.
     */
    static int randomInt(int maxValue) {
	return ((maxValue == 0) ? 0 : ((random.nextInt() & 4095) % maxValue));
    }

    public final void init(int spread, int lifetime, boolean smallDots) {
	this.spread = spread;
	this.particleCount = 15;
	this.lifetime = lifetime;
	this.smallDots = smallDots;

	offsetX = new int[particleCount];
	offsetY = new int[particleCount];

	// One RGB triple per step; lifetime must be at least 1 because step 0 is written just below.
	colorHistory = new byte[this.lifetime][3];

	// Each channel starts in 128..255; the byte cast wraps values above 127, and render masks with
	// 255 to recover them.
	int colorValue = randomInt(128);
	red = 128 + colorValue;
	colorValue = randomInt(128);
	green = 128 + colorValue;
	colorValue = randomInt(128);
	blue = 128 + colorValue;
	colorHistory[0] = new byte[] { (byte) red, (byte) green, (byte) blue };

	// Modes pick left or right half by top or second quarter; any other mode leaves the center at
	// 0,0.
	switch(mode){
	case 0:
	    // With the 778x444 size: x = 41 + randomInt(359), so 41..399, and y = 28 + randomInt(101),
	    // so 28..128.
	    centerX = 30 + 11 + randomInt(screenWidth / 2 - 30);
	    centerY = 10 + 18 + randomInt(screenHeight / 4 - 10);
	    break;
	case 1:
	    centerX = screenWidth / 2 + 11 + randomInt(screenWidth / 2 - 30);
	    centerY = 10 + 18 + randomInt(screenHeight / 4 - 10);
	    break;
	case 2:
	    centerX = 30 + 11 + randomInt(screenWidth / 2 - 30);
	    centerY = screenHeight / 4 + 18 + randomInt(screenHeight / 4 - 10);
	    break;
	case 3:
	    centerX = screenWidth / 2 + 11 + randomInt(screenWidth / 2 - 30);
	    centerY = screenHeight / 4 + 18 + randomInt(screenHeight / 4 - 10);
	    break;
	}

	for (int i = 0; i < particleCount; ++i) {
	    // For spread 64: offsetX is -32..31 and offsetY is (0..447 >> 3) - 8, so -8..47, which
	    // sends most particles upward.
	    offsetX[i] = randomInt(this.spread) - (this.spread >> 1);
	    offsetY[i] = ((randomInt(this.spread * 7)) >> 3)
		    - ((this.spread >> 3));
	}

	currentStep = 0;
	// Clearing finished lets a spent effect be reused by calling init again.
	finished = false;
    }

    final void render(Painter painter) {
	// An effect never passed through init keeps lifetime 0 and draws nothing.
	if (lifetime == 0) {
	    return;
	}

	// The window spans fadeSteps steps back from currentStep, clamped to 0..lifetime-1; it is
	// taken before advanceColor moves currentStep on.
	int startStep = currentStep - fadeSteps;
	int endStep = currentStep;

	if (startStep < 0)
	    startStep = 0;

	if (endStep >= lifetime)
	    endStep = lifetime - 1;

	// render drives the simulation itself, so each call is one tick; it stops drawing once the
	// tick marks the effect finished.
	advanceColor();

	if (finished) {
	    return;
	}

	for (int i = startStep; i <= endStep; ++i) {
	    // A quadratic drop: at i = 8, 600*64 >> 12 gives 9 pixels.
	    int yOffset = (600 * i * i) >> 12;

	    for (int j = 0; j < particleCount; ++j) {
		// Outward drift is linear in the step: offsetX 32 at i = 16 gives 8 pixels.
		int dx = centerX + ((offsetX[j] * i) >> 6);
		int dy = centerY - (((offsetY[j] * (i))>>6) - yOffset);

		// Older steps are drawn as colored dots; the newest step in the window is drawn with the
		// sprite instead.
		if (i != endStep) {
		    int combinedColor = (((int) colorHistory[i][0]) & 255) << 16
			    | ((((int) colorHistory[i][1]) & 255) << 8)
			    | (((int) colorHistory[i][2]) & 255);
		    // In the second half of lifetime the color is blended toward the target by i/lifetime,
		    // e.g. 75% of the way at i = 30 with lifetime 40.
		    if (i > lifetime >> 1) {
			int targetColor = particleColors[0];

			int step = i;
			if (step < 0) {
			    step = 0;
			}
			if (step > lifetime) {
			    step = lifetime;
			}

			int currentRed = combinedColor >> 16 & 255;
			int currentGreen = combinedColor >> 8 & 255;
			int currentBlue = combinedColor & 255;
			int targetGreen = targetColor >> 8 & 255;
			int targetBlue = targetColor & 255;

			currentRed += ((targetColor >> 16 & 255) - currentRed)
				* step / lifetime;
			currentBlue += (targetBlue - currentBlue) * step
				/ lifetime;
			currentGreen += (targetGreen - currentGreen) * step
				/ lifetime;

			combinedColor = 0xFF000000 | currentRed << 16
				| currentGreen << 8 | currentBlue;
		    }

		    painter.setColor(combinedColor);

		    // Steps up to 10 draw 1-pixel dots unless smallDots is set; later steps, and every
		    // step when smallDots is set, draw 2x2.
		    if (i <= 10 && !smallDots) {
			painter.fillRect(dx, dy, 1, 1);
		    } else {
			painter.fillRect(dx, dy, 2, 2);
		    }
		} else {
		    s_ParticleSprite.anchorX = dx;
		    s_ParticleSprite.anchorY = dy;
		    s_ParticleSprite.renderAtCurrentFrame();
		}
	    }
	}
    }

    /**
     * Advances 1 + currentStep/16 steps per call because the bound is re-read on each pass, e.g.
     * from 30 it moves to 33. Each step shifts every channel by -32..31 and records the new color.
     */
    final void advanceColor() {
	if (finished) {
	    return;
	}

	// the bound grows as currentStep advances inside the loop
	for (int i = 0; i <= currentStep >> 4; ++i) {
	    ++currentStep;

	    // Past lifetime there is no slot to record, so each call adds exactly one step until
	    // fadeSteps more calls have let the trail shrink away.
	    if (currentStep >= lifetime) {
		break;
	    }

	    int changeR = randomInt(64) - 32;
	    int new_R = red + changeR;

	    // A shift that would leave 0..255 is dropped, so the channel keeps its old value for this
	    // step.
	    if (!(new_R < 0 || new_R >= 256)) {
		red = new_R;
	    }

	    int changeG = randomInt(64) - 32;
	    int new_G = green + changeG;

	    if (!(new_G < 0 || new_G >= 256)) {
		green = new_G;
	    }

	    int changeB = randomInt(64) - 32;
	    int new_B = blue + changeB;

	    if (!(new_B < 0 || new_B >= 256)) {
		blue = new_B;
	    }

	    colorHistory[currentStep][0] = (byte) red;
	    colorHistory[currentStep][1] = (byte) green;
	    colorHistory[currentStep][2] = (byte) blue;
	}

	// Checked after the loop, so finishing takes fadeSteps calls beyond lifetime, one step each.
	if (currentStep >= lifetime + fadeSteps) {
	    finished = true;
	}
    }
}
