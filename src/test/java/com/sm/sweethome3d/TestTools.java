/*
 * Static helpers used across the tests: a tee of System.out into a buffer, a polling wait with a
 * 30-second limit, a blocking call on the Swing event thread, a depth-first component search and a
 * synthetic mouse click.
 */
package com.sm.sweethome3d;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Helpers shared by the tests: output recording, waits, event thread calls and component search.
 */
public class TestTools {
    /**
     * Copies what is printed on System.out from now on into the returned buffer.
     */
    public static ByteArrayOutputStream recordOutput() {
        // Each byte goes both to the previous stream and to the buffer, so console output still
        // appears. The wrapper autoflushes and stays installed for the rest of the run.
        final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                recorded.write(b);
            }

            // Overriding the array form as well means whole chunks reach both streams in one call,
            // instead of going byte by byte through write(int).
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                recorded.write(b, off, len);
            }
        }, true));
        return recorded;
    }

    /**
     * Checks condition first and then every 50 ms. Once more than 30 seconds have passed with it
     * still false, the test fails with what in the message.
     */
    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs task on the event thread and waits for it to finish. An exception from the task comes
     * back from future.get as an ExecutionException. Calling this from the event thread itself
     * makes invokeAndWait throw an Error.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }

    /**
     * Returns the first component of the given type under root that is accepted, or null.
     */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> accepted) {
        // The search is pre-order: root is tested before its children, and children are visited in
        // getComponents order, so the first match in that order wins.
        if (type.isInstance(root) && accepted.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container)root).getComponents()) {
                T found = find(child, type, accepted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Dispatched straight to the component rather than posted to the event queue, so the click
     * takes effect before this returns. It is a single click at (1,1) with no modifiers.
     */
    public static void click(Component component) {
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, 1, 1, 1, false));
    }
}
