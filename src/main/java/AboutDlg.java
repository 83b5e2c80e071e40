/*
 * Modal, fixed-size dialog showing product and author lines, a scrolling read-only credits text,
 * and the Java specification, virtual machine and operating system versions read from system
 * properties when it is built. Components sit at absolute positions on a null layout. Each time it
 * is shown it centres itself on the screen, and OK, Escape or Enter only hides it, so one instance
 * can be reused.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class AboutDlg extends JDialog
{
	public AboutDlg(Frame parent)
	{
		super(parent);
		// WHEN_IN_FOCUSED_WINDOW makes Escape hide the dialog whichever component has focus.
		okbtn.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AboutDlg.this.setVisible(false);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Enter needs its own binding because OK is not default-capable, so no default button
		// handles it.
		okbtn.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AboutDlg.this.setVisible(false);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		setResizable(false);
		setModal(true);
		setTitle("About");
		getContentPane().setLayout(null);
		// This size is later grown by the window insets in addNotify.
		setSize(405,305);
		setVisible(false);
		prodname.setText("DiDraw 1.0");
		getContentPane().add(prodname);
		prodname.setFont(new Font("Dialog", Font.BOLD, 14));
		prodname.setBounds(28,35,81,40);
		author.setText("Written by Alex Example");
		getContentPane().add(author);
		author.setFont(new Font("Dialog", Font.PLAIN, 12));
		author.setBounds(28,70,211,40);
		okbtn.setDefaultCapable(false);
		okbtn.setText("OK");
		okbtn.setActionCommand("OK");
		getContentPane().add(okbtn);
		okbtn.setBounds(328,47,54,27);
		jversion.setText("Java v1.3");
		getContentPane().add(jversion);
		jversion.setFont(new Font("Dialog", Font.PLAIN, 12));
		jversion.setBounds(28,139,81,40);
		jvmstring.setText("Sun Hotspot Client VM v1.3.1");
		getContentPane().add(jvmstring);
		jvmstring.setFont(new Font("Dialog", Font.PLAIN, 12));
		jvmstring.setBounds(28,154,321,40);
		os_string.setText("running under Windows 2000 v5.0");
		getContentPane().add(os_string);
		os_string.setFont(new Font("Dialog", Font.PLAIN, 12));
		os_string.setBounds(28,169,306,40);
		JScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JScrollPane1.setOpaque(true);
		getContentPane().add(JScrollPane1);
		JScrollPane1.setBounds(29,214,250,72);
		licenseinfo.setEditable(false);
		licenseinfo.setWrapStyleWord(true);
		licenseinfo.setText("This program is freeware. You may distribute it freely in accordance with the terms of the license agreement.\n\nPowered by Java(TM) technology from Sun Microsystems Inc.\n\nDeveloped using VisualCafe(TM) from WebGain.\n\nLogo designed by Robin Sample.\n\nSpecial thanks to the beta testers: Robin Sample, Casey Tester, Jordan Doe, Taylor Roe, Morgan Poe and others.");
		licenseinfo.setLineWrap(true);
		JScrollPane1.getViewport().add(licenseinfo);
		licenseinfo.setFont(new Font("Dialog", Font.PLAIN, 11));
		licenseinfo.setBounds(0,0,232,210);
		SymAction lSymAction = new SymAction();
		okbtn.addActionListener(lSymAction);
		
		// Java version
		jversion.setText("Java v" + System.getProperty("java.specification.version"));
		
		// The fixed texts given above are replaced with values from the running system, e.g. the
		// OS label becomes "running under " + os.name + " v" + os.version.
		String jvmvers = System.getProperty("java.vm.version");
		String jvmname = System.getProperty("java.vm.name");
		jvmstring.setText(jvmname + " v" + jvmvers);
		
		String osname = System.getProperty("os.name");
		String osvers = System.getProperty("os.version");
		os_string.setText("running under "+osname+ " v" + osvers);
	}

	public AboutDlg()
	{
		// A null owner makes Swing attach the dialog to its shared hidden frame.
		this((Frame)null);
	}

	public AboutDlg(String title)
	{
		this();
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if(b)
		{
			Dimension d1 = getToolkit().getScreenSize();
			// A 405 by 305 dialog on a 1024 by 768 screen lands at (309, 231), integer division
			// dropping the halves.
			setLocation((d1.width - getWidth())/2, (d1.height - getHeight())/2);
		}
		super.setVisible(b);
	}
	
	public void addNotify()
	{
		// Recompute the frame size when its displayed to ensure proper
		// positioning in Swing mode
		Dimension size = getSize();
		// Size is read before super.addNotify creates the native peer and the insets become known.
		super.addNotify();
		// The flag limits the inset growth to the first call; addNotify runs again whenever the
		// peer is recreated, and each run would otherwise enlarge the dialog.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	//Used by addNotify
	boolean frameSizeAdjusted = false;
	JLabel prodname = new JLabel();
	JLabel author = new JLabel();
	JButton okbtn = new JButton();
	JLabel jversion = new JLabel();
	JLabel jvmstring = new JLabel();
	JLabel os_string = new JLabel();
	javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
	javax.swing.JTextArea licenseinfo = new javax.swing.JTextArea();

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Only okbtn has this listener, so other sources are ignored.
			if(object == okbtn)
				okbtn_actionPerformed(event);
		}
	}

	void okbtn_actionPerformed(java.awt.event.ActionEvent event)
	{
		okbtn_actionPerformed_Interaction1(event);
	}

	void okbtn_actionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		// Any exception from hiding is swallowed.
		try
		{
			// "OK"
			setVisible(false);
		}
		catch(Exception e)
		{
		}
	}
}
