/*
 * Models a rectangle with rounded corners from two corner points plus a corner radius,
 * roundAmount. The radius comes from Settings.set.roundAmount in beginInit and changeExtras, or
 * from the file in readExtras. doCalcs turns the corners and the radius into the shape, and
 * drawRadGrad paints shrinking rounded rectangles with the radius scaled down along with them.
 */
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Rounded_Rectangle class
 */
class Round_Rectangle extends FilledElement
		implements RadialGrad
{

    /**
     * Roundness of the rectangle.
     */
    private short roundAmount;

    /**
     * Get the roundness.
     * @return roundness.
     */
    short getRoundness()
    {
        return roundAmount;
    } // getRoundness

    /**
     * Export the picture to a target file format.
     * 
     */
    public void export(Exporter exporter) throws IOException
    {
        exporter.export(this);
    } // export

    /**
     * Change the roundness after changing settings.
     */
    void changeExtras()
    {
        roundAmount = Settings.set.roundAmount;
        // The shape is rebuilt because the arc size is part of it.
        doCalcs();
    } // changeExtras

    /**
     * Create a rounded rectangle with two corner points.
     */
    Round_Rectangle()
    {
        super();
        x = new float[2];
        y = new float[2];
    } // Round_Rectangle

    /**
     * Write roundness to the file.
     * @param d output stream
     * @throws IOException
     */
    void writeExtras(DataOutputStream d) throws IOException
    {
        // writeByte keeps only the low eight bits, so readExtras gets back a value in 0..255.
        d.writeByte(roundAmount);
    } // writeExtras

    /**
     * Read roundness from file.
     * @param d input stream
     * @throws IOException
     * @throws BadFormat In event of a bad file format.
     */
    void readExtras(DataInputStream d) throws IOException, BadFormat
    {
        roundAmount = (short) d.read(); // Read in roundAmount
    } // readExtras

    /**
     * Draw a radial gradient by filling ever smaller rounded rectangles.
     */
    public void drawRadGrad(Graphics2D d)
    {
        Rectangle2D.Float temp = boundRect();
        int i, steps;
        // Half the smaller side gives the step count; a 100 by 40 shape gives 20 steps with insets
        // of 2.5 and 1 per step. With 0 steps the loop never runs.
        if (temp.width > temp.height) steps = (int) (temp.height / 2f);
        else steps = (int) (temp.width / 2f);
        float xoffset = temp.width / steps / 2f;
        float yoffset = temp.height / steps / 2f;
        GradGen colorgen = new GradGen(fclr, gclr, steps);
        float xval = temp.x, yval = temp.y, cx = temp.width, cy = temp.height;
        int arc;

        for (i = steps; i > 0; i--)
        {
            // The radius shrinks in proportion to the width: roundAmount 20 on a 100-wide shape
            // gives arc 10 once the width is 50, passed as a diameter of 20.
            arc = (int) (roundAmount * cx / temp.width);
            d.setColor(colorgen.nextColor());
            d.fillRoundRect((int) xval, (int) yval, (int) cx, (int) cy, arc * 2,
                    arc * 2);
            xval += xoffset;
            yval += yoffset;
            cx -= 2f * xoffset;
            cy -= 2f * yoffset;
        }
    } // drawRadGrad

    /**
     * Setup the roundness before beginning drawing.
     */
    void beginInit()
    {
        super.beginInit();
        roundAmount = Settings.set.roundAmount;
    } // beginInit

    /**
     * Recalculate the shape from the two corner points. A rectangle of
     * zero width or height becomes a line.
     */
    public void doCalcs()
    {
        // RoundRectangle2D takes arc diameters, hence twice the radius.
        RoundRectangle2D.Float temp = new RoundRectangle2D.Float(x[0], y[0],
                x[1] - x[0], y[1] - y[0], roundAmount * 2, roundAmount * 2);
        if (temp.width == 0 || temp.height == 0)
        {
            shape = new Line2D.Float(x[0], y[0], x[1], y[1]);
            return;
        } // 0 size
        // A negative size from dragging up or left is flipped; corners at x 50 and 10 give x 10
        // with width 40.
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
} // Round_Rectangle
