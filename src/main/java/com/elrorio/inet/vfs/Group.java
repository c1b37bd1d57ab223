/*
 * A named set of virtual file descriptors whose array is cloned on the way in and on the way out,
 * so neither the caller's array nor a returned array can alter the group's own copy. The clone is
 * shallow, so the descriptors themselves are shared. Groups are equal when their names match
 * exactly, including case.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public final class Group {

    private String name;
    private VirtualFileDescriptor[] resources;

    public Group(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);
        this.name = name;
        setResources(resources);
    }

    public Group(Group group) {
        this.name = group.name;
        this.resources = group.resources.clone();
    }

    public String getName() {
        return name;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources.clone();
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        } else {
            return name.equals(((Group) o).name);
        }
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }


}
