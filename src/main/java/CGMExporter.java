/*
 * Writes a drawing as a binary CGM stream: beginExport emits the metafile and picture headers, a
 * font table built from all Text elements and fixed attributes, then each element is exported, and
 * endExport closes the picture and metafile. Each element goes through exportShape, which emits
 * colour and fill attribute elements only when they differ from the last ones written, and then
 * hands the element to the base class for its geometry. Every element starts with writeCmdHdr, and
 * the pad flag it sets must be cleared by checkPad before the next header.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

class CGMExporter extends Exporter implements CGM {
    /**
     * Used as the text of both the begin-metafile and begin-picture elements.
     */
    private String name;
    /**
     * True after a header with an odd parameter length until checkPad writes the filler byte that
     * keeps the next element word-aligned.
     */
    private boolean pad;
    /**
     * Sorted font table written in the header, or null when the drawing has no text; index plus
     * one is the font number used by export(Text).
     */
    private String[] fontNames;
    /**
     * Picture width and height, written as the VDC extent.
     */
    private short w, h;
    /**
     * Last emitted colours and text settings; null or -1 means nothing has been written yet, so
     * the first element always emits its attributes.
     */
    private Color fclr;
    private Color eclr;
    private Color lclr;
    private Color tclr;
    private int fntsz = -1;
    private int fntid = -1;
    private int fstyle = -1;

    CGMExporter(OutputStream out, String name, short w, short h) {
        super(out);
        this.name = name;
        this.w = w;
        this.h = h;
    }

    void exportShape(PictureElement s)
        throws IOException {
        // Outline-only shapes set the line colour; Text is excluded because export(Text) writes
        // its own text colour.
        if (s instanceof Shape && !(s instanceof FilledElement)
            && !(s instanceof Text)
            && !((Shape)s).clr.equals(lclr)) {
            lclr = ((Shape)s).clr;
            writeColor(lclr, LCLR);
        } else if (s instanceof FilledElement) {
            FilledElement fs = (FilledElement) s;
            if (!fs.clr.equals(eclr)) {
                writeColor(eclr = fs.clr, ECLR);
            }
            // interior style: 4 = empty, 1 = solid
            int s0 = (fs.fillType == FilledElement.NONE)
                ? EMPTY
                : SOLID;
            if (fstyle != s0) {
                fstyle = s0;
                writeFillStyle();
            }
            if (fstyle == SOLID && !fs.fclr.equals(fclr)) {
                writeColor(fclr = fs.fclr, FCLR);
            }
        }
        super.exportShape(s);
    }

    private void writeFillStyle()
        throws IOException {
        // Fixed two-byte parameter, so no padding is needed.
        writeCmdHdr(ATTRIB, FSTYLE, 2);
        out.writeShort(fstyle);
    }

    private void writeColor(Color c, int cid)
        throws IOException {
        // Three one-byte RGB components make an odd length of 3, so checkPad adds the filler byte.
        writeCmdHdr(ATTRIB, cid, 3);
        out.writeByte(c.getRed());
        out.writeByte(c.getGreen());
        out.writeByte(c.getBlue());
        checkPad();
    }

    void export(Pie s)
        throws IOException {
        // Sixteen bytes: the seven words from writeArcData plus the closing word, where 0 closes
        // the arc as a pie.
        writeCmdHdr(GRAPHICS, CIRCARCC, 16);
        RectangularShape b = s.boundRect();
        writeArcData(s.x.clone(), s.y.clone(), s.angle,
            b.getCenterX(), b.getCenterY());
        out.writeShort(PIE);
    }

    void export(Arc s)
        throws IOException {
        // When no centre comes back, the element is drawn as a straight segment between its first
        // two points instead of an arc.
        Point2D.Float c = Arc.getCentre(s.x, s.y);
        RectangularShape b = s.boundRect();
        if (c == null) {
            writeStraightArc(s.x, s.y, s.angle, b.getCenterX(), b.getCenterY());
        } else {
            writeCmdHdr(GRAPHICS, CIRCARC, 14);
            write3PtArcData(s.x, s.y, s.angle, b.getCenterX(), b.getCenterY(),
                c);
        }
    }

    void export(Chord s)
        throws IOException {
        Point2D.Float c = Arc.getCentre(s.x, s.y);
        RectangularShape b = s.boundRect();
        if (c == null) {
            writeStraightArc(s.x, s.y, s.angle, b.getCenterX(), b.getCenterY());
        } else {
            writeCmdHdr(GRAPHICS, CIRCARCC, 16);
            write3PtArcData(s.x, s.y, s.angle, b.getCenterX(), b.getCenterY(),
                c);
            // Close type 1 joins the arc ends with a chord rather than through the centre.
            out.writeShort(CHORD);
        }
    }

    private void writeStraightArc(float [] x, float [] y, float a, double cx,
        double cy)
        throws IOException {
        // Only the first two points are used; they are rotated about the bounds centre and
        // truncated to integers before being written.
        float [] l = new float [] { x[0], y[0], x[1], y[1] };
        if (a != 0) {
            AffineTransform.getRotateInstance(a, cx, cy).transform(l, 0, l, 0, 2);
        }
        writePolyline(new float [] { (int)l[0], (int)l[2] },
            new float [] { (int)l[1], (int)l[3] });
    }

    private void write3PtArcData(float [] x, float [] y, float a, double cx,
        double cy, Point2D.Float c)
        throws IOException {
        // Cloned because the points are swapped and shifted below and the caller's arrays must
        // stay unchanged.
        x = x.clone();
        y = y.clone();
        // Angles are measured from the centre with y negated, then moved into 0 to 2π so they can
        // be compared.
        double a1 = Math.atan2(c.y - y[0], x[0] - c.x);
        double a2 = Math.atan2(c.y - y[1], x[1] - c.x);
        double a3 = Math.atan2(c.y - y[2], x[2] - c.x);
        if (a1 < 0) {
            a1 += 2 * Math.PI;
        }
        if (a2 < 0) {
            a2 += 2 * Math.PI;
        }
        if (a3 < 0) {
            a3 += 2 * Math.PI;
        }
        double v0 = a2 - a1;
        if (a2 < a1) {
            v0 += 2 * Math.PI;
        }
        double v1 = a3 - a1;
        if (a3 < a1) {
            v1 += 2 * Math.PI;
        }
        // Orders the endpoints so that sweeping from the first written vector to the second by
        // decreasing angle passes the third point. Example: angles 0, π/2, π/4 give v0 = π/2 and
        // v1 = π/4, so there is no swap, and the sweep from π/2 down to 0 passes π/4. Angles 0,
        // π/4, π/2 swap the endpoints, and the sweep from 0 (2π) down to π/4 passes π/2.
        if (v0 - v1 < 0) {
            float d0 = x[0];
            x[0] = x[1];
            x[1] = d0;
            d0 = y[0];
            y[0] = y[1];
            y[1] = d0;
        }
        // Shifts the points so that index 0 holds the centre and indices 1 and 2 hold the
        // endpoints, matching the layout writeArcData expects.
        x[2] = x[1];
        x[1] = x[0];
        x[0] = c.x;
        y[2] = y[1];
        y[1] = y[0];
        y[0] = c.y;
        writeArcData(x, y, a, cx, cy);
    }

    private void writeArcData(float [] x, float [] y, float a,
        double cx, double cy)
        throws IOException {
        // Rotation is applied to all three points, centre included, about the shape's bounds
        // centre.
        if (a != 0) {
            float [] l = new float [6];
            for (int i = 0; i < 3; i++) {
                l[i * 2] = x[i];
                l[i * 2 + 1] = y[i];
            }
            AffineTransform.getRotateInstance(a, cx, cy).transform(l, 0, l, 0, 3);
            for (int i = 0; i < 3; i++) {
                x[i] = l[i * 2];
                y[i] = l[i * 2 + 1];
            }
        }
        // Writes the centre, the vector to point 2, the vector to point 1, and the radius taken as
        // the length of the point-1 vector, in seven words.
        out.writeShort((int)x[0]);
        out.writeShort((int)y[0]);
        out.writeShort((int)(x[2] - x[0]));
        out.writeShort((int)(y[2] - y[0]));
        out.writeShort((int)(x[1] - x[0]));
        out.writeShort((int)(y[1] - y[0]));
        out.writeShort((int)Math.sqrt((x[1] - x[0]) * (x[1] - x[0])
            + (y[1] - y[0]) * (y[1] - y[0])));
    }

    void export(Group s)
        throws IOException {
        // Groups emit no element of their own; each member goes through exportShape so its colours
        // are checked individually.
        PictureElement [] e = s.getElements();
        for (int i = 0; i < e.length; i++) {
            exportShape(e[i]);
        }
    }

    void export(Rectangle s)
        throws IOException {
        // An unrotated rectangle is written by two opposite corners; a rotated one becomes a
        // four-corner polygon turned about its integer bounds centre.
        if (s.angle == 0) {
            writeCmdHdr(GRAPHICS, RECT, 8);
            out.writeShort((int)s.x[0]);
            out.writeShort((int)s.y[0]);
            out.writeShort((int)s.x[1]);
            out.writeShort((int)s.y[1]);
        } else {
            Polygon p = new Polygon();
            p.addPoint((int)s.x[0], (int)s.y[0]);
            p.addPoint((int)s.x[0], (int)s.y[1]);
            p.addPoint((int)s.x[1], (int)s.y[1]);
            p.addPoint((int)s.x[1], (int)s.y[0]);
            writePolygon(p, s.angle);
        }
    }

    void export(Circle s)
        throws IOException {
        writeCmdHdr(GRAPHICS, CIRCLE, 6);
        out.writeShort((int)s.x[0]);
        out.writeShort((int)s.y[0]);
        out.writeShort((int)s.getRadius());
    }

    void export(Round_Rectangle s)
        throws IOException {
        writeClosedShape(s.shape, s.angle);
    }

    void export(Ellipse s)
        throws IOException {
        // The ellipse is written as its centre plus two conjugate diameter endpoints, (x1,y0) and
        // (x0,y1), which are rotated about the centre when the angle is nonzero.
        writeCmdHdr(GRAPHICS, ELLIPSE, 12);
        out.writeShort((int)s.x[0]);
        out.writeShort((int)s.y[0]);
        if (s.angle == 0) {
            out.writeShort((int)s.x[1]);
            out.writeShort((int)s.y[0]);
            out.writeShort((int)s.x[0]);
            out.writeShort((int)s.y[1]);
        } else {
            float [] dst = new float [] { s.x[1], s.y[0], s.x[0], s.y[1] };
            AffineTransform.getRotateInstance(s.angle, s.x[0], s.y[0]
                ).transform(dst, 0, dst, 0, 2);
            for (int i = 0; i < 4; i++) {
                out.writeShort((int)dst[i]);
            }
        }
    }

    private void writeClosedShape(java.awt.Shape s, float a)
        throws IOException {
        float [] c = new float [6];
        Polygon p = new Polygon();
        // Flattens curves with flatness 1 into line segments, keeps every segment end point except
        // close markers, and truncates them to integers.
        PathIterator pi = s.getPathIterator(null, 1);
        while (!pi.isDone()) {
            if (pi.currentSegment(c) != PathIterator.SEG_CLOSE) {
                p.addPoint((int)c[0], (int)c[1]);
            }
            pi.next();
        }
        writePolygon(p, a);
    }

    void export(Triangle s)
        throws IOException {
        writePolygon((Polygon)s.shape, s.angle);
    }

    void export(Parallelogram s)
        throws IOException {
        writePolygon((Polygon)s.shape, s.angle);
    }

    void export(Regular_Polygon s)
        throws IOException {
        writePolygon((Polygon)s.shape, s.angle);
    }

    void export(Irregular_Polygon s)
        throws IOException {
        writePolygon((Polygon)s.shape, s.angle);
    }

    void export(Star s)
        throws IOException {
        writePolygon((Polygon)s.shape, s.angle);
    }

    private void writePolygon(Polygon p, float a)
        throws IOException {
        float [] l = new float [p.npoints * 2];
        for (int i = 0; i < p.npoints; i++) {
            l[i * 2] = p.xpoints[i];
            l[i * 2 + 1] = p.ypoints[i];
        }
        if (a != 0) {
            // The rotation pivots on the centre of the integer bounding box.
            java.awt.Rectangle b = p.getBounds();
            AffineTransform.getRotateInstance(a, b.getCenterX(), b.getCenterY()
                ).transform(l, 0, l, 0, p.npoints);
        }
        // Four bytes per point; for example, 10 points give 40 bytes, which needs the long header
        // form.
        writeCmdHdr(GRAPHICS, POLYGON, 4 * p.npoints);
        for (int i = 0; i < p.npoints; i++) {
            out.writeShort((short)(int)l[i * 2]);
            out.writeShort((short)(int)l[i * 2 + 1]);
        }
    }

    void export(Line s)
        throws IOException {
        writePolyline(s.x, s.y);
    }

    void export(Polyline s)
        throws IOException {
        writePolyline(s.x, s.y);
    }

    void export(Dot s)
        throws IOException {
        // A dot becomes a zero-length two-point polyline, with both points equal.
        writePolyline(new float [] { s.x[0], s.x[0] },
            new float [] { s.y[0], s.y[0] });
    }

    private void writePolyline(float [] x, float [] y)
        throws IOException {
        writeCmdHdr(GRAPHICS, POLYLINE, 4 * x.length);
        for (int i = 0; i < x.length; i++) {
            out.writeShort((int)x[i]);
            out.writeShort((int)y[i]);
        }
    }

    void export(Text s)
        throws IOException {
        if (!s.clr.equals(tclr)) {
            writeColor(tclr = s.clr, TCLR);
        }
        Font f = s.getFont();
        // Character height is written only when the font size changes.
        if (fntsz != f.getSize()) {
            fntsz = f.getSize();
            writeCmdHdr(ATTRIB, FNTSZ, 2);
            out.writeShort(fntsz);
        }
        String n = f.getName();
        if (f.isBold()) {
            n += " Bold";
        }
        if (f.isItalic()) {
            n += " Italic";
        }
        // The name is built exactly as in getFontList, and fontNames is sorted because it comes
        // from a TreeSet, so binarySearch finds it; adding 1 gives the one-based font number.
        int id = 1 + Arrays.binarySearch(fontNames, n);
        if (fntid != id) {
            fntid = id;
            writeCmdHdr(ATTRIB, FNTID, 2);
            out.writeShort(fntid);
        }
        writeText(s.getText(), (int)s.x[0], (int)s.y[0],
            DiDrawEditor.frame.getFontMetrics(f));
    }

    private void writeText(String s, int w, int h, FontMetrics fm)
        throws IOException {
        // text longer than 254 characters is split into several elements
        if (s.length() > 254) {
            String r = s.substring(254);
            s = s.substring(0, 254);
            writeText(r, w + fm.stringWidth(s), h, fm);
        }
        // Seven bytes cover the position, the final flag and the count byte; an odd total is
        // padded by checkPad.
        writeCmdHdr(GRAPHICS, TEXT, 7 + s.length());
        out.writeShort(w);
        out.writeShort(h);
        out.writeShort(1);
        out.writeByte(s.length());
        out.writeBytes(s);
        checkPad();
    }

    // Writes a command header word (class, element id, parameter length);
    // lengths of 31 or more use the long form with a separate length word.
    private void writeCmdHdr(int t, int id, int l)
        throws IOException {
        // Starting a header while the previous odd-length element is still unpadded would misalign
        // every element after it.
        if (pad) {
            throw new RuntimeException("Bug in CGMExporter");
        }
        pad = l % 2 != 0;
        if (l < 31) {
            // The class goes in the top four bits, the id in the next seven and the length in the
            // low five. For example, class 4, id 7 and 12 bytes give 0x40EC.
            out.writeShort((t << 12) | (id << 5) | l);
        } else {
            out.writeShort((t << 12) | (id << 5) | 31);
            out.writeShort(l);
        }
    }

    private void checkPad()
        throws IOException {
        if (pad) {
            pad = false;
            out.writeByte(0);
        }
    }

    void beginExport(Collection c)
        throws IOException {
        // The order follows the CGM structure: the metafile descriptor, including the font list,
        // must precede the picture, and the static attributes belong inside the picture body.
        writeBeginMetafile();
        writeMetafileVersion();
        writeMetafileElemList();
        writeMetafileDesc();
        writeFontList(c);
        writeBeginPic();
        writePicDesc();
        writeVDCExtent();
        writeBeginPicBody();
        writeStaticAttrib();
    }

    void endExport()
        throws IOException {
        writeEndPic();
        writeEndMetafile();
    }

    private void writeStaticAttrib()
        throws IOException {
        writeCmdHdr(ATTRIB, EVISIBLE, 2);
        out.writeShort(1);
        writeCmdHdr(ATTRIB, EWIDTH, 2);
        out.writeShort(1);
        writeCmdHdr(ATTRIB, LWIDTH, 2);
        out.writeShort(1);
        writeCmdHdr(ATTRIB, ETYPE, 2);
        out.writeShort(SOLID);
        writeCmdHdr(ATTRIB, LTYPE, 2);
        out.writeShort(SOLID);
        // Character orientation is written only when text exists; with the VDC y axis pointing
        // down, the up vector (0,-1) keeps glyphs upright.
        if (fontNames != null) {
            writeCharOrient();
        }
    }

    private void writeCharOrient()
        throws IOException {
        writeCmdHdr(ATTRIB, CHORIENT, 8);
        out.writeShort(0);
        out.writeShort(-1);
        out.writeShort(1);
        out.writeShort(0);
    }

    private void writeEndPic()
        throws IOException {
        writeCmdHdr(DELIM, ENDPIC, 0);
    }

    private void writeEndMetafile()
        throws IOException {
        writeCmdHdr(DELIM, ENDMF, 0);
    }

    private void writeBeginPicBody()
        throws IOException {
        writeCmdHdr(DELIM, BEGPB, 0);
    }

    private void writeBeginMetafile()
        throws IOException {
        int l = name.length();
        // One count byte plus the name characters; an odd total is padded by checkPad.
        writeCmdHdr(DELIM, BEGMF, l + 1);
        out.writeByte(l);
        out.writeBytes(name);
        checkPad();
    }

    private void writeMetafileVersion()
        throws IOException {
        writeCmdHdr(MFDESC, VERSION, 2);
        out.writeShort(1);
    }

    private void writeMetafileElemList()
        throws IOException {
        writeCmdHdr(MFDESC, ELEMLST, 6);
        out.writeShort(1);
        out.writeShort(-1);
        out.writeShort(1);
    }

    private void writeMetafileDesc()
        throws IOException {
        String s = "NITF/CGM-APP-2.0. --- DiDraw 1.0 - Ded. QoH DiFS ";
        int l = s.length();
        writeCmdHdr(MFDESC, DESC, l + 1);
        out.writeByte(l);
        out.writeBytes(s);
        checkPad();
    }

    private void writeBeginPic()
        throws IOException {
        int l = name.length();
        writeCmdHdr(DELIM, BEGPIC, l + 1);
        out.writeByte(l);
        out.writeBytes(name);
        checkPad();
    }

    private void writePicDesc()
        throws IOException {
        writeCmdHdr(PICDESC, CLRSEL, 2);
        out.writeShort(1);
        writeCmdHdr(PICDESC, EDGEW, 2);
        out.writeShort(0);
        writeCmdHdr(PICDESC, LINEW, 2);
        out.writeShort(0);
    }

    private void getFontList(Collection c, Set dst) {
        Iterator i = c.iterator();
        while (i.hasNext()) {
            Object o;
            if ((o = i.next()) instanceof Text) {
                Font f = ((Text)o).getFont();
                String n = f.getName();
                if (f.isBold()) {
                    n += " Bold";
                }
                if (f.isItalic()) {
                    n += " Italic";
                }
                dst.add(n);
            } else if (o instanceof Group) {
                // Recurses into groups so fonts used by nested text also reach the table.
                getFontList(Arrays.asList(((Group)o).getElements()), dst);
            }
        }
    }

    private void writeFontList(Collection c)
        throws IOException {
        Set fnt = new TreeSet();
        getFontList(c, fnt);
        final int size = fnt.size();
        if (size == 0) {
            return;
        }
        fontNames = new String [size];
        fnt.toArray(fontNames);
        // The length starts at the name count, one count byte per name, and then adds the
        // characters: "Dialog" and "Serif Bold" give 2 + 6 + 10 = 18.
        int l = fontNames.length;
        for (int i = 0; i < fontNames.length; i++) {
            l += fontNames[i].length();
        }
        writeCmdHdr(MFDESC, FNTLST, l);
        for (int i = 0; i < fontNames.length; i++) {
            out.writeByte(fontNames[i].length());
            out.writeBytes(fontNames[i]);
        }
        checkPad();
    }

    private void writeVDCExtent()
        throws IOException {
        // Places the first corner at (0,h) and the second at (w,0), so y grows downward as in AWT
        // coordinates.
        writeCmdHdr(PICDESC, VDCXTNT, 8);
        out.writeShort(0);
        out.writeShort(h);
        out.writeShort(w);
        out.writeShort(0);
    }

}
