/*
 * Drives the editor as DiDrawEditor builds it: the Draw menu picks a tool, mouse events on the
 * current DrawArea draw, and the DrawArea's own save and load code writes and reads pictures.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.util.stream.IntStream;

import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class EditorTest {
	static String toolAtStart;

	@BeforeAll
	static void start() throws Exception {
		DiDrawEditor.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		toolAtStart = Settings.set.drawTool;
	}

	static JMenuItem menuItem(String menu, String item) {
		JMenuBar bar = DiDrawEditor.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (menu.equals(bar.getMenu(i).getText()))
				for (Component c : bar.getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		throw new AssertionError(menu + " > " + item);
	}

	static void mouse(int id, int x, int y) {
		DrawArea da = DiDrawEditor.da;
		da.dispatchEvent(new MouseEvent(da, id, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Answers the next input dialog, as the user typing the text of a Text element would. */
	static void answerInput(String text) {
		new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> { p.setInputValue(text); p.setValue(0); });
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	/** Picks the tool and draws it by press, drag with extra points placed by the key, release. */
	static void draw(String tool, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem("Draw", tool.replace('_', ' ')).doClick());
		if ("Text".equals(tool)) answerInput("Hi");
		SwingUtilities.invokeAndWait(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y);
			mouse(MouseEvent.MOUSE_DRAGGED, x + 40, y);
			DiDrawEditor.da.actionPerformed(null);
			mouse(MouseEvent.MOUSE_DRAGGED, x + 20, y + 30);
			mouse(MouseEvent.MOUSE_RELEASED, x + 20, y + 30);
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	static IntStream tools() { return IntStream.range(1, Shape.shapeList.length); }

	@Test
	void startsWithUntitledPictureInSelectMode() {
		assertTrue(DiDrawEditor.frame.isShowing());
		assertNotNull(DiDrawEditor.da);
		assertEquals("Select", toolAtStart);
	}

	@ParameterizedTest
	@MethodSource("tools")
	void eachToolDrawsOneElementOfItsClass(int id) throws Exception {
		int before = DiDrawEditor.da.shapes.size();
		draw(Shape.shapeList[id], 30 + id * 10, 40 + id * 10);
		assertEquals(before + 1, DiDrawEditor.da.shapes.size());
		assertEquals(Shape.shapeList[id], DiDrawEditor.da.shapes.getLast().getClass().getName());
	}

	static byte[] save(DrawArea da) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(da.savePicture(new BufferedOutputStream(out)));
		return out.toByteArray();
	}

	@Test
	void everyToolSavesAsDiAndExportsToCgmAndBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem("File", "New").doClick());
		for (int id = 1; id < Shape.shapeList.length; id++) draw(Shape.shapeList[id], 20 + id * 15, 30 + id * 10);
		DrawArea da = DiDrawEditor.da;
		assertEquals(16, da.shapes.size());
		byte[] di = save(da);
		DrawArea back = new DrawArea("copy");
		assertTrue(back.loadDiFS(new BufferedInputStream(new ByteArrayInputStream(di))));
		assertEquals(16, back.shapes.size());
		assertArrayEquals(di, save(back));

		// the exit hook autosaves beside the picture, so the folder must outlive the test
		da.setFile(new File(java.nio.file.Files.createTempDirectory("didraw").toFile(), "pic.cgm"));
		ByteArrayOutputStream cgm = new ByteArrayOutputStream();
		assertTrue(da.saveCGMPicture(new BufferedOutputStream(cgm)));
		DrawArea imported = new DrawArea("cgm");
		imported.loadPicture(new BufferedInputStream(new ByteArrayInputStream(cgm.toByteArray())));
		assertEquals(16, imported.shapes.size());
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
