/*
 * Row filter base: while inactive every row shows, and while active isDisplay decides.
 */
package com.telvalia.lib.graphic.table;

public abstract class FiltreTable<TypValue, TypRec>
{
   protected boolean actif = false;
   protected boolean always = false;
   protected TypValue value;
   
   public void setActif(Boolean b)
   {
      // null makes the filter permanently active, whatever setValue receives; true or false set
      // the flag and end that mode.
      always = b == null;
      actif = always ? true : b;
   }
   
   public boolean isActif()
   {
      return actif;
   }
   
   public boolean isShow(TypRec current)
   {
      if (!actif) return true;
      return isDisplay(current);
   }
   
   abstract protected boolean isDisplay(TypRec current);
   
   public TypValue getValue()
   {
      return value;
   }
   
   public void setValue(TypValue val)
   {
      value = val;
      if (always) return;
      
      // Otherwise a String value turns the filter on when non-empty and off when empty; other
      // types leave the flag as it was.
      if (val instanceof String)
         actif = !((String) val).isEmpty();
   }
}
