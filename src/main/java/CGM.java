// Basic stuff for reading/writing CGM files
interface CGM
{
  // ************** CLASS CODES ****************
	static final int DELIM = 0;
	/**
	 * Element class numbers; a CGM element is named by its class together with an ID, so each ID
	 * constant below is only meaningful with the class given in its group's heading.
	 */
	static final int MFDESC = 1;
	static final int PICDESC = 2;
	static final int ATTRIB = 5;
	static final int GRAPHICS = 4;

	// ************** ID CODES ******************
	// Start/end code(ID)s (class 0)
	static final int BEGMF = 1;
	/**
	 * IDs are only unique within a class: 1 is BEGMF in class 0 but VERSION in class 1, and 3 is
	 * BEGPIC here but LINEW in class 2.
	 */
	static final int BEGPIC = 3;
	static final int BEGPB = 4;
	static final int ENDPIC = 5;
	static final int ENDMF = 2;

	// Metafile descriptor code(ID)s (class 1)
	static final int VERSION = 1;
	static final int DESC = 2;
	static final int ELEMLST = 11;
	static final int FNTLST = 13;
	static final int CLRSEL = 2;	// indexed or direct
	
	// Picture descriptor code(ID)s (class 2)
	static final int EDGEW = 5;
	static final int LINEW = 3;
	static final int VDCXTNT = 6;

	// Graphical attribute codes (class 5)
	static final int TCLR = 14;
	static final int FNTSZ = 15;
	static final int FNTID = 10;
	static final int CHORIENT = 16;
	static final int FCLR = 23;
	static final int FSTYLE = 22;
	static final int EVISIBLE = 30;
	static final int EWIDTH = 28;
	static final int ETYPE = 27;
	static final int ECLR = 29;
	static final int LWIDTH = 3;
	static final int LTYPE = 2;
	static final int LCLR = 4;

	// Vector Attribute code(ID)s (class 5) (edge type, line type, fill style/type)
	static final int SOLID = 1;
	/**
	 * SOLID, DASH and EMPTY serve as values of the edge, line and fill style attributes rather
	 * than as element IDs.
	 */
	static final int EMPTY = 4;
	static final int DASH = 2;

	// Arc types (partial ellipse type)
	static final int PIE = 0;
	/**
	 * PIE and CHORD are closure types for an arc element, not element IDs.
	 */
	static final int CHORD = 1;

	// Graphic primitive code(ID)s (class 4)
	static final int TEXT = 4;
	static final int POLYGON = 7;
	static final int ELLIPSE = 17;
	static final int POLYLINE = 1;

	// Graphic primitive code(ID)s (class 4) (arcs)
	static final int ELLARC = 18;
	static final int ELLARCC = 19;
	
	// Graphic primitive code(ID)s (class 4) (circles and circular arcs)
	static final int RECT = 11;
	static final int CIRCLE = 12;
	static final int CIRCARC = 15;
	static final int CIRCARCC = 16;
}
