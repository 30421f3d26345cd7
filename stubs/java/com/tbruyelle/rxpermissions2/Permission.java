// Stands for RxPermissions (com.tbruyelle.rxpermissions2.Permission): one permission and whether it was granted.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        // Leaves out shouldShowRequestPermissionRationale, which the library's toString also
        // prints.
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
