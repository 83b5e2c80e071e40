/*
 * A file filter for one extension that matches names without regard to case and always shows
 * directories; getFilteredFile adds the extension to names that lack it.
 */
import java.io.File;

class ExtFilter extends javax.swing.filechooser.FileFilter  {
	private String desc, ext;
	File getFilteredFile(File f) {
		// With ".di", "pic" becomes "pic.di", and "PIC.DI" is kept as it is.
		return f.getName().toLowerCase().endsWith(ext) ?
		f : new File(f.getPath()+ext);
	}
	ExtFilter(String ds,String ex) {
		desc = ds;
		ext = ex.toLowerCase();
	}
	public String getDescription() {
		return desc + " (*" + ext + ")";
	}
	public boolean accept(File f) {
		return f.isDirectory() ||f.getName().toLowerCase().endsWith(ext);
	}
}
