/*
 * Holds an array of resource descriptors and acts as both an importer and an exporter view of it.
 * A stored null is possible only from the no-arg constructor, in which case getDescriptors returns
 * a new empty array. setDescriptors refuses null. The copying constructor clones the other's
 * array, so replacing an element in one array does not affect the other, though the descriptor
 * objects themselves are shared.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.inet.mft.resources.ResourceService.Exporter;
import com.elrorio.inet.mft.resources.ResourceService.Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor, ResourceService.Importer, ResourceService.Exporter {

    private ResourceDescriptor[] descriptors;

    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
        setDescriptors(descriptors);
    }

    public ResourceServiceDescriptor() {
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor that) {
        // Copying a no-arg instance clones an empty array, which setDescriptors accepts since only
        // null is refused.
        this((ResourceDescriptor[]) that.getDescriptors().clone());
    }

    public ResourceDescriptor[] getDescriptors() {
        // A set array is returned directly, so callers see and can change the stored elements.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);

        this.descriptors = descriptors;
    }

    public String toString() {
        return strings;
    }

    private static final String strings = decrypt(toXorChars(
        ""));

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 117;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result. toXorChars first XORs a one-char input with the fifth key.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 1 :
                    i % 5 == 1 ? 60 :
                    i % 5 == 2 ? 54 :
                    i % 5 == 3 ? 104 :
                    117 );
        }
        return new String(_c_).intern();
    }


}
