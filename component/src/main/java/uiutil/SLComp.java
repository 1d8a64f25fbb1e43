/*
 * Pairs a component with the name it was registered under; cons, width and height are left for
 * layout code to fill.
 */
package uiutil;

import java.awt.Component;

class SLComp {
    String name;
    Component comp;
    SLConstraint cons;
    int width;
    int height;

    SLComp(String s, Component c) {
        name = s;
        comp = c;
    }

    public String toString() {
        StringBuffer s = new StringBuffer("[");
        s.append(name);
        s.append(", ");
        s.append(comp);
        s.append("]");
        return s.toString();
    }
}
