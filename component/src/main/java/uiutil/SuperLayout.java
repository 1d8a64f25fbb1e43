package uiutil;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import util.JUtil;
import util.Log;

/**
A SuperLayout behaves a bit like a BorderLayout, but is much more versatile.<br><br>

Components are added to the container by name, using SuperLayout as the layout manager.
Then the layout constraints are applied, to specify how components are laid out
relative to the container and to each other. For example, to place a button to the
left of a button named fred.

PlaceButtonLeft north=fred south=fred east=fred west=SIDE<br><br>

Lines starting with '#' are ignored, lines starting with '*' are passed to the handler.
*/
public class SuperLayout implements LayoutManager {
	/**
	 * NOVAL marks a side whose position is not resolved yet. Every side is reset to it before a
	 * layout pass, and findSize keeps passing over the components until no side gets resolved.
	 */
	public static final int NOVAL=-34567;
	private static final String MODULE="SuperLayout";
	/** Lists of SLCs by name */
	Hashtable components=new Hashtable(20);
	/** handler is a hook to allow you a bit of control over the way that layouts
	    are processed.
			Each line that begins with '*' is passed to the handler, which can elect to process it.
	 */
	SLCommandListener handler;
	/** store the UIPack used to find layout resources and passed to the handler */
  UIPack uipack;
	/** store the container for the layout manager */
 	Container con;
	/** make a store for a minimum width allowed */
	int minWidth=20;
	/** make a store for a minimum height allowed */
	int minHeight=20;
	/** Default Command Listener can be static */
	static SLCommandListener defaultHandler=null;
	/** If this is true, a few minor debug messages will be printed */
	static boolean debug=false;
	
	/**
	 * With no handler, '*' lines are dropped without a log entry. With no UIPack, loadLayout
	 * cannot find resources, so layouts must come through setInput.
	 */
	public SuperLayout() { this(null,null,null); }

	/**
	 * Uses the default handler in force at construction; a later setDefaultHandler call does not
	 * change this instance.
	 */
	public SuperLayout(Container con,UIPack uipack) { this(con,defaultHandler,uipack); }
	public SuperLayout(Container con,SLCommandListener handler,UIPack uipack) {
		this.con=con;
		this.handler=handler;
		this.uipack=uipack;
	}

	/**
	 * These are the starting size in GetInfo, so the reported size is never below them before
	 * insets are added.
	 */
	public void setMinHint(int w,int h) { minWidth=w; minHeight=h; }
	public static void setDefaultHandler(SLCommandListener defaultHandler) {
		SuperLayout.defaultHandler=defaultHandler;
	}

	public void addLayoutComponent(String name,Component comp) {
		// Names are the table keys; adding again under the same name replaces the entry, and any
		// constraint already applied to it is lost.
		if (name==null) throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
		SLComp slc=new SLComp(name,comp);
		components.put(name,slc);
	}

	public Component getLayoutComponent(String name) {
		SLComp slc=(SLComp) components.get(name);
		if (slc==null) return null;
		else return slc.comp;
	}

