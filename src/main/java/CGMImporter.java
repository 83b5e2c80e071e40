/*
 * Reads a binary metafile from a stream and turns its graphical elements into a collection of
 * shapes, along with the picture's width and height. read runs readStart for the metafile header
 * elements, then readPic for one picture. Each element begins with a header that readHdr splits
 * into the shared fields cls, id and len, and the matching reader must consume exactly len bytes
 * before checkPad skips the zero pad byte that follows an odd length. Attribute elements set
 * current colours, font and fill style, which readGraphic copies onto each shape it builds, and
 * every coordinate passes through readCoord using the translation and sign factors taken from the
 * extent element. unread pushes a header back so a loop can stop at an element it does not handle.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

class CGMImporter implements CGM
{
   /**
    * in reads through pbin; pbin is kept so unread can push header bytes back, and its capacity of
    * 4 fits the longest header, two bytes plus a two-byte long length.
    */
   private DataInputStream in;
   private PushbackInputStream pbin;
   /**
    * Finished shapes in the order their elements appear in the stream.
    */
   private Collection shapes = new LinkedList();
   /**
    * Shape created by the most recent graphic reader, finished and stored by readGraphic.
    */
   private PictureElement elem;
   /**
    * cls, id and len describe the last header read; xtf and ytf are added to raw coordinates and
    * xsf and ysf are the resulting sign factors, +1 or -1.
    */
   private int cls, id, len, w, h, xtf, ytf, xsf, ysf;

   int
   getWidth()
   {
      return w;
   }

   int
   getHeight()
   {
      return h;
   }

   Collection
   getShapes()
   {
      return shapes;
   }

   CGMImporter(InputStream is)
   {
      in = new DataInputStream(pbin = new PushbackInputStream(is, 4));
   }

   void
   read() throws IOException, BadFormat
   {
      try
      {
         readStart();
         readPic();
      }
      catch (RuntimeException e)
      {
         // Runtime exceptions whose message starts with "Bug" pass through unchanged; any other,
         // such as an array index or negative size error caused by bad data, is reported as
         // BadFormat.
         if (e.getMessage() != null && e.getMessage().startsWith("Bug")) throw e;
         throw new BadFormat();
      }
   }

   private void
   readPic() throws IOException, BadFormat
   {
      readBegPic();

      // The outer loop only repeats for class 2 descriptor elements; once the picture body starts,
      // the inner loop leaves only through the class 0 end element.
      uloop: for (;;)
      {
         readHdr();
         if (cls == PICDESC)
         {
            switch (id)
            {
               case CLRSEL:
                  readClrSelMode(); break;
               case LINEW:
                  readLineMode(); break;
               case EDGEW:
                  readEdgeMode(); break;
               case VDCXTNT:
                  readVDCXtnt(); break;
               default:
                  in.skipBytes(len); checkPad();
            }
            continue uloop;
         }
         else unread();

         // The first header that is not a descriptor has been pushed back, so readBegPicBody reads
         // it again and requires it to begin the picture body.
         readBegPicBody();
         
         for (;;)
         {
            readHdr();
      
            switch (cls)
            {
               case DELIM:
                  // Any class 0 header in the body goes to readEnd, which accepts only end picture
                  // followed by end metafile.
                  readEnd(); break uloop;    //end of picture
               case GRAPHICS:
                  readGraphic(); break;
               case ATTRIB:
                  readAttrib(); break;
               default:
                  in.skipBytes(len);
            }
   
            // Run after every body element so the pad byte after an odd length is consumed before
            // the next header.
            checkPad();
         }
      }
   }

   /**
    * Current line, edge, fill and text colours, changed by attribute elements and applied to later
    * shapes.
    */
   private Color lclr = Color.black;
   private Color eclr = Color.black;
   private Color fclr = Color.black;
   private Color tclr = Color.black;
   /**
    * fntidx is a zero-based index into fontNames; fstyle is always 0 or 1.
    */
   private int fntidx = 0, fntsz, fstyle = 0;
   /**
    * pad is set while an odd-length element's pad byte is still unread; clrsel, edgew and linew
    * each reject a second copy of their mode element; evisible picks the edge colour as the
    * outline of filled shapes.
    */
   private boolean pad, clrsel, edgew, linew, evisible = false;

   private void
   readGraphic() throws IOException, BadFormat
   {
      switch (id)
      {
         case TEXT:
            readText(); break;
         case POLYGON:
            readPolygon(); break;
         case RECT:
            readRect(); break;
         case CIRCLE:
            readCircle(); break;
         case POLYLINE:
            readPolyline(); break;
         case CIRCARC:
            readArc(); break;
         case CIRCARCC:
            readArcC(); break;
         case ELLIPSE:
            readEllipse(); break;
         // Elliptical arcs are skipped like unknown elements, so no shape is added for them.
         case ELLARC:
            readEllArc(); return;
         case ELLARCC:
            readEllArcC(); return;
         default:
            in.skipBytes(len); return;
      }

      // Filled shapes take the edge colour as outline when edges are visible and the fill colour
      // otherwise; other shapes except text take the line colour.
      if (elem instanceof FilledElement)
      {
         FilledElement fe = (FilledElement) elem;
         fe.clr = evisible ? eclr : fclr;
         fe.fclr = fclr;
         fe.fillType = (byte) fstyle;
      }
      else if (elem instanceof Shape && !(elem instanceof Text))
         ((Shape) elem).clr = lclr;
      elem.doCalcs();
      shapes.add(elem);
   }

   private void
   readEllArcC() throws IOException, BadFormat
   {
      in.skipBytes(len);
   }

   private void
   readEllArc() throws IOException, BadFormat
   {
      // An elliptical arc must carry exactly ten 16-bit values.
      if (len != 2*10) throw new BadFormat();
      in.skipBytes(len);
   }

   private double[]
   readEllArcData() throws IOException
   {
      double data[] = readEllData();
      short sx = in.readShort();
      double s = Math.atan2(in.readShort(), sx);
      short ex = in.readShort();
      double e = Math.atan2(in.readShort(), ex);
      if (Math.abs(data[5] - data[4]) < Math.PI)
      {
      }

      return data;
   }

   private void
   readEllipse() throws IOException, BadFormat
   {
      // Twelve bytes hold three points: the centre and the ends of the two axis vectors.
      if (len != 6*2) throw new BadFormat();
      double 
         data[] = readEllData();

      Shape sh;
      elem = sh = new Ellipse();
      // Example: centre (10,10), axis ends (20,10) and (10,15) give lengths 10 and 5 and angle 0,
      // so the second point is (20,15).
      sh.x[0] = (int) data[0];
      sh.y[0] = (int) data[1];
      sh.x[1] = (int)(data[0]+data[2]);
      sh.y[1] = (int)(data[1]+data[3]);
      sh.angle = (float) data[4];
   }

   /**
    * Returns the centre in data[0] and data[1], the first axis length and angle in data[2] and
    * data[4], and the second axis length and angle in data[3] and data[5].
    */
   private double[]
   readEllData() throws IOException
   {
      float xs[] = new float[3], ys[] = new float[3];
      double data[] = new double[6];
      readCoord(xs, ys);
      float dx, dy;
      data[0] = xs[0];
      data[1] = ys[0];
      // dx and dy are assigned inside this expression and then read by atan2, so the angle always
      // belongs to the vector just measured.
      data[2] = Math.sqrt(
         (dx=xs[1]-xs[0])*dx + (dy=ys[1]-ys[0])*dy);
      data[4] = Math.atan2(dy, dx);
      data[3] = Math.sqrt(
         (dx=xs[2]-xs[0])*dx + (dy=ys[2]-ys[0])*dy);
      data[5] = Math.atan2(dy, dx);

      return data;
   }

   private void
   readArcC() throws IOException, BadFormat
   {
      // Sixteen bytes: centre, two direction vectors, radius and a closure value that must be 0
      // for a pie or 1 for a chord.
      if (len != 2*8) throw new BadFormat();
      float
         xs[] = new float[3], ys[] = new float[3];
      double
         data[] = readArcData(xs, ys); 
      Shape sh;
      switch (in.readShort())
      {
         case PIE:
            elem = sh = new Pie(); break;
         case CHORD:
         {
            tfmArcData(xs, ys, data);
            elem = sh = new Chord(); break;
         }
         default:
            throw new BadFormat();
      }
      sh.x = xs;
      sh.y = ys;
   }

   private void
   readArc() throws IOException, BadFormat
   {
      // Fourteen bytes: centre, two direction vectors and radius.
      if (len != 7*2) throw new BadFormat();
      float
         xs[] = new float[3], ys[] = new float[3];
      tfmArcData(xs, ys, readArcData(xs, ys));

      Shape sh;
      elem = sh = new Arc();
      sh.x = xs;
      sh.y = ys;
   }

   /**
    * Turns the centre, end and start points into three points on the circle: end, start, and a
    * point at the middle angle of the arc.
    */
   private void
   tfmArcData(float xs[], float ys[], double data[])
   {
      float
         oldxs0 = xs[0],
         oldys0 = ys[0];
      xs[0] = xs[1];
      ys[0] = ys[1];
      xs[1] = xs[2];
      ys[1] = ys[2];

      double a = (data[1]+data[2])/2;
      // Adding pi keeps the middle point on the arc when it wraps past zero: start 350 degrees and
      // end 10 degrees average to 180, and adding 180 gives 0.
      if (data[1] > data[2]) a += Math.PI;

      xs[2] = oldxs0 +
         (float)(data[0]*Math.cos(a));
      ys[2] = oldys0 +
         (float)(data[0]*Math.sin(a));
   }

   private double[]
   readArcData(float xs[], float ys[]) throws IOException
   {
      readCoord(xs, ys);
      // The direction vectors take the sign factors but not the translation that readCoord added.
      // Angles are moved into the range 0 to 2 pi so the comparison in tfmArcData works on one
      // turn.
      double
         ob = Math.atan2(ys[1]-ytf*ysf, xs[1]-xtf*xsf),
         oe = Math.atan2(ys[2]-ytf*ysf, xs[2]-xtf*xsf),
         s = ob<0?ob+2*Math.PI:ob,
         e = oe<0?oe+2*Math.PI:oe;
      // When exactly one axis is flipped the direction of travel reverses, so start and end are
      // swapped; xsf 1 with ysf -1 swaps, both -1 does not.
      if (xsf == -1 ^ ysf == -1)
      {
         double t = s;
         s = e;
         e = t;
      }

      short radius = in.readShort();
      
      // The vectors are replaced by points at the given radius from the centre: xs[2] at the start
      // angle and xs[1] at the end angle.
      xs[2] = xs[0]+radius*(float)Math.cos(s);
      ys[2] = ys[0]+radius*(float)Math.sin(s);

      xs[1] = xs[0]+radius*(float)Math.cos(e);
      ys[1] = ys[0]+radius*(float)Math.sin(e);     

      return new double[] { (double) radius, s, e };
   }

   private void
   readCoord(float xs[], float ys[], int i)
      throws IOException
   {
      // Example: with an extent from (0,0) to (200,100), ytf is -100 and ysf is -1, so a raw y of
      // 0 becomes 100 and a raw y of 100 becomes 0.
      xs[i] = (in.readShort()+xtf)*xsf;
      ys[i] = (in.readShort()+ytf)*ysf;
   }   

   private void
   readCoord(float xs[], float ys[]) throws IOException
   {
      // Reads as many points as the arrays hold, in order.
      for (int i = 0; i < xs.length; i++)
         readCoord(xs, ys, i);
   }      

   private void
   readPolyline() throws IOException, BadFormat
   {
      // Each point takes four bytes; exactly two points make a Line, any other count a Polyline.
      if (len%4 != 0) throw new BadFormat();
      float xs[] = new float[len/4],
         ys[] = new float[len/4];
      readCoord(xs, ys);
      Shape sh;
      if (len/4 == 2)
      {
         elem = sh = new Line();
         sh.x = xs;
         sh.y = ys;
      }
      else
      {
         elem = sh = new Polyline();
         sh.x = xs;
         sh.y = ys;
      }
   }

   private void
   readPolygon() throws IOException, BadFormat
   {
      if (len%4 != 0) throw new BadFormat();
      float xs[] = new float[len/4],
         ys[] = new float[len/4];
      readCoord(xs, ys);
      Shape sh;
      // Exactly three points make a Triangle; any other count makes an Irregular_Polygon.
      if (len/4 == 3)
      {
         elem = sh = new Triangle();
         sh.x = xs;
         sh.y = ys;
      }
      else
      {
         elem = sh = new Irregular_Polygon();
         sh.x = xs;
         sh.y = ys;
      }
   }

   /**
    * Font names with style suffixes removed, and the matching Font style flags at the same index.
    */
   private String fontNames[];
   private int fontStyles[];

   private void
   readText() throws IOException, BadFormat
   {
      // A font list must have been read and the current index must be within it; a negative index
      // still fails later as an array error, which read reports as BadFormat.
      if (fontNames == null || fntidx >= fontNames.length) throw new BadFormat();

      Text t;
      elem = t = new Text();
      readCoord(t.x,t.y);

      // The 16-bit value after the position must be 1; the string follows as one length byte and
      // that many bytes.
      if (in.readShort() != 1) throw new BadFormat();
      int n = in.read();
      byte b[] = new byte[n];
      in.readFully(b);
      t.clr = tclr;
      t.setText(new String(b));
      t.setFont(new Font(fontNames[fntidx], fontStyles[fntidx], fntsz));
   }

   private void
   readRect() throws IOException, BadFormat
   {
      if (len != 4*2) throw new BadFormat();
      Shape sh;
      elem = sh = new Rectangle();
      readCoord(sh.x, sh.y);
   }

   private void
   readCircle() throws IOException, BadFormat
   {
      // Centre and radius; the second point is placed radius units right of the centre, e.g.
      // centre (5,5) and radius 3 give (8,5), and the radius itself is not scaled.
      if (len != 3*2) throw new BadFormat();
      Shape sh;
      elem = sh = new Circle();
      readCoord(sh.x, sh.y, 0);
      short radius = in.readShort();
      sh.y[1] = sh.y[0];
      sh.x[1] = sh.x[0]+radius;
   }

   private void
   readAttrib() throws IOException, BadFormat
   {
      // Known ids with fixed sizes have their length checked; unknown attributes are skipped by
      // their length.
      switch (id)
      {
         case LCLR:
            lclr = readClr(); break;
         case FCLR:
            fclr = readClr(); break;
         case TCLR:
            tclr = readClr(); break;
         case ECLR:
            eclr = readClr(); break;
         case FNTID:
            readFntIdx(); break;
         case FNTSZ:
            readFntSize(); break;
         case CHORIENT:
            if (len != 4*2) throw new BadFormat();
            in.skipBytes(4*2);
            break;
         case FSTYLE:
            readFStyle(); break;
         case EVISIBLE:
            readEVisible(); break;
         case LTYPE:case LWIDTH: case ETYPE:case EWIDTH:
            if (len != 2) throw new BadFormat();
            in.skipBytes(2);
            break;
         default:
            in.skipBytes(len);
      }
   }

   private void
   readEVisible() throws IOException, BadFormat
   {
      if (len != 2) throw new BadFormat();
      evisible = (in.readShort()==1);
   }

   private void
   readFntSize() throws IOException, BadFormat
   {
      if (len != 2) throw new BadFormat();
      if ((fntsz = in.readShort()) < 0)
         throw new BadFormat();
   }

   private void
   readFntIdx() throws IOException, BadFormat
   {
      if (len != 2) throw new BadFormat();
      // Font indexes in the stream count from 1.
      fntidx = in.readShort() - 1;
   }

   private void
   readFStyle() throws IOException, BadFormat
   {
      if (len != 2) throw new BadFormat();
      // A value of 1 gives fill style 1; every other value gives 0.
      fstyle = in.readShort()==1?1:0;
   }

   private Color
   readClr() throws IOException, BadFormat
   {
      // Three single bytes for red, green and blue; the odd length leaves a pad byte for checkPad,
      // and a byte past the end of the stream makes the Color constructor throw.
      if (len != 3) throw new BadFormat();
      return new Color(
         in.read(),
         in.read(),
         in.read());
   }

   private void
   readEnd() throws IOException, BadFormat
   {
      if (cls != DELIM || id != ENDPIC || len != 0)
         throw new BadFormat();
      readHdr();
      if (cls != DELIM || id != ENDMF || len != 0)
         throw new BadFormat();
   }

   private void
   readBegPicBody() throws IOException, BadFormat
   {
      readHdr();
      if (cls != DELIM || id != BEGPB || len != 0)
         throw new BadFormat();
   }

   private void
   readVDCXtnt() throws IOException, BadFormat
   {
      if (len != 4*2) throw new BadFormat();
      short x0, y0, x1, y1;
      x0 = in.readShort();
      y0 = in.readShort();
      x1 = in.readShort();
      y1 = in.readShort();

      // Example: an extent from (0,100) to (200,0) gives width 200, height 100, both signs +1 and
      // translations 0 and 0.
      w = Math.abs(x1-x0);
      h = Math.abs(y1-y0);

      xsf = x1 < x0 ? -1 : 1;
      ysf = y1 > y0 ? -1 : 1;
      xtf = -x0;
      ytf = -y1;
   }

   private void
   readClrSelMode() throws IOException, BadFormat
   {
      // Each mode element may appear once; its 16-bit value is skipped.
      if (clrsel) throw new BadFormat();
      in.skipBytes(2);
      clrsel = true;
   }

   private void
   readEdgeMode() throws IOException, BadFormat
   {
      if (edgew) throw new BadFormat();
      in.skipBytes(2);
      edgew = true;
   }

   private void
   readLineMode() throws IOException, BadFormat
   {
      if (linew) throw new BadFormat();
      in.skipBytes(2);
      linew = true;
   }

   private void
   readBegPic() throws IOException, BadFormat
   {
      readHdr();
      // Begin picture must be class 0, id 3; its contents are skipped.
      if (cls != DELIM || id != BEGPIC)
         throw new BadFormat();
      in.skipBytes(len);
      checkPad();
   }

   private void
   readStart() throws IOException, BadFormat
   {
      readBegMetafile();      

      // Handles class 1 elements until another class appears, then pushes that header back for
      // readPic.
      loop: for (;;)
      {
         readHdr();

         if (cls != MFDESC)
         {
            unread();
            break loop;
         }

         switch (id)
         {
            case VERSION:
               readMFVersion(); break;
            case FNTLST:
               readFontList(); break;
            case ELEMLST:
               readElemList(); break;
            default:
               in.skipBytes(len);
               checkPad();
         }
      }
   }

   private void
   readFontList() throws IOException, BadFormat
   {
      Collection l = new ArrayList();

      // Each name is a length byte followed by its bytes, so the position advances by n+1.
      for (int pos = 0; pos < len;)
      {
         int n = in.read();
         byte b[] = new byte[n];
         in.readFully(b);
         l.add(new String(b));
         pos += n+1;
      }

      checkPad();

      fontNames = new String[l.size()];
      fontStyles = new int[l.size()];
      l.toArray(fontNames);

      for (int i = 0; i < fontNames.length; i++)
      {
         // Suffixes are matched without regard to case, italic first: "Times Bold Italic" becomes
         // "Times" with italic and bold, but "Times Italic Bold" becomes "Times Italic" with bold
         // only.
         if (fontNames[i].toLowerCase().endsWith(" italic"))
         {
            fontStyles[i] = Font.ITALIC;
            fontNames[i] =
               fontNames[i].substring(0, fontNames[i].
                  length()-7);
         }
         if (fontNames[i].toLowerCase().endsWith(" bold"))
         {
            fontStyles[i] |= Font.BOLD;
            fontNames[i] =
               fontNames[i].substring(0, fontNames[i].
                  length()-5);
         }
      }
   }

   /**
    * Rebuilds the header bytes from cls, id and len, e.g. class 4, id 7, len 12 gives 0x40EC; a
    * length of 31 or more adds a two-byte length.
    */
   private void
   unread()
   {
      boolean lng = len >= 31;
      int
         hdr = (cls<<12)|(id<<5)|(lng?31:len);
      byte b[] = {(byte)(hdr>>>8), (byte)hdr};

      if (lng)
      b = new byte[] {b[0],b[1],(byte)(len>>>8),(byte)len};
      // Cleared so the next readHdr, which rereads this header, does not throw.
      pad = false;

      try
      {
         pbin.unread(b);
      }
      catch (IOException e)
      {
         // Marked with "Bug" so read rethrows it instead of reporting BadFormat.
         throw new RuntimeException("Bug in CGMImport unread");
      }
   }

   private void
   readElemList() throws IOException, BadFormat
   {
      if (len != 3*2) throw new BadFormat();
      in.skipBytes(len);
   }

   private void
   readMFVersion() throws IOException, BadFormat
   {
      if (len != 2) throw new BadFormat();
      in.skipBytes(len);
   }

   private void
   readBegMetafile() throws IOException, BadFormat
   {
      readHdr();
      if (cls != DELIM || id != BEGMF) throw new BadFormat();

      in.skipBytes(len);
      checkPad();
   }

   /**
    * The 16-bit header holds the class in the top 4 bits, the id in the next 7 and the length in
    * the low 5; for example 0x0020 is class 0, id 1, length 0.
    */
   private void
   readHdr() throws IOException
   {
      if (pad) throw new RuntimeException("Bug in CGMImporter");

      int hdr = in.readShort() & 0xffff;
      len = hdr&0x1f;
      hdr >>>= 5;
      id = hdr&0x7f;
      hdr >>>= 7;
      cls = hdr;

      // A length field of 31 means the real length follows in the next 16 bits.
      if (len == 31) len = in.readShort();

      pad = len%2 != 0;
   }

   private void
   checkPad() throws IOException, BadFormat
   {
      // The pad byte after odd-length data must be zero.
      if (pad && in.read() != 0) throw new BadFormat();
      pad = false;
   }
}
