/*
 * Field type whose value is chosen from a list of string variants, plus a flag marking the choice
 * as optional. The range factories fill the list with consecutive integers; bounds 3 and 5 give
 * the variants "3", "4" and "5". Variants can be replaced later through setVariants, which asserts
 * they are non-null.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceField implements FieldType {

    /**
     * Not final because setVariants may replace it; getVariants returns the stored array itself,
     * so callers and this field share it.
     */
    private String[] variants;
    private final boolean optional;
    public static int loopGuardCount;

    /**
     * Message passed to the assertion when the lower bound exceeds the upper bound.
     */
    private static final String rangeMessage = decodeText(decodeChars(""));

    public static ChoiceField createRangeChoice(int lowerBound, int upperBound) {
        return createRangeChoice(lowerBound, upperBound, false);
    }

    /**
     * Equal bounds pass the assertion, so createRangeChoice(2, 2) yields the single variant "2";
     * the loop advances lowerBound itself as its counter.
     */
    public static ChoiceField createRangeChoice(int lowerBound, int upperBound, boolean optional) {
        Assert.isTrue(lowerBound <= upperBound, rangeMessage);

        List data = new ArrayList();
        for (; lowerBound <= upperBound; lowerBound++) {
            data.add(String.valueOf(lowerBound));
        }

        return new ChoiceField((String[]) data.toArray(new String[data.size()]), optional);
    }

    public ChoiceField(String[] variants, boolean optional) {
        setVariants(variants);
        this.optional = optional;
    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    /**
     * The constructors without variants start from an empty array, which setVariants can fill
     * later.
     */
    public ChoiceField(boolean optional) {
        this(new String[]{}, optional);
    }

    public ChoiceField() {
        this(new String[]{});
    }

    public String[] getVariants() {
        return variants;
    }

    public void setVariants(String[] variants) {
        Assert.notNull(variants);
        this.variants = variants;
    }

    public boolean isOptional() {
        return optional;
    }

    // Restores an encoded string constant by XOR with a repeating five-character key.
    private static String decodeText(char[] data) {
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= '&';
                    break;
                case 1:
                    data[i] ^= 'K';
                    break;
                case 2:
                    data[i] ^= '}';
                    break;
                case 3:
                    data[i] ^= '9';
                    break;
                default:
                    data[i] ^= 'g';
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * A single-character input is XORed here with the key character decodeText uses at position 4,
     * and decodeText then XORs it again with its position-0 key character; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] ^= 'g';
        }
        return string;
    }

}
