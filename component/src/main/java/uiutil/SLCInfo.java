/*
 * Holds the parsed constraint for one side of a laid-out component. type tells whether pos, rname
 * or a SIZE or SIDE marker applies, and offset is a gap that defaults to 5 or is one of the two
 * marker values.
 */
package uiutil;

class SLCInfo {
    static final int UNKNOWN = 0;
    static final int ABSOLUTE = 1;
    static final int PERCENTAGE = 2;
    static final int RELATIVE = 3;
    static final int SIZE = 4;
    static final int SIDE = 5;
    static final int CENTER = 6;
    /**
     * Negative marker values stored in offset in place of a pixel gap.
     */
    static final int BETWEEN = -999;    // between two components
    static final int SAME = -9999;

    int type;
    int pos;
    String rname;
    int offset = 5;
    int value;

    // Parse SLComp Constraint field: i.e. "east=SIDE" OR "east=name"
    void parse(String s) {
        int equalPos = s.indexOf('=');
        if (equalPos == -1){
            if (SuperLayout.debug) System.out.println("No equal in "+s);
            return;
        }
        String rvalue = s.substring(equalPos + 1);
        // Any key containing "offset" sets only the offset and leaves type unchanged, e.g.
        // "offset=BETWEEN" or "offset=12"; any other value that is not a number throws
        // NumberFormatException.
        if ( s.substring(0, equalPos).indexOf("offset")!= -1) {
            if (rvalue.equals("BETWEEN"))
                offset = BETWEEN;
            else if (rvalue.equals("SAME"))
                offset = SAME;
            else
                offset = Integer.parseInt(s.substring(equalPos + 1));
            return;
        }
        if (rvalue.equals("SIDE")) {
            type = SIDE;
            return;
        }
        if (rvalue.equals("SIZE")) {
            type = SIZE;
            return;
        }
        // A value starting with a digit is a position: "30%" gives PERCENTAGE with pos 30, and
        // "30" gives ABSOLUTE with pos 30. Any other value is kept as rname, the name of another
        // component. An empty value throws StringIndexOutOfBoundsException here.
        if (Character.isDigit(rvalue.charAt(0))) {
            if (rvalue.charAt(rvalue.length()-1) == '%') {
                type = PERCENTAGE;
                pos = Integer.parseInt(rvalue.substring(0,rvalue.length()-1));
            }
            else {
                type = ABSOLUTE;
                pos = Integer.parseInt(rvalue);
            }
        }
        else {
            type = RELATIVE;
            rname = rvalue;
        }
    }

    /**
     * UNKNOWN and CENTER print no type label, only the offset and value.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("[ ");
        switch (type) {
            case ABSOLUTE :
                s.append("ABSOLUTE ");
				s.append("pos="+ pos + " ");
                break;
            case PERCENTAGE :
                s.append("PERCENTAGE ");
				s.append("pos="+ pos + "% ");
                break;
            case RELATIVE :
                s.append("RELATIVE ");
				s.append("rname="+ rname + " ");
                break;
            case SIDE :
                s.append("SIDE ");
                break;
            case SIZE :
                s.append("SIZE ");
                break;
        }
        s.append("offset="+ offset + "   value="+value +" ]");
        return s.toString();
    }
}
