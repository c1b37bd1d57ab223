/*
 * Both directions apply the same walk to a copy of an event service descriptor. For each trigger
 * context that holds the parameter named by PARAMETER_KEY, that value is replaced with its
 * encrypted form, or its decrypted form, using the crypter shared by DomainDescriptorStore.
 * Contexts without the parameter are left untouched.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;

/**
 * Encrypts and decrypts the protected parameter of every action context
 * in the triggers of an event service descriptor.
 */
class TriggerParameterCipher implements DescriptorConverter {

    /**
     * Name of the context parameter that is encrypted; normalize and denormalize must use the same
     * key so values round-trip.
     */
    private static final String PARAMETER_KEY = decodeString(prepareChars(""));

	public ServiceDescriptor normalize(ServiceDescriptor descriptor) {
	    // Read once per call, so a change to the static flag in the middle of a conversion does
	    // not affect the loop.
	    final boolean singleMode = DomainDescriptorStore.singleMode;
		// Edits are made on a new EventServiceDescriptor built from the input; a descriptor that
		// is not an EventServiceDescriptor fails this cast.
		EventServiceDescriptor n = new EventServiceDescriptor((EventServiceDescriptor) descriptor);

		for (Trigger t : n.getTriggers()) {
            for (ActionContext context : t.getContexts()) {
                String parameter = context.getParameter(PARAMETER_KEY);
                if (parameter != null) {
                    String encrypted = DomainDescriptorStore.getCrypter().encrypt(parameter);
                    context.setParameter(PARAMETER_KEY, encrypted);
                }
                // When singleMode is set, only the first context of the first trigger is
                // converted, because both loops stop after their first pass.
                if ((singleMode)) break;
            }

            if ((singleMode)) break;
        }
		return n;
	}

	/**
	 * Mirrors normalize: it must visit the same contexts under the same singleMode value, or
	 * encrypted and plain values would be mixed.
	 */
	public ServiceDescriptor denormalize(ServiceDescriptor descriptor) {
        final boolean singleMode = DomainDescriptorStore.singleMode;
		EventServiceDescriptor n = new EventServiceDescriptor((EventServiceDescriptor) descriptor);

        for (Trigger t : n.getTriggers()) {
            for (ActionContext context : t.getContexts()) {
                String parameter = context.getParameter(PARAMETER_KEY);
                if (parameter != null) {
                    String decrypted = DomainDescriptorStore.getCrypter().decrypt(parameter);
                    context.setParameter(PARAMETER_KEY, decrypted);
                }
                if ((singleMode)) break;
            }

            if ((singleMode)) break;
        }
		return n;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * XOR keyed by index modulo 5 with this class's own keys; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
