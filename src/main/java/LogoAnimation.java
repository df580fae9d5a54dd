import com.motionstudio.Animation;

import javax.microedition.lcdui.Graphics;

/**
 * The logo page's animation, drawn over the logo.
 */
final class LogoAnimation {

	private final Animation animation;

	LogoAnimation(Animation animation) {
		this.animation = animation;
	}

	void update() {
		animation.update();
	}

	/**
	 * Draws the current frame where the logo page draws the logo.
	 */
	void paint(Graphics g) {
		animation.paint(g, 14, 138);
	}
}
