/*
 * Shapes with an outline and an optional fill, which can be solid, a horizontal or vertical linear
 * gradient, or radial. The fill type and colours come from the shared Settings when the shape is
 * created and when settings change. write and read store only the colours that fill type needs,
 * and drawRotated fills first and then strokes the outline in clr.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

abstract class FilledElement extends RotatedShape {
	Color fclr, gclr; //filled, gradient color
	byte fillType;
	/**
	 * The gradient codes are numbered above SOLID; addColor and the write and read switches rely
	 * on that to decide when gclr is in use.
	 */
	static final byte NONE = 0, SOLID = 1, HORIZONTAL_GRADIENT = 2, VERTICAL_GRADIENT = 3, RADIAL_GRADIENT = 4;
	public void settingsChanged() {
		fclr = Settings.set.fclr1;
		gclr = Settings.set.fclr2;
		fillType = Settings.set.fillType;
		super.settingsChanged();
	}
	public void addColor(Set	c) { 
		c.add(clr);
		if (fillType != NONE) 
			c.add(fclr);
		if (fillType > SOLID)
			c.add(gclr);
	}
	void beginInit() {
		super.beginInit();
		fillType = Settings.set.fillType; 
		fclr = Settings.set.fclr1;
		gclr = Settings.set.fclr2;
	}
	byte getParam() {return fillType;}
	public void write(DataOutputStream o) throws IOException {
		super.write(o);
		// Falls through on purpose: a gradient writes gclr and then fclr, SOLID writes only fclr,
		// and NONE writes nothing; read must follow the same order.
		switch (fillType) {
			default: writeColor(gclr,o); //gradient color
			case SOLID: writeColor(fclr,o); //filled color
			case NONE:
		}
	}
	public void read(DataInputStream i) throws BadFormat,IOException {
		super.read(i);
		// The fill type comes from param, which super.read has already filled; the colours are
		// read in the same fall-through order as write.
		switch (fillType = (byte)param) {
			default: gclr = readColor(i); //gradient color
			case SOLID: fclr = readColor(i); //filled color
			case NONE:
		}
	}
	void drawRotated(Graphics2D g) {
		Rectangle2D.Float rect = boundRect();
		switch (fillType) {
			case SOLID:
				g.setColor(fclr);
				g.fill(shape);
				break;
			case HORIZONTAL_GRADIENT:
				g.setPaint(new GradientPaint(rect.x,rect.y,fclr,rect.x+rect.width,rect.y,gclr));
				g.fill(shape);
				break;
			case VERTICAL_GRADIENT:
				g.setPaint(new GradientPaint(rect.x,rect.y,fclr,rect.x,rect.y+rect.height,gclr));
				g.fill(shape);
				break;
			case RADIAL_GRADIENT:
				g.setColor(fclr);
				g.fill(shape);
				((RadialGrad)this).drawRadGrad(g);
				break;
		}
		// The outline is drawn last so it sits on top of any fill.
		g.setColor(clr);
		g.draw(shape);
	}
}
