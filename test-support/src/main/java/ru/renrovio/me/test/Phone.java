package ru.renrovio.me.test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs one MIDlet headless in MicroEmulator, with RMS in memory, and plays it through the keys
 * the device sends. MicroEmulator keeps static state, so each test JVM starts one MIDlet.
 */
public final class Phone {

	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int STAR = Canvas.KEY_STAR;

	private static MIDlet midlet;
	private static Display display;

	private Phone() {
	}

	/**
	 * Starts the MIDlet and waits until it shows its first screen.
	 */
	public static MIDlet start(String midletClass) {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
		for (int i = 0; i < 200 && (midlet == null || current() == null); i++) {
			midlet = MIDletBridge.getCurrentMIDlet();
			pause(25);
		}
		if (current() == null) {
			throw new IllegalStateException(midletClass + " showed nothing");
		}
		return midlet;
	}

	/**
	 * Kept once found, as the MIDlet's display is gone from MicroEmulator the moment it ends.
	 */
	public static Display display() {
		if (display == null) {
			display = Display.getDisplay(midlet);
		}
		return display;
	}

	public static Displayable current() {
		return midlet == null ? null : display().getCurrent();
	}

	/**
	 * Press and release, as the phone sends them, then waits until the MIDlet has handled both.
	 */
	public static void key(int keyCode) {
		DisplayAccess access = access();
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
		settle();
	}

	public static void keys(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			key(keyCode);
		}
	}

	/**
	 * Waits until every event queued so far, repaints included, has run, and then the events
	 * those queued (a Form made current, say), or the MIDlet ended.
	 */
	public static void settle() {
		for (int i = 0; i < 2; i++) {
			onEventThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Paints the current screen into an image the size of the canvas, on the event thread so that
	 * no repaint of the MIDlet's own runs at the same time.
	 */
	public static Image paint() {
		Displayable d = current();
		final Image image = Image.createImage(d.getWidth(), d.getHeight());
		onEventThread(new Runnable() {
			public void run() {
				access().paint(image.getGraphics());
			}
		});
		return image;
	}

	/**
	 * Runs the task after every event queued so far and waits for it, unless the MIDlet ends.
	 */
	private static void onEventThread(final Runnable task) {
		if (destroyed()) {
			return;
		}
		final boolean[] ran = new boolean[1];
		display().callSerially(new Runnable() {
			public void run() {
				task.run();
				synchronized (ran) {
					ran[0] = true;
					ran.notifyAll();
				}
			}
		});
		synchronized (ran) {
			long end = System.currentTimeMillis() + 5000;
			while (!ran[0] && !destroyed() && System.currentTimeMillis() < end) {
				try {
					ran.wait(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		if (!ran[0] && !destroyed()) {
			throw new IllegalStateException("the event queue did not drain");
		}
	}

	/**
	 * Runs the MIDlet's showError as a start leaves it when its strings fail to load: the field
	 * holds a loader with no strings, and no exit command exists yet. Answers the screen shown,
	 * then puts the strings and the screen before it back.
	 */
	public static Displayable showFailedStart(String stringsField, Object emptyLoader) {
		Displayable before = current();
		Object loaded = get(midlet, stringsField);
		set(midlet, stringsField, emptyLoader);
		set(midlet, "exitCommand", null);
		call(midlet, "showError", new Object[] { new IOException("not found") });
		Displayable shown = current();
		set(midlet, stringsField, loaded);
		display().setCurrent(before);
		settle();
		return shown;
	}

	/**
	 * True when the two images hold the same pixels.
	 */
	public static boolean same(Image a, Image b) {
		int[] pa = new int[a.getWidth() * a.getHeight()];
		int[] pb = new int[b.getWidth() * b.getHeight()];
		a.getRGB(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
		b.getRGB(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return java.util.Arrays.equals(pa, pb);
	}

	/**
	 * Reads a field of the object, private or inherited, by name: the state a test checks where
	 * the class offers no getter.
	 */
	public static Object get(Object target, String field) {
		try {
			return field(target, field).get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a field of the object, private or inherited, to lay out a position for a test.
	 */
	public static void set(Object target, String field, Object value) {
		try {
			field(target, field).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Calls a method of the object, private or inherited, on the event thread, as the MIDlet's own
	 * calls run; int parameters are passed as Integer.
	 */
	public static Object call(final Object target, String method, final Object[] args) {
		Method found = null;
		for (Class c = target.getClass(); c != null && found == null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
					found = methods[i];
				}
			}
		}
		if (found == null) {
			throw new IllegalArgumentException(method);
		}
		found.setAccessible(true);
		final Method m = found;
		final Object[] result = new Object[2];
		onEventThread(new Runnable() {
			public void run() {
				try {
					result[0] = m.invoke(target, args);
				} catch (Exception e) {
					result[1] = e;
				}
			}
		});
		if (result[1] != null) {
			throw new IllegalStateException((Exception) result[1]);
		}
		return result[0];
	}

	private static Field field(Object target, String name) {
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Waits up to two seconds for the MIDlet to end, as MicroEmulator ends it after
	 * notifyDestroyed returns; true once it has.
	 */
	public static boolean exited() {
		for (int i = 0; i < 40 && !destroyed(); i++) {
			pause(50);
		}
		return destroyed();
	}

	/**
	 * True once the MIDlet called notifyDestroyed.
	 */
	public static boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}
}
