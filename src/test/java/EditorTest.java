/*
 * Drives the editor as DiDrawEditor builds it: menus, ribbon and dialogs are clicked, mouse events
 * on the current DrawArea draw and edit, and the DrawArea's own save and load code writes and
 * reads pictures. Modal dialogs are answered from another thread while the event thread waits.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.CsvSource;

@Timeout(60)
class EditorTest {
	static String toolAtStart;
	static String titleAtStart;

	@BeforeAll
	static void start() throws Exception {
		// every run starts from the default settings, as on a first start
		new File(System.getProperty("user.home"), "DiDraw.ini").delete();
		DiDrawEditor.main(new String[0]);
		run(() -> { });
		toolAtStart = Settings.set.drawTool;
		titleAtStart = DiDrawEditor.da.frame.getTitle();
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Depth-first search of a component tree, menus included, for the first match. */
	static <T> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
			: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : kids) {
			T t = find(k, type, p);
			if (t != null) return t;
		}
		return null;
	}

	static AbstractButton button(Component root, String text) {
		// the undo and redo items carry the name of the edit after their own
		AbstractButton b = find(root, AbstractButton.class, x -> x.getText() != null && x.getText().startsWith(text));
		assertNotNull(b, text);
		return b;
	}

	static JMenuItem menuItem(String menu, String item) {
		return (JMenuItem) button(button(DiDrawEditor.frame.getJMenuBar(), menu), item);
	}

	static void click(String menu, String item) throws Exception {
		run(() -> menuItem(menu, item).doClick());
	}

	static void edit(String... items) throws Exception {
		for (String item : items) click("Edit", item);
	}

	/** Clicks on the event thread without waiting; the future completes once doClick returns. */
	static CompletableFuture<Void> clickLater(AbstractButton b) {
		return CompletableFuture.runAsync(b::doClick, SwingUtilities::invokeLater);
	}

	/** Waits until a modal dialog's opener has acted on the answer. */
	static void done(CompletableFuture<Void> click) throws Exception {
		click.get(10, TimeUnit.SECONDS);
	}

	static Window shown(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle()
						: w instanceof Frame ? ((Frame) w).getTitle() : null))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	/** Answers the next option pane with the value, typing the text first; gives its message. */
	static CompletableFuture<Object> answer(int value, String text) {
		CompletableFuture<Object> message = new CompletableFuture<>();
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponentCount() > 0
							&& d.getContentPane().getComponent(0) instanceof JOptionPane p) {
						message.complete(p.getMessage());
						SwingUtilities.invokeLater(() -> { p.setInputValue(text); p.setValue(value); });
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
		return message;
	}

	static Object message(CompletableFuture<Object> answered) throws Exception {
		return answered.get(10, TimeUnit.SECONDS);
	}

	/** Waits for the program's file chooser to show and gives its window. */
	static Window chooser() throws InterruptedException {
		for (int i = 0; i < 200 && !DiDrawEditor.fileDlg.isShowing(); i++) Thread.sleep(50);
		return SwingUtilities.getWindowAncestor(DiDrawEditor.fileDlg);
	}

	/** Picks the file in the program's file chooser once it shows and approves it. */
	static void choose(File f) throws Exception {
		chooser();
		run(() -> { DiDrawEditor.fileDlg.setSelectedFile(f); DiDrawEditor.fileDlg.approveSelection(); });
	}

	static void mouse(int id, int x, int y, int extraModifiers) {
		DrawArea da = DiDrawEditor.da;
		da.dispatchEvent(new MouseEvent(da, id, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK | extraModifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Press, drag through the points given after the first, release at the last. */
	static void drag(int... xy) throws Exception {
		run(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], 0);
			for (int i = 2; i < xy.length; i += 2) mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], 0);
			mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 0);
		});
	}

	/** Presses Alt and the key on the picture, as the window's key bindings take it. */
	static void altKey(int key) throws Exception {
		run(() -> DiDrawEditor.da.dispatchEvent(new KeyEvent(DiDrawEditor.da, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), InputEvent.ALT_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Clicks in Select mode, as a click that follows a press and release. */
	static void select(int x, int y, int extraModifiers) throws Exception {
		run(() -> {
			DiDrawEditor.enterSelectionMode();
			mouse(MouseEvent.MOUSE_CLICKED, x, y, extraModifiers);
		});
	}

	/** Picks the tool and draws it by press, drag with extra points placed by the key, release. */
	static void draw(String tool, int x, int y) throws Exception {
		run(() -> menuItem("Draw", tool.replace('_', ' ')).doClick());
		if ("Text".equals(tool)) answer(JOptionPane.OK_OPTION, "Hi");
		run(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, 0);
			mouse(MouseEvent.MOUSE_DRAGGED, x + 40, y, 0);
			DiDrawEditor.da.actionPerformed(null);
			mouse(MouseEvent.MOUSE_DRAGGED, x + 20, y + 30, 0);
			mouse(MouseEvent.MOUSE_RELEASED, x + 20, y + 30, 0);
		});
		run(() -> { });
	}

	static DrawArea newPicture() throws Exception {
		click("File", "New");
		return DiDrawEditor.da;
	}

	/** Draws rectangles from each (x, y) to (x + 20, y + 30) and returns them in list order. */
	static PictureElement[] rectangles(int... xy) throws Exception {
		for (int i = 0; i < xy.length; i += 2) draw("Rectangle", xy[i], xy[i + 1]);
		int n = DiDrawEditor.da.shapes.size();
		return (PictureElement[]) DiDrawEditor.da.shapes.subList(n - xy.length / 2, n).toArray(new PictureElement[0]);
	}

	/** Leaves no dirty Untitled picture for the exit hook to autosave into the working folder. */
	@AfterAll
	static void stop() throws Exception {
		closeAll();
	}

	static Object state(String field) throws Exception {
		Field f = DrawArea.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(DiDrawEditor.da);
	}

	static Rectangle2D.Float bounds(Object element) {
		return ((PictureElement) element).getBounds();
	}

	static JInternalFrame[] frames() {
		return find(DiDrawEditor.frame, JDesktopPane.class, d -> true).getAllFrames();
	}

	static List<DrawArea> areas() {
		List<DrawArea> l = new ArrayList<>();
		for (JInternalFrame f : frames()) l.add(find(f, DrawArea.class, d -> true));
		return l;
	}

	static IntStream tools() { return IntStream.range(1, Shape.shapeList.length); }

	@Test
	void startsWithUntitledPictureInSelectMode() {
		assertTrue(DiDrawEditor.frame.isShowing());
		assertEquals("Untitled-1", titleAtStart);
		assertEquals("Select", toolAtStart);
	}

	@ParameterizedTest
	@MethodSource("tools")
	void eachToolDrawsOneElementOfItsClass(int id) throws Exception {
		DrawArea da = newPicture();
		draw(Shape.shapeList[id], 30, 40);
		assertEquals(1, da.shapes.size());
		assertEquals(Shape.shapeList[id], da.shapes.getLast().getClass().getName());
	}

	static void pickColor(String ribbonButton, Color c) throws Exception {
		CompletableFuture<Void> click = clickLater(button(DiDrawEditor.frame.getContentPane(), ribbonButton));
		Window dlg = shown("Choose Color");
		run(() -> {
			find(dlg, JColorChooser.class, x -> true).setColor(c);
			button(dlg, "OK").doClick();
		});
		done(click);
	}

	static NumericField ribbonNumber(String label) {
		return find(DiDrawEditor.frame, NumericField.class,
			x -> find(x, JLabel.class, l -> label.equals(l.getText())) != null);
	}

	static void ribbonField(String label, String value) throws Exception {
		run(() -> {
			NumericField f = ribbonNumber(label);
			f.getTextField().setText(value);
			f.getTextField().fireActionPerformed();
		});
	}

	static void ribbonCombo(String item) throws Exception {
		run(() -> find(DiDrawEditor.frame, JComboBox.class, c -> ((DefaultComboBoxModel) c.getModel()).getIndexOf(item) >= 0)
			.setSelectedItem(item));
	}

	@Test
	void ribbonSettingsApplyToNewShapeAndChangeTheSelectedOne() throws Exception {
		newPicture();
		pickColor("Line Color", Color.RED);
		pickColor("Fill Color 1", Color.BLUE);
		ribbonCombo("Solid");
		ribbonField("No. of Sides", "7");
		// digits past the short range: Enter keeps the stored value, an arrow steps from the maximum
		NumericField sides = ribbonNumber("No. of Sides");
		NumericTextField typed = sides.getTextField();
		run(() -> {
			typed.selectAll();
			typed.replaceSelection("99999");
			typed.postActionEvent();
		});
		assertEquals("7", typed.getText());
		run(() -> {
			typed.selectAll();
			typed.replaceSelection("99999");
			sides.actionPerformed(new ActionEvent(sides, ActionEvent.ACTION_PERFORMED, "up"));
		});
		assertEquals(255, Settings.set.nSides);
		ribbonField("No. of Sides", "7");
		draw("Regular_Polygon", 100, 100);
		Regular_Polygon p = (Regular_Polygon) DiDrawEditor.da.shapes.getLast();
		assertEquals(Color.RED, p.clr);
		assertEquals(FilledElement.SOLID, p.fillType);
		assertEquals(Color.BLUE, p.fclr);
		assertEquals(7, ((Polygon) p.shape).npoints);

		ribbonField("Roundness", "15");
		draw("Round_Rectangle", 300, 100);
		assertEquals(30, ((java.awt.geom.RoundRectangle2D) ((Shape) DiDrawEditor.da.shapes.getLast()).shape).getArcWidth());
		ribbonField("Sharpness", "50");
		draw("Star", 400, 300);
		Polygon star = (Polygon) ((Shape) DiDrawEditor.da.shapes.getLast()).shape;
		assertEquals(18, Math.hypot(star.xpoints[1] - 400, star.ypoints[1] - 300), 1);
		ribbonCombo("24");
		run(() -> find(DiDrawEditor.frame, AbstractButton.class, b -> "Bold".equals(b.getToolTipText())).doClick());
		draw("Text", 200, 300);
		Font f = ((Text) DiDrawEditor.da.shapes.getLast()).getFont();
		assertEquals(24, f.getSize());
		assertTrue(f.isBold());

		select(100, 100, 0);
		assertSame(p, state("selection"));
		ribbonField("No. of Sides", "9");
		pickColor("Line Color", Color.GREEN);
		assertEquals(9, ((Polygon) p.shape).npoints);
		assertEquals(Color.GREEN, p.clr);
	}

	@Test
	void selectByClickRubberBandAllAndStepping() throws Exception {
		DrawArea empty = newPicture();
		// stepping with no element, or with only the selected one, returns
		run(empty::doSelect_Next);
		run(empty::doSelect_Previous);
		PictureElement one = rectangles(20, 20)[0];
		select(30, 35, 0);
		run(empty::doSelect_Next);
		run(empty::doSelect_Previous);
		assertSame(one, state("selection"));

		newPicture();
		PictureElement[] r = rectangles(20, 20, 100, 100, 200, 200);
		select(30, 35, 0);
		assertSame(r[0], state("selection"));
		select(150, 50, 0);
		assertNull(state("selection"));
		select(110, 110, InputEvent.CTRL_DOWN_MASK);
		select(210, 210, InputEvent.CTRL_DOWN_MASK);
		assertEquals(List.of(r[1], r[2]), state("mulSel"));

		select(150, 50, 0);
		drag(10, 10, 80, 80, 150, 150);
		assertEquals(List.of(r[0], r[1]), state("mulSel"));

		click("Edit", "Select All");
		assertEquals(List.of(r[0], r[1], r[2]), state("mulSel"));
		select(150, 50, 0);
		click("Edit", "Select Next");
		assertSame(r[0], state("selection"));
		click("Edit", "Select Next");
		assertSame(r[1], state("selection"));
		click("Edit", "Select Previous");
		assertSame(r[0], state("selection"));
		click("Edit", "Select Previous");
		assertSame(r[2], state("selection"));
		// the Edit menu's Alt keys, not the tool bar's Next and Previous Window buttons
		altKey(KeyEvent.VK_N);
		assertSame(r[0], state("selection"));
		altKey(KeyEvent.VK_P);
		assertSame(r[2], state("selection"));
	}

	@Test
	void moveUndoRedoAnchorResizeAndRotateBySelectionHandles() throws Exception {
		DrawArea da = newPicture();
		rectangles(50, 50);
		edit("Undo", "Redo");
		select(60, 65, 0);
		drag(60, 65, 70, 75);
		assertEquals(new Rectangle2D.Float(60, 60, 20, 30), bounds(da.shapes.getFirst()));
		click("Edit", "Undo");
		// the move left what the draw's redo restores
		edit("Undo", "Redo");
		assertEquals(new Rectangle2D.Float(50, 50, 20, 30), bounds(da.shapes.getFirst()));
		click("Edit", "Redo");
		// a second move, undone with the first, leaves what the first move's redo restores
		drag(70, 75, 70, 95);
		edit("Undo", "Undo", "Redo");
		PictureElement r = (PictureElement) da.shapes.getFirst();
		assertEquals(new Rectangle2D.Float(60, 60, 20, 30), bounds(r));
		select(70, 75, 0);

		drag(80, 90, 100, 120);
		assertEquals(new Rectangle2D.Float(60, 60, 40, 60), bounds(r));
		// the right edge dragged out keeps the centre and the aspect ratio
		drag(100, 90, 120, 90);
		r = (PictureElement) state("selection");
		assertEquals(new Rectangle2D.Float(40, 30, 80, 120), bounds(r));
		// the rotation handle 20 pixels right of the box, dragged to below the centre, turns it a quarter
		drag(140, 90, 80, 200);
		Rectangle2D.Float turned = bounds(r);
		assertEquals(120, turned.width, 1);
		assertEquals(80, turned.height, 1);
		assertEquals(80, turned.getCenterX(), 1);

		// a horizontal line dragged by its middle moves as well
		run(() -> menuItem("Draw", "Line").doClick());
		drag(200, 300, 300, 300);
		select(250, 300, 0);
		drag(250, 300, 270, 320);
		assertEquals(new Line2D.Float(220, 320, 320, 320).getBounds2D(), ((Shape) da.shapes.getLast()).shape.getBounds2D());
	}

	@Test
	void transformMenuRotatesAndResizesTheSelection() throws Exception {
		newPicture();
		PictureElement r = rectangles(100, 100)[0];
		select(110, 115, 0);
		click("Edit", "Rotate Clockwise");
		click("Edit", "Rotate Clockwise");
		click("Edit", "Rotate Clockwise");
		assertEquals(30, bounds(r).width, 1);
		assertEquals(20, bounds(r).height, 1);
		click("Edit", "Rotate Anticlockwise");
		click("Edit", "Rotate Anticlockwise");
		click("Edit", "Rotate Anticlockwise");
		click("Edit", "Increase Size");
		assertEquals(25, bounds(r).width, 1);
		assertEquals(37.5, bounds(r).height, 1);
		assertEquals(110, bounds(r).getCenterX(), 1);
		float grown = bounds(r).width;
		click("Edit", "Decrease Size");
		assertEquals(0.75 * grown, bounds(r).width, 1);
	}

	@Test
	void cutCopyPasteAndDelete() throws Exception {
		DrawArea da = newPicture();
		PictureElement r = rectangles(20, 20)[0];
		select(30, 35, 0);
		click("Edit", "Copy");
		click("Edit", "Paste");
		assertEquals(2, da.shapes.size());
		PictureElement copy = (PictureElement) state("selection");
		assertSame(da.shapes.getLast(), copy);
		assertEquals(bounds(r).width, bounds(copy).width);
		assertNotEquals(bounds(r).x, bounds(copy).x);
		click("Edit", "Cut");
		assertEquals(List.of(r), da.shapes);
		click("Edit", "Paste");
		assertEquals(2, da.shapes.size());
		click("Edit", "Delete");
		assertEquals(List.of(r), da.shapes);
		click("Edit", "Undo");
		assertEquals(2, da.shapes.size());
		// a move of the redone paste leaves what the paste's redo restores
		edit("Undo", "Redo");
		Rectangle2D.Float pasted = bounds(da.shapes.getLast());
		drag((int) pasted.getCenterX(), (int) pasted.getCenterY(), (int) pasted.getCenterX() + 30, (int) pasted.getCenterY());
		edit("Undo", "Undo", "Redo");
		assertEquals(pasted, bounds(da.shapes.getLast()));
		// deleting both, redone after the paste is redone, leaves nothing
		edit("Select All", "Delete", "Undo", "Undo", "Redo", "Redo");
		assertEquals(List.of(), da.shapes);

		// a cut in a second picture leaves Paste on, although the first picture lost the clipboard
		newPicture();
		rectangles(20, 20);
		select(30, 35, 0);
		click("Edit", "Cut");
		run(() -> { });
		assertTrue(menuItem("Edit", "Paste").isEnabled());
	}

	@Test
	void groupKeepsTheUnionOfBoundsAndUngroupGivesTheElementsBack() throws Exception {
		DrawArea da = newPicture();
		PictureElement[] r = rectangles(20, 20, 100, 100, 200, 200);
		select(30, 30, 0);
		select(110, 110, InputEvent.CTRL_DOWN_MASK);
		click("Edit", "Group");
		assertEquals(2, da.shapes.size());
		Group g = (Group) da.shapes.getLast();
		assertEquals(new Rectangle2D.Float(20, 20, 100, 110), g.getBounds());
		assertEquals(List.of(r[0], r[1]), List.of(g.getElements()));
		click("Edit", "Move to Back");
		click("Edit", "Ungroup");
		assertEquals(List.of(r[0], r[1], r[2]), da.shapes);
		assertEquals(List.of(r[0], r[1]), state("mulSel"));
		// the pair moved, undone, redone, moved again, undone twice and redone: the first move's place
		drag(30, 35, 60, 35);
		edit("Undo", "Redo");
		drag(60, 35, 90, 35);
		edit("Undo", "Undo", "Redo");
		assertEquals(List.of(50f, 130f, 200f), lefts(da));
		// with the move and the ungroup undone, one group holds the pair as it stood, also after a
		// move of the redone ungroup is undone with it
		edit("Undo", "Undo");
		assertEquals(2, da.shapes.size());
		click("Edit", "Redo");
		drag(30, 35, 60, 35);
		edit("Undo", "Undo");
		assertEquals(List.of(20f, 100f), lefts(List.of(((Group) da.shapes.getFirst()).getElements())));
		// undone back before two draws and redone, the group takes its members' places
		edit("Undo", "Undo", "Undo", "Undo", "Redo", "Redo", "Redo");
		assertEquals(List.of(200f, 20f), lefts(da));
		// a move of the redone group leaves the members that undoing the group restores
		drag(50, 60, 80, 60);
		edit("Undo", "Undo");
		assertEquals(List.of(20f, 100f, 200f), lefts(da));
	}

	@ParameterizedTest
	@CsvSource({"Top Edges, 20", "Bottom Edges, 130", "Left Edges, 20", "Right Edges, 120",
		"Horizontal Centres, 70", "Vertical Centres, 75"})
	void alignLinesUpTheSelectedElements(String way, double line) throws Exception {
		newPicture();
		PictureElement[] r = rectangles(20, 20, 100, 100);
		click("Edit", "Select All");
		click("Edit", way);
		for (PictureElement e : r) {
			Rectangle2D.Float b = bounds(e);
			assertEquals(line, switch (way) {
				case "Top Edges" -> b.y;
				case "Bottom Edges" -> b.getMaxY();
				case "Left Edges" -> b.x;
				case "Right Edges" -> b.getMaxX();
				case "Horizontal Centres" -> b.getCenterX();
				default -> b.getCenterY();
			});
		}
	}

	/** The left edges of the picture's elements in list order. */
	static List<Float> lefts(DrawArea da) {
		return lefts(da.shapes);
	}

	static List<Float> lefts(List<?> elements) {
		List<Float> l = new ArrayList<>();
		for (Object e : elements) l.add(bounds(e).x);
		return l;
	}

	@Test
	void levelCommandsReorderThePicture() throws Exception {
		DrawArea da = newPicture();
		rectangles(20, 20, 100, 100, 200, 200);
		// after a redone draw, the level commands still find the selection's place
		click("Edit", "Undo");
		select(30, 35, 0);
		click("Edit", "Redo");
		run(da::doMove_One_Level_Up);
		assertEquals(List.of(100f, 20f, 200f), lefts(da));
		click("Edit", "Undo");
		select(30, 35, 0);
		click("Edit", "Move to Front");
		assertEquals(List.of(100f, 200f, 20f), lefts(da));
		click("Edit", "Move One Level Down");
		assertEquals(List.of(100f, 20f, 200f), lefts(da));
		click("Edit", "Move to Back");
		assertEquals(List.of(20f, 100f, 200f), lefts(da));
		click("Edit", "Move One Level Up");
		assertEquals(List.of(100f, 20f, 200f), lefts(da));
		click("Edit", "Undo");
		assertEquals(List.of(20f, 100f, 200f), lefts(da));
		// Alt+U as the Edit menu shows it, not the tool bar's Undo
		altKey(KeyEvent.VK_U);
		assertEquals(List.of(100f, 20f, 200f), lefts(da));
		// a move of the redone level change leaves what undoing it restores
		edit("Undo", "Redo");
		drag(30, 35, 40, 35);
		edit("Undo", "Undo");
		assertEquals(List.of(20f, 100f, 200f), lefts(da));
	}

	static byte[] save(DrawArea da) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(da.savePicture(new BufferedOutputStream(out)));
		return out.toByteArray();
	}

	@Test
	void everyToolSavesAsDiAndExportsToCgmAndBack() throws Exception {
		DrawArea da = newPicture();
		for (int id = 1; id < Shape.shapeList.length; id++) draw(Shape.shapeList[id], 20 + id * 15, 30 + id * 10);
		assertEquals(16, da.shapes.size());
		byte[] di = save(da);
		DrawArea back = new DrawArea("copy");
		assertTrue(back.loadDiFS(new BufferedInputStream(new ByteArrayInputStream(di))));
		assertEquals(16, back.shapes.size());
		assertArrayEquals(di, save(back));

		// the exit hook autosaves beside the picture, so the folder must outlive the test
		da.setFile(new File(Files.createTempDirectory("didraw").toFile(), "pic.cgm"));
		ByteArrayOutputStream cgm = new ByteArrayOutputStream();
		assertTrue(da.saveCGMPicture(new BufferedOutputStream(cgm)));
		DrawArea imported = new DrawArea("cgm");
		imported.loadPicture(new BufferedInputStream(new ByteArrayInputStream(cgm.toByteArray())));
		assertEquals(16, imported.shapes.size());
	}

	/** Closes every picture through its own close, answering No where it asks to save. */
	static void closeAll() throws Exception {
		for (DrawArea da : areas()) {
			Field dirty = DrawArea.class.getDeclaredField("dirty");
			dirty.setAccessible(true);
			if (dirty.getBoolean(da)) answer(JOptionPane.NO_OPTION, null);
			run(() -> da.doClose());
		}
		assertEquals(0, frames().length);
	}

	static DrawArea load(File f) throws IOException {
		DrawArea da = new DrawArea(f.getName());
		da.loadPicture(new BufferedInputStream(new FileInputStream(f)));
		return da;
	}

	@Test
	void fileMenuSavesOpensClosesAndRemembersPictures() throws Exception {
		closeAll();
		File dir = Files.createTempDirectory("didraw").toFile();
		File a = new File(dir, "a.di"), b = new File(dir, "b.di");
		newPicture();
		rectangles(20, 20);
		CompletableFuture<Void> click = clickLater(menuItem("File", "Save"));
		choose(new File(dir, "a"));
		done(click);
		assertTrue(a.exists());
		assertEquals(a.getAbsolutePath(), DiDrawEditor.da.frame.getTitle());
		click = clickLater(menuItem("File", "Save As"));
		choose(b);
		done(click);
		assertTrue(b.exists());
		click("File", "Close");
		assertEquals(0, frames().length);

		click = clickLater(menuItem("File", "Open"));
		choose(a);
		done(click);
		DrawArea openedA = DiDrawEditor.da;
		assertEquals(a, openedA.getFile());
		// closed by its window's close button after an earlier approve, the chooser opens nothing
		click = clickLater(menuItem("File", "Open"));
		Window chooser = chooser();
		run(() -> chooser.dispatchEvent(new WindowEvent(chooser, WindowEvent.WINDOW_CLOSING)));
		done(click);
		assertEquals(1, frames().length);
		assertEquals(1, openedA.shapes.size());
		JMenu recent = (JMenu) button(DiDrawEditor.frame.getJMenuBar(), "Recent Files");
		assertEquals(a.getAbsolutePath(), recent.getItem(0).getText());
		assertEquals(b.getAbsolutePath(), recent.getItem(1).getText());
		run(() -> recent.getItem(1).doClick());
		DrawArea openedB = DiDrawEditor.da;
		assertEquals(b, openedB.getFile());

		rectangles(60, 60);
		click("Window", "Previous");
		rectangles(60, 60);
		click("File", "Save All");
		assertFalse(openedA.shouldSave());
		assertFalse(openedB.shouldSave());
		assertEquals(2, load(b).shapes.size());

		rectangles(90, 90);
		CompletableFuture<Object> asked = answer(JOptionPane.NO_OPTION, null);
		click("File", "Close All");
		assertEquals("Save changes to " + a.getAbsolutePath() + "?", message(asked));
		assertEquals(0, frames().length);
		assertFalse(menuItem("File", "Close").isEnabled());
	}

	@Test
	void exitAsksAboutAnUnsavedPictureAndCancelKeepsRunning() throws Exception {
		newPicture();
		rectangles(10, 10);
		CompletableFuture<Object> asked = answer(JOptionPane.CANCEL_OPTION, null);
		click("File", "Exit");
		assertTrue(((String) message(asked)).startsWith("Save changes to Untitled"));
		assertTrue(DiDrawEditor.frame.isShowing());
		assertNotNull(DiDrawEditor.da);
	}

	@Test
	void autosaveWritesBesideThePictureAndSavingKeepsABackup() throws Exception {
		File pic = new File(Files.createTempDirectory("didraw").toFile(), "c.di");
		DrawArea da = newPicture();
		da.setFile(pic);
		boolean saveBak = Settings.set.saveBak;
		Settings.set.saveBak = true;
		try {
			rectangles(10, 10);
			click("File", "Save");
			rectangles(50, 50);
			da.autoSave();
			assertTrue(da.shouldSave());
			rectangles(90, 90);
			click("File", "Save");
		} finally {
			Settings.set.saveBak = saveBak;
		}
		assertEquals(1, load(new File(pic.getPath() + ".bak")).shapes.size());
		assertEquals(2, load(new File(pic.getPath() + ".sav")).shapes.size());
		assertEquals(3, load(pic).shapes.size());
	}

	@Test
	void printDrawsThePictureAtThePageOffset() throws Exception {
		DrawArea da = newPicture();
		rectangles(20, 20);
		Paper paper = new Paper();
		paper.setSize(1200, 1200);
		paper.setImageableArea(100, 100, 1000, 1000);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		BufferedImage page = new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1200, 1200);
		assertEquals(Printable.PAGE_EXISTS, da.print(g, pf, 0));
		assertEquals(Printable.NO_SUCH_PAGE, da.print(g, pf, 1));
		assertNotEquals(Color.WHITE.getRGB(), page.getRGB(120, 135));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(20, 35));
	}

	@Test
	void pictureAttributesAndResizePictureChangeTheCanvas() throws Exception {
		DrawArea da = newPicture();
		PictureElement r = rectangles(20, 20)[0];
		CompletableFuture<Void> click = clickLater(menuItem("Tools", "Picture Attributes"));
		Window attribs = shown("Picture Attributes");
		CompletableFuture<Object> error = answer(JOptionPane.OK_OPTION, null);
		run(() -> {
			DrawArea.atrbDlg.hfld.setText("0");
			button(attribs, "OK").doClick();
		});
		assertEquals("Picture height must be between 1 & 32767", message(error));
		assertTrue(attribs.isShowing());
		run(() -> {
			DrawArea.atrbDlg.wfld.setText("300");
			DrawArea.atrbDlg.hfld.setText("200");
			button(attribs, "OK").doClick();
		});
		done(click);
		assertEquals(new Dimension(300, 200), da.getPreferredSize());
		click = clickLater(menuItem("Tools", "Resize Picture"));
		Window resize = shown("Resize Picture");
		run(() -> {
			DrawArea.resizeDlg.percent.setText("50");
			button(resize, "OK").doClick();
		});
		done(click);
		assertEquals(new Dimension(150, 100), da.getPreferredSize());
		assertEquals(new Rectangle2D.Float(10, 10, 10, 15), bounds(r));
	}

	@Test
	void optionsKeepAValidChangeAndRefuseHeightZero() throws Exception {
		AbstractButton options = menuItem("Tools", "Options");
		CompletableFuture<Void> click = clickLater(options);
		Window dlg = shown("Options");
		OptionsDialog od = find(dlg, OptionsDialog.class, x -> true);
		int limit = Settings.set.undoLimit == 40 ? 41 : 40;
		int minutes = Settings.set.autoSave == 20 ? 21 : 20;
		run(() -> {
			od.undoLim.setText("" + limit);
			od.autosav.setSelected(true);
			od.saveTime.setText("" + minutes);
			button(dlg, "OK").doClick();
		});
		done(click);
		assertEquals(limit, Settings.set.undoLimit);
		// the autosave timer counts the new delay from now
		Field timer = DiDrawEditor.class.getDeclaredField("savTimer");
		timer.setAccessible(true);
		assertEquals(minutes * 60000, ((Timer) timer.get(null)).getInitialDelay());
		assertFalse(dlg.isShowing());

		int height = Settings.set.imgHeight;
		clickLater(options);
		shown("Options");
		CompletableFuture<Object> error = answer(JOptionPane.OK_OPTION, null);
		run(() -> {
			od.hfld.setText("0");
			button(dlg, "OK").doClick();
		});
		assertEquals("Picture height must be between 1 & 32767", message(error));
		assertTrue(dlg.isShowing());
		assertEquals(height, Settings.set.imgHeight);
		run(() -> button(dlg, "Cancel").doClick());
	}

	@Test
	void windowMenuArrangesAndStepsThroughPictures() throws Exception {
		newPicture();
		newPicture();
		DrawArea current = newPicture();
		JDesktopPane desktop = find(DiDrawEditor.frame, JDesktopPane.class, d -> true);
		int n = frames().length;
		click("Window", "Cascade");
		for (JInternalFrame f : frames()) assertEquals(desktop.getWidth() - n * 15, f.getWidth());
		click("Window", "Tile Horizontally");
		for (JInternalFrame f : frames()) assertEquals(desktop.getHeight() / n, f.getHeight());
		click("Window", "Tile Vertically");
		for (JInternalFrame f : frames()) assertEquals(desktop.getWidth() / n, f.getWidth());
		click("Window", "Previous");
		assertNotSame(current, DiDrawEditor.da);
		click("Window", "Next");
		assertSame(current, DiDrawEditor.da);
		click("Window", "Minimize All");
		for (JInternalFrame f : frames()) assertTrue(f.isIcon());
		click("Window", "Next");
		assertFalse(DiDrawEditor.da.frame.isIcon());
	}

	@Test
	void helpContentsAndAboutOpen() throws Exception {
		click("Help", "Contents");
		shown("Help").setVisible(false);
		clickLater(menuItem("Help", "About"));
		Window about = shown("About");
		run(() -> button(about, "OK").doClick());
		assertFalse(about.isShowing());
	}

	@Test
	void garbageFileShowsInvalidFormatAndOpensNoPicture() throws Exception {
		File bad = File.createTempFile("garbage", ".di");
		Files.write(bad.toPath(), "not a picture at all".getBytes());
		int open = frames().length;
		CompletableFuture<Object> error = answer(JOptionPane.OK_OPTION, null);
		run(() -> DiDrawEditor.open(bad));
		assertEquals("Invalid file format", message(error));
		assertEquals(open, frames().length);
	}

	@Test
	void badCgmIsBadFormat() {
		byte[] bad = {0x00, 0x22, 1, 2, 3, 4, 5, 6, 7, 8};
		assertThrows(BadFormat.class, () -> new CGMImporter(new ByteArrayInputStream(bad)).read());
	}

	/** Reads a metafile with the VDC extent given by the first four words and the picture body after them. */
	static Collection<?> cgmShapes(int... words) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// begin metafile, begin picture, VDC extent header
		for (int w : new int[] {0x0020, 0x0060, 0x20C8}) out.writeShort(w);
		for (int i = 0; i < words.length; i++) {
			out.writeShort(words[i]);
			if (i == 3) out.writeShort(0x0080); // begin picture body
		}
		out.writeShort(0x00A0); // end picture
		out.writeShort(0x0040); // end metafile
		CGMImporter imp = new CGMImporter(new ByteArrayInputStream(bytes.toByteArray()));
		imp.read();
		return imp.getShapes();
	}

	@Test
	void cgmImportSkipsEllipticalArcsAndTurnsArcVectorsWithoutTheTranslation() throws Exception {
		// an elliptical arc adds no shape, alone or after a rectangle
		assertEquals(0, cgmShapes(0, 100, 200, 0, 0x4254, 100, 50, 30, 0, 0, 20, 30, 0, 0, 20).size());
		assertEquals(1, cgmShapes(0, 100, 200, 0, 0x4168, 20, 20, 80, 60, 0x4254, 100, 50, 30, 0, 0, 20, 30, 0, 0, 20).size());
		// y grows upward in this extent, so the arc about (100,50) runs from east of the centre to north of it
		Shape arc = (Shape) cgmShapes(0, 0, 200, 100, 0x41EE, 100, 50, 50, 0, 0, 50, 50).iterator().next();
		assertEquals(150, arc.x[0], 1);
		assertEquals(50, arc.y[0], 1);
		assertEquals(100, arc.x[1], 1);
		assertEquals(0, arc.y[1], 1);
	}

	@Test
	void unknownElementIdIsBadFormat() {
		byte[] bad = {(byte) Shape.shapeList.length};
		assertThrows(BadFormat.class, () -> Shape.readPicElem(new DataInputStream(new ByteArrayInputStream(bad))));
	}

	@Test
	void starHasTwoVerticesPerSideAndNoCentreAnchor() throws Exception {
		Settings.set.nSides = 5;
		Settings.set.sharpness = 61;
		Star s = (Star) Shape.getShape("Star");
		s.beginInit();
		s.addPoint(100, 100);
		s.addPoint(100, 50);
		s.doCalcs();
		Polygon p = (Polygon) s.shape;
		assertEquals(10, p.npoints);
		assertEquals(-1, s.getAnchor(100, 100));
		assertEquals(1, s.getAnchor(100, 50));
		// tips at radius 50, inner corners at 39% of it, as in a regular five-pointed star
		assertEquals(50, Math.hypot(p.xpoints[2] - 100, p.ypoints[2] - 100), 1);
		assertEquals(19.5, Math.hypot(p.xpoints[1] - 100, p.ypoints[1] - 100), 1);
	}
}
