package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import component.OscarLabelButton;

/**
 * J85: a ChoiceUI dialog and an ErrorMgr warning show their text and buttons, laid out by the
 * choicewindow.lay of the program's UI packs, and a click reaches the ChoiceListener.
 */
public class ChoiceUITest implements ChoiceListener {
	private int choice = -2;
	private Object callback;

	@BeforeClass
	public static void createStore() throws Exception {
		// AWT deadlocks when this thread first loads MouseEvent while its toolkit thread reports
		// the mouse crossing a window, so it is loaded before any window shows
		Class.forName(MouseEvent.class.getName());
		MediaFixture.load();
		IUtil.playSounds = false;
	}

	public synchronized void choiceMade(int choiceID, int choice, Object callback) {
		this.choice = choice;
		this.callback = callback;
		notifyAll();
	}

	private static Dialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++)
				if (w[j] instanceof Dialog && w[j].isShowing() && title.equals(((Dialog) w[j]).getTitle()))
					return (Dialog) w[j];
			Thread.sleep(100);
		}
		return null;
	}

	private static void find(Container c, Class type, java.util.Vector found) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (type.isInstance(k[i])) found.addElement(k[i]);
			if (k[i] instanceof Container) find((Container) k[i], type, found);
		}
	}

	private static OscarLabelButton button(Dialog d, String label) {
		java.util.Vector v = new java.util.Vector();
		find(d, OscarLabelButton.class, v);
		for (int i = 0; i < v.size(); i++) {
			OscarLabelButton b = (OscarLabelButton) v.elementAt(i);
			if (label.equals(b.getLabel()) && b.getWidth() > 0 && b.getHeight() > 0) return b;
		}
		return null;
	}

	/** Clicks the button: a press and a release through the event queue. */
	private static void click(Component c) throws Exception {
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		q.postEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		q.postEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void warningAndChoiceDialogs() throws Exception {
		ErrorMgr.initErrorMgr(null, "Error", "Warning", null, Integer.MAX_VALUE);
		ErrorMgr.warn("Network", "The service is currently unavailable.");
		Dialog warning = waitForDialog("Network");
		assertNotNull("no warning dialog", warning);
		java.util.Vector labels = new java.util.Vector();
		find(warning, MultiLineLabel.class, labels);
		assertEquals(1, labels.size());
		assertTrue(((Component) labels.elementAt(0)).getWidth() > 100);
		OscarLabelButton ok = button(warning, "OK");
		assertNotNull("no OK button", ok);
		click(ok);
		for (int i = 0; i < 50 && warning.isDisplayable(); i++) Thread.sleep(100);
		assertTrue("OK did not close the warning", !warning.isDisplayable());

		Object cb = new Object();
		ChoiceUI.newChoiceUI(this, 7, cb, "Question", "Launch the browser now?", "Launch", "Cancel", null, null);
		Dialog question = waitForDialog("Question");
		assertNotNull("no choice dialog", question);
		assertNotNull(button(question, "Launch"));
		click(button(question, "Cancel"));
		synchronized (this) {
			for (int i = 0; i < 50 && choice == -2; i++) wait(100);
		}
		assertEquals(1, choice);
		assertTrue(callback == cb);
	}

	/** A digit key picks the button in its slot and closes the dialog; an empty slot is no choice. */
	@Test
	public void digitKeyPicksTheButtonInItsSlot() throws Exception {
		ChoiceUI.newChoiceUI(this, 8, null, "Digits", "Which one?", "Yes", "", "No", null);
		final Dialog d = waitForDialog("Digits");
		assertNotNull("no choice dialog", d);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((ChoiceUI) d).keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_2, '2'));
				((ChoiceUI) d).keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_3, '3'));
			}
		});
		assertEquals(2, choice);
		for (int i = 0; i < 50 && d.isDisplayable(); i++) Thread.sleep(100);
		assertTrue("the dialog stays open", !d.isDisplayable());
	}
}
