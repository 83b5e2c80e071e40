/*
 * The Recent Files menu, kept newest first and mirrored into Settings.set.mru. addMRU moves a
 * known path to the top or inserts a new one, dropping the oldest when the list is full. Clicking
 * an item opens its path. syncMRUcnt trims the menu to the configured maximum, and syncMRU copies
 * the list back into settings and saves them.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class MRUList extends JMenu {
	MRUList() {
		setText("Recent Files"); //menu text
		setMnemonic('R');
		setIcon(DiDrawEditor.blank);
		//initialise list
		String[] mruList = Settings.set.mru;
		if (mruList != null)
			for (int i = mruList.length-1;i>=0;i--) //reverse order
				addMRU(mruList[i]);
	}
	void syncMRUcnt() {
		int mruCount = getItemCount();
		int maxMRU = Settings.set.MRUcnt;
		if (mruCount > maxMRU) {
			//remove items
			for (int i = mruCount - 1;i >= maxMRU;i--) //counting down
				remove(i);
		}
		syncMRU();
	}
	void syncMRU() {
		Settings s = Settings.set;
		//store MRU in settings object
		int itemCount = getItemCount();
		s.mru = new String[itemCount];
		for (int i = 0;i < s.mru.length;i++) //counting up
			s.mru[i] = getItem(i).getText();
		Settings.saveSettings();
	}	
	void addMRU(String path) {
		int itemCount = getItemCount();
		for (int i = 0;i<itemCount;i++) {
			//does it exist? therefore put it on top
			JMenuItem jmi;
			// A known path keeps its menu item and listener and simply moves to the top.
			if ((jmi = getItem(i)).getText().equals(path)) {
				remove(i);
				insert(jmi, 0);
				return;
			}
		}
		// Dropping the last item keeps the count at MRUcnt once the new path goes in at the top.
		if (itemCount == Settings.set.MRUcnt) { //remove the last item if it is full
			remove(itemCount - 1);
		}
		insert(path, 0); //inserts new item at the top
		// The listener holds this path, so clicking the item reopens that file.
		getItem(0).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DiDrawEditor.open(path);
			}
		});
	}
}
