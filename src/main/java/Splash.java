/*
 * Startup window shown while DiDrawEditor loads its settings and builds the main frame: a plain
 * bordered window, centred on the screen, holding the program's name. DiDrawEditor disposes it once
 * the frame is visible.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

class Splash extends JWindow {
	Splash() {
		JLabel name = new JLabel("DiDraw", SwingConstants.CENTER);
		name.setFont(new Font("Dialog", Font.BOLD, 36));
		name.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
			BorderFactory.createEmptyBorder(40, 80, 40, 80)));
		getContentPane().add(name, BorderLayout.CENTER);
		pack();
		//Centre the window on the screen
		Dimension screen = getToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setVisible(true);
	}
}
