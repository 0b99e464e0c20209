package com.telvalia.lib.metier.objets;

import java.util.LinkedList;
import java.util.List;

/**
 * Page of instructions with a name, a generic flag and an ordered list of lines.
 */
public class PageConsigne extends ObjetBaseId
{
   /** Indique si la page est générique */
   private boolean generique;
   /** Nom de la page */
   private String nom;
   /** Liste des lignes de la consigne */
   private List<LigneConsigne> lignes;
   
   
   /**
    * raz allocates a new line list, so each instance starts with its own empty list.
    */
   public PageConsigne() { raz(); }
   public PageConsigne(int id) { this(); setId(id); }
   public PageConsigne(PageConsigne pc)
   {
      // A copy always gets id -1, so it reads as a new, unsaved page.
      this(-1);
      this.generique = pc.generique;
      this.nom = pc.nom;
      // The list is copied but the line objects are shared with the source page.
      this.lignes = new LinkedList<>(pc.lignes);
   }
   
   /**
    * Resets the fields but leaves the id and saved flag unchanged.
    */
   public void raz()
   {
      generique = false;
      nom = "";
      lignes = new LinkedList<>();
   }
   
   
   /**
    * Enregistre les lignes de cette page de consigne
    * @param l Liste triées des lignes des consignes
    */
   public void setLignes(List<LigneConsigne> l) { lignes = l; }   
   /**
    * Retourne les lignes de cette page de consigne
    * @return Liste triées des lignes des consignes
    */
   public List<LigneConsigne> getLignes() { return lignes; }
   
   
   /**
    * Indique si la page de consigne est générique
    * @return true s'il s'agit d'une page générique
    */
   public boolean isGenerique() { return generique; }   

   /**
    * Détermine si la page de consigne est générique
    * @param b true s'il s'agit d'une page générique
    */
   public void setGenerique(boolean b) { generique = b; }

   
   /**
    * Retourne le nom du modèle
    * @return Nom du modèle de cette page de consigne
    */
   public String getNom() { return nom; }
   /**
    * Définit le nom du modèle, tronqué à 40 caractères
    * @param n Nom du modèle de cette page de consigne
    */
   public void setNom(String n)
   {
      // A null name throws on the length check; e.g. a 45-character name keeps its first 40.
      nom = n;
      if (nom.length() > 40)
         nom = nom.substring(0, 40);
   }
   
   @Override
   public boolean isValid() {
      return true;
   }
   @Override
   public boolean isEmpty() {
      // A setLignes(null) call would make this throw.
      return nom.isEmpty() && (lignes.size() == 0);
   }
   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if ((o instanceof PageConsigne) == false) return false;
      
      PageConsigne p = (PageConsigne)o;
      // The lines take no part in equality; only id, name and the generic flag are compared.
      if (p.getId() != getId()) return false;
      if (p.nom.equals(nom) == false) return false;
      if (p.generique != generique) return false;
      return true;
   }
   
   @Override
   public boolean isAllSaved()
   {
      //Etat de sauvegarde du modèle
      if (isSaved() == false) return false;
      
      //Etat de sauvegarde de ses lignes
      for (LigneConsigne l : lignes)
         if (l.isAllSaved() == false)
            return false;
      // Also true when the page has no lines and is itself saved.
      return true;
   }
   
   @Override
   public void setAllSaved()
   {
      //Modèle de consigne enregistré et toutes ses lignes
      setSaved(true);
      // Each line marks its own attached objects in turn.
      for (LigneConsigne l : lignes)
         l.setAllSaved();
   }

}
