/*
 * Holds user preferences and drawing defaults in one shared object, Settings.set, which is saved
 * to and loaded from DiDraw.ini in the user's home directory with Java serialization. loadSettings
 * replaces set with the deserialized object, or fills in defaults on any failure. saveSettings
 * writes set back to the file. getDefaults builds a separate default object without disturbing
 * set. Transient fields last only for the session.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

class Settings implements Serializable
{

// All settings are stored here. There is only one global object.
  Color clr = Color.black,
          fclr1 = Color.blue, fclr2 = Color.green;
  short dummy;
  byte fillType = 0;

// fill type, fill color #1, fill color #2

  boolean autoStar;
  /**
   * The side count that new regular polygons take when drawing begins.
   */
  short nSides = 5;
  short roundAmount = 20;
  short sharpness = 50;
  Font fnt = new Font("Dialog", Font.PLAIN, 14);

  /**
   * Keyboard shortcut key.
   */
  javax.swing.KeyStroke imdKey;

  /**
   * Selected tool
   */
  transient String drawTool = "Select";

  /**
   * Can paste?
   */
  transient boolean canPaste;
  // These values are not written to disk.
  // The rest of these are written to disk.

  /**
   * Background color
   */
  Color bgclr;

  /**
   * Selection color
   */
  Color selColor;

  /**
   * Default image height
   */
  int imgHeight;

  /**
   * Default image width
   */
  int imgWidth;

  /**
   * Recent file count, undo limit and autosave setting
   */
  int MRUcnt, undoLimit, autoSave;

  /**
   * Use platform fonts?
   */
  boolean platfnts;

  /**
   * Print background color, fit to page when printing, save backup files
   */
  boolean printBGC, prnAutoFit, saveBak;

  /**
   * Most recent file list.
   */
  String mru[];

  /**
   * Name of the look and feel class for the platform.
   */
  String plaf;
  /**
   * The one shared instance; loadSettings replaces it.
   */
  static Settings set = new Settings();

  /**
   * Private, so instances are created only inside this class.
   */
  private Settings()
  {
  }

  /**
   * Load the default settings and return them in a temporary object.
   * Save globally and restore the temporary global settings. This
   * is necessary so that the caller can check the settings without
   * overwriting all of the current user settings.
   */
  static Settings getDefaults()
  {
    // loadDefaults writes into set, so set is swapped for a fresh object, filled, and then the
    // original is put back. The fresh object keeps its field initializer values for the fields
    // loadDefaults does not touch.
    Settings temp = set, res;
    set = new Settings();
    loadDefaults();
    res = set;
    set = temp;
    return res;
  } // getDefaults

  /**
   * Load default settings for properties such as undo limit, autosave, etc.
   */
  static void loadDefaults()
  {
    // Only these persisted preferences are set here; drawing defaults such as the colors and
    // nSides keep the values already on set.
    set.bgclr = Color.white;
    set.selColor = Color.magenta;
    set.imgHeight = 400;
    set.imgWidth = 600;
    set.MRUcnt = 4;
    set.undoLimit = 32;
    set.autoSave = 10;
    set.prnAutoFit = true;
    set.platfnts = false;
    set.saveBak = false;
    set.printBGC = false;
    set.plaf = UIManager.getSystemLookAndFeelClassName();
    set.imdKey = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,
            InputEvent.CTRL_MASK);
  } // loadDefaults

  private static File iniFile = new File(System.getProperty("user.home"),
          "DiDraw.ini");

  /**
   * Load settings from DiDraw.ini file in the user home directory.
   */
  static void loadSettings()
  {
    try
    {
      // Any failure, such as a missing file, unreadable data or a class mismatch, is caught below.
      // Deserialization leaves transient fields at their zero values, so drawTool is null until it
      // is reset after the try.
      set = (Settings) new ObjectInputStream(new BufferedInputStream(
              new FileInputStream(iniFile))).readObject();
    } catch (Exception e)
    {
// Set the default values, in case the file was unsuccessfully opened
      loadDefaults();
    }
    set.drawTool = "Select"; // Always start with the selection tool.
  } // loadSettings

  /**
   * Save program settings to user directory.
   */
  static void saveSettings()
  {
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(new
              BufferedOutputStream(new FileOutputStream(iniFile)));
      // The transient fields drawTool and canPaste are not written.
      out.writeObject(set);
      out.close();
    } catch (IOException io)
    {
      // The error message is the only sign of the failure; set itself is unchanged.
      DiDrawEditor.showError("Error saving settings");
    }
  } // saveSettings
} // Settings
