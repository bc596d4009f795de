/*
 * Keeps a list of GateElement objects with one chosen GateElement, storing the references passed
 * in.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class SuiQuery3 {
    public List<GateElement> elements;
    public GateElement gateElement;

    public SuiQuery3(List<GateElement> elements, GateElement gateElement) {
        this.elements = elements;
        this.gateElement = gateElement;
    }
}
