/*
 * Adds an internal numbering string to an organisation, which both constructors set to an empty
 * string after the parent's own initialisation.
 */
package com.telvalia.lib.metier.objets;

public class OrgaNum extends Organisme
{
   private String internalNum;      //Numérotation interne

   public OrgaNum()
   {
      initEmpty();
   }
   public OrgaNum(int id)
   {
      super(id);
      initEmpty();
   }

   private void initEmpty()
   {
      internalNum = "";
   }

   public String getInternalNum() { return internalNum; }
   public void setInternalNum(String internalNum) { this.internalNum = internalNum; }
}
