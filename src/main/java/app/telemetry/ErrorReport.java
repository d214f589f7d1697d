/*
 * Builds an error event stamped with the current time and marked legit by default. Its message
 * comes either from a string or from a throwable's stack trace, followed by the trace of each
 * nested cause. attach files the report under the store slot whose name equals the selector, and
 * creates that slot when none matches.
 */
package app.telemetry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ErrorReport extends BaseThrowable implements EventHandler {

    public ErrorReport() {
        setTimestamp(System.currentTimeMillis());
        setAuthenticity(Authenticity.LEGIT);
    }

    public ErrorReport(String errorMessage) {
        // Chaining to the no-argument constructor sets the timestamp and the legit mark before the
        // message is stored.
        this();
        setMessage(errorMessage);
    }

    public ErrorReport(Throwable error) {
        this();
        setMessage(stackTraceOf(error));
    }

    /**
     * Marks this report as legit or alien.
     *
     * @return Self reference.
     */
    public ErrorReport setLegit(boolean isLegit) {
        setAuthenticity(isLegit ? Authenticity.LEGIT : Authenticity.ALIEN);
        return this;
    }

    /**
     * Returns null for a null error, and also when writing the trace throws, in which case the
     * exception is printed. For an error with one cause, the text holds the error's trace and then
     * the cause's own trace.
     */
    private String stackTraceOf(Throwable error) {
        String stackTraceString = null;
        if (error != null) {
            try {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                error.printStackTrace(printWriter);
                Throwable cause = error.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                stackTraceString = writer.toString();
                printWriter.close();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stackTraceString;
    }

    @Override
    public void attach(EventStore store, String selector) {
        EventSlot slot = null;
        if (store.getSlotCount() > 0) {
            for (EventSlot e : store.getSlots()) {
                // The first slot whose name equals the selector wins. A null selector throws
                // NullPointerException here once the store has any slots.
                if (selector.equals(e.getName())) {
                    slot = e;
                    break;
                }
            }
        }
        if (slot == null) {
            slot = new EventSlot();
            slot.setName(selector);
            store.addSlot(slot);
        }

        // The report goes in through addError, so it is kept apart from the events that other
        // handlers add to the same slot.
        slot.addError(this);
    }
}
