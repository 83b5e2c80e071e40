/*
 * Steps from one colour toward another in count equal steps; each nextColor returns the current
 * colour, cut to int channels, and then moves one step on.
 */
import java.awt.Color;

class GradGen {
	private float rs, gs, bs, r, g, b;
	GradGen(Color c1,Color c2,int count) {
		r = c1.getRed();
		g = c1.getGreen();
		b = c1.getBlue();
		// Red 0 to 100 over 4 steps gives 0, 25, 50 and 75; the end colour itself is never
		// returned.
		rs = (c2.getRed() - r) / count;
		gs = (c2.getGreen() - g) / count;
		bs = (c2.getBlue() - b) / count;
	}
	Color nextColor() {
		Color c = new Color((int)r,(int)g,(int)b);
		r+= rs;
		g+= gs;
		b+= bs;
		return c;
	}
}
