/*
 * A single-selection list that uses the table colours and a bold font at 1.1 times the default
 * size. It also has static helpers for alternating row colours and for scrolling to the last item.
 */
package com.telvalia.elixir.ui.composants;

import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.ETheme;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class EList<T> extends JList<T> {
	
	public EList() {init();}
	public EList(T [] ligs) {super(ligs);init();}
	
	private void init() {
		setForeground(ETheme.COLOR_TABLE_FORE);
		setBackground(ETheme.COLOR_TABLE_BACK);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFont(EFont.getFont(Font.BOLD, 1.1f));
	}
	
	public static Color getBackColor(boolean isSelected,int index)
	{
	// Odd indexes get COLOR_MENU_ELE0 and even ones get COLOR_MENU_ELE1; a selected row overrides
	// both.
	return isSelected ? ETheme.COLOR_MENU_SEL : (index & 1) != 0 ? ETheme.COLOR_MENU_ELE0 : ETheme.COLOR_MENU_ELE1;
	}

	public static void scrollEnd(JList<?> list) {
		int idx = list.getModel().getSize()-1;
		if(idx > 0)
			list.ensureIndexIsVisible(idx);
	}	
	
}
