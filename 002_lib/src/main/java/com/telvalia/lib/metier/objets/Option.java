/*
 * Holds an option text with an integer limit and start and end dates, set through the
 * constructor's setters. Two options are equal when text, limit and both dates match, and an
 * option is valid only with non-empty text and a start date.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LString;

import java.util.Date;

public class Option implements ObjetBase
{
   private String option;
   private int limite;
   private Date debut;
   private Date fin;
   
   
   public Option(String option, int limite, Date debut, Date fin)
   {
      setOption(option);
      setLimite(limite);
      setDebut(debut);
      setFin(fin);
   }
   
   
   public String getOption() { return option; }
   public void setOption(String opt) { option = opt; }
   
   public int getLimite() { return limite; }
   public void setLimite(int lim) { limite = lim; }
   
   public Date getDebut() { return debut; }
   public void setDebut(Date deb) { debut = deb; }
   
   public Date getFin() { return fin; }
   public void setFin(Date fin) { this.fin = fin; }

   
   
   @Override
   public boolean equals(Object o)
   {
      if (o == this) return true;
      if ((o instanceof Option) == false) return false;
      Option op = (Option)o;

      if (option.equals(op.option) == false) return false;
      if (limite != op.limite) return false;
      if (equalsDates(debut, op.debut) == false) return false;
      if (equalsDates(fin, op.fin) == false) return false;
      return true;
   }
   
   /**
    * Two null dates count as equal, while a null and a non-null date differ.
    */
   private boolean equalsDates(Date d1, Date d2)
   {
      if (d1 == null) return (d2 == null);
      return d1.equals(d2);
   }


   @Override
   public boolean isValid()
   {
      // The end date is not checked, so an option with no end date can still be valid.
      return (LString.isEmpty(option) == false) && (debut != null);
   }


   @Override
   public boolean isEmpty()
   {
      // Only the text decides emptiness, so an option with dates but no text is empty.
      return LString.isEmpty(option);
   }

}
