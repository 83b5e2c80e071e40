/*
 * Base for shapes that are drawn at an angle about the center of their unrotated integer bounds.
 * The geometry in x, y and shape stays unrotated. draw, drawOutline and select rotate the graphics
 * context around that center, while inside, getAnchor and setPt map screen points back into the
 * unrotated frame with rotatePt. The angle is in radians and is stored in the file as a
 * fixed-point unsigned short. Editing requires startEdit before setPt, because setPt relies on the
 * point startEdit remembers.
 */
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract superclass for all shapes which can be rotated.
 */
abstract class RotatedShape extends Shape
{

    /**
     * Unrotated position of the opposite anchor point, remembered when
     * editing starts.
     */
    private float[] orgpt;

    /**
     * Draw the shape rotated by an appropriate ange.
     * @param gr graphics context to draw on.
     */
    abstract void drawRotated(Graphics2D gr);

    /**
     * Overridden for derivative classes. Add another rotation amount,
     * for a frame of rotating the object.
     * @param tfm transformation for picture move.
     * @param angle angle to rotate by.
     * @param osx screen offset x, ignored.
     * @param osy screen offset y, ignored.
     */
    public void rotateTfm(AffineTransform tfm, float angle,
            int osx, int osy)
    {
        // Rotation about some other point becomes a move plus a rotation about the shape's own
        // center. If tfm turns 90 degrees about the origin, a center at (10, 0) goes to (0, 10):
        // the shape moves by (-10, 10) and then angle grows by the rotation amount.
        Rectangle2D.Float boundrect = boundRect();
        float[] orgPt =
        {
            boundrect.x + boundrect.width / 2, boundrect.y + boundrect.height / 2
        };

        float[] newPt = new float[2];
        tfm.transform(orgPt, 0, newPt, 0, 1);
        move((int) (newPt[0] - orgPt[0]), (int) (newPt[1] - orgPt[1]));
        rotate(angle);
    } // rotateTfm

    /**
     * The actual implementation for drawOutline.
     */
    void drawOutlineImpl(Graphics2D gr)
    {
        super.drawOutline(gr);
    } // drawOutlineImpl

    /**
     * Draw the outline of this shape as it is being dragged around.
     * @param gr graphics context to draw on.
     */
    public final void drawOutline(Graphics2D gr)
    {
        // An unrotated shape skips the transform.
        if (angle == 0)
        {
            drawOutlineImpl(gr);
            return;
        }
        Rectangle2D.Float boundrect = boundRect();
        float cx, cy;
        cx = boundrect.x + boundrect.width / 2;
        cy = boundrect.y + boundrect.height / 2;
        // Rotating back by the same angle about the same center restores the context for later
        // drawing.
        gr.rotate(angle, cx, cy);
        drawOutlineImpl(gr);
        gr.rotate(-angle, cx, cy);
    } // drawOutline

    /**
     * Start editing the points on this polygon by remembering the original.
     * @param anchor anchor point number for the shape.
     */
    void startEdit(int anchor)
    {
        int opposite;
        // The shape has anchors 0 and 1; the opposite one is the other.
        if (anchor == 0) opposite = 1;
        else opposite = 0;

        // rotatePt turns by the negative of its argument, so passing -angle gives the on-screen
        // position of the opposite point when editing starts.
        orgpt = rotatePt(x[opposite], y[opposite], -angle);
    } // startEdit

    /**
     * The starting anchor point has been moved to a new location - rotate
     * it properly.
     * @param anchor anchor point number for the shape.
     * @param sx start x for the initial point.
     * @param sy start y for the initial point.
     */
    void setPt(int anchor, int sx, int sy)
    {
        if (angle == 0)
        {
            super.setPt(anchor, sx, sy);
            return;
        }

        int opposite;
        if (anchor == 0) opposite = 1;
        else opposite = 0;
        // Maps the dragged screen point into the unrotated frame, where the superclass stores
        // points.
        float[] tp2 = rotatePt(sx, sy, angle);

        super.setPt(anchor, (int) tp2[0], (int) tp2[1]);

        // Keep the opposite anchor point in place while rotating points
        tp2 = rotatePt(x[opposite], y[opposite], -angle);

        // Moving one anchor changes the bounds and with them the rotation center, so the opposite
        // point drifts on screen. Its new screen position was just computed, and the whole shape
        // moves back by the difference to keep it where startEdit found it.
        move(orgpt[0] - tp2[0], orgpt[1] - tp2[1]);
    } // setPt

    /**
     * Return the boundary of this shape before a rotation.
     * @return boundary of this shape before a rotation.
     */
    Rectangle2D.Float boundRect()
    {
        Rectangle2D.Float boundrect = new Rectangle2D.Float();
        // These are integer bounds, so the center may fall on a half pixel.
        boundrect.setRect(shape.getBounds());
        return boundrect;
    } // boundRect

