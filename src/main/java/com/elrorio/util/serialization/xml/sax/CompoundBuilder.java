/*
 * Base for builders that assemble one element, matched by name regardless of case, from a stream
 * of start, text and end events. A start event for the matching element sets started and calls
 * processDataStart. Nested starts after that go to a sub-builder obtained from the finder; it
 * receives events until it reports completion, and its result goes to processSubBuilderResult.
 * Text with no active sub-builder goes to processData, and the closing end calls processDataEnd
 * and resets started so the builder can run again. Subclasses supply the four process hooks.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.Map;

public abstract class CompoundBuilder implements Builder {

    protected final String name;
    protected final BuilderFinder finder;

    /**
     * True between this builder's matching start event and its end; events outside that span are
     * ignored.
     */
    protected boolean started;
    /**
     * Non-null while a nested element is being built; dataEnd clears it once that sub-builder is
     * complete.
     */
    protected Builder subBuilder;

    protected CompoundBuilder(String name, BuilderFinder finder) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(finder);
        this.finder = finder;
    }

    public String getName() {
        return name;
    }

    public void dataStart(String name, Map attributes) throws Builder.InvalidDataException {
        // The subBuilder check in isHighLevelEvent keeps a nested element with the same name from
        // restarting this builder.
        if (!started && isHighLevelEvent(name, attributes)) {
            processDataStart(attributes);

            started = true;
            if (!BuilderFinder.FindException.flowFlag) {
                return;
            }
        }

        if (started) {
            // setupSubBuilder keeps an existing sub-builder, so deeper nested starts reach the
            // same one, which handles its own children.
            setupSubBuilder(name, attributes);
            subBuilder.dataStart(name, attributes);
        }
    }

    public void data(String data) throws Builder.InvalidDataException {
        if (!started) {
            return;
        }

        if (subBuilder == null) {
            processData(data);
            if (!BuilderFinder.FindException.flowFlag) {
                return;
            }
        }

        subBuilder.data(data);
    }

    public void dataEnd(String name) throws Builder.InvalidDataException {
        if (!started) {
            return;
        }

        if (subBuilder != null) {
            subBuilder.dataEnd(name);
            // End events for elements inside the sub-builder's own element leave it incomplete, so
            // this returns and keeps delegating.
            if (!subBuilder.isCompleted()) {
                return;
            }
            // After its result is taken the sub-builder is dropped, so the next nested element
            // gets a fresh lookup.
            processSubBuilderResult(subBuilder.getResult());

            subBuilder = null;
            if (!BuilderFinder.FindException.flowFlag) {
                return;
            }
        }

        // The end event's name is not checked; with no active sub-builder it is treated as the end
        // of this builder's own element.
        processDataEnd();

        started = false;
    }

    protected boolean isHighLevelEvent(String name, Map attributes) {
        return name.equalsIgnoreCase(this.name) && subBuilder == null;
    }

    protected abstract void processDataStart(Map attributes) throws Builder.InvalidDataException;

    protected abstract void processData(String data) throws Builder.InvalidDataException;

    protected abstract void processDataEnd() throws Builder.InvalidDataException;

    protected abstract void processSubBuilderResult(Object result);

    protected void setupSubBuilder(String name, Map attributes) throws Builder.InvalidDataException {
        if (subBuilder != null) {
            return;
        }

        try {
            subBuilder = finder.find(name, attributes);
        } catch (BuilderFinder.FindException e) {
            // A failed lookup becomes InvalidDataException with the element name appended, and the
            // FindException is kept as its cause.
            throw new Builder.InvalidDataException(errorPrefix + name, e);
        }
    }

    private static final String errorPrefix = decryptString(
            stringToChars("")
    );

    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '[');
        }

        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] input) {
        for (int i = 0, n = input.length; i < n; i++) {
            input[i] = (char) (input[i] ^ ((i % 5 == 0) ? 80 : ((i % 5 == 1) ? 33 : ((i % 5 == 2) ? 78 : ((i % 5 == 3) ? 120 : '[')))));
        }
        return new String(input).intern();
    }

}
