package com.telvalia.elixir.ui.sections.config;

import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.protos.Protos;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.graphic.table.LTableList;
import com.telvalia.lib.util.LString;

import java.util.List;

/**
 * Table model of the configured front ends that tracks whether the user changed anything since the
 * last load or reset.
 */
public class FrontModel extends LTableList<ElxFrontal>
{
// Div
	private boolean modified;

// Met à jour la liste
	@Override
	public void setListe(List<ElxFrontal> maj)
	{
		super.setListe(maj);
		// Loading a new list is a fresh baseline, so it does not count as a change.
		modified = false;
	}

// Retourne le nombre de colonnes
	@Override
	public int getColumnCount()
	{
		return FrontColonne.getColumnCount();
	}

// Retourne le nom d'une colonne
	@Override
	public String getColumnName(int columnIndex) 
	{
		return FrontColonne.getFor(columnIndex).getLib();
	}

// Retourne la classe d'une colonne
	@Override
	public Class<?> getColumnClass(int columnIndex)  
	{
		switch (FrontColonne.getFor(columnIndex))
		{
		case PORT:
		case NUMFRT:
			return Integer.class;
		case PROTO:
			return Protos.class;
		default:
			return String.class;
		}
	}

// Retourne la valeur d'une cellule
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)  
	{
		ElxFrontal frt = getRowData(rowIndex);
		switch (FrontColonne.getFor(columnIndex))
		{
		case PORT:
			return frt.getPort();
		case NUMFRT:
			return frt.getNumFrt();
		case PROTO:
			return frt.getProto();
		case NOM:
			return frt.getNom();
		case ADRESSE:
			return frt.getAdresse();
		case TCP:
			return (frt.isTcp() ? "T" : "U");
		case TRANS:
			return frt.getTrans();
		case CODE:
			return frt.getCode();
		case TEXTE:
			return frt.getTexte();
		case CLE:
			return Config.convCryptKey(frt.getCle());
		}
		// Reached only if a column is added to FrontColonne without a case here.
		throw new IncompatibleClassChangeError();
	}

// Affecte une valeur
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Only column 0 is editable, so only the name can be set; it is cut to 30 characters.
		if (col == 0)
		{
			liste.get(row).setNom(LString.truncate(value.toString(), 30));
			modified = true;
		}
	}

// Indique si une cellule est éditable
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == 0;
	}

// Indique qu'une ligne a été ajoutée
	public void rowInserted(int rowIndex)
	{
		// Any insertion, deletion or change flags the list as modified until razModif or setListe.
		rowInserted(rowIndex, 1);
		modified = true;
	}

// Indique qu'une ligne a été supprimée
	public void rowDeleted(int rowIndex)
	{
		rowDeleted(rowIndex, 1);
		modified = true;
	}

// Indique qu'une ligne a été modifiée
	@Override
	public void rowChanged(int rowIndex)
	{
		super.rowChanged(rowIndex);
		modified = true;
	}

// Indique si une modification a été faite
	public boolean isModified()
	{
		return modified;
	}

// RAZ modification
	public void razModif()
	{
		modified = false;
	}

}