    /**
     * Rotate a point on this shape, using the center of it as the center of
     * rotation.
     * @param x x coordinate of the point.
     * @param y y coordinate of the point.
     * @param angle angle to rotate by.
     * @return new point rotated around the center of the shape.
     */
    private float[] rotatePt(float x, float y, float angle)
    {
        Rectangle2D.Float boundrect = boundRect();
        // The angle is negated here, so rotatePt(x, y, a) turns the point by -a about the center.
        AffineTransform tfm = AffineTransform.getRotateInstance(-angle,
                boundrect.x + boundrect.width / 2,
                boundrect.y + boundrect.height / 2);

        float[] tp2 =
        {
            x, y
        };
        tfm.transform(tp2, 0, tp2, 0, 1);

        return tp2;
    } // rotatePt

    /**
     * Override shape.inside to accept a point inside the rotated shape,
     * which is a rotation of the rectangle-bounded shape now.
     * @param px x coordinate of the point to check.
     * @param py y coordinate of the point to check.
     * @return whether the point is inside.
     */
    public final boolean inside(int px, int py)
    {
        if (angle == 0f) return super.inside(px, py);
        // The test point is turned back by the shape's angle into the unrotated frame, where the
        // superclass checks it.
        float[] tp2 = rotatePt(px, py, angle);
        return super.inside((int) tp2[0], (int) tp2[1]);
    } // inside

    /**
     * Return which anchor point on this shape it affects.
     * @param px x coordinate to check.
     * @param py y coordinate to check.
     * @return which anchor point on this shape it affects.
     */
    public int getAnchor(int px, int py)
    {
        if (angle == 0f) return super.getAnchor(px, py);
        float[] tp2 = rotatePt(px, py, angle);
        return super.getAnchor((int) tp2[0], (int) tp2[1]);
    } // getAnchor

    /**
     * Place the selection rectangle before the shape, rotating the selection
     * rectangle, if applicable.
     * @param gr graphics context to select on
     */
    public final void select(Graphics2D gr)
    {
        Rectangle2D.Float boundrect = boundRect();
        float cx, cy;
        cx = boundrect.x + boundrect.width / 2;
        cy = boundrect.y + boundrect.height / 2;
        gr.rotate(angle, cx, cy);
        super.select(gr);
        gr.rotate(-angle, cx, cy);
    } // select

    /**
     * Rotate the shape, in radians.
     * @param amt amount to rotate the shape by.
     */
    public final void rotate(float amt)
    {
        // The angle accumulates without limit; write normalizes it.
        angle += amt;
    } // rotate

    /**
     * Get the boundary rectangle of this shape. The bounds of a rotated
     * shape are usually the greatest x-coordinate minus smallest x-coordiante
     * of the collection of x coordinates, for both x and y.
     * @return the boundary rectangle of this shape.
     */
    public Rectangle2D.Float getBounds()
    {
        Rectangle2D.Float res;
        AffineTransform tfm;
        res = boundRect();
        if (angle == 0f) return res;
        // The outline is rotated about the same center that draw uses, and the bounds of that
        // result are taken.
        GeneralPath tpoly = new GeneralPath(shape);
        tfm = AffineTransform.getRotateInstance(angle,
                res.x + res.width / 2,
                res.y + res.height / 2);

        tpoly.transform(tfm);
        res.setRect(tpoly.getBounds());
        // A flat result, such as a horizontal line, still gets bounds at least one pixel wide and
        // high.
        if (res.width == 0f) res.width = 1f;
        if (res.height == 0f) res.height = 1f;
        return res;
    } // getBounds

    /**
     * Write the object to file.
     * @param d output stream to write to.
     * @throws IOException
     */
    public void write(DataOutputStream d) throws IOException
    {
        super.write(d);

        // Normalize the angle to 0..2*PI
        angle %= 6.283185307179586;
        // Java's % keeps the sign of the dividend: -pi/2 stays -pi/2 and becomes 3pi/2 after the
        // addition. This also changes the field itself.
        if (angle < 0f) angle += 6.283185307179586;

        // Fixed point with four truncated decimals: pi/2 is stored as 15707. Values up to 62831
        // exceed a signed short, but writeShort keeps the low 16 bits and read uses
        // readUnsignedShort, so they round-trip.
        d.writeShort((int) (angle * 10000f));

    } // write

    /**
     * Read the object from file.
     * @param d input stream to read from.
     * @throws IOException
     * @throws BadFormat In event of a bad file format.
     */
    public void read(DataInputStream d) throws BadFormat, IOException
    {
        super.read(d);
        // Reverses the scaling: 15707 reads back as 1.5707 radians.
        angle = d.readUnsignedShort() / 10000f;
    } // read

    /**
     * Draw this shape rotated the given amount, using the rotation from
     * derived class drawRotated method.
     * @param gr graphics context to draw on.
     */
    public final void draw(Graphics2D gr)
    {
        Rectangle2D.Float boundrect = boundRect();
        float cx, cy;
        cx = boundrect.x + boundrect.width / 2;
        cy = boundrect.y + boundrect.height / 2;
        // drawRotated draws the unrotated geometry inside the rotated context.
        gr.rotate(angle, cx, cy);
        drawRotated(gr);
        gr.rotate(-angle, cx, cy);
    } // draw
} // RotatedShape