	/**
	 * Only the first entry found for comp is removed.
	 */
	public void removeLayoutComponent(Component comp) {
		Enumeration keys=components.keys();
		SLComp slc;
		String key;
		while (keys.hasMoreElements()) {
			key=(String) keys.nextElement();
			slc=(SLComp) components.get(key);
			if (slc.comp==comp) {
				components.remove(key);
				break;
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return GetInfo(parent,false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return GetInfo(parent,true);
	}

	public void layoutContainer(Container parent) {
		// GetInfo stores each component's preferred width and height, which findSize below relies
		// on. Its grown container size is not used here.
		GetInfo(parent,false); // Find sizes and add containersize
		Insets insets=parent.getInsets();
		Dimension dim=parent.getSize();
		SLComp slc;
		dim.width-=insets.left+insets.right;
		dim.height-=insets.top+insets.bottom;
		// Clear values left over from GetInfo so sides resolve against the real container size.
		initSLCs(3,"layoutContainer");
		if (debug) System.out.println("LAYOUT CONTAINER size = "+dim);
    // With containerWins false the sides are fitted to the actual size and never enlarge it.
    findSize(parent,dim,false);
		Enumeration keys=components.keys();
		for (String key=null;keys.hasMoreElements();) {
			key=(String) keys.nextElement();
			slc=(SLComp) components.get(key);
			// Components with no constraint line keep whatever bounds they had.
			if (slc.cons==null) continue;
      // East and south are coordinates from the left and top, not distances from the far edge;
      // west 10 and east 90 give width 80 at insets.left+10.
      slc.comp.setBounds(insets.left+slc.cons.west.value,
                         insets.top+slc.cons.north.value,
                         slc.cons.east.value - slc.cons.west.value,
                         slc.cons.south.value - slc.cons.north.value);
		}
 	}

	/**
	 * The resource is looked up with the UIPack's search tags; on any failure the trace is printed
	 * and the constraints stay as they were.
	 */
	public void loadLayout(String resource) {
		try {
			setInput(MediaStore.getLayout(uipack.getUIPackNames(),resource));
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void setInput(BufferedReader in) {
		try {
      for (String line=null;(line=in.readLine())!=null;) {
      	// Lines of two characters or fewer are skipped along with '#' comments.
      	if ( (line.length()<=2) || (line.charAt(0)=='#') ) continue;
        if (line.charAt(0)=='*') { // Actions
        	if (handler!=null) {
						if (!handler.processCommand(this,uipack,con,line)) {
							Log.log(MODULE,Log.NOTICE,"Unknown Command: "+line);
						}
					}
        } else {
					// A line for a name that was never added is only logged, so components must be
					// added before the layout is read. A later line for the same name replaces the
					// earlier one.
					SLConstraint cons=new SLConstraint(line);
					SLComp slc=(SLComp) components.get(cons.name);
					if (slc==null)
						Log.log(MODULE,Log.NOTICE,"No component named "+cons.name+" in container.");
					else
						slc.cons=cons;
				}
			}
			in.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/** This sort of makes like center layout, but not exactly
		@return always 0 */
	public int center(SLComp slc,int side,SLCInfo info,Dimension cont,boolean containerWins) {
		// Fills both this side and the opposite one in one call. It returns 0 even then, but both
		// sides are no longer NOVAL, so findSize does not ask again.
		SLCInfo otherinfo=slc.cons.getOpInfo(side);
		SLComp relative;
		SLCInfo relinfo;
		int totspace=0;
		int comppart=0;

		// For a SIDE start the centring span begins at 0. For a RELATIVE start it begins at the
		// facing side of that component.
		if (info.type==SLCInfo.SIDE) { // center around a known side
			comppart=0;
		} else if (info.type==SLCInfo.RELATIVE) { // center around another component
			if ((relative=(SLComp) components.get(info.rname))==null) return 0;
			relinfo=relative.cons.getOpInfo(side);
			if (relinfo.value==NOVAL) return 0; // wait until next pass
			else comppart=relinfo.value;
		}

		if (otherinfo.type==SLCInfo.SIDE) { // center around a known side
			if (side==0) totspace=cont.width;
			else totspace=cont.height;
		} else if (otherinfo.type==SLCInfo.RELATIVE) { // center around another component
			if ((relative=(SLComp) components.get(otherinfo.rname))==null) return 0;
			relinfo=relative.cons.getInfo(side);
			if (relinfo.value==NOVAL) return 0; // wait until next pass
			else totspace=relinfo.value;
		}

		// Width 20 in a span of 100 from 0 gives west 40 and east 60.
		if (side==0) {  // The space not taken up by the component
			info.value=comppart+(totspace-comppart-slc.width)/2;
			otherinfo.value=info.value+slc.width;
		} else {  // The space not taken up by the component
			info.value=comppart+(totspace-comppart-slc.height)/2;
			otherinfo.value=info.value+slc.height;
		}
		return 0;
	}


	/** Set the value of a particular attribute (side) of a component.
		Sides are 0 west, 1 north, 2 east, 3 south.
		@return 1 if the side was resolved, 0 if it has to wait for another pass. */
	public int set(SLComp slc,int side,SLCInfo info,Dimension cont,boolean containerWins) {
		// A BETWEEN offset takes precedence over the type.
		if (info.offset==SLCInfo.BETWEEN) return center(slc,side,info,cont,containerWins);
		switch (info.type) {
			case SLCInfo.UNKNOWN:
				Log.log(MODULE,Log.NOTICE,"Don't know "+info);
				break;

			case SLCInfo.ABSOLUTE: // non relative
				// Even sides (west, east) are measured against width, odd ones against height.
				if (side%2==0) { // width
					info.value=info.pos;
					// A position beyond the container grows it and clears that axis for every
					// component; returning 1 forces another pass.
					if (containerWins && (info.pos>cont.width) ) {
						cont.width=info.value;
						initSLCs(1,"1: ABSOLUTE");
						return 1;
					}
				} else { // height
					info.value=info.pos;
					if (containerWins && (info.value>cont.height) ) {
						cont.height=info.value;
						initSLCs(2,"2: ABSOLUTE");
						return 1;
					}
				}
				// If the opposite side is known and the component does not fit before it, grow the
				// container to hold it plus the offset.
				SLCInfo opinfo=slc.cons.getOpInfo(side);
				if (opinfo.value!=NOVAL) {
					if (containerWins && side==0 && (info.value+slc.width>opinfo.value)) {
						cont.width=Math.max(info.value+slc.width+info.offset,cont.width);
						initSLCs(1,"3: ABSOLUTE");
					} else if (containerWins && side==1
					        && (info.value+slc.height>opinfo.value)) {
						cont.height=Math.max(info.value+slc.height+info.offset,cont.height);
						initSLCs(2,"4: ABSOLUTE");
					}
				}
				return 1;

			case SLCInfo.PERCENTAGE: // relative to the container.
				// Width 300 at 40 gives 120; integer division truncates.
				if (side%2==0) info.value= (cont.width*info.pos)/100; // width
				else info.value= (cont.height*info.pos)/100; // height
				return 1;

			// The side lies one component size from the opposite side: east 100 with width 30
			// gives west 70. Only east and south may grow the container.
			case SLCInfo.SIZE: // opposite plus the width from our border
				opinfo=slc.cons.getOpInfo(side);
				if (opinfo.value==NOVAL) return 0; // wait until next pass
				if (side==0) { // the left side goes one component width left of the right side
					info.value=opinfo.value-slc.width;
					return 1;
				} else if (side==1) {
					info.value=opinfo.value-slc.height;
					return 1;
				} else if (side==2) {
					info.value=opinfo.value+slc.width;
					if (containerWins && info.value>cont.width) {
						cont.width=info.value;
						initSLCs(1,"1: SIZE");
					}
					return 1 ;
				} else if (side==3) {
					info.value=opinfo.value+slc.height;
					if (containerWins && info.value>cont.height) {
						cont.height=info.value;
						initSLCs(2,"2: SIZE");
					}
					return 1;
				}

			case SLCInfo.RELATIVE: // relative to the border of another component
				SLComp relative=(SLComp) components.get(info.rname);
				if (relative==null) {
					Log.log(MODULE,Log.NOTICE,"Didn't find relative "+info.rname);
					return 0;
				}
				SLCInfo relinfo;
				// A SAME offset copies the same side of the relative.
				// Otherwise the facing side is used, so west=fred takes fred's east.
				if (info.offset==SLCInfo.SAME) relinfo=relative.cons.getInfo(side);
				else relinfo=relative.cons.getOpInfo(side);
				if (relinfo.value==NOVAL) return 0; // wait until next pass

				if (info.offset==SLCInfo.SAME) {
					info.value=relinfo.value;
					return 1 ;
				}
				// The offset is always a gap away from the relative: fred's east 100 with offset 5
				// gives west 105, while east=fred with offset 5 sits 5 left of fred's west.
				if (side<=1) info.value=relinfo.value+info.offset;
				else info.value=relinfo.value-info.offset;

				if (containerWins && side==0 && info.value+slc.width>cont.width) {
					cont.width=info.value+slc.width;
					initSLCs(1,"1: RELATIVE");
					return 1;
				} else if (containerWins && side==1 && info.value+slc.height>cont.height) {
					cont.height=info.value+slc.height;
					initSLCs(2,"2: RELATIVE");
					return 1;
				} else {
					// If both sides are known and the gap is smaller than the component, grow the
					// container by the shortfall: west 10, east 40 and width 50 add 20.
					opinfo=slc.cons.getOpInfo(side);
					if (opinfo.value!=NOVAL && containerWins) {
						int space=0;
						if (side==0 || side==1)
							space=opinfo.value-info.value;
						else
							space=info.value-opinfo.value;
						if (side%2==0 && space<slc.width) {
							cont.width+=slc.width-space;
							initSLCs(1,"3: RELATIVE");
						} else if (side%2==1 && space<slc.height) {
							cont.height+=slc.height-space;
							initSLCs(2,"4: RELATIVE");
						}
						return 1 ;
					}
				}
				return 1;

			// Growth leaves room for the offset on both edges: offset 5 and width 30 need at least
			// 40. When it grows, the value stays NOVAL and the next pass sets it.
			case SLCInfo.SIDE: // always offset from the side.
													// And sometimes larger than can actually fit on container
				if (side==0) {
					if (containerWins && (info.offset*2+slc.width>cont.width) ) {
						cont.width= 2*info.offset+slc.width;
						initSLCs(1,"1: SIDE");
					} else info.value=info.offset;
					return 1;
				} else if (side==1) {
					if (containerWins && (info.offset*2+slc.height>cont.height) ) {
						cont.height= 2*info.offset+slc.height;
						initSLCs(2,"2: SIDE");
					} else info.value=info.offset;
					return 1;
				} else if (side==2) {
					if (containerWins && (2*info.offset+slc.width>cont.width) ) {
						cont.width= 2*info.offset+slc.width;
						initSLCs(1,"3: SIDE");
					} else info.value=cont.width- info.offset;
					return 1;
				} else if (side==3) {
					if (containerWins && (2*info.offset+slc.height>cont.height) ) {
						cont.height= 2*info.offset+slc.height;
						initSLCs(2,"4: SIDE");
					} else info.value=cont.height- info.offset;
					return 1;
				} else return 0;
		}
		return 0;
	}

	/** Used to seek out unknown side values. */
	public Dimension findSize(Container c,Dimension cont,boolean containerWins) {
		SLComp slc;
		int changes=1;
		while (changes>0) {
			changes=0;
			Enumeration keys=components.keys();
			for (String key=null;keys.hasMoreElements();) {
				key=(String) keys.nextElement();
				slc=(SLComp) components.get(key);
				if (slc.cons==null) {
				  Log.log(MODULE,Log.NOTICE,"findSize slc.cons == null for "+key);
					continue;
				}
				// Sides are tried west, north, east, south, so later sides in the same pass can
				// use earlier ones.
				if (slc.cons.west.value==NOVAL)
					changes += set(slc,0,slc.cons.west,cont,containerWins);
				if (slc.cons.north.value==NOVAL)
					changes += set(slc,1,slc.cons.north,cont,containerWins);
				if (slc.cons.east.value==NOVAL)
					changes += set(slc,2,slc.cons.east,cont,containerWins);
				if (slc.cons.south.value==NOVAL)
					changes += set(slc,3,slc.cons.south,cont,containerWins);
			}
		} // While some sizes are still undiscovered
		return cont;
	}

	/** Resets side values; bit 1 resets west/east, bit 2 resets north/south. */
	public void initSLCs(int which,String msg) {
		SLComp slc;
		Enumeration keys=components.keys();
		String key=null;
		boolean w=(which&1)==1,h=(which&2)==2;
		while (keys.hasMoreElements()) {
			key=(String) keys.nextElement();
			slc=(SLComp) components.get(key);
			if (slc.cons==null) {
				if (debug) System.out.println("initSLCs slc.cons == null for "+key);
				continue;
			}
			if (h) { slc.cons.north.value=NOVAL; slc.cons.south.value=NOVAL; }
			if (w) { slc.cons.east.value=NOVAL; slc.cons.west.value=NOVAL; }
		}
	}

	/**
	 * Starts from the minimum hint, raised to the largest single component, then grown by findSize
	 * until all constraints fit; insets are added last.
	 */
	public Dimension GetInfo(Container parent,boolean minimum) {
		Dimension dim=new Dimension(minWidth,minHeight);
		Dimension temp;
		SLComp slc;
		initSLCs(3,"GetInfo");
		Enumeration keys=components.keys();
		for (String key=null;keys.hasMoreElements();) {
			key=(String) keys.nextElement();
			slc=(SLComp) components.get(key);
			// Components without a size are skipped and keep whatever width and height they had
			// before.
			if (slc.comp==null) {
				Log.log(MODULE,Log.ERROR,"No component for "+slc);
				continue;
			}
			if (minimum) temp=slc.comp.getMinimumSize();
			else temp=slc.comp.getPreferredSize();
			if (temp==null) {
				Log.log(MODULE,Log.ERROR,"The component "+slc+" has no minimum/preferred size.");
				continue;
			}
			if (temp.width>dim.width) dim.width=temp.width;
			if (temp.height>dim.height) dim.height=temp.height;
			slc.width=temp.width;
			slc.height=temp.height;
		}
		// containerWins lets the constraints enlarge dim.
		Dimension r=findSize(parent,dim,true);
		Insets insets=parent.getInsets();
		r.width+=insets.left+insets.right;
		r.height+=insets.top+insets.bottom;
		return r;
	}
  // Static methods made for testing

	/** Dual Left and Right, and a Bottom item */
	public static void test1() {
		try {
			String layout=
			"LEFT north=SIDE west=SIDE\nRIGHT north=SIDE east=SIDE\n"+
			"BOTTOM north=50 south=SIDE southoffset=5 west=50 east=SIDE\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("test1");
			f.setLayout(lay);
			f.add("RIGHT",new Button("RIGHT"));
			f.add("LEFT",new Button("LEFT"));
			f.add("BOTTOM",new Button("BOTTOM"));
			// Constraints are read after the adds, since lines naming components not yet added are
			// dropped.
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack(); f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/** 2 Buttons, 2 Labels */
	public static void test2() {
		try {
			String layout=
			"Top north=SIDE east=SIDE west=SIDE south=40%\n"+
			"Middle1 north=Top south=Button1 west=SIDE\n"+
			"Button1 south=SIDE west=SIDE\nButton2 south=SIDE east=SIDE\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("test2");
			f.setLayout(lay);
			f.add("Top",new Label("Top"));
			f.add("Middle1",new Label("Middle1"));
			f.add("Button1",new Button("Button1"));
			f.add("Button2",new Button("Button2"));
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack();f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void test3() {
		try {
			String layout=
			"Top north=SIDE east=SIDE west=SIDE south=40%\n"+
			"Middle1 north=Top west=SIDE\n"+
			"Middle2 north=Top west=Middle1\n"+
			"Middle3 north=Top west=Middle2 westoffset=30\n"+
			"Bottom north=Middle3 south=Button1 west=SIDE east=SIDE\n"+
			"Button1 south=SIDE west=SIDE\nButton2 south=SIDE east=SIDE\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("test3");
			f.setLayout(lay);
			f.add("Top",new Label("Top"));
			f.add("Middle1",new Label("Middle1"));
			f.add("Middle2",new Label("Middle2"));
			f.add("Middle3",new Label("Middle3"));
			f.add("Bottom",new Label("Bottom"));
			f.add("Button1",new Button("Button1"));
			f.add("Button2",new Button("Button2"));
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack();f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void imtest() {
		try {
			String layout=
			"DisplayArea     north=SIDE east=SIDE west=SIDE south=FgColor offset=1\n"+
			"FgColor         north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=SIDE\n"+
			"TalkArea        north=FgColor east=SIDE west=SIDE south=RateBar offset=1\n"+
			"RateBar         south=Zap west=SIDE east=SIDE\n"+
			"Zap             south=SIDE west=SIDE\n"+
			"Info            south=SIDE west=Zap\n"+
			"Cancel          south=SIDE east=SIDE\n"+
			"Send            south=SIDE east=Cancel\n"+
			"BgColor         north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=FgColor\n"+
			"FontSmaller     north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=BgColor westoffset=20\n"+
			"FontNormal      north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=FontSmaller\n"+
			"FontBigger      north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=FontNormal\n"+
			"Bold            north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=FontBigger westoffset=20\n"+
			"Italic          north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=Bold\n"+
			"Underline       north=SIDE northoffset=BETWEEN south=RateBar southoffset=BETWEEN west=Italic\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("IM Test");
			f.setLayout(lay);
			f.add("DisplayArea",new TextArea());
			f.add("FgColor",new Button("Fg"));
			f.add("BgColor",new Button("Bg"));
			f.add("FontSmaller",new Button("Av"));
			f.add("FontNormal",new Button("A"));
			f.add("FontBigger",new Button("^A"));
			f.add("Bold",new Button("B"));
			f.add("Italic",new Button("I"));
			f.add("Underline",new Button("U"));
			f.add("TalkArea",new TextArea());
			f.add("RateBar",new Label(" ---=== Rate Bar === ---",Label.CENTER));
			f.add("Zap",new Button("Zap"));
			f.add("Info",new Button("Info"));
			f.add("Cancel",new Button("Canel"));
			f.add("Send",new Button("Send"));
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack();f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void buddytest() {
		try {
			String layout=
			"Ad     \t north=SIDE east=SIDE eastoffset=BETWEEN west=SIDE westoffset=BETWEEN\n"+
			"BuddyList       north=Ad northoffset=10 south=Info southoffset=10 west=SIDE east=SIDE\n"+
			"Info            south=SIDE west=SIDE\n"+
			"IM              south=SIDE west=Info\n"+
			"News            south=SIDE west=IM\n"+
			"Evil            south=SIDE west=News\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("Buddy List Test");
			f.setLayout(lay); MenuBar mb; f.setMenuBar(mb=new MenuBar());
			mb.add(new Menu("File"));
			f.add("Ad",new Label("Buy Aol"));
			f.add("BuddyList",new TextArea("Buddies\nGo\nHere\n"));
			f.add("Info",new Button("Info"));
			f.add("IM",new Button("Im"));
			f.add("News",new Button("News"));
			f.add("Evil",new Label("Evil"));
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack();f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void infotest() {
		try {
			String layout=
			"Warnings     \t north=SIDE offset=1 west=SIDE east=IdleTime eastoffset=SAME\n"+
			"IdleTime     \t north=Warnings offset=1 west=SIDE east=SIZE\n"+
			"OnSince     \t north=IdleTime offset=1 west=SIDE east=IdleTime eastoffset=SAME\n"+
			"WarningsA     \t north=SIDE offset=1 west=Warnings\n"+
			"IdleTimeA     \t north=Warnings offset=1 west=IdleTime\n"+
			"OnSinceA     \t north=IdleTime offset=1 west=OnSince\n"+
			"Class     \t north=SIDE offset=1 east=ClassA\n"+
			"MemberS     \t north=Warnings offset=1 east=MemberSA\n"+
			"ClassA     \t north=SIDE offset=1 west=SIZE east=SIDE\n"+
			"MemberSA     \t north=Warnings offset=1 west=ClassA westoffset=SAME east=SIDE\n"+
			"DisplayArea\t north=OnSince south=RateBar east=SIDE west=SIDE\n"+
			"RateBar         south=IM west=SIDE east=SIDE\n"+
			"IM              south=SIDE west=SIDE westoffset=BETWEEN east=SIDE eastoffset=BETWEEN\n";
			SuperLayout lay=new SuperLayout();
			Frame f=new Frame("Info Test");
			f.setLayout(lay);
			f.add("Warnings",new Label("Warnings:"));
			f.add("WarningsA",new Label("0"));
			f.add("IdleTime",new Label("Idle Time:"));
			f.add("IdleTimeA",new Label("1"));
			f.add("OnSince",new Label("On Since:"));
			f.add("OnSinceA",new Label("2"));
			f.add("Class",new Label("Class:"));
			f.add("ClassA",new Label("3"));
			f.add("MemberS",new Label("Member Since:"));
			f.add("MemberSA",new Label("4"));
			f.add("DisplayArea",new TextArea("Info goes here"));
			f.add("RateBar",new Label(" ---=== Rate Bar === ---",Label.CENTER));
			f.add("IM",new Button("IM"));
			lay.setInput(new BufferedReader(new StringReader(layout)));
			f.pack();f.show();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void main (String args[]) {
		// Opens every test frame, then sleeps ten seconds.
		test1(); test2(); test3(); imtest(); buddytest(); infotest(); JUtil.sleep(10000);
	}
}
