/*
 * Wraps a list of IrModelWrapper.IrModel under the name irBrands; the constructor and setter store
 * the reference as given, and the getter returns it without copying.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrDataList {

    private List<IrModelWrapper.IrModel> irBrands;

    public IrDataList(List<IrModelWrapper.IrModel> irBrands) {
        this.irBrands = irBrands;
    }

    public List<IrModelWrapper.IrModel> getIrBrands() {
        return irBrands;
    }

    public void setIrBrands(List<IrModelWrapper.IrModel> irBrands) {
        this.irBrands = irBrands;
    }
}
