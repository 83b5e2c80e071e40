/*
 * Models a regular n-sided polygon defined by a center (point 0) and one corner (point 1).
 * makePoly rotates the corner around the center in equal steps to get every vertex. doCalcs uses
 * it to rebuild the shape, and drawRadGrad reuses it with the corner pulled in toward the center
 * to paint concentric polygons. The side count comes from Settings.set.nSides in beginInit and
 * changeExtras, or from the file in readExtras. It must be set before doCalcs, because it sizes
 * the vertex arrays.
 */
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Regular polygon with a configurable number of sides.
 */
class Regular_Polygon extends FilledElement
		implements RadialGrad, NSidedShape
{

    /**
     * This is also the length of the vertex arrays that doCalcs allocates.
     */
    private int n; // number of sides

    /**
     * Get the number of sides of this polygon.
     * 
     * @return the number of sides of this polygon.
     */
    public int getN()
    {
        return n;
    } // getN

    /**
     * Export the picture to a target file format.
     * 
     */
    public void export(Exporter exporter) throws IOException
    {
        exporter.export(this);
    } // export

    /**
     * Return whether a point is an anchor point; point 0 is the center.
     * @param anchor anchor point.
     * @return whether the point is an anchor point.
     */
    boolean isAnchor(int anchor)
    {
        // Only the corner (point 1) counts as an anchor; the center is excluded.
        return anchor != 0;
    } // isAnchor

    /**
     * Change the number of sides after changing settings.
     */
    void changeExtras()
    {
        n = Settings.set.nSides;
        // The rebuild is required because doCalcs sizes the vertex arrays from n.
        doCalcs();
    } // changeExtras

    /**
     * Setup the number of sides before beginning drawing.
     */
    void beginInit()
    {
        super.beginInit();
        n = Settings.set.nSides;
    } // beginInit

    /**
     * Write the number of sides to the picture.
     * @param d output stream
     * @throws IOException
     */
    void writeExtras(DataOutputStream d) throws IOException
    {
        // writeByte keeps only the low eight bits, so readExtras gets back a value in 0..255.
        d.writeByte(n);
    } // writeExtras

    /**
     * Read the number of sides from the picture file.
     * @param d input stream
     * @throws BadFormat In event of a bad file format.
     * @throws IOException
     */
    void readExtras(DataInputStream d) throws BadFormat, IOException
    {
        n = d.read();
    } // readExtras

    /**
     * Draw a radial gradient for this polygon.
     */
    public void drawRadGrad(Graphics2D d)
    {
        double dist;
        // Radius from the center to the corner; the gradient uses one color per pixel of radius.
        dist = Math.sqrt((x[1] - x[0]) * (x[1] - x[0]) + (y[1] - y[0]) * (y[1] - y[0]));
        GradGen colorgen = new GradGen(fclr, gclr, (int) dist);
        // The y difference is reversed because screen y grows downward, so the angle is
        // counterclockwise as in mathematics. It is reversed again when the start point is placed
        // below.
        double angle = Math.atan2(y[0] - y[1], x[1] - x[0]);
        double tempcos = (Math.cos(angle)), tempsin = (Math.sin(angle));
        Polygon tempPoly = new Polygon(new int[n], new int[n], n);
        // Each pass shrinks the radius by one pixel and fills a smaller polygon on top, at the
        // same angle, so the vertices stay on the same rays from the center.
        while (dist > 0)
        {
            makePoly(tempPoly, x[0] + (int) (dist * tempcos),
                    y[0] - (int) (dist * tempsin));
            d.setColor(colorgen.nextColor());
            d.fill(tempPoly);
            dist -= 1;
        } // while
    } // drawRadGrad

    /**
     * Calculate the points of the polygon by rotating the starting point
     * around the center.
     * @param poly the polygon.
     * @param startx starting x coordinate.
     * @param starty starting y coordinate.
     */
    private void makePoly(Polygon poly, float startx, float starty)
    {

        // A full turn divided by n; n = 5 gives 72 degrees between vertices.
        float ang = 6.2831855F / n;
        float tempx2, tempy2, curx = startx;
        float tempcos = (float) Math.cos(ang), tempsin = (float) Math.sin(ang);

        poly.xpoints[0] = (int) (startx);
        poly.ypoints[0] = (int) (starty);

        // Each vertex is the previous one turned by ang about (x[0], y[0]) with the standard
        // rotation formulas. curx carries the running x in float, so rounding happens only when
        // the value is stored.
        for (int i = 1; i < n; i++)
        {
            tempy2 = (starty - y[0]);
            tempx2 = (curx - x[0]);
            curx = x[0] + tempx2 * tempcos - tempy2 * tempsin;
            starty = y[0] + tempx2 * tempsin + tempy2 * tempcos;
            poly.xpoints[i] = (int) curx;
            poly.ypoints[i] = (int) starty;
        }
    } // makePoly

    /**
     * Resize the polygon by the given factor.
     * @param factor
     */
    public void resize(float factor)
    {
        // The radius is truncated to whole pixels and then scaled at an unchanged angle; a corner
        // at (13, 0) from the center with factor 2 moves to (26, 0).
        float dist = (int) Math.sqrt((x[1] - x[0]) * (x[1] - x[0]) + (y[1] - y[0]) *
                (y[1] - y[0]));
        float angle = (float) Math.atan2(y[0] - y[1], x[1] - x[0]);
        dist *= factor;
        x[1] = x[0] + (int) (dist * Math.cos(angle));
        y[1] = y[0] - (int) (dist * Math.sin(angle));
        doCalcs();
    } // resize

    /**
     * After changing the number of sides, redo the calculations to redraw
     * the figure.
     */
    public void doCalcs()
    {
        Polygon tempPoly;
        tempPoly = new Polygon();
        tempPoly.xpoints = new int[n];
        tempPoly.ypoints = new int[n];
        tempPoly.npoints = n;
        shape = tempPoly;

        makePoly(tempPoly, x[1], y[1]);
    } // doCalcs

    /**
     * Create a polygon defined by its center and one corner.
     */
    Regular_Polygon()
    {
        super();
        x = new float[2];
        y = new float[2];
    } // Regular_Polygon
} // Regular_Polygon
