/*
 * Parses a whitespace-separated constraint string. The first token names the component and later
 * tokens set the four sides. Sides left unset are then filled so that each axis has both a start
 * and a size.
 */
package uiutil;

import java.util.StringTokenizer;

class SLConstraint {
    String name;
    // Constraint manage 4 perpendicular axes
    SLCInfo west = new SLCInfo();   // calculate row constraints
    SLCInfo north = new SLCInfo();  // calculate column constraints
    SLCInfo east = new SLCInfo();   // calculate row constraint
    SLCInfo south = new SLCInfo();  // calculate column constraint

    // Get the info for the side opposite to the passed direction
    SLCInfo getOpInfo(int dir) {
    // Directions 0 to 3 stand for west, north, east and south, so 0 gives east, 1 gives south, and
    // so on; any other value gives null.
    switch (dir){
        case 0: return east; 
        case 1: return south;
        case 2: return west;
        case 3: return north;
    }
    return null;
    }

    // Get the info for the side of the host component, side passed is direction
    SLCInfo getInfo(int dir) {
    // Uses the same 0 to 3 numbering as getOpInfo, but returns the named side itself.
    switch (dir){
        case 0: return west;
        case 1: return north;
        case 2: return east;
        case 3: return south;
    }
    return null;
    }

    SLConstraint(String s) {
        StringTokenizer tk = new StringTokenizer(s, " \t\n\r", false);
        while (tk.hasMoreTokens()) {
            String t = tk.nextToken();
            // In "ok north=10 east=SIDE" the name is "ok"; later tokens that start with no known
            // side word are ignored.
            if (name == null)
                name = t;
            else if (t.startsWith("north"))
                north.parse(t);
            else if (t.startsWith("south"))
                south.parse(t);
            else if (t.startsWith("east"))
                east.parse(t);
            else if (t.startsWith("west"))
                west.parse(t);
            else if (t.startsWith("offset")) {
                // A bare offset token sets the gap on all four sides. Because parse changes only
                // offset, whichever offset token comes later wins for that side.
                north.parse(t);
                south.parse(t);
                east.parse(t);
                west.parse(t);
            }
        }
        // Setup some intelligent defaults if values were not entered
        if (north.type == SLCInfo.UNKNOWN && south.type == SLCInfo.UNKNOWN) {
            // With neither side given, the axis starts at absolute pos 0 and takes the component's
            // own size; with one side given, the other side becomes SIZE.
            north.type = SLCInfo.ABSOLUTE;
            south.type = SLCInfo.SIZE;
        }
        else if(north.type == SLCInfo.UNKNOWN) 
            north.type = SLCInfo.SIZE;
        else if(south.type == SLCInfo.UNKNOWN) 
            south.type = SLCInfo.SIZE;

        if (west.type == SLCInfo.UNKNOWN && east.type == SLCInfo.UNKNOWN) {
            west.type = SLCInfo.ABSOLUTE;
            east.type = SLCInfo.SIZE;
        }
        else if(west.type == SLCInfo.UNKNOWN) 
            west.type = SLCInfo.SIZE;
        else if(east.type == SLCInfo.UNKNOWN) 
            east.type = SLCInfo.SIZE;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(String.valueOf(name));
        s.append(": ");
        s.append("West ");
        s.append(west);
        s.append(" North ");
        s.append(north);
        s.append(" East ");
        s.append(east);
        s.append(" South ");
        s.append(south);
        return s.toString();
    }
}
