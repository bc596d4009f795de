/*
 * Pairs a GateElement list with one GateElement; the constructor stores both references without
 * copying them.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class SuiQuery1 {
    public List<GateElement> elements;
    public GateElement gateElement;

    public SuiQuery1(List<GateElement> elements, GateElement gateElement) {
        this.elements = elements;
        this.gateElement = gateElement;
    }
}
