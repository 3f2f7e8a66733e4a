/*
 * Abstract TrashGroup whose only addition is a package-visible constructor taking the parent.
 */
package com.ixdazo.app.booster.clean.item;

public abstract class NestedTrashGroup extends TrashGroup {
    NestedTrashGroup(TrashGroup parent) {
        super(parent);
    }

}
