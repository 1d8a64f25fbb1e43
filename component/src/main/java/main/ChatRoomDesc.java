package main;

/**
 * Represents various description information that is optionally returned by an
 * OSCAR server to describe a chat room. Note that this data, if provided, will
 * be provided in a TLV list. Also, note that some data herein may be redundant,
 * given that it occurs in the ChatRoomID object as well. However, the OSCAR
 * server may send redundant information, so the possibility of holding
 * duplicate information in this object has to exist.
 */
public class ChatRoomDesc
{
   // Basic
   String name;
   /**
    * Fields are package-private, so code in main can set them directly; until set, numbers are 0,
    * booleans false and references null.
    */
   String fullName;
   boolean evilable;
   boolean navigationOnly;
   boolean instancingAllowed;
   boolean peekAllowed;
   boolean childrenAllowed;

   // Language
   String language;

   //Channels
   int[] mandatoryChannels;
   int[] optionalChannels;

   // Maximum Sizes
   int maxMessageLength;
   int maxOccupancy;

   // Current Occupancy
   int occupancy;

   // Occupant Classes
   boolean containsDT;
   /**
    * The occupancy, occupant class, evil, activity and instance fields have no accessors here and
    * are not printed by toString.
    */
   boolean containsAdmin;
   boolean containsAOL;
   boolean containsOscarPay;
   boolean containsOscarFree;

   // Current Evil
   int evilGenerated;
   int occupantEvil;
   int grossEvil;
   int netEvil;

   // Activity
   int activity;

   // Instances
   int instances;

   // Accessors
   public String getName()
   {
      return name;
   }

   public String getFullName()
   {
      return fullName;
   }

   public boolean getEvilable()
   {
      return evilable;
   }

   public boolean getNavigationOnly()
   {
      return navigationOnly;
   }

   public boolean getInstancingAllowed()
   {
      return instancingAllowed;
   }

   public boolean getPeekAllowed()
   {
      return peekAllowed;
   }

   public boolean getChildrenAllowed()
   {
      return childrenAllowed;
   }

   public String getLanguage()
   {
      return language;
   }

   /**
    * Returns the stored array itself, so a caller's changes to it show up in this object.
    */
   public int[] getMandatoryChannels()
   {
      return mandatoryChannels;
   }

   public int[] getOptionalChannels()
   {
      return optionalChannels;
   }

   /**
    * Zero when never set; the ChatRoom TLV constructor fills it from an unsigned 16-bit value.
    */
   public int getMaxMessageLength()
   {
      return maxMessageLength;
   }

   public int getMaxOccupancy()
   {
      return maxOccupancy;
   }

   // Mutators
   public void setName(String s)
   {
      name = s;
   }

   public void setFullName(String s)
   {
      fullName = s;
   }

   public void setEvilable(boolean b)
   {
      evilable = b;
   }

   public void setNavigationOnly(boolean b)
   {
      navigationOnly = b;
   }

   public void setInstancingAllowed(boolean b)
   {
      instancingAllowed = b;
   }

   public void setPeekAllowed(boolean b)
   {
      peekAllowed = b;
   }

   public void setChildrenAllowed(boolean b)
   {
      childrenAllowed = b;
   }

   public void setLanguage(String s)
   {
      language = s;
   }

   /**
    * Keeps the caller's array as given; toString prints both a null and an empty array as none.
    */
   public void setMandatoryChannels(int[] i)
   {
      mandatoryChannels = i;
   }

   public void setOptionalChannels(int[] i)
   {
      optionalChannels = i;
   }

   public void setMaxMessageLength(int i)
   {
      maxMessageLength = i;
   }

   public void setMaxOccupancy(int i)
   {
      maxOccupancy = i;
   }

   /**
    * Every line starts with tabs so the output nests under the caller's heading; null strings
    * print as null.
    */
   public String toString(String tabs)
   {
      String retval = tabs + "Chat Room Description:\n";

      // *** BASIC ***
      //Name
      retval += tabs + "Name: ";
      if (name != null)
         retval += name + "\n";
      else
         retval += "null\n";

      //Full Name
      retval += tabs + "Full Name: ";
      if (fullName != null)
         retval += fullName + "\n";
      else
         retval += "null\n";

      //Evilable
      retval += tabs + "Evilable: " + evilable + "\n";

      //Navigation Only
      retval += tabs + "Navigation Only: " + navigationOnly + "\n";

      //Instancing Allowed
      retval += tabs + "Instancing Allowed: " + instancingAllowed + "\n";

      //Peek Allowed
      retval += tabs + "Peek Allowed: " + peekAllowed + "\n";

      //Children Allowed
      retval += tabs + "Children Allowed: " + childrenAllowed + "\n";

      // *** LANGUAGE ***
      // default language
      retval += tabs + "Language: ";
      if (language != null)
         retval += language + "\n";
      else
         retval += "null\n";

      // *** CHANNELS ***
      // mandatory
      retval += tabs + "Mandatory Channels: ";
      if (mandatoryChannels != null && mandatoryChannels.length > 0)
      {
         for (int i = 0; i < mandatoryChannels.length; i++)
            retval += ((i == 0) ? "" : ", ") + mandatoryChannels[i];
      }
      else
         retval += "none";
      retval += "\n";

      // optional
      retval += tabs + "Optional Channels: ";
      if (optionalChannels != null && optionalChannels.length > 0)
      {
         for (int i = 0; i < optionalChannels.length; i++)
            retval += ((i == 0) ? "" : ", ") + optionalChannels[i];
      }
      else
         retval += "none";
      retval += "\n";

      // *** MAXIMUM LENGTHS ***
      // max message length
      retval += tabs + "Maximum Message Length: " + maxMessageLength;

      // max occupancy
      retval += tabs + "Maximum Occupancy: " + maxOccupancy;

      //newline
      retval += "\n";
      return retval;
   }
}
