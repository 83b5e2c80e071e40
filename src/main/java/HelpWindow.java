/*
 * A frame that hosts a JavaHelp viewer for the help set stored beside the HelpWindow class. It is
 * sized 50 pixels smaller than the screen each way and has its own icon. If loading fails, it
 * shows an error message and the frame stays empty.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;

class HelpWindow extends JFrame {
	HelpWindow() {
		super("Help");
		// The class's loader and resources locate the help set and the icon.
		Class c = HelpWindow.class;
		try {
			HelpSet hs = new HelpSet(c.getClassLoader(),c.getResource("help/DiDraw.hs"));
			JHelp help = new JHelp(hs);
			Dimension d = getToolkit().getScreenSize();
			// A 1920x1080 screen gives a 1870x1030 window.
			d.width -= 50;
			d.height -= 50;
			setSize(d);
			setIconImage(getToolkit().createImage(c.getResource("images/help.gif")));
			getContentPane().setLayout (new BorderLayout());
			getContentPane().add (help, BorderLayout.CENTER);
		}
		catch (Exception e) {
			DiDrawEditor.showError("Error while loading Help system");
		}
	}
}
