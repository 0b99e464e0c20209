/*
 * Scales pixel sizes, dimensions, insets and borders by one shared factor set through
 * setAdjustSize, and selects and scrolls to a table row. Each helper multiplies by the factor and
 * then truncates toward zero.
 */
package com.telvalia.elixir.ui.graphic;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class Graphic
{
	private static double adjustSize = 1;
	
	public static final Insets insets0 = new Insets(0,0,0,0);
	/**
	 * These constants are built when the class loads, while the factor is still 1, so a later
	 * setAdjustSize does not change them.
	 */
	public static final Insets insets5 = new Insets(0,0,0,size(5));
	public static final Insets insets55 = new Insets(0,0,size(5),size(5));
	public static final Insets insets10 = new Insets(0,0,0,size(10));
	
	public static final EmptyBorder emptyBorder5555 = emptyBorder(5,5,5,5);
	
	public static void setAdjustSize(double factor)
	{
	adjustSize = factor;		
	}
	
	public static ListCellRenderer<Object> getListCellRenderer() {
		return new DefaultListCellRenderer();
	}


	
	/**
	 * With a factor of 1.5, size(5) gives 7 and dimension(40,20) gives 60x30.
	 */
	public static int size(int siz){ return (int)(siz * adjustSize);}
	public static Dimension dimension(int w, int h){return new Dimension((int) (w * adjustSize), (int) (h * adjustSize));}
	
	public static Insets insets(int top, int left, int bottom, int right){return new Insets((int)(top*adjustSize),(int)(left*adjustSize),(int)(bottom*adjustSize),(int)(right*adjustSize));}
	public static EmptyBorder emptyBorder(int top, int left, int bottom, int right){return new EmptyBorder((int)(top*adjustSize),(int)(left*adjustSize),(int)(bottom*adjustSize),(int)(right*adjustSize));}
	
	public static void scrollToPosition(JTable table, int idx)
	{
	// Selects only row idx, then scrolls its column 0 cell, including the cell spacing, into view.
	table.getSelectionModel().setSelectionInterval(idx, idx);
	table.scrollRectToVisible(table.getCellRect(idx, 0, true));
	}

}
