/*
 * Models an axis-aligned rectangle kept as two corner points in x and y. doCalcs turns those
 * corners into the shape that is drawn, and drawRadGrad paints a gradient by filling rectangles
 * that shrink from the bounds toward the middle.
 */
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * Rectangle/square
 */
class Rectangle extends FilledElement implements
		RadialGrad
{

    /**
     * Export the picture to a target file format.
     * 
     */
    public void export(Exporter exporter) throws IOException
    {
        exporter.export(this);
    } // export

    /**
     * Create a rectangle with two corner points.
     */
    Rectangle()
    {
        super();
        x = new float[2];
        y = new float[2];
    } // Rectangle

    /**
     * Draw a radial gradient by filling ever smaller rectangles.
     */
    public void drawRadGrad(Graphics2D d)
    {
        Rectangle2D.Float temp = boundRect();
        int i, steps;
        // The step count is half the smaller side, so the inset reaches the middle of the narrower
        // dimension; a 100 by 40 rectangle gives 20 steps.
        if (temp.width > temp.height) steps = (int) (temp.height / 2f);
        else steps = (int) (temp.width / 2f);
        // Per-step insets: 100/20/2 = 2.5 horizontally and 40/20/2 = 1 vertically, so after 20
        // steps both width and height reach zero. With 0 steps the offsets are infinite, but the
        // loop body never runs.
        float xoffset = temp.width / steps / 2f;
        float yoffset = temp.height / steps / 2f;
        GradGen colorgen = new GradGen(fclr, gclr, steps);

        float xval = temp.x, yval = temp.y, cx = temp.width, cy = temp.height;
        // Each pass paints a smaller rectangle over the last one, so the earlier colors stay
        // visible as rings.
        for (i = steps; i > 0; i--)
        {
            d.setColor(colorgen.nextColor());
            d.fillRect((int) xval, (int) yval, (int) cx, (int) cy);
            xval += xoffset;
            yval += yoffset;
            cx -= 2f * xoffset;
            cy -= 2f * yoffset;
        }
    } // drawRadGrad

    /**
     * Recalculate the shape from the two corner points. A rectangle of
     * zero width or height becomes a line.
     */
    public void doCalcs()
    {
        Rectangle2D.Float temp = new Rectangle2D.Float(x[0], y[0],
                x[1] - x[0], y[1] - y[0]);
        if (temp.width == 0f || temp.height == 0f)
        {
            shape = new Line2D.Float(x[0], y[0], x[1], y[1]);
            return;
        } // 0 size

        // Dragging up or left gives a negative size. Corners at x 50 and 10 give width -40, which
        // becomes x 10 with width 40, because a Rectangle2D with a negative size counts as empty.
        if (temp.width < 0f)
        {
            temp.width = -temp.width;
            temp.x -= temp.width;
        }
        if (temp.height < 0f)
        {
            temp.height = -temp.height;
            temp.y -= temp.height;
        }
        shape = temp;
    } // doCalcs
} // Rectangle
