/*
 * A toggle button for one font style whose name it receives, such as "BOLD". The style constant is
 * read from java.awt.Font through reflection. The label is the first letter drawn in that style,
 * and Alt plus that letter clicks the button. Each toggle sets or clears the style bit in the
 * shared Settings font and then tells the drawing area.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class FontStyleButton extends NonFocusToggleButton implements ActionListener {
	private int styleBit;
	FontStyleButton(String s) {
		try {
			styleBit = Font.class.getDeclaredField(s.toUpperCase()).getInt(null);
		}
		catch(Exception e) { DiDrawEditor.unexpectedError(e); }
		//store bit for class
		//e.g. "BOLD" => Font.BOLD;
		setText(s.substring(0,1));
		//use first letter as label
		addActionListener(this);
		Font fn = getFont();
		// The bit is added to the button's current style, so the label keeps its existing style as
		// well.
		setFont(fn.deriveFont(fn.getStyle() | styleBit));
		//show the label in its own style
		setToolTipText(s);
		registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// doClick toggles the button and fires actionPerformed, just as a mouse click
					// does.
					FontStyleButton.this.doClick(1);
				}
			},
			KeyStroke.getKeyStroke(s.charAt(0),ActionEvent.ALT_MASK),
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);
		
	}
	public void actionPerformed(ActionEvent e) {
		//toggle the style bit
		int style = Settings.set.fnt.getStyle();
		// Setting BOLD (1) on PLAIN (0) gives 1; clearing BOLD from BOLD|ITALIC (3) leaves 2.
		if (isSelected())
			style |= styleBit;
		else
			style &= ~styleBit;
		Settings.set.fnt = Settings.set.fnt.deriveFont(style);
		if (DiDrawEditor.da!=null)
			DiDrawEditor.da.settingsChanged();
	}
}
