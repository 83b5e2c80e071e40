/*
 * Elements that can also paint themselves with a radial gradient fill.
 */
import java.awt.Graphics2D;

interface RadialGrad extends PictureElement{
	public void drawRadGrad(Graphics2D g);
}
