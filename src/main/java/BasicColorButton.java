/*
 * Button that serves as its own 16 by 16 icon, filled with the current colour. Clicking opens a
 * colour dialog seeded with that colour; a null result, from cancelling, leaves it unchanged, and
 * setColor repaints so the icon follows.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

// A basic color button
//
// Icon to show current color
// Dialog to set the color

public class BasicColorButton extends NonFocusButton implements Icon, ActionListener
{
	private Color clr;

	public int getIconHeight()
	{
		return 16;
	}

	public int getIconWidth()
	{
		return 16;
	}

	public BasicColorButton()
	{
		setIcon(this);
		addActionListener(this);
	}
	
	// On button press show a color dialog
	public void actionPerformed(ActionEvent e)
	{
		Color newcolor = ColorDialog.showDialog("Choose Color", clr);
		if(newcolor != null)	// if user has not canceled
			setColor(newcolor);
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color oldcolor = g.getColor();

		g.setColor(clr);
		g.fillRect(x, y, 16, 16);
		
		// Restores the caller's colour so the rest of the button's painting keeps it.
		g.setColor(oldcolor);
	}

	void setColor(Color i_clr)
	{
		clr = i_clr;
		repaint();	// to update the icon
	}

	Color getColor()
	{
		return clr;
	}
}
