/*
 * Renders one cell of the frontal table: non-positive integers show as blank, and the tooltip is
 * built as HTML from the column hint. Text longer than 20 characters is repeated in bold in the
 * tooltip, and the name column gets an edit hint. Numeric columns are aligned right, the TCP/UDP
 * flag is centered and other columns are aligned left.
 */
package com.telvalia.elixir.ui.sections.config;

import com.telvalia.elixir.ui.graphic.ETableCellRenderer;
import com.telvalia.lib.util.LFormatDate;

import java.awt.Component;

import javax.swing.JTable;

public class FrontRenderer extends ETableCellRenderer
{
// Constantes
	private static final LFormatDate fmtDat = new LFormatDate(11264);

// Rendu d'une cellule
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		FrontColonne col = FrontColonne.getFor(column);
		String toolTip = "<html>"+col.getHint();

// Mise à jour du rendu
		if ((value instanceof Integer) && ((Integer)value <= 0)) value = "";
		// Must run before getText() so that the text read afterwards is the text just rendered for
		// this value.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = getText();
		if (text.length() > 20) toolTip += " :<br><b>"+text+"</b>";
		if (col == FrontColonne.NOM) toolTip += "<br><br><b><i>Double-cliquer pour éditer";
// Alignement
		int alignement;
		switch (col)
		{
		case PORT:
		case TRANS:
		case CODE:
		case NUMFRT:
			alignement = RIGHT;
			break;
		case TCP:
			alignement = CENTER;
			break;
		default:
			alignement = LEFT;
		}
		setHorizontalAlignment(alignement);
		setToolTipText(toolTip);
		return this;
	}
}
