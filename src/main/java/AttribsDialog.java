/*
 * Modal dialog for editing a picture's width, height and background colour. initSettings must run
 * first: it stores the DrawArea and copies its current size and background into two spin fields
 * and a colour button. OK parses both sizes as shorts and, if both succeed, hides the dialog and
 * passes width, height and colour to the DrawArea's changeAttribs. Reset reloads the DrawArea's
 * values, and Cancel or Escape hides the dialog without applying anything.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AttribsDialog extends JDialog
{
	/**
	 * Set only by initSettings; OK and Reset both use it, so initSettings must have run before
	 * either is pressed.
	 */
	private DrawArea da;

	/**
	 * Widens the buttons' horizontal padding: 20 pixels each side for OK, 9 for Cancel and 8 for
	 * Reset.
	 */
	void updateplaf()
	{
		Insets ins = okbtn.getMargin();
		ins.right = 20;
		ins.left = 20;
		okbtn.setMargin(ins);

		ins = cnclbtn.getMargin();
		ins.right = 9;
		ins.left = 9;
		cnclbtn.setMargin(ins);

		ins = rstbtn.getMargin();
		ins.right = 8;
		ins.left = 8;
		rstbtn.setMargin(ins);
	}
	
	void initSettings(DrawArea i_da)
	{
		this.da = i_da;
		// Concatenation with an empty string turns the int sizes into field text.
		hfld.setText(""+da.getHeight());
		wfld.setText(""+da.getWidth());
		bgcbtn.setColor(da.getBackground());
	}

	public AttribsDialog(Frame frame)
	{
		super(frame);
		updateplaf();
		
		// The limits of 1 to Short.MAX_VALUE (32767) match the Short.parseShort used when OK is
		// pressed.
		hfld.setMin(1);
		hfld.setMax(Short.MAX_VALUE);
		wfld.setMin(1);
		wfld.setMax(Short.MAX_VALUE);
		
		// Escape is bound at window level, so it cancels from whichever component has focus.
		cnclbtn.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AttribsDialog.this.setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		setResizable(false);
		setModal(true);
		setTitle("Picture Attributes");
		getContentPane().setLayout(new BorderLayout(0,0));
		setSize(306,246);
		setVisible(false);
		btnpanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
		getContentPane().add("South", btnpanel);
		okbtn.setToolTipText("Apply the new attributes");
		okbtn.setAlignmentX(1.0F);
		okbtn.setText("OK");
		okbtn.setActionCommand("OK");
		btnpanel.add(okbtn);
		cnclbtn.setToolTipText("Cancel the dialog");
		cnclbtn.setAlignmentX(1.0F);
		cnclbtn.setText("Cancel");
		cnclbtn.setActionCommand("Cancel");
		btnpanel.add(cnclbtn);
		rstbtn.setToolTipText("Discard all changes");
		rstbtn.setText("Reset");
		rstbtn.setActionCommand("Reset");
		btnpanel.add(rstbtn);
		attribpanel.setLayout(null);
		getContentPane().add("Center", attribpanel);
		bgcbtn.setDefaultCapable(false);
		bgcbtn.setToolTipText("The background color of the picture");
		bgcbtn.setFocusPainted(false);
		bgcbtn.setText("Background Color");
		bgcbtn.setActionCommand("Background Color");
		bgcbtn.setMnemonic(KeyEvent.VK_B);
		attribpanel.add(bgcbtn);
		bgcbtn.setBounds(69,145,158,29);
		wlbl.setToolTipText("The width of the picture");
		wlbl.setText("Width");
		wlbl.setOpaque(true);
		wlbl.setLabelFor(wfld);
		attribpanel.add(wlbl);
		wlbl.setForeground(Color.black);
		wlbl.setBounds(70,25,45,40);
		hlbl.setToolTipText("The height of the picture");
		hlbl.setText("Height");
		hlbl.setOpaque(true);
		hlbl.setLabelFor(hfld);
		attribpanel.add(hlbl);
		hlbl.setForeground(Color.black);
		hlbl.setBounds(70,60,45,40);
		wfld.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		attribpanel.add(wfld);
		wfld.setBounds(111,25,66,40);
		hfld.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		attribpanel.add(hfld);
		hfld.setBounds(111,60,66,40);
		SymAction lSymAction = new SymAction();
		cnclbtn.addActionListener(lSymAction);
		okbtn.addActionListener(lSymAction);
		rstbtn.addActionListener(lSymAction);
	}

	public AttribsDialog()
	{
		this((Frame)null);
	}

	public AttribsDialog(String title)
	{
		this();
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if(b)
		{
			Dimension d1 = getToolkit().getScreenSize();
			Dimension d2 = getSize();
			setLocation((d1.width - d2.width)/2, (d1.height - d2.height)/2);
			// Making OK the root pane's default button on every show lets Enter anywhere in the
			// dialog trigger it.
			getRootPane().setDefaultButton(okbtn);
		}
		super.setVisible(b);
	}
	
	public void addNotify()
	{
		// Recompute the frame size when its displayed to ensure proper
		// positioning in Swing mode
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;
	JPanel btnpanel = new JPanel();
	JButton okbtn = new JButton();
	JButton cnclbtn = new JButton();
	JButton rstbtn = new JButton();
	JPanel attribpanel = new JPanel();
	BasicColorButton bgcbtn = new BasicColorButton();
	JLabel wlbl = new JLabel();
	JLabel hlbl = new JLabel();
	SpinControl wfld = new SpinControl();
	SpinControl hfld = new SpinControl();

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if(object == cnclbtn)
				cnclbtn_actionPerformed(event);
			else if(object == okbtn)
				okbtn_actionPerformed(event);
			else if(object == rstbtn)
				rstbtn_actionPerformed(event);
		}
	}

	void cnclbtn_actionPerformed(java.awt.event.ActionEvent event)
	{
		cnclbtn_actionPerformed_Interaction1(event);
	}

	void cnclbtn_actionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			setVisible(false);
		}
		catch(Exception e)
		{
		}
	}

	void okbtn_actionPerformed(java.awt.event.ActionEvent event)
	{
		short h, w;
		
		try
		{
			// Text that is not a number or lies outside 1 to 32767, such as 40000 or 0, throws
			// NumberFormatException; the error is shown and the dialog stays open with its edits.
			h = Short.parseShort(hfld.getText());
			if(h<1) throw new NumberFormatException();
		}
		catch(NumberFormatException ex)
		{
			DiDrawEditor.showError("Picture height must be between 1 & 32767");
			return;
		}
	
		try
		{
			w = Short.parseShort(wfld.getText());
			if(w<1) throw new NumberFormatException();
		}
		catch(NumberFormatException ex)
		{
			DiDrawEditor.showError("Picture width must be between 1 & 32767");
			return;
		}
		// The dialog is hidden before the DrawArea changes, and changeAttribs takes width before
		// height, the reverse of the parse order above.
		setVisible(false);

		da.changeAttribs(w, h, bgcbtn.getColor());
	}

	void rstbtn_actionPerformed(java.awt.event.ActionEvent event)
	{
		// Discards edits by copying the DrawArea's current values back; nothing is applied to it.
		initSettings(da);
	}
}
