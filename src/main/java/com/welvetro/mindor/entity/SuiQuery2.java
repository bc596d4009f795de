/*
 * Holds a GateElement list and a single GateElement, both assigned as given by the constructor.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class SuiQuery2 {
    public List<GateElement> elements;
    public GateElement gateElement;

    public SuiQuery2(List<GateElement> elements, GateElement gateElement) {
        this.elements = elements;
        this.gateElement = gateElement;
    }
}
