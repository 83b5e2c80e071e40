/*
 * Whole-number entry for the dialogs: a text field that takes only digits, with up and down
 * buttons that step the value by one within min..max. Typed text is not clamped; the dialogs check
 * it when they are confirmed.
 */
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIDefaults;

class SpinControl extends JPanel implements ActionListener {
	private JTextField txtfld = new JTextField(3);
	private JButton up = new NonFocusButton(), down = new NonFocusButton();
	private int min = 0, max = Short.MAX_VALUE;
	private static final Icon iup = new ImageIcon(DiDrawEditor.cls.getResource("images/up.gif")),
		idown = new ImageIcon(DiDrawEditor.cls.getResource("images/down.gif"));

	SpinControl() {
		txtfld.setDocument(new NumericDoc());
		Box spin = new Box(BoxLayout.Y_AXIS);
		up.setIcon(iup);
		down.setIcon(idown);
		up.setMargin(new Insets(0, 0, 0, 0));
		down.setMargin(new Insets(0, 0, 0, 0));
		up.addActionListener(this);
		down.addActionListener(this);
		spin.add(up);
		spin.add(down);
		// Nimbus pads each button with its content margins, which leaves the arrows no room beside
		// the field; other looks and feels ignore this override.
		UIDefaults tight = new UIDefaults();
		tight.put("Button.contentMargins", new Insets(2, 3, 2, 3));
		up.putClientProperty("Nimbus.Overrides", tight);
		down.putClientProperty("Nimbus.Overrides", tight);
		// One row, so that the dialogs' flow layout cannot wrap the arrows below the field.
		Box row = new Box(BoxLayout.X_AXIS);
		row.add(txtfld);
		row.add(spin);
		add(row);
	}

	/** An empty or unreadable value counts as min. */
	public void actionPerformed(ActionEvent evt) {
		int val;
		try {
			val = Integer.parseInt(txtfld.getText());
		} catch (NumberFormatException e) {
			val = min;
		}
		val += evt.getSource() == up ? 1 : -1;
		txtfld.setText("" + Math.max(min, Math.min(max, val)));
	}

	void setMin(int min) { this.min = min; }
	void setMax(int max) { this.max = max; }
	void setText(String s) { txtfld.setText(s); }
	String getText() { return txtfld.getText(); }

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txtfld.setEnabled(enabled);
		up.setEnabled(enabled);
		down.setEnabled(enabled);
	}
}
