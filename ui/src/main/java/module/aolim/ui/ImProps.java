/*
 * Shows five checkboxes for IM sound, Enter-key and time-stamp options, seeded from the bean's
 * ImAttribute by setValues. Toggling any box marks the sheet changed and forwards that to the
 * outer ChangeListener. save writes each box state both into the IM key bindings of Oscar.config,
 * as "true"/"false" strings, and onto the shared attribute, then calls uibean.attributeChanged.
 * save and setValues rely on the checkbox and attribute fields set in the constructor, which
 * removeNotify sets to null.
 */
package module.aolim.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.Oscar;

import tool.icbm.IcbmTool;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class ImProps extends PropertySheet
							  implements ChangeListener, ItemListener
{
	private static final String MODULE = "ImProps";
	private UiBean uibean;
	private ChangeListener changeListener;
	/**
	 * Set true by any checkbox toggle and cleared only by save or setValues; read by the property
	 * sheet through changed().
	 */
	private boolean changed = false;
	private ACheckbox playReceiveSound;
	private ACheckbox playSendSound;
	private ACheckbox playRingSound; 
	private ACheckbox enterCheck; 
	private ACheckbox timeStampCheck;
	/**
	 * Shared with the bean, so save alters the same object other views read, rather than a copy
	 * made here.
	 */
	private ImAttribute attribute; 
	
	public ImProps(UiBean ib, ChangeListener changeListener)
	{
	   uibean 		 = ib;
	   attribute	 = uibean.getImAttribute();
	   this.changeListener = changeListener;
	   
	   setLayout(new BorderLayout());		
	   add("North",new Spacer());
	   add("West",new Spacer());
	   
	   TransparentPanel tp = null;
	   add("Center",tp = new TransparentPanel());
	   tp.setLayout(new BorderLayout());	   
	   tp.add("North",new Label("Set the following sound options: "));
	   
	   TransparentPanel tp2 = null;
	   // Seven components are added below, so one of the eight single-column rows stays empty.
	   tp.add("Center",tp2 = new TransparentPanel(new GridLayout(8,1)));  
	     playReceiveSound = new ACheckbox("Play a sound when you get message.");
	  	 tp2.add(playReceiveSound);
	  	 playReceiveSound.addItemListener(this);
	  	   
	  	 playSendSound = new ACheckbox("Play a sound when you send message.");
	  	 tp2.add(playSendSound);
	  	 playSendSound.addItemListener(this);
	  	 
	  	 playRingSound = new ACheckbox("Play a special sound on first message.");
	  	 tp2.add(playRingSound);
	  	 playRingSound.addItemListener(this);
	  	
	  	 tp2.add(new Label("   "));
	  	 tp2.add(new Label("Set other options: "));
	  	
	  	 enterCheck = new ACheckbox("Enter key inserts Return");
	  	 tp2.add(enterCheck);
	  	 enterCheck.addItemListener(this);
	  	  
	  	 timeStampCheck = new ACheckbox("Display time stamps");
	  	 tp2.add(timeStampCheck);
	  	 timeStampCheck.addItemListener(this);
	  	 
		 // Must run after every checkbox exists, since it dereferences each one; it ends by
		 // clearing the changed flag so the sheet opens unmodified.
		 setValues();	
	}
	
	public void itemStateChanged(ItemEvent ev)
	{
		// Any toggle counts, even one that returns a box to its saved state, so changed() can be
		// true with nothing actually different.
		setChanged(true);
	}
	//------------------------------------------------------------------------------	
	public boolean changed()
	{
		return changed;
	}
	//------------------------------------------------------------------------------	
	/**
	 * Provides user with information to help them understand the options they select
	 */
	public boolean help()
	{
		ChoiceUI.newChoiceUI("Im Setup Help",
                             "Click on a sound option check box to toggle sound play " +
                             "on a particular message event. " +
	  	                     "Other check boxes allow you to change the function of " +
	  	                     "the Enter (Return) key in an IM box or to toggle the " + 
	  	                     "display of time in each IM message." +
	  	                     "The Enter key can be set to automatically send the IM, " +
	  	                     "or to insert a Return in the text.  Control-Enter will " +
	  	                     "always do the opposite of Enter. It is also possible " +
	  	                     "for a time stamp to be shown so the time an IM was " +
	  	                     "received is known.");
	  	// Always reports success once the help dialog is opened.
	  	return true;				
	}
	//------------------------------------------------------------------------------
	/**
	 * Clean up and release resources
	 */
	public void removeNotify()
	{
	   // Components are removed first, so the panel no longer holds the checkboxes when their
	   // fields are set to null below.
	   removeAll();	
	   uibean = null;
	   changeListener = null; 
	   attribute = null;
	   playReceiveSound = null;
	   playSendSound = null;
	   playRingSound = null; 
	   timeStampCheck = null;
	   enterCheck = null;
	   super.removeNotify();
	}
	//------------------------------------------------------------------------------	
	/**
	 * Save any changes
	 */
	public boolean save()
	{
 	    // Each value is stored as String.valueOf of a boolean, e.g. a ticked send-sound box writes
 	    // "true" under SEND_SOUND_KEY.
 	    KeyBindings imBinding = Oscar.config.getKeyBindingsOrAdd(IcbmTool.IM_KEY);		
		
		imBinding.setValue(IcbmTool.SEND_SOUND_KEY,
		                   String.valueOf(playSendSound.getState()));	
		imBinding.setValue(IcbmTool.RECEIVE_SOUND_KEY,
		                   String.valueOf(playReceiveSound.getState()));
		imBinding.setValue(IcbmTool.RING_SOUND_KEY,
		                   String.valueOf(playRingSound.getState()));
		imBinding.setValue(IcbmTool.TIMESTAMP_KEY,
		                   String.valueOf(timeStampCheck.getState()));
		imBinding.setValue(IcbmTool.ENTER_KEY, 
		                   String.valueOf(enterCheck.getState()));
		                   
		// The attribute is fully updated before attributeChanged is called, so the bean sees all
		// five new settings at once.
		attribute.setSoundAttribute(playSendSound.getState(),
				                    playReceiveSound.getState(),
		                            playRingSound.getState());
		attribute.viewTimeStamps = timeStampCheck.getState();
		attribute.enterKeyInserts = enterCheck.getState();
		uibean.attributeChanged();
		// Clearing the flag here is not passed on to the listener, because setChanged forwards
		// only true.
		setChanged(false);
 		return true;
	} 
      
	/**
	 * Sets whether the settings have changed, notifying the change listener
	 * @param changed whether the settings have changed
	 */
	public void setChanged(boolean changed)
	{
		this.changed = changed;
		// Only a change to true reaches the listener; a reset to false stays local to this sheet.
		if (changed)
		{
			changeListener.setChanged(true);
		}
	}
	
	  	  	  
	/**
	 * Initialize the ui to indicate the current settings for the local user.
	 */
	public void setValues()
	{
		// Each box mirrors one attribute field, the same five fields that save writes back.
		playSendSound.setState(attribute.playSendSound);	
		playReceiveSound.setState(attribute.playReceiveSound);
		playRingSound.setState(attribute.playRingSound);
		timeStampCheck.setState(attribute.viewTimeStamps);
		enterCheck.setState(attribute.enterKeyInserts);
		setChanged(false);
	}
}
